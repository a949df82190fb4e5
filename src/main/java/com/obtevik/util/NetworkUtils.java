/*
 * Answers connectivity questions from ConnectivityManager's active network: whether any network is
 * connected, and whether that network is Wi-Fi or mobile. Each check treats a missing active
 * network as not connected.
 */
package com.obtevik.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {

    /**
     *
     * @return active network info or null
     */
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo();
    }


    /**
     *
     * @return if network is connected
     */
    public static boolean isConnected(Context context) {
        // getActiveNetworkInfo returns null when there is no default network, for example in
        // airplane mode, and that case is reported as false.
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        if (networkInfo != null) {
            return networkInfo.isConnected();
        }
        return false;
    }

    public static boolean isNetworkAvailable(Context context) {
        return isConnected(context);
    }

    /**
     *
     * @return Is Wifi Connected?
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Only the active network's type counts, so a connected Wi-Fi that is not the default
        // network reports false; other types such as ethernet fall through the switch to false.
        if (activeNetwork != null && activeNetwork.isConnected()) {
            int networkType = activeNetwork.getType();
            switch (networkType) {
                case ConnectivityManager.TYPE_WIFI:
                    return true;
            }
        }
        return false;
    }

    /**
     *
     * @return Is Mobile Connected?
     */
    public static boolean isMobileConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Only TYPE_MOBILE matches here; other mobile type constants such as TYPE_MOBILE_DUN
        // report false.
        if (activeNetwork != null && activeNetwork.isConnected()) {
            int networkType = activeNetwork.getType();
            switch (networkType) {
                case ConnectivityManager.TYPE_MOBILE:
                    return true;
            }
        }
        return false;
    }

}
