// Stand-in for com.facebook.ads.AdListener (Audience Network SDK, not served). The stand-in ads
// only ever call onError.
package com.facebook.ads;

public interface AdListener {

    void onAdLoaded(Ad ad);

    void onError(Ad ad, AdError adError);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
