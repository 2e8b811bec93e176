/*
 * Answers whether the device has an active network connection, and whether that connection is
 * Wi-Fi, from the ConnectivityManager's active NetworkInfo. Both checks share
 * getActiveNetworkInfo. It maps a null context, a missing service or no active network to an empty
 * Optional, so the checks then return false.
 */
package com.hihonor.intellianalytics.utils.terminal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.hihonor.intellianalytics.utils.log.RunLog;

import java.util.Optional;

/**
 * 网络工具类
 */
public final class NetworkUtil {
    private static final String TAG = NetworkUtil.class.getSimpleName();

    private NetworkUtil() {
    }

    /**
     * 是否有网络连接
     *
     * @param context context
     * @return true/false
     */
    public static boolean isNetworkConnected(Context context) {
        Optional<NetworkInfo> optionalNetworkInfo = getActiveNetworkInfo(context);
        return optionalNetworkInfo.isPresent() && optionalNetworkInfo.get().isConnected();
    }

    /**
     * 是否是wifi连接
     *
     * @param context current context
     * @return true/false
     */
    public static boolean isWifiConnected(Context context) {
        Optional<NetworkInfo> optionalNetworkInfo = getActiveNetworkInfo(context);
        // The connected test comes before the type test, so a Wi-Fi network that is still
        // connecting reports false.
        return optionalNetworkInfo.isPresent() && optionalNetworkInfo.get().isConnected()
                && optionalNetworkInfo.get().getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 获取网络连接信息
     *
     * @param context current context
     * @return the network info
     */
    private static Optional<NetworkInfo> getActiveNetworkInfo(Context context) {
        if (context == null) {
            RunLog.e(TAG, "getActiveNetworkInfo context is null");
            return Optional.empty();
        }
        Object systemService = context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The instanceof test also rejects a null service.
        if (!(systemService instanceof ConnectivityManager)) {
            RunLog.e(TAG, "it's not instanceof ConnectivityManager");
            return Optional.empty();
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) systemService;
        // With no active network ConnectivityManager returns null, which ofNullable turns into an
        // empty Optional.
        return Optional.ofNullable(connectivityManager.getActiveNetworkInfo());
    }
}
