// Stand-in for the AdMob banner view com.google.android.gms.ads.AdView (play-services-ads, not
// served). Plain stand-in: an empty view that takes no room; a load never fills, it reports
// onAdFailedToLoad(ERROR_CODE_NO_FILL) to the listener on the main thread (held while paused).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * This extends View, while the SDK's AdView is a ViewGroup, so it cannot hold child views.
 */
public class AdView extends View {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdSize adSize;
    private AdListener listener;
    private boolean loading;
    private boolean paused;
    private boolean answerHeld;

    private final Runnable reportNoFill = new Runnable() {
        @Override
        public void run() {
            if (paused) {
                // A paused view keeps its answer until it is resumed.
                answerHeld = true;
                return;
            }
            loading = false;
            if (listener != null) {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        }
    };

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** The answer (no fill) arrives on the main thread. */
    public void loadAd(AdRequest request) {
        if (adUnitId == null || adSize == null) {
            throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
        }
        loading = true;
        mainHandler.removeCallbacks(reportNoFill);
        mainHandler.post(reportNoFill);
    }

    public boolean isLoading() {
        return loading;
    }

    /** An answer held while paused is delivered now. */
    public void resume() {
        paused = false;
        if (answerHeld) {
            answerHeld = false;
            mainHandler.post(reportNoFill);
        }
    }

    public void pause() {
        paused = true;
    }

    /** A pending answer is dropped. */
    public void destroy() {
        mainHandler.removeCallbacks(reportNoFill);
        answerHeld = false;
        loading = false;
        listener = null;
    }

    /**
     * resolveSize(0, spec) measures 0 unless the parent gives an exact size, which it then takes.
     * The SDK's view sizes itself to its AdSize.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec));
    }
}
