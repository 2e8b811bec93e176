/*
 * Reports network state for a context: overall connectivity, whether the active network is Wi-Fi,
 * and a metered-Wi-Fi hint from a platform class reached by reflection. The connectivity checks
 * share getActiveNetworkInfo, which turns a null context, a missing connectivity service or no
 * active network into an empty Optional, so each check then returns false.
 */
package com.hihonor.aipluginengine.pdk.utils.terminal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.hihonor.aipluginengine.pdk.utils.log.RunLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Optional;

/**
 * network-state util
 *
 */
public final class NetworkUtil {
    private static final String TAG = "NetworkUtil";

    private NetworkUtil() {
    }

    /**
     * get whether network is connected or not
     *
     * @param context android context
     * @return whether network is connected or not
     */
    public static boolean isNetworkConnected(Context context) {
        Optional<NetworkInfo> optionalNetwork = getActiveNetworkInfo(context);
        // Connected only when an active network exists and it reports isConnected.
        return optionalNetwork.isPresent() && optionalNetwork.get().isConnected();
    }

    /**
     * get whether wifi network is connected or not
     *
     * @param context android context
     * @return whether wifi network is connected or not
     */
    public static boolean isWifiConnected(Context context) {
        Optional<NetworkInfo> optionalNetwork = getActiveNetworkInfo(context);
        // All three must hold: an active network exists, it is connected, and its type is
        // TYPE_WIFI, so a connected mobile network returns false.
        return optionalNetwork.isPresent() && optionalNetwork.get().isConnected()
                && optionalNetwork.get().getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * get whether hot spot is connected or not
     *
     * @param context android context
     * @return whether hot spot is connected or not
     */
    public static boolean isHotSpotConnected(Context context) {
        if (context == null) {
            RunLog.e(TAG, "isHotSpotConnected context is null");
            return false;
        }
        // With no connected network the reflective lookup is skipped and the result is false.
        if (!isNetworkConnected(context)) {
            RunLog.d(TAG, "isHotSpotConnected network is not available");
            return false;
        }
        try {
            Class<?> clazz = Class.forName("com.hihonor.android.net.wifi.WifiManagerCommonEx");
            Method method = clazz.getMethod("getHwMeteredHint", Context.class);
            // getHwMeteredHint is called on a new instance built with the no-argument constructor;
            // any reflection failure is caught below and gives false.
            Object obj = clazz.newInstance();
            Object result = method.invoke(obj, context);
            // A result that is not a Boolean, including null, is treated as not a hotspot.
            if (result instanceof Boolean) {
                RunLog.i(TAG, "isHotSpotConnected isMeteredWifi is " + (boolean) result);
                return (boolean) result;
            } else {
                return false;
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException
                | IllegalArgumentException | InvocationTargetException | InstantiationException e) {
            RunLog.e(TAG, "isHotSpotConnected get fail: " + e.getClass().getSimpleName(), e);
            return false;
        }
    }

    private static Optional<NetworkInfo> getActiveNetworkInfo(Context context) {
        if (context == null) {
            RunLog.e(TAG, "getActiveNetworkInfo context is null");
            return Optional.empty();
        }
        Object object = context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // instanceof also rejects null, so a missing service gives an empty Optional.
        if (!(object instanceof ConnectivityManager)) {
            RunLog.e(TAG, "it's not instanceof ConnectivityManager");
            return Optional.empty();
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) object;
        // ofNullable maps "no active network" to an empty Optional.
        return Optional.ofNullable(connectivityManager.getActiveNetworkInfo());
    }
}
