// Stand-in for com.google.android.gms.ads.AdListener (play-services-ads, not served). Plain
// stand-in: the callbacks are no-ops for the app to override; the stand-in ad objects only ever
// call onAdFailedToLoad. a(), b(), c(), d() keep the only names the app gives them.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void a() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }
}
