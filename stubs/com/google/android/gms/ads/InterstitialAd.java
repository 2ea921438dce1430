// Stand-in for com.google.android.gms.ads.InterstitialAd (play-services-ads, not served). Plain
// stand-in: a load never fills, it reports onAdFailedToLoad(ERROR_CODE_NO_FILL) to the listener
// on the main thread; isLoaded answers false, isLoading is true only until that answer, show
// shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener listener;
    private boolean loading;

    private final Runnable reportNoFill = new Runnable() {
        @Override
        public void run() {
            loading = false;
            if (listener != null) {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        }
    };

    /**
     * The context is ignored here; the SDK's InterstitialAd keeps it to load and show the ad.
     */
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        if (adUnitId == null) {
            throw new IllegalStateException("The ad unit ID must be set on InterstitialAd before loadAd is called.");
        }
        loading = true;
        mainHandler.removeCallbacks(reportNoFill);
        mainHandler.post(reportNoFill);
    }

    public boolean isLoaded() {
        return false;
    }

    public boolean isLoading() {
        return loading;
    }

    /** There is never an ad to show. */
    public void show() {
        Log.w("Ads", "The interstitial has not loaded.");
    }
}
