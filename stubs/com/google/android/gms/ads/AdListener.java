// Stand-in for com.google.android.gms.ads.AdListener (play-services-ads, not served). Plain
// stand-in: the callbacks are no-ops for the app to override; the stand-in ad objects only ever
// call onAdFailedToLoad. a(), c() and d() keep the short names the app gives them: their use does
// not show which of the closed, opened and left-application callbacks each one is.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void a() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }

    public void c() {
    }

    public void d() {
    }
}
