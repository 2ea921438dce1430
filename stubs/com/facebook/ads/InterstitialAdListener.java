// Stand-in for com.facebook.ads.InterstitialAdListener (Audience Network SDK, not served): the
// AdListener callbacks plus displayed and dismissed.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
