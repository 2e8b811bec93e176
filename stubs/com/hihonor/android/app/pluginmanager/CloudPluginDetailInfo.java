// Stand-in for the device framework's CloudPluginDetailInfo: a plugin's version and change log as the plugin cloud
// lists them.
package com.hihonor.android.app.pluginmanager;

public class CloudPluginDetailInfo {
    private final String pluginName;

    private final long versionCode;

    private final String changelogUrl;

    private final String changelogSha256;

    public CloudPluginDetailInfo(String pluginName, long versionCode, String changelogUrl, String changelogSha256) {
        this.pluginName = pluginName;
        this.versionCode = versionCode;
        this.changelogUrl = changelogUrl;
        this.changelogSha256 = changelogSha256;
    }

    public String getPluginName() {
        return pluginName;
    }

    public long getVersionCode() {
        return versionCode;
    }

    public String getChangelogUrl() {
        return changelogUrl;
    }

    public String getChangelogSha256() {
        return changelogSha256;
    }
}
