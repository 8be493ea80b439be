/*
 * Reads connectivity from the system's active network and the operator name from the telephony
 * service. The connectivity queries answer false or an empty string when the context, the service
 * or the network is absent.
 */
package com.yx.basic.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The device's network state.
 */
public class NetUtil {

    /**
     * Shared lookup for the three connectivity queries; null means no context, no connectivity
     * service or no active network.
     */
    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetWorkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Only the network's type is compared here; its connected state is not checked.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** The network's type name, e.g. "WIFI" or "MOBILE", or "" without one. */
    public static String getNetWorkApn(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info == null ? "" : info.getTypeName();
    }

    public static String getTelecomOperator(Context context) {
        // Empty string when the device offers no telephony service.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? "" : tm.getNetworkOperatorName();
    }
}
