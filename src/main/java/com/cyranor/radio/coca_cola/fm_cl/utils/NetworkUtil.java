package com.cyranor.radio.coca_cola.fm_cl.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's connection, as the screens poll it and as the stream requests report it.
 */
public class NetworkUtil {
    public static final int TYPE_NOT_CONNECTED = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info : null;
    }

    public static int getConnectivityStatus(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null) {
            return TYPE_NOT_CONNECTED;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? TYPE_WIFI : TYPE_MOBILE;
    }

    /**
     * "WiFi" (callers compare this literal with ==), the other network's type name, or "" offline.
     */
    public static String getConnectivityStatusString(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WiFi";
        }
        return info.getTypeName() != null ? info.getTypeName() : "MOBILE";
    }
}
