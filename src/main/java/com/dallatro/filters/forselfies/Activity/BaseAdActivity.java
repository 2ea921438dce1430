/*
 * Manages banner ads, interstitial ads, progress indicators and storage permission requests for
 * any activity that extends this class. The banner flow starts in setupBannerAd, which binds the
 * container and posts checkAdTask after 1500 ms. That task calls refreshAd, which either loads a
 * Google or Facebook banner straight into the container (when the "reload_ad_view" preference is
 * set) or polls AdUtils every 1500 ms until its ad is loaded and then schedules rotateAdTask.
 * Interstitials come in two kinds: a static instance shared by every instance of this class, which
 * is preloaded and then shown by startActivityWithAd when the counter says it is due, and a
 * per-activity instance that loadOrShowInterstitial loads on demand behind a progress dialog. All
 * scheduled tasks run on one Handler and are cancelled by onDestroy, removeAdViews and releaseAds.
 */
package com.dallatro.filters.forselfies.Activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.dallatro.filters.forselfies.R;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.StaticUitls.AdUtils;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.StaticUitls.ShareUtils;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.helper.FrameHelper;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.progressview.ProgressView;

public class BaseAdActivity extends AppCompatActivity {

    /**
     * Static, so one preloaded interstitial is shared across every instance of this class;
     * preloadGoogleInterstitialAd overwrites it on each call, and startActivityWithAd reads and
     * shows it.
     */
    private static InterstitialAd interstitialAd = null;
    public String logTag = "LocalBaseActivity";
    /**
     * In this class it is used only by requestStoragePermissions, to open the settings dialog when
     * the permission can no longer be requested directly.
     */
    public FrameHelper permissionDialog = new FrameHelper();
    /**
     * Bound to the looper of the thread that constructs the activity; the three Runnables below
     * are posted to it, so they must be removed through this same instance.
     */
    public Handler handler = new Handler();

    /**
     * Each banner loader sets this from its argument, and the failure listeners read it. A
     * listener clears it before falling back, so the fallback happens at most once. Example:
     * loadGoogleBannerAd(true) fails, so loadFacebookBannerAd(false) runs; if that also fails,
     * isRetry is false and no further load follows.
     */
    private boolean isRetry = false;
    /**
     * Set to null after destroy() so the null checks in onPause, onResume, onDestroy and
     * loadAdView skip a released view.
     */
    private com.google.android.gms.ads.AdView googleBannerAd;
    private AdView facebookBannerAd;
    /**
     * Created lazily by showProgressDialog and set to null on dismiss, so the next show builds a
     * fresh dialog.
     */
    private ProgressDialog progressDialog;
    ProgressView progressView;
    /**
     * Kept separate from the static shared interstitial; only loadOrShowInterstitial creates and
     * shows it.
     */
    protected InterstitialAd mainInterstitialAd;


    /**
     * setupBannerAd posts this after 1500 ms; it checks the network again because the connection
     * may have dropped during the delay.
     */
    protected Runnable checkAdTask = new Runnable() {
        @Override
        public void run() {
            if (AppUtils.isNetworkAvailable(getActivityContext())) {
                refreshAd();
            }
        }
    };
    /**
     * refreshAd posts this every 1500 ms while the AdUtils ad is not yet loaded, so it polls until
     * a load succeeds or the task is removed.
     */
    protected Runnable refreshAdTask = new Runnable() {
        @Override
        public void run() {
            refreshAd();
        }
    };

