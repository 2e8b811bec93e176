// Stand-in for the device framework's ActivityManagerEx: the current user from Android's ActivityManager, and a
// registry of activity notifiers by event name (this device sends no vendor activity events).
package com.hihonor.android.app;

import android.app.ActivityManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ActivityManagerEx {
    private static final Map<IHwActivityNotifierEx, String> NOTIFIERS = new ConcurrentHashMap<>();

    public static int getCurrentUser() {
        return ActivityManager.getCurrentUser();
    }

    public static void registerHwActivityNotifier(IHwActivityNotifierEx notifier, String reason) {
        NOTIFIERS.put(notifier, reason);
    }

    public static void unregisterHwActivityNotifier(IHwActivityNotifierEx notifier) {
        NOTIFIERS.remove(notifier);
    }
}
