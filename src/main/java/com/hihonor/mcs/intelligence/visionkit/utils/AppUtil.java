/*
 * Static helpers that ask the Android PackageManager and ActivityManager about the current app or
 * a named one: version code and name, label, process name, packages for a uid, install location
 * and manifest meta-data, plus a reflective version lookup. The package queries go through
 * getPackageInfo or getPackageManager. Those turn a null context, an empty package name, a missing
 * manager or a lookup exception into an empty Optional, so callers get 0, an empty string, false
 * or an empty list instead of an exception. Only constants are shared, so calls need no particular
 * order.
 */
package com.hihonor.mcs.intelligence.visionkit.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AndroidException;

import com.hihonor.intellianalytics.unifiedaccess.IntelligentAccessService;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * 应用工具类
 */
public final class AppUtil {
    
    // 类全路径
    private static final String CLASS_FULL_PATH = "com.hihonor.intellianalytics.unifiedaccess.IntelligentAccessService";
    // 方法名
    private static final String METHOD_GET_VERSION = "getVersion";
    
    /**
     * Returned by getVersionCodeWithoutPlatform when the code is too short to carry the platform
     * digits, or cannot be parsed.
     */
    private static final int INVALID_VERSION_CODE = 0;
    
    private static final String TAG = "AppUtil";
    
    private static final String EMPTY_STRING = "";
    
    /**
     * The class holds only static members, so the private constructor keeps it from being
     * instantiated.
     */
    private AppUtil() {
    }
    
    /**
     * 获取当前应用包名
     *
     * @param context 上下文实例
     * @return 当前应用包名
     */
    public static String getCurrentPkgName(Context context) {
        if (context == null) {
            VisionLog.error(TAG, "getCurrentPkgName context is null");
            return EMPTY_STRING;
        }
        return context.getPackageName();
    }
    
    /**
     * 获取当前应用版本号
     *
     * @param context 上下文实例
     * @return 当前应用版本号
     */
    public static long getCurrentVersionCode(Context context) {
        if (context == null) {
            VisionLog.error(TAG, "getCurrentVersionCode context is null");
            return 0L;
        }
        // This goes through getVersionCode, so an unresolvable own package also yields 0, not only
        // a null context.
        return getVersionCode(context, context.getPackageName());
    }
    
    /**
     * 获取当前应用版本名
     *
     * @param context 上下文实例
     * @return 当前应用版本名
     */
    public static String getCurrentVersionName(Context context) {
        if (context == null) {
            VisionLog.error(TAG, "getCurrentVersionName context is null");
            return EMPTY_STRING;
        }
        return getVersionName(context, context.getPackageName());
    }
    
    /**
     * 根据包名获取应用版本号
     *
     * @param context 上下文实例
     * @param packageName 包名
     * @return 应用版本号
     */
    public static long getVersionCode(Context context, String packageName) {
        Optional<PackageInfo> packageInfoOp = getPackageInfo(context, packageName);
        if (!packageInfoOp.isPresent()) {
            return 0L;
        }
        // getLongVersionCode joins versionCodeMajor and versionCode into one long, so codes above
        // the int range survive here.
        return packageInfoOp.get().getLongVersionCode();
    }
    