    /**
     * Bound by whichever method looks it up first. setupBannerAd uses the caller's id while the
     * two banner loaders use R.id.adLayout, so later lookups are skipped once it is non-null.
     */
    protected LinearLayout adContainer;
    /**
     * Set true when a banner or AdUtils ad loads; loadAdView and rotateAd use it to decide whether
     * a load is needed or whether rotation may start.
     */
    protected boolean adLoaded = false;
    /**
     * Phase of the rotation: when rotation is enabled, false means the next run hides the
     * container.
     */
    protected boolean rotateAdShown = true;
    /**
     * Set from the "rotate_data" preference (default false) in setupBannerAd and again in
     * rotateAd.
     */
    protected boolean rotateEnabled = false;
    // Alternates the ad container between hidden and visible while rotation is active
    protected Runnable rotateAdTask = new Runnable() {
        @Override
        public void run() {
            // With rotation off, this run only makes the container visible and does not reschedule
            // itself.
            if (!rotateEnabled) {
                rotateAdShown = false;
                if (adContainer != null && adContainer.getVisibility() == View.GONE) {
                    adContainer.setVisibility(View.VISIBLE);
                }
            } else if (!rotateAdShown) {
                rotateAdShown = true;
                if (adContainer != null && adContainer.getVisibility() == View.VISIBLE) {
                    adContainer.setVisibility(View.GONE);
                }
                handler.postDelayed(rotateAdTask, 3000);
            } else {
                rotateAdShown = false;
                if (adContainer != null && adContainer.getVisibility() == View.GONE) {
                    adContainer.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    private AdListener googleBannerListener = new AdListener() {
        @Override
        public void a() {
            super.a();
        }

        // Destroying the view and setting the field to null lets a later loadAdView see no banner
        // and load again; the switch to Facebook happens only when this load was a retry.
        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            try {
                adLoaded = false;
                if (googleBannerAd != null) {
                    googleBannerAd.destroy();
                    googleBannerAd = null;
                }
                Logger.log("LocalBaseActivity", "isRetry: " + isRetry);
                if (isRetry) {
                    isRetry = false;
                    loadFacebookBannerAd(false);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            try {
                adLoaded = true;
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    };
    /**
     * Mirrors the Google listener: a load marks adLoaded, and a failure releases the view and, on
     * a retry, falls back to a Google banner with retry off.
     */
    com.facebook.ads.AdListener facebookBannerListener = new com.facebook.ads.AdListener() {
        @Override
        public void onAdLoaded(com.facebook.ads.Ad ad) {
            try {
                adLoaded = true;
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        @Override
        public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
            try {
                adLoaded = false;
                if (facebookBannerAd != null) {
                    facebookBannerAd.destroy();
                    facebookBannerAd = null;
                }
                if (isRetry) {
                    isRetry = false;
                    loadGoogleBannerAd(false);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        @Override
        public void onAdClicked(com.facebook.ads.Ad ad) {
        }

        @Override
        public void onLoggingImpression(com.facebook.ads.Ad ad) {
        }
    };

    /**
     * Google banner ad; on failure after a retry request it falls back to Facebook.
     */
    private void loadGoogleBannerAd(boolean isRetry) {
        Logger.log(logTag, "loadGoogleBannerAdd Call");
        adLoaded = false;
        this.isRetry = isRetry;
        // The container is looked up only if not yet bound. The software layer is applied when the
        // API level is exactly LOLLIPOP or the model name contains "nexus" in any case. If
        // findViewById returns null, setLayerType throws, the exception is logged, and the null
        // check further down skips adding the view.
        if (adContainer == null) {
            adContainer = (LinearLayout) findViewById(R.id.adLayout);
            try {
                boolean isLayerBug = Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP;
                boolean isNexus = Build.MODEL.toLowerCase().contains("nexus");
                if (isLayerBug || isNexus) {
                    adContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        this.googleBannerAd = new com.google.android.gms.ads.AdView(getActivityContext());
        this.googleBannerAd.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        // A retry asks for the fixed BANNER size; a first attempt uses SMART_BANNER.
        if (isRetry) {
            this.googleBannerAd.setAdSize(AdSize.BANNER);
        } else {
            this.googleBannerAd.setAdSize(AdSize.SMART_BANNER);
        }
        this.googleBannerAd.setAdListener(this.googleBannerListener);
        this.googleBannerAd.loadAd(new AdRequest.Builder().build());
        // removeAllViews replaces whatever the container held, whether an earlier banner or the
        // AdUtils view. The container is made visible before the ad has finished loading.
        if (this.adContainer != null) {
            this.adContainer.removeAllViews();
            this.adContainer.addView(this.googleBannerAd);
            if (this.adContainer.getVisibility() == View.GONE) {
                this.adContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Facebook banner ad; on failure after a retry request it falls back to Google.
     */
    public void loadFacebookBannerAd(boolean isRetry) {
        Logger.log(logTag, "loadFacebookBannerAdd Call");
        adLoaded = false;
        this.isRetry = isRetry;
        if (adContainer == null) {
            adContainer = (LinearLayout) findViewById(R.id.adLayout);
            try {
                boolean isLayerBug = Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP;
                boolean isNexus = Build.MODEL.toLowerCase().contains("nexus");
                if (isLayerBug || isNexus) {
                    adContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        boolean isTablet = getResources().getBoolean(R.bool.is_tablet);
        Logger.log("LocalBaseActivity", "isRetry: " + isRetry);
        if (isRetry) {
            this.facebookBannerAd = new AdView(getActivityContext(), "", isTablet ? com.facebook.ads.AdSize.BANNER_HEIGHT_50 : com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        } else {
            this.facebookBannerAd = new AdView(getActivityContext(), "", isTablet ? com.facebook.ads.AdSize.BANNER_HEIGHT_50 : com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        }
        this.facebookBannerAd.setAdListener(this.facebookBannerListener);
        this.facebookBannerAd.loadAd();
        // As with the Google banner, the new view replaces the container's contents and the
        // container is shown while the load is still in progress.
        if (this.adContainer != null) {
            this.adContainer.removeAllViews();
            this.adContainer.addView(this.facebookBannerAd);
            if (this.adContainer.getVisibility() == View.GONE) {
                this.adContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only stores the flag; it takes effect the next time rotateAdTask runs.
     */
    protected void setRotateEnabled(boolean enabled) {
        this.rotateEnabled = enabled;
    }

    /**
     * Binds the ad container and schedules the first ad check, or releases ads when they must not be shown.
     */
    public void setupBannerAd(int adLayoutId) {
        setRotateEnabled(AppUtils.getBoolean(
                getActivityContext(),
                "rotate_data",
                false));

        // Here the layout id comes from the caller, and the software layer applies on every API
        // level from LOLLIPOP upward or on "nexus" models.
        if (adContainer == null) {
            adContainer = (LinearLayout) findViewById(adLayoutId);
            try {
                boolean isLayerBug = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
                boolean isNexus = Build.MODEL.toLowerCase().contains("nexus");
                if (isLayerBug || isNexus) {
                    adContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        // Ads are scheduled only when they are enabled, not removed, not in ad-free mode and a
        // network is available; in every other case releaseAds cancels the tasks and clears the
        // container. removeCallbacks before postDelayed keeps repeated calls down to a single
        // pending check.
        try {
            if (AppUtils.isAdsEnabled(getActivityContext())) {
                if (!AppUtils.isAdsRemoved(getActivityContext())
                        && !AppUtils.isAdFreeMode(getActivityContext())
                        && AppUtils.isNetworkAvailable(getActivityContext())) {
                    handler.removeCallbacks(checkAdTask);
                    handler.postDelayed(checkAdTask, 1500);
                } else {
                    releaseAds();
                }
            } else {
                releaseAds();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Only preloads the shared interstitial; does not show it.
     */
    public void preloadInterstitialIfNeeded() {
        // The shared instance is preloaded only when "show_progress" is false and
        // "direct_position" (default 5) is non-zero, the same conditions under which
        // startActivityWithAd shows it.
        if (!AppUtils.getBoolean(getActivityContext(), "show_progress", false)) {
            if (AppUtils.isAdsEnabled(getActivityContext())) {
                if (!AppUtils.isAdsRemoved(getActivityContext())
                        && !AppUtils.isAdFreeMode(getActivityContext())
                        && AppUtils.isNetworkAvailable(getActivityContext())) {
                    if (AppUtils.getInt(getActivityContext(), "direct_position", 5) != 0) {
                        preloadGoogleInterstitialAd();
                    }
                }
            }
        }
    }

    /**
     * Each call that passes the four checks bumps the interstitial counter through AppUtils before
     * asking shouldShowInterstitial whether to show the per-activity interstitial now.
     */
    public void tryShowInterstitial() {
        try {
            if (AppUtils.isAdsEnabled(getActivityContext())
                    && !AppUtils.isAdsRemoved(getActivityContext())
                    && !AppUtils.isAdFreeMode(getActivityContext())
                    && AppUtils.isNetworkAvailable(getActivityContext())) {

                AppUtils.initInterstitialCount(getActivityContext());
                AppUtils.increaseInterstitialCount(getActivityContext());

                if (AppUtils.shouldShowInterstitial(getActivityContext())) {
                    showInterstitialSafely();
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * With "show_progress" true it always attempts the interstitial. Otherwise it attempts it only
     * when "direct_position" is 0; any other value (default 5) leaves interstitials to
     * startActivityWithAd.
     */
    public void showInterstitialOnStart() {
        if (AppUtils.getBoolean(getActivityContext(), "show_progress", false)) {
            tryShowInterstitial();
        } else {
            if (AppUtils.isAdsEnabled(getActivityContext())) {
                if (!AppUtils.isAdsRemoved(getActivityContext())
                        && !AppUtils.isAdFreeMode(getActivityContext())
                        && AppUtils.isNetworkAvailable(getActivityContext())) {
                    if (AppUtils.getInt(getActivityContext(), "direct_position", 5) == 0) {
                        tryShowInterstitial();
                    }
                }
            }
        }
    }

    /**
     * Exceptions from creating, loading or showing the per-activity ad are logged here instead of
     * reaching the caller.
     */
    protected void showInterstitialSafely() {
        try {
            loadOrShowInterstitial();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Shows the activity's own interstitial if loaded, otherwise loads it and shows it once loaded.
     */
    protected void loadOrShowInterstitial() {

        if (mainInterstitialAd != null && mainInterstitialAd.isLoaded()) {

            Logger.log(logTag, "interstitialAd Loaded");
            mainInterstitialAd.show();

        } else {
            Logger.log(logTag, "interstitialAd Load");
            // The dialog appears only if the "show_progress" preference is true; otherwise the
            // load runs with no visible indicator.
            showProgressDialog(true);

            // A new instance replaces any earlier one whenever the current one does not report
            // isLoaded().
            mainInterstitialAd = new InterstitialAd(this);
            mainInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

            // The request registers three test device ids taken from ShareUtils constants.
            AdRequest request = new AdRequest.Builder()
                    .addTestDevice(ShareUtils.TEST_DEVICE_PRIMARY)
                    .addTestDevice(ShareUtils.TEST_DEVICE_SECONDARY)
                    .addTestDevice(ShareUtils.TEST_DEVICE_TERTIARY)
                    .build();

            mainInterstitialAd.loadAd(request);

            // The listener is attached after loadAd has been called. Every callback dismisses the
            // progress dialog, so the user is never left waiting after a failure.
            mainInterstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    try {
                        showProgressDialog(false);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void a() {
                    super.a();
                    try {
                        showProgressDialog(false);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    try {
                        showProgressDialog(false);
                        // isLoaded() is checked again before show() is called.
                        if (mainInterstitialAd.isLoaded()) {
                            mainInterstitialAd.show();
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
        }
    }

    /**
     * show=true builds the dialog once and reuses it, and makes it non-cancelable when
     * "rotate_data" is true. show=false dismisses the dialog and drops it only if it is showing; a
     * dialog that is not showing is kept. Failures are printed, not rethrown.
     */
    private void showProgressDialog(boolean show) {
        if (show) {
            try {
                if (AppUtils.getBoolean(getActivityContext(), "show_progress", false)) {
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(AppUtils.getDialogContext(getActivityContext()));
                        progressDialog.setMessage(getString(R.string.please_wait));
                        progressDialog.setTitle("");
                        progressDialog.setIndeterminate(true);
                        if (AppUtils.getBoolean(getActivityContext(), "rotate_data", false)) {
                            progressDialog.setCancelable(false);
                        } else {
                            progressDialog.setCancelable(true);
                        }
                    }
                    progressDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Preloads the interstitial shared by all activities.
     */
    private void preloadGoogleInterstitialAd() {
        // Each call builds a new instance and overwrites the static field, so any listener set on
        // the previous instance, including the one from startActivityWithAd, no longer applies to
        // the field.
        Logger.log(logTag, "preloadGoogleInterstitialAd  Call");
        interstitialAd = new InterstitialAd(getActivityContext());
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        // On the new instance, the listener only logs successful loads; failures are not retried
        // here.
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void a() {
                super.a();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                try {
                    Logger.log(logTag, "preloadGoogleInterstitialAd New onAdLoaded");
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });

        Logger.log(logTag, "preloadGoogleInterstitialAd  New Request");

        AdRequest request = new AdRequest.Builder()
                .addTestDevice(ShareUtils.TEST_DEVICE_PRIMARY)
                .addTestDevice(ShareUtils.TEST_DEVICE_SECONDARY)
                .addTestDevice(ShareUtils.TEST_DEVICE_TERTIARY)
                .build();

        interstitialAd.loadAd(request);
    }

    /**
     * Starts the activity for result, showing the shared interstitial first when it is due.
     */
    public void startActivityWithAd(Activity source, Intent targetIntent, int requestCode) {
        // With "show_progress" true no shared ad is involved and the target starts at once. In
        // every branch a null targetIntent means nothing is started, and any exception is logged
        // rather than thrown.
        try {
            if (AppUtils.getBoolean(getActivityContext(), "show_progress", false)) {
                if (targetIntent != null) {
                    source.startActivityForResult(targetIntent, requestCode);
                }
            } else {
                if (AppUtils.isAdsEnabled(getActivityContext())) {
                    if (!AppUtils.isAdsRemoved(getActivityContext())
                            && !AppUtils.isAdFreeMode(getActivityContext())
                            && AppUtils.isNetworkAvailable(getActivityContext())) {

                        // A value of 0 turns this navigation ad off (the start-of-activity path
                        // uses it instead); the default is 5.
                        int adPosition = AppUtils.getInt(getActivityContext(), "direct_position", 5);

                        if (adPosition != 0) {
                            // The count is bumped before the check and reset only when the shared
                            // ad is actually shown, not when an ad is due but not yet loaded.
                            AppUtils.increaseDirectAdCount(getActivityContext());
                            if (AppUtils.shouldShowDirectAd(getActivityContext())) {
                                if (interstitialAd != null && interstitialAd.isLoaded()) {

                                    Logger.log(logTag, "interstitialAd Already Loaded");
                                    AppUtils.resetDirectAdCount(getActivityContext());

                                    interstitialAd.show();
                                    // The listener is replaced after show() is called. The target
                                    // activity is started from this callback rather than directly,
                                    // so navigation waits for it. A fresh shared instance is
                                    // preloaded first.
                                    interstitialAd.setAdListener(new AdListener() {
                                        @Override
                                        public void c() {
                                            super.c();
                                            preloadGoogleInterstitialAd();
                                            if (targetIntent != null) {
                                                source.startActivityForResult(targetIntent, requestCode);
                                            }
                                        }
                                    });
                                } else if (targetIntent != null) {
                                    source.startActivityForResult(targetIntent, requestCode);
                                }
                            } else {
                                // When no ad is due, a preload happens only if there is no shared
                                // instance or both isLoaded() and isLoading() return false. Any other existing
                                // instance is kept.
                                if (interstitialAd != null) {
                                    if (!interstitialAd.isLoaded() && !interstitialAd.isLoading()) {
                                        preloadGoogleInterstitialAd();
                                    }
                                } else {
                                    preloadGoogleInterstitialAd();
                                }

                                if (targetIntent != null) {
                                    source.startActivityForResult(targetIntent, requestCode);
                                }
                            }
                        } else {
                            if (targetIntent != null) {
                                source.startActivityForResult(targetIntent, requestCode);
                            }
                        }
                    } else {
                        if (targetIntent != null) {
                            source.startActivityForResult(targetIntent, requestCode);
                        }
                    }
                } else {
                    if (targetIntent != null) {
                        source.startActivityForResult(targetIntent, requestCode);
                    }
                }
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * With "reload_ad_view" set, a banner is loaded only if no Google banner exists or nothing is
     * loaded. Provider 1 selects Google, 2 selects Facebook and any other value falls back to
     * Google; each load is a retry, so one switch to the other network is allowed. Without the
     * preference, the container's contents are replaced by the view from AdUtils.
     */
    protected void loadAdView() {
        if (AppUtils.isNetworkAvailable(getActivityContext())) {
            if (adContainer != null) {
                try {
                    if (AppUtils.getBoolean(getActivityContext(), "reload_ad_view", false)) {
                        if (googleBannerAd == null || !adLoaded) {
                            if (AppUtils.getBannerAdProvider(getApplicationContext()) == 1) {
                                loadGoogleBannerAd(true);
                            } else if (AppUtils.getBannerAdProvider(getApplicationContext()) == 2) {
                                loadFacebookBannerAd(true);
                            } else {
                                loadGoogleBannerAd(true);
                            }
                        }
                    } else {
                        Logger.log(logTag, "AddUtils.getAdView Call");
                        adContainer.removeAllViews();
                        adContainer.setVisibility(View.VISIBLE);
                        adContainer.addView(AdUtils.getAdView(getActivityContext()));
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }
    }

    /**
     * Example without "reload_ad_view": at first the AdUtils ad is not loaded, so the container is
     * hidden, a load is requested and the method reposts itself 1500 ms later. Once the ad is
     * loaded, the view is added, adLoaded becomes true and a rotation run is scheduled 3000 ms
     * later. The removeCallbacks at the top keeps only one poll pending.
     */
    protected void refreshAd() {
        if (AppUtils.isNetworkAvailable(getActivityContext())) {
            handler.removeCallbacks(refreshAdTask);
            if (AppUtils.getBoolean(getActivityContext(), "reload_ad_view", false)) {
                loadAdView();
            } else if (AdUtils.isAdLoaded(getActivityContext())) {
                loadAdView();
                adLoaded = true;
                handler.removeCallbacks(rotateAdTask);
                handler.postDelayed(rotateAdTask, 3000);
            } else {
                adLoaded = false;
                if (adContainer != null && adContainer.getVisibility() == View.VISIBLE) {
                    adContainer.setVisibility(View.GONE);
                }
                AdUtils.loadAd(getActivityContext());
                handler.postDelayed(refreshAdTask, 1500);
            }
        }
    }

    /**
     * The pending Runnables refer to this activity and its views, so they are removed before the
     * banners are destroyed and before super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        try {
            handler.removeCallbacks(checkAdTask);
            handler.removeCallbacks(refreshAdTask);
            handler.removeCallbacks(rotateAdTask);
            if (googleBannerAd != null) {
                googleBannerAd.destroy();
                googleBannerAd = null;
            }
            if (facebookBannerAd != null) {
                facebookBannerAd.destroy();
                facebookBannerAd = null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        super.onDestroy();
    }

    /**
     * The AdUtils ad is paused only if it is both initialized and loaded; the Google banner is
     * paused whenever it exists.
     */
    @Override
    protected void onPause() {
        try {
            if (AdUtils.isAdInitialized(getActivityContext())) {
                if (AdUtils.isAdLoaded(getActivityContext())) {
                    AdUtils.pauseAd(getActivityContext());
                }
            }
            if (googleBannerAd != null) {
                googleBannerAd.pause();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        super.onPause();
    }

    /**
     * Unlike onPause, super is called first, and the ads are resumed afterwards under the same
     * conditions used to pause them.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (AdUtils.isAdInitialized(getActivityContext())) {
                if (AdUtils.isAdLoaded(getActivityContext())) {
                    AdUtils.resumeAd(getActivityContext());
                }
            }
            if (googleBannerAd != null) {
                googleBannerAd.resume();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Rotation starts only when a container is bound and an ad is loaded, and only after the
     * counter check allows it. The flag is re-read from preferences, the phase is reset to false
     * and any pending run is replaced by an immediate one.
     */
    public void rotateAd() {
        try {
            Logger.log(logTag, "rotateAd Call");
            if (adContainer != null && adLoaded) {
                Logger.log(logTag, "rotateAd Call with add loaded");
                AppUtils.increaseRotateCount(getActivityContext());
                if (AppUtils.canShowRotateAd(getActivityContext())) {
                    setRotateEnabled(AppUtils.getBoolean(getActivityContext(), "rotate_data", false));
                    Logger.log(logTag, "canShowRotateAd Now");
                    this.rotateAdShown = false;
                    this.handler.removeCallbacks(this.rotateAdTask);
                    this.handler.post(this.rotateAdTask);
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * All three tasks are cancelled in every case. The container is cleared only when
     * "reload_ad_view" is false; true hides it with GONE so it takes no space, and false uses
     * INVISIBLE so its space is kept.
     */
    public void removeAdViews(boolean isToHideLayout) {
        try {
            this.handler.removeCallbacks(this.checkAdTask);
            this.handler.removeCallbacks(this.refreshAdTask);
            this.handler.removeCallbacks(this.rotateAdTask);
        } catch (Exception e) {
            Logger.logException(e);
        }
        try {
            if (!AppUtils.getBoolean(getActivityContext(), "reload_ad_view", false) && this.adContainer != null) {
                this.adContainer.removeAllViews();
                if (isToHideLayout) {
                    if (this.adContainer.getVisibility() == View.VISIBLE) {
                        this.adContainer.setVisibility(View.GONE);
                    }
                } else if (this.adContainer.getVisibility() == View.VISIBLE) {
                    this.adContainer.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception e2) {
            Logger.logException(e2);
        }
    }

    /**
     * Returns this activity; every AppUtils and AdUtils call here uses it as the context.
     */
    public FragmentActivity getActivityContext() {
        return this;
    }

    /**
     * shouldShowRequestPermissionRationale returns false both before the first request and after a
     * permanent denial, so the stored "firstTimePermission" flag tells the two cases apart. The
     * first such call records the flag and requests both permissions; later calls open the
     * settings dialog instead.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void requestStoragePermissions(int requestId) {
        boolean isFirstTimePermission = AppUtils.getBoolean(getActivityContext(), "firstTimePermission", true);
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivityContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(getActivityContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestId);
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(getActivityContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(getActivityContext(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, requestId);
        } else if (isFirstTimePermission) {
            AppUtils.putBoolean(getActivityContext(), "firstTimePermission", false);
            ActivityCompat.requestPermissions(getActivityContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, requestId);
        } else {
            this.permissionDialog.showSettingsDialog(getActivityContext());
        }
    }

    /**
     * The color comes from the "APP_COLOR_THEME" preference (default "#424242"). Color.parseColor
     * throws on a malformed value; that exception is logged and the view is not run.
     */
    public void showProgressView(boolean b) {
        if (b) {
            try {
                if (this.progressView == null) {
                    this.progressView = new ProgressView(getActivityContext());
                }
                this.progressView.setColor(Color.parseColor(AppUtils.getString(getActivityContext(), "APP_COLOR_THEME", "#424242")));
                this.progressView.run();
                return;
            } catch (Exception e) {
                try {
                    Logger.logException(e);
                    return;
                } catch (Exception e2) {
                    Logger.logException(e2);
                    return;
                }
            }
        } else {
            try {
                if (this.progressView != null) {
                    this.progressView.dismiss();
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Below API M storage permission is granted at install, so the method returns true without
     * checking. From M upward both write and read must be granted.
     */
    public boolean hasStoragePermission() {
        boolean hasStoragePermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivityContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                hasStoragePermission = false;
            } else if (ContextCompat.checkSelfPermission(getActivityContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                hasStoragePermission = false;
            }
        }
        return hasStoragePermission;
    }

    /**
     * Cancels all three tasks, empties and hides the container, and destroys the AdUtils ad only
     * when it is initialized and loaded. The Google banner is then destroyed and adLoaded is
     * cleared, so a later setup starts from nothing.
     */
    public void releaseAds() {
        try {
            handler.removeCallbacks(checkAdTask);
            handler.removeCallbacks(refreshAdTask);
            handler.removeCallbacks(rotateAdTask);

            if (adContainer != null) {
                adContainer.removeAllViews();
                if (adContainer.getVisibility() == View.VISIBLE) {
                    adContainer.setVisibility(View.GONE);
                }
            }

            try {
                if (AdUtils.isAdInitialized(getActivityContext())) {
                    if (AdUtils.isAdLoaded(getActivityContext())) {
                        AdUtils.destroyAd(getActivityContext());
                    }
                }

                adLoaded = false;
                if (googleBannerAd != null) {
                    googleBannerAd.destroy();
                    googleBannerAd = null;
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

}
