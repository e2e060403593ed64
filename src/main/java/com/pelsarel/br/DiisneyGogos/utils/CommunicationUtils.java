/*
 * Answers connectivity questions from the active network reported by ConnectivityManager. The
 * Wi-Fi and mobile checks first require a connected active network, then compare its type.
 */
package com.pelsarel.br.DiisneyGogos.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CommunicationUtils {

    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isConnectedViaWifi(Context context) {
        return isConnected(context) && getActiveNetworkInfo(context).getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isConnectedVia3G(Context context) {
        // TYPE_MOBILE covers any cellular network, not only 3G.
        return isConnected(context) && getActiveNetworkInfo(context).getType() == ConnectivityManager.TYPE_MOBILE;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns null when there is no active network, a case isConnected handles.
        return manager.getActiveNetworkInfo();
    }
}
