/*
 * Turns saved works and bundled assets into URIs for the image loaders. A saved work maps straight
 * to a file URI of its stored path. An asset is copied on first use into a cache subfolder,
 * through a temporary file that is then renamed into place. Later calls reuse the non-empty copy,
 * and a failed copy falls back to an asset-scheme URI.
 */
package com.dallatro.filters.forselfies.CommonDataUtils.stickerview.util;

import android.content.Context;
import android.util.Log;

import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.model.FrameImageInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Builds the image URIs handed to the image loaders.
 */
public final class ImageUrlBuilder {

    private static final String TAG = "ImageUrlBuilder";

    /**
     * Folder under the app's cache directory that holds file copies of asset images.
     */
    private static final String ASSET_COPY_DIR = "asset_images";

    private ImageUrlBuilder() {
    }

    /**
     * Universal Image Loader URI of a saved work: "file://" + its absolute path.
     * Returns null when the work has no path, which the loader shows as an empty image.
     */
    public static String buildUrl(Context context, FrameImageInfo info) {
        // A missing info object and a missing path give the same null result.
        if (info == null || info.a == null) {
            return null;
        }
        return "file://" + info.a;
    }

    /**
     * URI of the asset folder/name. The picker gives this string to Universal Image Loader and
     * StikerEdit gives it to Glide (as is) and to Universal Image Loader (behind "file://").
     * No one string serves all three: Universal Image Loader reads only strings that start with a
     * scheme, and behind "file://" only a bare file path; "assets://" is not read by Glide, and
     * "file:///android_asset/" not by Universal Image Loader. So the asset is copied once into the
     * cache directory and its "file://" URI is returned: the picker and Glide read it, StikerEdit's
     * "file://" + uri load fails and Glide's copy stands. If the copy fails the "assets://" URI is
     * returned, so the picker still shows the asset.
     */
    public static String buildAssetUri(Context context, String folder, String name) {
        // Trailing slashes are trimmed so a folder with or without them gives one path, and a null
        // or empty folder puts the asset at the root: folder "a//" with name "b.png" gives
        // "a/b.png".
        String dir = folder == null ? "" : folder;
        while (dir.endsWith("/")) {
            dir = dir.substring(0, dir.length() - 1);
        }
        String assetPath = dir.length() == 0 ? name : dir + "/" + name;
        // The copy mirrors the asset path under the cache subfolder, so assets with the same name
        // in different folders never collide.
        File copy = new File(new File(context.getCacheDir(), ASSET_COPY_DIR), assetPath);
        try {
            // A zero-length file counts as absent and is copied again; a non-empty copy is reused
            // without being compared with the asset.
            if (!copy.isFile() || copy.length() == 0) {
                copyAsset(context, assetPath, copy);
            }
            return "file://" + copy.getAbsolutePath();
        } catch (IOException e) {
            Log.w(TAG, "Cannot copy asset " + assetPath, e);
            return "assets://" + assetPath;
        }
    }

    /**
     * Writes to a temporary file first and renames it, so a reader never sees half a copy.
     */
    private static void copyAsset(Context context, String assetPath, File target) throws IOException {
        File parent = target.getParentFile();
        // The directory check comes first because mkdirs also returns false when the folder
        // already exists.
        if (!parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Cannot create " + parent);
        }
        File temp = new File(parent, target.getName() + ".part");
        InputStream in = context.getAssets().open(assetPath);
        try {
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        // On a failed rename the part file is removed so the next call starts over, and the target
        // is left untouched.
        if (!temp.renameTo(target)) {
            temp.delete();
            throw new IOException("Cannot rename " + temp);
        }
    }
}
