// Stand-in for the support library's ActivityCompat permission helpers, called by the app under
// the short name android.support.v4.b.a (the real name is never written in the app).
// a(Activity, String) = shouldShowRequestPermissionRationale,
// a(Activity, String[], int) = requestPermissions: the answer reaches the activity's
// onRequestPermissionsResult.
package android.support.v4.b;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

public class a {

    private a() {
    }

    public static boolean a(Activity activity, String permission) {
        if (Build.VERSION.SDK_INT >= 23) {
            return activity.shouldShowRequestPermissionRationale(permission);
        }
        return false;
    }

    public static void a(final Activity activity, final String[] permissions, final int requestCode) {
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
                activity.onRequestPermissionsResult(requestCode, permissions, results);
            }
        });
    }
}
