package com.hihonor.aipluginengine.pdk.utils.log;

import com.hihonor.android.app.HiLog;
import com.hihonor.android.app.HiLogLabel;

/**
 * manager for PC log
 *
 */
public class HiLogUtil {
    /**
     * Every authPrintf call builds its label from these fixed values, so the same domain and tag
     * are used on every call.
     */
    private static final int LOG_APP = 0;
    private static final int DOMAIN = 0xD002131;
    private static final String ENGINE_PACKAGE_NAME = "com.hihonor.aipluginengine";
    private static final String MODULE_NAME = "荣耀智慧能力";
    private static final String TAG = "AI_Plugin_Engine";
    private static final String KEYWORD = "aipluginengine";

    /**
     * PC log format function. String parameters need to be tagged.
     */
    public static final String LOG_FORMAT = "%{public}s";

    private HiLogUtil() {
    }

    /**
     * 关键需求点PC打印接口
     *
     * @param funName 功能名
     * @param format  格式化日志
     * @param args    变参
     */
    public static void authPrintf(String funName, String format, Object... args) {
        // A new label is built on each call; funName is the only per-call value besides the format
        // and its arguments.
        HiLogLabel label = new HiLogLabel(LOG_APP, DOMAIN, TAG);
        HiLog.authPrintf(label, MODULE_NAME, KEYWORD, ENGINE_PACKAGE_NAME, funName, format, args);
    }
}
