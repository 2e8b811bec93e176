// Stand-in for the device framework's IAwareSdkEx: keeps registered callbacks; this device sends no iAware events.
package com.hihonor.android.iaware;

import android.os.IBinder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IAwareSdkEx {
    private static final Map<String, IBinder> CALLBACKS = new ConcurrentHashMap<>();

    public static void registerCallback(int resourceType, String packageName, IBinder callback) {
        CALLBACKS.put(resourceType + "/" + packageName, callback);
    }
}
