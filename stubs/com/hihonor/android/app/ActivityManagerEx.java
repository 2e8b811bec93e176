// Stand-in for the device framework's ActivityManagerEx: the current user from Android's ActivityManager; activity
// notifiers are not kept, as this device sends no vendor activity events.
package com.hihonor.android.app;

import android.app.ActivityManager;

public class ActivityManagerEx {
    public static int getCurrentUser() {
        return ActivityManager.getCurrentUser();
    }

    public static void registerHwActivityNotifier(IHwActivityNotifierEx notifier, String reason) {
    }

    public static void unregisterHwActivityNotifier(IHwActivityNotifierEx notifier) {
    }
}
