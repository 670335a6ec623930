/*
 * Tells whether the device has a connected network, using the older NetworkInfo API.
 */
package com.prilarel.fvsdkbase;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
    public static final int TYPE_NOT_CONNECTED = -1;

    /**
     * The ConnectivityManager type of the connected active network, or TYPE_NOT_CONNECTED.
     */
    @SuppressWarnings("deprecation")
    public static int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network, or one that is still connecting, counts as not connected. Otherwise
        // the caller gets that network's type, such as TYPE_WIFI.
        if (activeNetwork != null && activeNetwork.isConnected()) {
            return activeNetwork.getType();
        }
        return TYPE_NOT_CONNECTED;
    }

    public static boolean isNetworkAvailable(Context context) {
        return getConnectivityStatus(context) != TYPE_NOT_CONNECTED;
    }
}
