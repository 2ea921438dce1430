/*
 * Immutable holder of one promoted app's title, icon URL, package name and thumbnail URL; the
 * constructor turns every null into an empty string, so no getter returns null.
 */
package com.dallatro.filters.forselfies.Idea;

/**
 * One promoted app from the more-apps lists: its name, logo (icon) URL, package name and image
 * (thumbnail) URL, in the order of the JSON fields name, logo, package, image.
 */
public class AppInfo {

    private final String title;
    private final String icon;
    private final String appPackage;
    private final String thumbnail;

    /**
     * All four arguments are strings, so swapping two of them still compiles; the order is title,
     * icon, package, thumbnail.
     */
    public AppInfo(String title, String icon, String appPackage, String thumbnail) {
        this.title = title == null ? "" : title;
        this.icon = icon == null ? "" : icon;
        this.appPackage = appPackage == null ? "" : appPackage;
        this.thumbnail = thumbnail == null ? "" : thumbnail;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    /**
     * The image URL, or "" when the entry has none (the adapters then show the icon).
     */
    public String getThumbnail() {
        return thumbnail;
    }

    public String getAppPackage() {
        return appPackage;
    }

    /**
     * Same value as getAppPackage.
     */
    public String getPackageName() {
        return appPackage;
    }
}
