// Stand-in for android.support.v4.app.ActivityCompat's permission helpers (later support-v4,
// served only as an AAR; it takes the place of support-v4 r7's ActivityCompat, whose two members
// the app does not call). requestPermissions' answer reaches the activity's
// onRequestPermissionsResult.
package android.support.v4.app;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

public class ActivityCompat {

    private ActivityCompat() {
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        if (Build.VERSION.SDK_INT >= 23) {
            return activity.shouldShowRequestPermissionRationale(permission);
        }
        return false;
    }

    public static void requestPermissions(final Activity activity, final String[] permissions, final int requestCode) {
        if (Build.VERSION.SDK_INT >= 23) {
            activity.requestPermissions(permissions, requestCode);
            return;
        }
        // Before runtime permissions the answer is what the manifest granted at install.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                int[] results = new int[permissions.length];
                PackageManager pm = activity.getPackageManager();
                for (int i = 0; i < permissions.length; i++) {
                    results[i] = pm.checkPermission(permissions[i], activity.getPackageName());
                }
                // Any activity gets this call here; the support library posts it only to
                // activities implementing OnRequestPermissionsResultCallback and otherwise reports
                // nothing.
                activity.onRequestPermissionsResult(requestCode, permissions, results);
            }
        });
    }
}
