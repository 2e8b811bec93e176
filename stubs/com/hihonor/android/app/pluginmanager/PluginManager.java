// Stand-in for the device framework's PluginManager: nothing to set up, so init always succeeds.
package com.hihonor.android.app.pluginmanager;

import android.content.Context;

public class PluginManager {
    public static boolean init(Context context) {
        return context != null;
    }
}
