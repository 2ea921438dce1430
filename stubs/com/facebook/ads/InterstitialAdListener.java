// Stand-in for com.facebook.ads.InterstitialAdListener (Audience Network SDK, not served): the
// AdListener callbacks plus d (displayed) and e (dismissed), short names kept.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {

    void d(Ad ad);

    void e(Ad ad);
}