    /**
     * 功能描述：获取应用不带平台号对应的版本号
     *
     * @param context 上下文
     * @return 不带平台号的当前版本号
     */
    public static long getVersionCodeWithoutPlatform(Context context) {
        String currentVersionCode = String.valueOf(getCurrentVersionCode(context));
        // A null context gives 0, which becomes "0" of length 1, so it falls into the invalid
        // branch. Fewer than eight digits cannot hold the three platform digits and enough around
        // them.
        if (TextUtils.isEmpty(currentVersionCode) || currentVersionCode.length() < 8) {
            return INVALID_VERSION_CODE;
        }
        try {
            // 去掉倒数第6位到倒数第4位的平台号
            StringBuilder sb = new StringBuilder();
            // The result keeps everything before the sixth-from-last digit plus the last three
            // digits, dropping three digits in between. For 12345678901 it keeps "12345" and "901"
            // and drops "678", giving 12345901. The eight-digit minimum 12345678 gives 12678.
            sb.append(currentVersionCode, 0, currentVersionCode.length() - 6);
            sb.append(currentVersionCode, currentVersionCode.length() - 3,
                    currentVersionCode.length());
            return Long.parseLong(sb.toString());
        } catch (NumberFormatException exception) {
            // A parse failure is only logged, then control falls through to the invalid code
            // below.
            VisionLog.error(TAG, "NumberFormatException." + exception.getMessage());
        }
        return INVALID_VERSION_CODE;
    }
    
    /**
     * 根据包名获取应用版本名
     *
     * @param context 上下文实例
     * @param packageName 包名
     * @return 应用版本名
     */
    public static String getVersionName(Context context, String packageName) {
        Optional<PackageInfo> packageInfoOp = getPackageInfo(context, packageName);
        if (!packageInfoOp.isPresent()) {
            return EMPTY_STRING;
        }
        // versionName is read as stored in PackageInfo, and Android leaves it null when the
        // manifest declares none.
        return packageInfoOp.get().versionName;
    }
    
    /**
     * 根据包名获取应用的名字
     *
     * @param context 上下文实例
     * @param packageName 包名
     * @return 应用名
     */
    public static String geAppName(Context context, String packageName) {
        Optional<PackageInfo> packageInfoOp = getPackageInfo(context, packageName);
        if (!packageInfoOp.isPresent()) {
            return EMPTY_STRING;
        }
        // The label needs a PackageManager to resolve string resources. If none is available the
        // result is an empty string even though the package was found.
        Optional<PackageManager> packageManagerOp = getPackageManager(context);
        return packageManagerOp
                .map(
                        packageManager ->
                                String.valueOf(
                                        packageInfoOp
                                                .get()
                                                .applicationInfo
                                                .loadLabel(packageManager)))
                .orElse(EMPTY_STRING);
    }
    
    /**
     * 获取当前进程名字
     *
     * @param context 上下文实例
     * @return 当前进程名称
     */
    public static String getCurrentProcessName(Context context) {
        if (context == null) {
            VisionLog.error(TAG, "getProcessName context is null");
            return EMPTY_STRING;
        }
        // getSystemService returns Object, so the result is checked for null and for its type
        // before the cast.
        Object activityManagerObject =
                context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManagerObject == null) {
            VisionLog.error(TAG, "getProcessName activityManagerObject is null");
            return EMPTY_STRING;
        }
        if (!(activityManagerObject instanceof ActivityManager)) {
            VisionLog.error(TAG, "getProcessName activityManagerObject is not an instance of ActivityManager");
            return EMPTY_STRING;
        }
        
        ActivityManager activityManager = (ActivityManager) activityManagerObject;
        if (activityManager.getRunningAppProcesses() == null) {
            VisionLog.error(TAG, "getProcessName runningAppProcesses is null");
            return EMPTY_STRING;
        }
        
        // The running-process list is scanned for the entry whose pid matches this process. If
        // none matches, processName stays null and null is returned, unlike the empty string of
        // the earlier failure branches.
        int pid = android.os.Process.myPid();
        String processName = null;
        for (ActivityManager.RunningAppProcessInfo info : activityManager.getRunningAppProcesses()) {
            if (info.pid == pid) {
                processName = info.processName;
                break;
            }
        }
        
