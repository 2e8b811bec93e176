/*
 * Forwards audit-style prints to HiLog.authPrintf with a fixed label and fixed module, keyword and
 * package strings. Callers supply only the function name, format and arguments.
 */
package com.hihonor.mcs.intelligence.visionkit.log;

import com.hihonor.android.app.HiLog;
import com.hihonor.android.app.HiLogLabel;

public class HiLogUtil {
    public static final String LOG_FORMAT = "%{public}s";
    private static final int DOMAIN = 218112305;
    private static final String TAG = "AI_Plugin_Engine";
    private static final int LOG_APP = 0;
    private static final String ENGINE_PACKAGE_NAME = "com.hihonor.visionengine";
    private static final String KEYWORD = "visionengine";
    private static final String MODULE_NAME = "视觉引擎模块";

    private HiLogUtil() {
    }

    public static void authPrintf(String funName, String format, Object... args) {
        // A new label is built on each call from the fixed log type, domain and tag.
        HiLogLabel hiLogLabel = new HiLogLabel(LOG_APP, DOMAIN, TAG);
        HiLog.authPrintf(hiLogLabel, MODULE_NAME, KEYWORD, ENGINE_PACKAGE_NAME, funName, format, args);
    }
}
