// Stand-in for com.facebook.ads.AdListener (Audience Network SDK, not served). The stand-in ads
// only ever call onError; a (loaded), b (clicked), c (impression) keep their short names.
package com.facebook.ads;

public interface AdListener {

    void a(Ad ad);

    void onError(Ad ad, AdError adError);

    void b(Ad ad);

    void c(Ad ad);
}
