// Stand-in for the EaseUI library of the Hyphenate chat SDK (not the real service): common helpers.
package com.hyphenate.easeui.utils;

import android.content.Context;
import android.net.ConnectivityManager;

public class EaseCommonUtils {
    private EaseCommonUtils() {
    }

    /** True if the device has an active, connected network (needs ACCESS_NETWORK_STATE). */
    @SuppressWarnings("deprecation")
    public static boolean isNetWorkConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        android.net.NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
