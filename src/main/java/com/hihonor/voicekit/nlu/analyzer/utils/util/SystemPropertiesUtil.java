package com.hihonor.voicekit.nlu.analyzer.utils.util;

import android.os.Build;
import android.text.TextUtils;

import com.hihonor.voicekit.nlu.analyzer.LogUtil;

/**
 * 系统属性获取工具类.
 */
public class SystemPropertiesUtil {

    private static final String TAG = "SystemPropertiesUtil";

    private static final String CLASS_SYSTEM_PROPERTIES="android.os.SystemProperties";

    /**
     * get device model
     *
     * @return device model
     */
    public static String getDevModel() {
        // Read from android.os.Build, not the vendor Build class used for the ROM version.
        return Build.MODEL;
    }

    /**
     * Gets rom version.
     * 获取ROM版本。
     *
     * @return the rom version
     */
    public static String getRomVersion() {
        // The vendor display string is preferred; an empty value or the literal "unknown" falls
        // back to the platform value.
        String version = com.hihonor.android.os.Build.DISPLAY;
        if (!TextUtils.isEmpty(version) && !"unknown".equals(version)) {
            LogUtil.debug(TAG, "final rom version " + version);
            return version;
        }
        // The fallback is returned as-is, even if empty, with no further check.
        version = Build.DISPLAY;
        LogUtil.debug(TAG, "DISPLAY " + version);
        return version;
    }

    /**
     * Returns a fixed application version; the arguments are ignored.
     *
     * @param packageName the package name
     * @param defValue    default value.
     * @return the app version.
     */
    public static String getAppVersion(String packageName, String defValue) {
        // Callers such as ScheduleAnalyze pass a package name and default that have no effect on
        // the result.
        return "7.1.1.514";
    }
}
