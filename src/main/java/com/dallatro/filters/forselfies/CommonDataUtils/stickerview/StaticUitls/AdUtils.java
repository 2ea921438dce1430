/*
 * Static front for the shared banner. Each method resolves the application object through app and
 * hands the call to it; when that lookup fails, it does nothing or answers false or null.
 */
package com.dallatro.filters.forselfies.CommonDataUtils.stickerview.StaticUitls;

import android.content.Context;
import android.view.View;

import com.dallatro.filters.forselfies.Activity.MyApplication;

/**
 * Static access to the banner view that MyApplication keeps for the whole process. Every call
 * hands on to the application object; without it (another Application class) nothing is loaded
 * and the checks answer false.
 */
public class AdUtils {

    /**
     * Null for a null context, or when the application object is not a MyApplication.
     */
    private static MyApplication app(Context context) {
        if (context == null) {
            return null;
        }
        Context appContext = context.getApplicationContext();
        if (appContext instanceof MyApplication) {
            return (MyApplication) appContext;
        }
        return null;
    }

    /**
     * The shared view, detached from any earlier parent; loads one when none exists yet.
     */
    public static View getAdView(Context context) {
        MyApplication app = app(context);
        // Null whenever app gives null, so callers must check before adding the view.
        return app == null ? null : app.getAdView(context);
    }

    /**
     * True once the shared view has reported a loaded ad.
     */
    public static boolean isAdLoaded(Context context) {
        MyApplication app = app(context);
        // Without the application object this answers false, the same as not loaded.
        return app != null && app.isAdReady();
    }

    /**
     * True while a shared view exists (loading, loaded or failed).
     */
    public static boolean isAdInitialized(Context context) {
        MyApplication app = app(context);
        return app != null && app.hasAdView();
    }

    public static void loadAd(Context context) {
        MyApplication app = app(context);
        if (app != null) {
            app.loadAd(context);
        }
    }

    public static void pauseAd(Context context) {
        MyApplication app = app(context);
        if (app != null) {
            app.pauseAd();
        }
    }

    public static void resumeAd(Context context) {
        MyApplication app = app(context);
        if (app != null) {
            app.resumeAd();
        }
    }

    public static void destroyAd(Context context) {
        MyApplication app = app(context);
        if (app != null) {
            app.destroyAd(context);
        }
    }

    /**
     * Releases the shared view when the home screen goes away.
     */
    public static void release(Context context) {
        // Only calls destroyAd.
        destroyAd(context);
    }
}
