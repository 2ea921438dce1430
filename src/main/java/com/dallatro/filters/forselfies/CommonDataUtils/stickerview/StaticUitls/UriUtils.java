/*
 * Both public names call resolve, which branches on the scheme. A missing or file scheme returns
 * the Uri's path, and a content scheme tries queryDataColumn and then copyToCache. Any other
 * scheme yields null. queryDataColumn and copyToCache each close what they open. Each call that
 * needs a copy writes a new cache file, which is deleted here only when the copy fails or is
 * empty.
 */
package com.dallatro.filters.forselfies.CommonDataUtils.stickerview.StaticUitls;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked or captured image Uri into a file path. A file Uri gives its path, existing or
 * not, so that the caller's own check reports a missing picture. A content Uri gives the file
 * behind its _data column when the provider names one that exists; otherwise its stream is copied
 * to a file in the cache folder. Null when no file can be had.
 */
public class UriUtils {

    private static final String TAG = "UriUtils";

    public static String getPath(Context context, Uri uri) {
        return resolve(context, uri);
    }

    public static String getPathFromUri(Context context, Uri uri) {
        return resolve(context, uri);
    }

    private static String resolve(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        try {
            String scheme = uri.getScheme();
            // A Uri without a scheme, such as a bare "/sdcard/a.jpg" parsed into a Uri, is treated
            // as a file path.
            if (scheme == null || ContentResolver.SCHEME_FILE.equalsIgnoreCase(scheme)) {
                return uri.getPath();
            }
            if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(scheme)) {
                String dataPath = queryDataColumn(context, uri);
                // The _data path is used only if it names an existing file; a path to a missing
                // file falls through to the stream copy.
                if (dataPath != null && new File(dataPath).isFile()) {
                    return dataPath;
                }
                return copyToCache(context, uri);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return null;
    }

    private static String queryDataColumn(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // getColumnIndex returns -1 when the provider leaves the column out of its answer.
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            // Providers without a _data column answer with an error; the stream copy follows.
            Logger.log(TAG, "no _data for " + uri + ": " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private static String copyToCache(Context context, Uri uri) {
        InputStream in = null;
        OutputStream out = null;
        File target = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            String extension = null;
            String type = context.getContentResolver().getType(uri);
            if (type != null) {
                // For example, image/png maps to png; an unknown or absent type falls back to jpg.
                extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
            }
            if (extension == null || extension.length() == 0) {
                extension = "jpg";
            }
            File dir = new File(context.getCacheDir(), "picked");
            // mkdirs runs only if the folder is missing, and null is returned if it cannot be
            // made.
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return null;
            }
            // The millisecond timestamp gives each copy its own name, such as picked_<millis>.png.
            target = new File(dir, "picked_" + System.currentTimeMillis() + "." + extension);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            long total = 0;
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                total += read;
            }
            out.flush();
            // An empty stream counts as no picture, so the empty file is deleted rather than
            // returned.
            if (total == 0) {
                target.delete();
                return null;
            }
            return target.getAbsolutePath();
        } catch (Exception e) {
            Logger.logException(e);
            if (target != null) {
                // A partly written file is removed so that no truncated image is left behind.
                target.delete();
            }
            return null;
        } finally {
            // Both streams close even after a failure; on success, out was already flushed.
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
                // nothing left to do
            }
        }
    }
}
