/*
 * Builds ColorFilters from 4x5 colour matrices, one method per adjustment, each taking a slider
 * amount clamped to -100..100. temperature instead takes a colour and scales the channels by it.
 * Every call returns a new filter, so a caller builds a fresh one whenever an amount changes.
 */
package com.dallatro.filters.forselfies.CommonDataUtils.stickerview.filter;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * Colour adjustments as ColorMatrixColorFilters. Each amount runs from -100 to 100, and 0 gives
 * the identity filter.
 */
public final class ColorFilterUtils {

    private ColorFilterUtils() {
    }

    /**
     * Adds the same offset to red, green and blue: -100 subtracts 128, 100 adds 128.
     */
    public static ColorFilter brightness(int value) {
        // For example 50 adds 64 to each channel, while alpha is left alone.
        float offset = clamp(value) * 1.28f;
        return filter(new float[]{
                1, 0, 0, 0, offset,
                0, 1, 0, 0, offset,
                0, 0, 1, 0, offset,
                0, 0, 0, 1, 0});
    }

    /**
     * Scales each channel about mid-grey by 1 + value / 100: -100 gives flat grey, 100 doubles
     * the contrast.
     */
    public static ColorFilter contrast(int value) {
        float scale = 1f + clamp(value) / 100f;
        // The offset keeps 128 fixed: for 100, scale 2 and offset -128 give 2 * 128 - 128 = 128,
        // while darker values drop and lighter ones rise.
        float offset = 128f * (1f - scale);
        return filter(new float[]{
                scale, 0, 0, 0, offset,
                0, scale, 0, 0, offset,
                0, 0, scale, 0, offset,
                0, 0, 0, 1, 0});
    }

    /**
     * -100 gives greys, 100 doubles the saturation.
     */
    public static ColorFilter saturation(int value) {
        ColorMatrix matrix = new ColorMatrix();
        // setSaturation(0) gives greys and 1 the identity, so -100 maps to 0, 0 to 1 and 100 to 2.
        matrix.setSaturation(1f + clamp(value) / 100f);
        return new ColorMatrixColorFilter(matrix);
    }

    /**
     * Multiplies the channels by 2^(value / 100), so -100 is one stop darker and 100 one stop
     * brighter.
     */
    public static ColorFilter exposure(float value) {
        // For example 50 gives 2^0.5, about 1.41, on red, green and blue, while alpha keeps a
        // scale of 1.
        float scale = (float) Math.pow(2.0, clamp(value) / 100f);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setScale(scale, scale, scale, 1f);
        return new ColorMatrixColorFilter(matrix);
    }

    /**
     * Rotates the hue by value * 1.8 degrees (-180..180), keeping luminance.
     */
    public static ColorFilter hue(float value) {
        // Degrees from the amount: 100 gives 180 and -50 gives -90.
        double angle = Math.toRadians(clamp(value) * 1.8f);
        float c = (float) Math.cos(angle);
        float s = (float) Math.sin(angle);
        // These weights add up to exactly 1 and the sine terms in each row cancel, so every row
        // sums to 1 and greys keep their value at any angle; at angle 0 the matrix is the
        // identity.
        float lr = 0.213f, lg = 0.715f, lb = 0.072f;
        return filter(new float[]{
                lr + c * (1 - lr) - s * lr, lg - c * lg - s * lg, lb - c * lb + s * (1 - lb), 0, 0,
                lr - c * lr + s * 0.143f, lg + c * (1 - lg) + s * 0.140f, lb - c * lb - s * 0.283f, 0, 0,
                lr - c * lr - s * (1 - lr), lg - c * lg + s * lg, lb + c * (1 - lb) + s * lb, 0, 0,
                0, 0, 0, 1, 0});
    }

    /**
     * Multiplies each channel by the given colour's channel / 255. White leaves the image as it
     * is, a warm colour lowers blue and a cool one lowers red.
     */
    public static ColorFilter temperature(int red, int green, int blue) {
        ColorMatrix matrix = new ColorMatrix();
        // For example (255, 150, 50) keeps red, scales green by about 0.59 and scales blue by
        // about 0.2.
        matrix.setScale(channel(red), channel(green), channel(blue), 1f);
        return new ColorMatrixColorFilter(matrix);
    }

    private static ColorFilter filter(float[] values) {
        return new ColorMatrixColorFilter(new ColorMatrix(values));
    }

    private static float clamp(float value) {
        // brightness and the other int callers reach this by widening to float.
        return Math.max(-100f, Math.min(100f, value));
    }

    private static float channel(int value) {
        // Out-of-range channels are pinned first, so -5 scales by 0 and 300 by 1.
        return Math.max(0, Math.min(255, value)) / 255f;
    }
}
