// Stand-in for the device framework's WifiManagerCommonEx: whether the active network is a metered Wi-Fi (such as a
// phone's hotspot), from Android's ConnectivityManager.
package com.hihonor.android.net.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

public class WifiManagerCommonEx {
    public WifiManagerCommonEx() {
    }

    public static boolean getHwMeteredHint(Context context) {
        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = manager == null ? null
            : manager.getNetworkCapabilities(manager.getActiveNetwork());
        return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
            && !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED);
    }
}
