/*
 * Looks up package, version and process information for apps on the device without throwing on
 * missing input. The private getPackageManager and getPackageInfo wrap each lookup step in an
 * Optional, and the public getters log the reason and turn an empty result into 0 or an empty
 * string. The current-app variants resolve the context's own package name and delegate to the
 * by-name getters. getCurrentProcessName finds this process by matching its pid among the running
 * app processes.
 */
package com.hihonor.intellianalytics.utils.terminal;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.text.TextUtils;
import android.util.AndroidException;

import com.hihonor.intellianalytics.utils.log.RunLog;

import java.util.Optional;

/**
 * app信息工具类
 */
public final class AppUtil {
    private static final String TAG = AppUtil.class.getSimpleName();

    private static final int INVALID_VERSION_CODE = 0;

    private static final String EMPTY_STRING = "";

    private AppUtil() {
    }

    /**
     * 获取当前应用包名
     *
     * @param context context
     * @return 当前应用包名
     */
    public static String getCurrentPkgName(Context context) {
        if (context == null) {
            RunLog.e(TAG, "getCurrentPkgName context is null");
            return EMPTY_STRING;
        }
        return context.getPackageName();
    }

    /**
     * 获取当前应用版本号
     *
     * @param context context
     * @return 当前应用版本号
     */
    public static long getCurrentVersionCode(Context context) {
        if (context == null) {
            RunLog.e(TAG, "getCurrentVersionCode context is null");
            return INVALID_VERSION_CODE;
        }
        return getVersionCode(context, context.getPackageName());
    }

    /**
     * 获取当前应用版本名称
     *
     * @param context context
     * @return 当前应用版本名称
     */
    public static String getCurrentVersionName(Context context) {
        if (context == null) {
            RunLog.e(TAG, "getCurrentVersionName context is null");
            return EMPTY_STRING;
        }
        return getVersionName(context, context.getPackageName());
    }

    /**
     * 获取指定包名应用版本号
     *
     * @param context   context
     * @param pkgName   pkgName
     * @return 指定包名应用版本号
     */
    public static long getVersionCode(Context context, String pkgName) {
        // Any failure, whether a null context, an empty name, no PackageManager or an unknown
        // package, arrives here as an empty Optional and becomes 0.
        Optional<PackageInfo> packageInfo = getPackageInfo(context, pkgName);
        if (!packageInfo.isPresent()) {
            return INVALID_VERSION_CODE;
        }
        // getLongVersionCode combines the major and minor version codes into one long. The value 0
        // stands for a failed lookup.
        return packageInfo.get().getLongVersionCode();
    }

    /**
     * 获取指定包名应用版本名称
     *
     * @param context   context
     * @param pkgName   pkgName
     * @return 指定包名应用版本名称
     */
    public static String getVersionName(Context context, String pkgName) {
        Optional<PackageInfo> packageInfo = getPackageInfo(context, pkgName);
        if (!packageInfo.isPresent()) {
            return EMPTY_STRING;
        }
        // versionName is returned as stored, so it can be null when the package declares no
        // version name, unlike the empty string used for failures.
        return packageInfo.get().versionName;
    }

    /**
     * 获取当前进程包名 <br>
     * 如果获取不到返回空字符串
     *
     * @param context context
     * @return 当前进程包名
     */
    public static String getCurrentProcessName(Context context) {
        if (context == null) {
            RunLog.e(TAG, "getProcessName context is null");
            return EMPTY_STRING;
        }
        // The instanceof check below also rejects null; the separate null test only gives a more
        // specific log message.
        Object activityManagerObject = context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManagerObject == null) {
            RunLog.e(TAG, "getProcessName activityManagerObject is null");
            return EMPTY_STRING;
        }
        if (!(activityManagerObject instanceof ActivityManager)) {
            RunLog.e(TAG, "getProcessName activityManagerObject is not an instance of ActivityManager");
            return EMPTY_STRING;
        }
        ActivityManager activityManager = (ActivityManager) activityManagerObject;
        int pid = Process.myPid();
        if (activityManager.getRunningAppProcesses() == null) {
            RunLog.e(TAG, "getProcessName runningAppProcesses is null");
            return EMPTY_STRING;
        }
        // The first entry whose pid equals this process's pid supplies the name. No match yields
        // an empty string.
        for (ActivityManager.RunningAppProcessInfo processInfo : activityManager.getRunningAppProcesses()) {
            if (processInfo.pid == pid) {
                return processInfo.processName;
            }
        }
        return EMPTY_STRING;
    }

    /**
     * 获取指定包的包信息
     *
     * @param context current context
     * @param packageName the package name
     * @return the package info
     */
    private static Optional<PackageInfo> getPackageInfo(Context context, String packageName) {
        if (context == null) {
            RunLog.e(TAG, "getPackageInfo context is null");
            return Optional.empty();
        }
        // Null and empty package names are both rejected before the PackageManager is asked.
        if (TextUtils.isEmpty(packageName)) {
            RunLog.e(TAG, "getPackageInfo packageName is empty");
            return Optional.empty();
        }
        Optional<PackageManager> optionalPackageManager = getPackageManager(context);
        if (!optionalPackageManager.isPresent()) {
            return Optional.empty();
        }
        PackageManager packageManager = optionalPackageManager.get();
        try {
            // Flags 0 requests the basic package record only. An unknown package raises
            // NameNotFoundException, a subclass of AndroidException, so it ends up in the catch
            // below as an empty result.
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            if (packageInfo == null) {
                RunLog.e(TAG, "getPackageInfo packageInfo is null");
                return Optional.empty();
            }
            return Optional.of(packageInfo);
        } catch (AndroidException e) {
            RunLog.e(TAG, "getPackageInfo remote error");
            return Optional.empty();
        }
    }

    /**
     * 获取当前应用包管理器
     *
     * @param context   context
     * @return 当前应用包管理器
     */
    private static Optional<PackageManager> getPackageManager(Context context) {
        if (context == null) {
            RunLog.e(TAG, "getPackageManager context is null");
            return Optional.empty();
        }
        // A null PackageManager from the context is logged and turned into an empty Optional here,
        // before any call is made on it.
        PackageManager pkgManagerReal = context.getPackageManager();
        if (pkgManagerReal == null) {
            RunLog.e(TAG, "getPackageManager packageManager is null");
            return Optional.empty();
        }
        return Optional.of(pkgManagerReal);
    }
}
