// Stand-in for the device framework's IAwareSdkEx: callbacks are not kept, as this device sends no iAware events.
package com.hihonor.android.iaware;

import android.os.IBinder;

public class IAwareSdkEx {
    public static void registerCallback(int resourceType, String packageName, IBinder callback) {
    }
}
