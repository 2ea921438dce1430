/*
 * Both public names delegate to isConnected, which asks the application context's
 * ConnectivityManager for the active network. It returns false on a null context, a missing
 * service, no active network or any exception, and it logs the exception.
 */
package com.dallatro.filters.forselfies.CommonDataUtils.stickerview.StaticUitls;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity check: true when the active network is connected.
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        return isConnected(context);
    }

    public static boolean isNetworkConnected(Context context) {
        return isConnected(context);
    }

    static boolean isConnected(Context context) {
        if (context == null) {
            return false;
        }
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager == null) {
                return false;
            }
            NetworkInfo info = manager.getActiveNetworkInfo();
            // A network that is present but still connecting or disconnected counts as
            // unavailable.
            return info != null && info.isConnected();
        } catch (Exception e) {
            Logger.logException(e);
            return false;
        }
    }
}
