/*
 * Fixes int request codes and preference key names that several screens must agree on; nothing
 * here runs.
 */
package com.dallatro.filters.forselfies.CommonDataUtils.stickerview.StaticUitls;

/**
 * Request codes and preference keys shared by the screens.
 *
 * The four home-screen codes serve both as permission request codes and as activity request
 * codes, so they differ from each other and from the codes the activities already use
 * (111, 191, 292, 333, 393, 444, 555, 9824), and stay within 16 bits.
 */
public class AppConstants {

    /**
     * Distinct values let one onActivityResult or onRequestPermissionsResult tell which home
     * action answered.
     */
    public static final int REQUEST_IDEAS = 101;
    public static final int REQUEST_MY_WORKS = 102;
    public static final int REQUEST_GALLERY = 103;
    public static final int REQUEST_CAMERA = 104;

    /**
     * One storage permission request, known under five names by the editing screens.
     */
    public static final int REQUEST_STORAGE_PERMISSION = 105;
    /**
     * All four aliases equal 105, so a result matches whichever name a screen compares with. Two
     * of them as case labels in one switch would not compile, being duplicates.
     */
    public static final int STORAGE_PERMISSIONS = REQUEST_STORAGE_PERMISSION;
    public static final int STORAGE_PERMISSION_REQUEST = REQUEST_STORAGE_PERMISSION;
    public static final int PERMISSION_REQUEST_CODE = REQUEST_STORAGE_PERMISSION;
    public static final int REQUIRED_PERMISSIONS = REQUEST_STORAGE_PERMISSION;

    /**
     * Preference key of the ads switch; AppUtils.isAdsEnabled reads it.
     */
    public static final String KEY_AD_ENABLED = "ads_enabled";
    /**
     * Preference key set when the server reports the service blocked.
     */
    public static final String KEY_SERVICE_BLOCKED = "service_blocked";
}
