package com.hihonor.voicekit.nlu.utils.util;

import android.os.Build;
import android.text.TextUtils;

import com.hihonor.voicekit.nlu.LogUtil;

/**
 * Util for getting system properties
 *
 */
public class SystemPropertiesUtil {
    private static final String TAG = "SystemPropertiesUtil";

    private static final String CLASS_SYSTEM_PROPERTIES =
        "android.os.SystemProperties";

    /**
     * get Device's model
     *
     * @return Device's model
     */
    public static String getDevModel() {
        return Build.MODEL;
    }

    /**
     * get rom version
     *
     * @return rom version
     */
    public static String getRomVersion() {
        // The platform-specific DISPLAY value takes priority over the standard one.
        String result = com.hihonor.android.os.Build.DISPLAY;
        // Empty or "unknown" falls back to android.os.Build.DISPLAY.
        if (TextUtils.isEmpty(result) || "unknown".equals(result)) {
            result = Build.DISPLAY;
            LogUtil.debug(TAG, "DISPLAY " + result);
            return result;
        }
        LogUtil.debug(TAG, "final rom version " + result);
        return result;
    }

    /**
     * get application version
     *
     * @param packageName package name of the application
     * @param defValue the default value
     * @return a fixed version string
     */
    public static String getAppVersion(String packageName, String defValue) {
        // Both arguments are ignored; the same constant is always returned.
        return "7.1.1.514";
    }
}
