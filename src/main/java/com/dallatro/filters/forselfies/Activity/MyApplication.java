/*
 * Application-wide services shared by the activities: onCreate() stores a user-agent string in
 * preferences, sets up the Universal Image Loader and creates one reusable Toast. A single AdMob
 * banner lives in adView beside the adLoaded flag. getAdView() creates it on first use through
 * loadAd() and afterwards hands out the same view detached from its old parent. pauseAd(),
 * resumeAd() and destroyAd() drive the banner's lifecycle. The two refreshGallery methods ask the
 * media scanner to index a saved file. Many methods wrap their work in try/catch and only log
 * failures.
 */
package com.dallatro.filters.forselfies.Activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.StaticUitls.ShareUtils;

import java.io.File;
import java.util.ArrayList;

public class MyApplication extends Application {
    public AdView adView;

    /**
     * Log tag taken from the runtime class's short name, so a subclass would log under its own
     * name.
     */
    private String tag = getClass().getSimpleName();
    private ArrayList<Object> pendingItems = new ArrayList<Object>();
    private int retryCount = 0;
    /**
     * This flag is set true only by the listener's onAdLoaded() callback. It is cleared on a new load, on
     * load failure and in destroyAd(). isAdReady(), resumeAd() and pauseAd() rely on it alone.
     */
    public boolean adLoaded = false;
    /**
     * One Toast shared by every showToast() call: onCreate() creates it, and showToast() creates
     * it only if it is still null, so each message reuses this instance instead of making a new
     * Toast.
     */
    Toast toast;


