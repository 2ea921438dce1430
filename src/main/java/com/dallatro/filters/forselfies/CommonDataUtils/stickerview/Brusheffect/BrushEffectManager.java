/*
 * Keeps one instance per process that decodes brush images from the app's assets on first request
 * and holds them in memory by list position. Both methods are synchronized, so concurrent first
 * calls create one instance and decode each brush once.
 */
package com.dallatro.filters.forselfies.CommonDataUtils.stickerview.Brusheffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.SparseArray;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads and keeps the magic brush images: brush n (0-based) is the asset
 * "brushthumb/b(n+1).png", the same picture its thumbnail in the brush list shows.
 */
public final class BrushEffectManager {

    private static final String TAG = "BrushEffectManager";
    private static BrushEffectManager instance;

    private final Context context;
    private final SparseArray<Bitmap> brushes = new SparseArray<>();

    private BrushEffectManager(Context context) {
        // Holding the application context lets the long-lived instance outlive any activity that
        // asked for it.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized BrushEffectManager getInstance(Context context) {
        // Only the first caller's context is used; later arguments are ignored.
        if (instance == null) {
            instance = new BrushEffectManager(context);
        }
        return instance;
    }

    /**
     * The brush image at a list position, decoded once and then kept; null when the asset is
     * missing or cannot be decoded.
     */
    public synchronized Bitmap getBrushResource(int position) {
        Bitmap brush = brushes.get(position);
        if (brush != null) {
            return brush;
        }
        // Position 4, for example, loads "brushthumb/b5.png".
        String path = "brushthumb/b" + (position + 1) + ".png";
        try {
            InputStream in = context.getAssets().open(path);
            try {
                brush = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.w(TAG, "Cannot open brush " + path, e);
        }
        // Only successful decodes are kept, so a missing brush is tried again on each call.
        if (brush != null) {
            brushes.put(position, brush);
        }
        return brush;
    }
}
