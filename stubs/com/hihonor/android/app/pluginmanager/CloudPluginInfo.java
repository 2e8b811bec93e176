// Stand-in for the device framework's CloudPluginInfo: a plugin's name as the plugin cloud lists it.
package com.hihonor.android.app.pluginmanager;

public class CloudPluginInfo {
    private final String pluginName;

    public CloudPluginInfo(String pluginName) {
        this.pluginName = pluginName;
    }

    public String getPluginName() {
        return pluginName;
    }
}
