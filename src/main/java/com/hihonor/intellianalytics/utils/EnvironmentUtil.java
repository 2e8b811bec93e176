package com.hihonor.intellianalytics.utils;

import android.content.Context;

/**
 * EnvironmentUtil
 *
 */
public class EnvironmentUtil {
    /**
     * sAppContext
     */
    private static Context sAppContext;

    /**
     * 禁止外部构建此类
     */
    private EnvironmentUtil() {
    }

    /**
     * 设置全局使用的Context
     *
     * @param context context Object
     */
    public static void setAppContext(Context context) {
        // Must be set before the URL config is loaded, because that code dereferences the returned
        // context.
        sAppContext = context;
    }

    /**
     * 获取全局使用的Context
     *
     * @return Context Object
     */
    public static Context getAppContext() {
        return sAppContext;
    }
}