    /**
     * Builds the display options and loader configuration, then passes them to ImageLoader.init(). Any
     * failure is only logged, so app startup carries on.
     */
    public void initImageLoader() {

        try {
            // The same directory is logged and passed to UnlimitedDiskCache(cacheDir). A null result throws at the
            // log line, which skips the whole configuration.
            File cacheDir = StorageUtils.getCacheDirectory(getApplicationContext(), true);
            Logger.log(tag, "cacheDir:" + cacheDir.getAbsolutePath());

            // Images are decoded as ARGB_8888 and scaled down to the exact target size. They are
            // cached both in memory and on disk, and the view is reset before each load so it does
            // not keep showing an earlier image.
            DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                    .resetViewBeforeLoading(true).cacheOnDisk(true).cacheInMemory(true)
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY).build();

            // Three loader threads. Only one size per image is kept in memory, the weak memory
            // cache lets the garbage collector reclaim bitmaps, and the disk cache has no size
            // limit.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                    .threadPoolSize(3)
                    .denyCacheImageMultipleSizesInMemory()
                    .memoryCache(new WeakMemoryCache())
                    .diskCache(new UnlimitedDiskCache(cacheDir))
                    .defaultDisplayImageOptions(displayOptions)
                    .build();

            // ImageLoader is a singleton that must be initialised before any image is displayed
            // through it; onCreate() does this at startup.
            ImageLoader.getInstance().init(config);


        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * Safe to call from a worker thread because the work is posted to the activity's UI thread.
     * Example: a 41-character message gets LENGTH_LONG, while one of 40 characters or fewer gets
     * LENGTH_SHORT. A null msg throws inside run() and is only logged.
     */
    public void showToast(final Activity activity, final String msg) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    if (toast == null) {
                        toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
                    }

                    toast.setText(msg);

                    toast.setDuration(msg.length() > 40 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                    toast.show();


                } catch (Exception e) {
                    Logger.logException(e);
                }

            }
        });


    }

    /**
     * Always builds a new view and overwrites adView. getAdView() calls this only when adView is
     * null. The flag is cleared first, so isAdReady() reports false until the new view's
     * onAdLoaded() callback runs.
     */
    public void loadAd(final Context context) {

        try {


            adLoaded = false;
            adView = new AdView(context);
            adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            // SMART_BANNER spans the screen width, with a height picked from the screen size.
            adView.setAdSize(AdSize.SMART_BANNER);

            // The three ShareUtils IDs are registered as test devices, so those devices receive
            // test ads.
            AdRequest.Builder requestBuilder = new AdRequest.Builder()
                    .addTestDevice(ShareUtils.TEST_DEVICE_ID1)
                    .addTestDevice(ShareUtils.TEST_DEVICE_ID2)
                    .addTestDevice(ShareUtils.TEST_DEVICE_ID3);
            adView.loadAd(requestBuilder.build());

            // The listener is attached after the request has been sent. a(), c() and d() only call
            // through to super.
            adView.setAdListener(new AdListener() {


                @Override
                public void a() {
                    super.a();

                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    try {
                        // The view is destroyed but the field keeps its reference, so hasAdView()
                        // stays true and getAdView() returns that same view. The failure is
                        // recorded by setting the reload_ad_view preference to true.
                        adLoaded = false;
                        try {

                            if (adView != null)
                                adView.destroy();

                            AppUtils.savePreference(context, "reload_ad_view", true);

                        } catch (Exception e) {
                            Logger.logException(e);
                        }

                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adLoaded = true;

                }

                @Override
                public void c() {
                    super.c();
                }

                @Override
                public void d() {
                    super.d();
                }


            });

        } catch (Exception e) {
            Logger.logException(e);
        }


    }

    /**
     * A null imgFile throws at getAbsolutePath() and is only logged. When the scan returns a uri,
     * the callback also broadcasts ACTION_MEDIA_MOUNTED for it.
     */
    public void refreshGallery(File imgFile) {


        try {

            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{imgFile.getAbsolutePath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        // The first log line is written on every completion, whether or not the
                        // scan produced a path or uri.
                        public void onScanCompleted(String path, Uri uri) {

                            Logger.log(tag, "Gallery Refreshed Successfully");

                            try {

                                if (path != null) {

                                    Logger.log(tag, "Gallery Refreshed path:" + path);

                                }


                                if (uri != null) {
                                    Logger.log(tag, "Gallery Refreshed uri:" + uri);

                                    getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, uri));
                                }

                            } catch (Exception e) {
                                Logger.logException(e);
                            }

                        }
                    });
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * Returns the single shared banner, creating it through loadAd() when none exists. An existing
     * view is first removed from its parent, because a View can belong to only one ViewGroup and
     * adding it to a new container would otherwise throw. The result is still null if loadAd()
     * failed before it assigned adView.
     */
    public AdView getAdView(final Context context) {

        if (adView != null) {

            Logger.log(tag, "getAdView:!null");

            try {
                if (adView.getParent() != null)
                    ((ViewGroup) adView.getParent()).removeView(adView);
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            Logger.log(tag, "getAdView:null");
            loadAd(context);
        }

        return adView;
    }

    /**
     * Sends the same scan request as refreshGallery(), but the callback only logs the uri and then
     * the path and sends no broadcast. A null imgFile is likewise caught and logged.
     */
    public void refreshGalleryUriFirst(File imgFile) {


        try {
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{imgFile.getAbsolutePath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {

                            Logger.log(tag, "Gallery Refreshed Successfully");

                            try {

                                if (uri != null) {
                                    Logger.log(tag, "Gallery Refreshed uri:" + uri);

                                }


                                if (path != null) {

                                    Logger.log(tag, "Gallery Refreshed path:" + path);

                                }
                            } catch (

                                    Exception e)

                            {
                                Logger.logException(e);
                            }

                        }

                    });
        } catch (

                Exception e)

        {
            Logger.logException(e);
        }

    }

    public boolean hasAdView() {
        return adView != null;
    }

    /**
     * The view is detached from its parent before destroy() is called. The fields are reset even when no
     * view existed.
     */
    public void destroyAd(Context context) {
        try {

            Logger.log(tag, "call:addDestory");
            if (adView != null) {

                try {
                    if (adView.getParent() != null)
                        ((ViewGroup) adView.getParent()).removeView(adView);
                } catch (Exception e) {
                    Logger.logException(e);
                }
                adView.destroy();
            }
            // Clearing the field makes the next getAdView() build a fresh view through loadAd().
            adView = null;
            adLoaded = false;

        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * Returns true when the flag is set or when adView.isLoading() returns true. Both cases log the same
     * text.
     */
    public boolean isAdLoading() {

        if (adView != null && adLoaded) {
            Logger.log(tag, "isAdloading:true");
            return true;
        }


        // Reached only when the flag is false, so this reports a request still in progress. With
        // no view at all the result is false whatever the flag says.
        if (adView != null && adView.isLoading()) {
            Logger.log(tag, "isAdloading:true");
            return true;
        }

        Logger.log(tag, "isAdloading:false");

        return false;

    }

    public boolean isAdReady() {
        return adLoaded;
    }

    /**
     * A view whose onAdLoaded() callback never fired is never resumed or paused.
     */
    public void resumeAd() {
        if (adView != null && adLoaded)
            adView.resume();
    }

    public void pauseAd() {

        if (adView != null && adLoaded)
            adView.pause();

    }


    @Override
    public void onCreate() {
        super.onCreate();
        AppUtils.init(true, getApplicationContext());



        try {

            // Builds a suffix of the form (versionCode;versionName), for example (5;1.2), and
            // appends it to the http.agent system property. If that property is null, string
            // concatenation puts the text null in front. The package info is looked up twice, once
            // for each part.
            String version = "(" + getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionCode + ";" +
                    getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName + ")";
            String user_agent = System.getProperty("http.agent") + version;

            // Stored under User_Agent and read back here only to log it. Only
            // NameNotFoundException is caught, so any other failure leaves onCreate().
            AppUtils.savePreference(getApplicationContext(), "User_Agent", user_agent);

            Logger.log("onCreate", "http.agent:" + AppUtils.getPreference(getApplicationContext(), "User_Agent", ""));


        } catch (PackageManager.NameNotFoundException e) {
            Logger.logException(e);
        }


        // The shared toast is created last, so showToast() normally finds it already set.
        initImageLoader();
        toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);

    }
}