        return processName;
    }
    
    /**
     * 通过 CallingUid 获取包名
     *
     * @param context 上下文实例
     * @param callingUid 调用者 uid
     * @return 包名字符串
     */
    public static List<String> getPackagesNameBy(Context context, int callingUid) {
        // Zero and negative uids are rejected up front and give an empty, mutable list.
        if (callingUid <= 0) {
            VisionLog.error(TAG, "illegal callingUid: " + callingUid);
            return new ArrayList<>();
        }
        Optional<PackageManager> packageManagerOp = getPackageManager(context);
        if (!packageManagerOp.isPresent()) {
            return new ArrayList<>();
        }
        List<String> packagesName = new ArrayList<>();
        // Several packages can share one uid, so the result may hold more than one name, or none
        // when the uid is unknown.
        String[] packages = packageManagerOp.get().getPackagesForUid(callingUid);
        if (packages == null) {
            VisionLog.error(TAG, "getPackagesNameBy packages is null");
            return packagesName;
        }
        // Each name is confirmed with getPackageInfo. A name that throws NameNotFoundException is
        // logged and skipped, so the loop still goes on to the rest.
        for (String pkgName : packages) {
            try {
                PackageInfo packageInfo = packageManagerOp.get().getPackageInfo(pkgName, 0);
                if (packageInfo != null) {
                    packagesName.add(pkgName);
                }
            } catch (PackageManager.NameNotFoundException e) {
                VisionLog.error(TAG, "NameNotFoundException in getPackagesNameBy callingUid.", e);
            }
        }
        return packagesName;
    }
    
    
    /**
     * 检查app是否安装
     *
     * @param context 上下文实例
     * @param packageName 包名
     * @return 安装:true 未安装:false
     */
    public static boolean checkAppInstalled(Context context, String packageName) {
        // Installed means getPackageInfo produced a value, so a null context or an empty name also
        // reports false.
        return getPackageInfo(context, packageName).isPresent();
    }
    
    /**
     * 功能描述：判断apk是否安装在系统预置路径
     *
     * @param context 上下文
     * @param apkPkgName 需要对比的apk包名
     * @return true 是系统预置路径 false 不是系统预置路径
     */
    public static boolean compareApkInstallPath(Context context, String apkPkgName) {
        Optional<PackageManager> packageManagerOp = getPackageManager(context);
        if (!packageManagerOp.isPresent()) {
            return false;
        }
        try {
            ApplicationInfo applicationInfo = packageManagerOp.get().getApplicationInfo(apkPkgName, 0);
            String apkInstallPath = applicationInfo.sourceDir;
            VisionLog.info(TAG, "compareApkInstallPath. apkPkgName: "
                    + apkPkgName
                    + ", apkInstallPath: "
                    + apkInstallPath);
            // The path is matched by substring, so either marker anywhere in sourceDir counts as
            // preinstalled. An empty path or an unknown package gives false.
            if (!TextUtils.isEmpty(apkInstallPath)) {
                return apkInstallPath.contains("/system/app")
                        || apkInstallPath.contains("/product_h/region_comm");
            }
        } catch (PackageManager.NameNotFoundException e) {
            VisionLog.error(TAG, "PackageManager.NameNotFoundException in querying the install path", e);
        }
        return false;
    }
    
    /**
     * 从AndroidManifest.xml中读取配置参数
     *
     * @param context 上下文实例
     * @param packageName 包名
     * @param metaDataKey 配置文件中定义好的字段名
     * @return 与配置字段名对应的参数值
     */
    public static Optional<String> getMetaData(Context context, String packageName, String metaDataKey) {
        VisionLog.debug(TAG, "getMetaData method start");
        // Both arguments are checked before any PackageManager call. An empty name or key returns
        // empty without touching the system.
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(metaDataKey)) {
            VisionLog.error(TAG, "packageName or meta data key is null");
            return Optional.empty();
        }
        Optional<PackageManager> packageManagerOp = getPackageManager(context);
        if (!packageManagerOp.isPresent()) {
            return Optional.empty();
        }
        try {
            // Without the GET_META_DATA flag, ApplicationInfo.metaData would be left null and
            // every key would look absent.
            ApplicationInfo applicationInfo = packageManagerOp.get()
                    .getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;
            if (metaData != null) {
                return getValueFrom(metaData, metaDataKey);
            }
        } catch (AndroidException e) {
            VisionLog.error(TAG, "getMetaData remote error: " + e.getClass()
                    .getSimpleName(), e);
        }
        return Optional.empty();
    }
    
    
    /**
     * Converts a meta-data value to a string, but only for String, Float, Integer and Boolean. Any
     * other stored type gives empty. For example, Integer 5 gives "5" and Boolean true gives
     * "true". A String entry uses ofNullable because getString may return null.
     */
    private static Optional<String> getValueFrom(Bundle metaData, String metaDataKey) {
        Object obj = metaData.get(metaDataKey);
        if (obj instanceof String) {
            return Optional.ofNullable(metaData.getString(metaDataKey));
        } else if (obj instanceof Float) {
            return Optional.of(String.valueOf(metaData.getFloat(metaDataKey)));
        } else if (obj instanceof Integer) {
            return Optional.of(String.valueOf(metaData.getInt(metaDataKey)));
        } else if (obj instanceof Boolean) {
            return Optional.of(String.valueOf(metaData.getBoolean(metaDataKey)));
        }
        return Optional.empty();
    }
    
    
    /**
     * 根据包名获取PackageInfo
     *
     * @param context 上下文实例
     * @param packageName 包名
     * @return 包信息
     */
    private static Optional<PackageInfo> getPackageInfo(Context context, String packageName) {
        // Flag 0 asks only for basic package data. Callers that need meta-data use
        // getApplicationInfo with its own flag instead.
        if (context == null) {
            VisionLog.error(TAG, "getPackageInfo context is null");
            return Optional.empty();
        }
        if (TextUtils.isEmpty(packageName)) {
            VisionLog.error(TAG, "getPackageInfo packageName is empty");
            return Optional.empty();
        }
        Optional<PackageManager> packageManagerOp = getPackageManager(context);
        if (!packageManagerOp.isPresent()) {
            return Optional.empty();
        }
        try {
            PackageInfo packageInfo = packageManagerOp.get()
                    .getPackageInfo(packageName, 0);
            if (packageInfo == null) {
                VisionLog.error(TAG, "getPackageInfo packageInfo is null");
                return Optional.empty();
            }
            return Optional.of(packageInfo);
        } catch (AndroidException e) {
            VisionLog.error(TAG, "getPackageInfo remote error");
        }
        return Optional.empty();
    }
    
    /**
     * Shared null guard behind every package query. It also returns empty when the context yields
     * no PackageManager.
     */
    private static Optional<PackageManager> getPackageManager(Context context) {
        if (context == null) {
            VisionLog.error(TAG, "getPackageManager context is null");
            return Optional.empty();
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            VisionLog.error(TAG, "getPackageManager packageManager is null");
            return Optional.empty();
        }
        return Optional.of(packageManager);
    }
    
    /**
     * 获取UnifiedAccess版本
     *
     * @return UnifiedAccess版本
     */
    public static long getUnifiedaccessVersion(){
        try {
            // The class is looked up by name first so that a missing class is caught as
            // ClassNotFoundException. It is checked before the call below is reached.
            java.lang.Class<?> clazz = Class.forName(CLASS_FULL_PATH);
            // If InvokeUtil reports no getVersion method on the class, 0 is returned without any
            // invocation.
            if (!InvokeUtil.methodIsExist(clazz, METHOD_GET_VERSION)) {
                return 0L;
            }
            // getVersion is called on the instance from IntelligentAccessService.getInstance(),
            // and its boxed result is cast to long.
            return (long) clazz.getMethod(METHOD_GET_VERSION).invoke(IntelligentAccessService.getInstance());
        } catch (ReflectiveOperationException e) {
            VisionLog.error(TAG, "ClassNotFoundException：" + e.getMessage());
        }
        return 0L;
    }
}
