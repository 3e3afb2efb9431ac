/*
 * Reads the active network from the connectivity service to answer whether it is connected,
 * whether it is mobile, and what its type name is. Every call asks the system again and nothing is
 * cached. The methods that take no argument use the application context from App.
 */
package cc.bridetec.kuqi.cjsge.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cc.bridetec.kuqi.cjsge.App;

/**
 * The state of the device's network connection.
 */
public class NetworkUtil {
    public static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and a missing active network both give null, and every method here
        // treats null as not connected.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo info = activeNetwork(App.getContext());
        return info != null && info.isConnected();
    }

    public static boolean isMobileNetwork(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /** "WIFI", "MOBILE" and so on, or "NONE" without a connection. */
    public static String getNetworkType() {
        NetworkInfo info = activeNetwork(App.getContext());
        return info == null || !info.isConnected() ? "NONE" : info.getTypeName();
    }
}
