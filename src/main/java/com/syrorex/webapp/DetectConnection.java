package com.syrorex.webapp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class DetectConnection {

    /**
     * @return true when the device has no connected network (callers then show R.string.internet_error)
     */
    public static boolean checkInternetConnection(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        // True means offline: a missing ConnectivityManager or no active network counts the same
        // as not connected.
        return networkInfo == null || !networkInfo.isConnected();
    }
}
