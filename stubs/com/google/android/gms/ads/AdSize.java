// Stand-in for com.google.android.gms.ads.AdSize (play-services-ads, not served). The two sizes
// the app names: the 320x50 banner and the smart banner (full width, -1; automatic height, -2).
package com.google.android.gms.ads;

/**
 * Unlike the SDK's AdSize, the constructor is private and there is no getWidth, getHeight or pixel
 * conversion. Only BANNER and SMART_BANNER exist.
 */
public class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return (width == -1 ? "FULL_WIDTH" : String.valueOf(width)) + "x"
                + (height == -2 ? "AUTO_HEIGHT" : String.valueOf(height));
    }
}
