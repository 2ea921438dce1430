// Stand-in for com.facebook.ads.InterstitialAd (Audience Network SDK, not served). Plain
// stand-in: loadAd never fills, it reports onError(NO_FILL) to the listener on the main thread;
// show shows nothing and answers false; destroy drops a pending answer.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd implements Ad {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private InterstitialAdListener listener;

    private final Runnable reportNoFill = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onError(InterstitialAd.this, AdError.NO_FILL);
            }
        }
    };

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        mainHandler.removeCallbacks(reportNoFill);
        mainHandler.post(reportNoFill);
    }

    public void destroy() {
        mainHandler.removeCallbacks(reportNoFill);
        listener = null;
    }

    /** There is never an ad to show. */
    public boolean show() {
        Log.w("Ads", "Interstitial " + placementId + " not loaded; nothing to show.");
        return false;
    }
}
