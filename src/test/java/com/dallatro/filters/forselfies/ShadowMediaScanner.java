/*
 * Replaces MediaScannerConnection.scanFile for tests that install it: each path is reported
 * straight back to the callback with a file Uri, synchronously. Code that waits for scan
 * completion can therefore continue. A null callback or null paths do nothing.
 */
package com.dallatro.filters.forselfies;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

/** Test-only: plays the device's media scanner, which calls back with the scanned file's Uri (the host never does). */
@Implements(MediaScannerConnection.class)
public class ShadowMediaScanner {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        if (callback == null || paths == null) {
            return;
        }
        for (String path : paths) {
            callback.onScanCompleted(path, Uri.fromFile(new File(path)));
        }
    }
}
