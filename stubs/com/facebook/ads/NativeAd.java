// Stand-in for com.facebook.ads.NativeAd (Audience Network SDK, not served). The app names only
// its MediaCacheFlag set ALL, passed to NativeAdsManager.loadAds; the stand-in never makes a
// native ad.
package com.facebook.ads;

import java.util.EnumSet;

public final class NativeAd implements Ad {

    private NativeAd() {
    }

    public enum MediaCacheFlag {
        ICON,
        IMAGE;

        public static final EnumSet<MediaCacheFlag> ALL = EnumSet.allOf(MediaCacheFlag.class);
    }
}
