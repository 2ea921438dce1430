// Stand-in for com.facebook.ads.NativeAdView (Audience Network SDK, not served): the app names
// only its Type HEIGHT_120 (a 120 dp high native ad template).
package com.facebook.ads;

public class NativeAdView {

    private NativeAdView() {
    }

    public enum Type {
        HEIGHT_120
    }
}
