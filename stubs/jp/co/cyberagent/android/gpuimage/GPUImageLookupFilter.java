// Stand-in for GPUImage's jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter, run on the CPU.
// setBitmap sets the lookup table: a 512x512 image of 8x8 tiles of 64x64; a colour's blue picks
// the tile (blended between the two nearest tiles), its red and green the place within the tile
// (bilinear), as the GPU shader does.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * There is no intensity setting: every pixel gets the full lookup colour, as the library gives at
 * its default intensity of 1.
 */
public class GPUImageLookupFilter {

    private static final int SIZE = 512;

    private int[] table;

    /** Sets the lookup table image (scaled to 512x512 if it has another size). */
    public void setBitmap(Bitmap lookup) {
        Bitmap square = lookup.getWidth() == SIZE && lookup.getHeight() == SIZE
                ? lookup : Bitmap.createScaledBitmap(lookup, SIZE, SIZE, true);
        int[] pixels = new int[SIZE * SIZE];
        square.getPixels(pixels, 0, SIZE, 0, 0, SIZE, SIZE);
        this.table = pixels;
    }

    /** A new bitmap: every pixel of source mapped through the table, alpha kept. */
    Bitmap apply(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] lut = table;
        if (lut != null) {
            float[] first = new float[3];
            float[] second = new float[3];
            for (int i = 0; i < pixels.length; i++) {
                int p = pixels[i];
                float r = Color.red(p) / 255f;
                float g = Color.green(p) / 255f;
                float blue = Color.blue(p) / 255f * 63f;
                int lowTile = (int) Math.floor(blue);
                int highTile = (int) Math.ceil(blue);
                float t = blue - lowTile;
                sample(lut, lowTile, r, g, first);
                sample(lut, highTile, r, g, second);
                int outR = Math.round(first[0] + (second[0] - first[0]) * t);
                int outG = Math.round(first[1] + (second[1] - first[1]) * t);
                int outB = Math.round(first[2] + (second[2] - first[2]) * t);
                pixels[i] = Color.argb(Color.alpha(p), clamp(outR), clamp(outG), clamp(outB));
            }
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    // Bilinear sample inside tile (0..63) at texel (63*r, 63*g) of that tile.
    private static void sample(int[] lut, int tile, float r, float g, float[] out) {
        float x = (tile % 8) * 64 + r * 63f;
        float y = (tile / 8) * 64 + g * 63f;
        int x0 = (int) x;
        int y0 = (int) y;
        int x1 = Math.min(x0 + 1, (tile % 8) * 64 + 63);
        int y1 = Math.min(y0 + 1, (tile / 8) * 64 + 63);
        float fx = x - x0;
        float fy = y - y0;
        int p00 = lut[y0 * SIZE + x0];
        int p10 = lut[y0 * SIZE + x1];
        int p01 = lut[y1 * SIZE + x0];
        int p11 = lut[y1 * SIZE + x1];
        out[0] = mix(Color.red(p00), Color.red(p10), Color.red(p01), Color.red(p11), fx, fy);
        out[1] = mix(Color.green(p00), Color.green(p10), Color.green(p01), Color.green(p11), fx, fy);
        out[2] = mix(Color.blue(p00), Color.blue(p10), Color.blue(p01), Color.blue(p11), fx, fy);
    }

    private static float mix(int c00, int c10, int c01, int c11, float fx, float fy) {
        float top = c00 + (c10 - c00) * fx;
        float bottom = c01 + (c11 - c01) * fx;
        return top + (bottom - top) * fy;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }
}
