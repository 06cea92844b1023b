/*
 * Stand-in for the network helper of the maker's library "lunamas"
 * (de.opwoco.android.lunamas.util.NetworkUtils), which no registry serves. Written from the app's
 * callers.
 */
package de.opwoco.android.lunamas.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state.
 */
public class NetworkUtils {

    /**
     * @return true if the active network is connected
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
