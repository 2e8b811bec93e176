package com.hihonor.aipluginengine.pdk.utils.terminal;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.util.AndroidException;

import com.hihonor.aipluginengine.pdk.utils.log.RunLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * application info util
 *
 */
public final class AppUtil {
    private static final String TAG = "AppUtil";

    private static final int INVALID_VERSION_CODE = 0;

    private static final String EMPTY_STRING = "";

    private AppUtil() {
    }

    /**
     * get package name of current application
     *
     * @param context android context
     * @return package name of current application
     */
    public static String getCurrentPkgName(Context context) {
        if (context == null) {
            RunLog.e(TAG, "getCurrentPkgName context is null");
            return EMPTY_STRING;
        }
        // A null context gives an empty string, never null.
        return context.getPackageName();
    }

    /**
     * get version code of current application
     *
     * @param context android context
     * @return version code of current application
     */
    public static long getCurrentVersionCode(Context context) {
        if (context == null) {
            RunLog.e(TAG, "getCurrentVersionCode context is null");
            // 0 doubles as the "unknown" version code for a null context or a package that cannot
            // be found.
            return INVALID_VERSION_CODE;
        }
        String currentPkgName = context.getPackageName();
        return getVersionCode(context, currentPkgName);
    }

    /**
     * get version name of current application
     *
     * @param context android context
     * @return version name of current application
     */
    public static String getCurrentVersionName(Context context) {
        if (context == null) {
            RunLog.e(TAG, "getCurrentVersionName context is null");
            return EMPTY_STRING;
        }
        String currentPkgName = context.getPackageName();
        return getVersionName(context, currentPkgName);
    }

    /**
     * get version code of specific package
     *
     * @param context     android context
     * @param packageName package name
     * @return version code of specific package
     */
    public static long getVersionCode(Context context, String packageName) {
        final Optional<PackageInfo> optionalPkgInfo = getPackageInfo(context, packageName);
        if (!optionalPkgInfo.isPresent()) {
            return INVALID_VERSION_CODE;
        }
        return optionalPkgInfo.get().getLongVersionCode();
    }

    /**
     * get version name of specific package
     *
     * @param context     android context
     * @param packageName package name
     * @return version name of specific package
     */
    public static String getVersionName(Context context, String packageName) {
        final Optional<PackageInfo> optionalPackageInfo = getPackageInfo(context, packageName);
        if (!optionalPackageInfo.isPresent()) {
            return EMPTY_STRING;
        }
        // versionName comes straight from PackageInfo and can itself be null even when the package
        // exists.
        return optionalPackageInfo.get().versionName;
    }

    /**
     * get application name of specific package
     *
     * @param context     android context
     * @param packageName package name
     * @return application name of specific package
     */
    public static String geAppName(Context context, String packageName) {
        // The package must be resolvable before its label is loaded; any failure yields an empty
        // string.
        final Optional<PackageInfo> optionalPackageInfo = getPackageInfo(context, packageName);
        if (!optionalPackageInfo.isPresent()) {
            return EMPTY_STRING;
        }

        final Optional<PackageManager> optionalPackageManager = getPackageManager(context);
        if (optionalPackageManager.isPresent()) {
            return String.valueOf(optionalPackageInfo.get().applicationInfo.loadLabel(optionalPackageManager.get()));
        }

        return EMPTY_STRING;
    }

    /**
     * get icon of specific package
     *
     * @param context     android context
     * @param packageName package name
     * @return icon of specific package
     */
    public static Optional<Drawable> geAppIcon(Context context, String packageName) {
        // Returns empty rather than null when the package or PackageManager cannot be obtained.
        final Optional<PackageInfo> optionalPackageInfo = getPackageInfo(context, packageName);
        if (!optionalPackageInfo.isPresent()) {
            return Optional.empty();
        }

        final Optional<PackageManager> optionalPackageManager = getPackageManager(context);
        if (optionalPackageManager.isPresent()) {
            return Optional.of(optionalPackageInfo.get().applicationInfo.loadIcon(optionalPackageManager.get()));
        }

        return Optional.empty();
    }

    /**
     * get current process name
     *
     * @param context android context
     * @return current process name
     */
    public static String getCurrentProcessName(Context context) {
        if (context == null) {
            RunLog.e(TAG, "getProcessName context is null");
            return EMPTY_STRING;
        }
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
        // getRunningAppProcesses is called again in the loop below, so the list iterated may
        // differ from the one checked here.
        if (activityManager.getRunningAppProcesses() == null) {
            RunLog.e(TAG, "getProcessName runningAppProcesses is null");
            return EMPTY_STRING;
        }
        int pid = Process.myPid();
        String processName = null;
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                processName = appProcess.processName;
                break;
            }
        }
        // Returns null, not an empty string, when no running process matches this pid, unlike the
        // early exits above.
        return processName;
    }

    /**
     * get package by caller's uid
     *
     * @param context android context
     * @param uid     caller's uid
     * @return package name list
     */
    public static List<String> getPackagesNameBy(Context context, int uid) {
        // Uid 0 and negative uids are rejected and give an empty list.
        if (uid <= 0) {
            RunLog.e(TAG, "illegal callingUid: " + uid);
            return new ArrayList<>();
        }
        final Optional<PackageManager> optionalPackageManager = getPackageManager(context);
        if (!optionalPackageManager.isPresent()) {
            return new ArrayList<>();
        }
        final List<String> pkgNames = new ArrayList<>();
        final String[] packages = optionalPackageManager.get().getPackagesForUid(uid);
        if (packages == null) {
            RunLog.e(TAG, "getPackagesNameBy packages is null");
            return pkgNames;
        }
        // Only packages whose PackageInfo can still be fetched are kept; a package that is not
        // found is logged and skipped.
        for (String packageName : packages) {
            try {
                PackageInfo info = optionalPackageManager.get().getPackageInfo(packageName, 0);
                if (info != null) {
                    pkgNames.add(packageName);
                }
            } catch (PackageManager.NameNotFoundException exception) {
                RunLog.e(TAG, "NameNotFoundException in getPackagesNameBy callingUid.", exception);
            }
        }
        return pkgNames;
    }

    /**
     * check specific application is installed or not
     *
     * @param context android context
     * @param pkgName package name need check
     * @return specific application is installed or not
     */
    public static boolean checkAppInstalled(Context context, String pkgName) {
        return getPackageInfo(context, pkgName).isPresent();
    }

    /**
     * check specific application is installed at system path or not
     * sourceDir file path of application <br>
     * /system/app/xxxxx  || /product_h/region_comm/xxx
     *
     * @param context     Context
     * @param apkPkgName package name of apk
     * @return specific application is installed at system path
     */
    public static boolean compareApkInstallPath(Context context, String apkPkgName) {
        Optional<PackageManager> optionalPackageManager = getPackageManager(context);
        if (!optionalPackageManager.isPresent()) {
            return false;
        }
        String pkgPath = "";
        try {
            ApplicationInfo applicationInfo = optionalPackageManager.get().getApplicationInfo(apkPkgName, 0);
            pkgPath = applicationInfo.sourceDir;
            RunLog.i(TAG, "compareApkInstallPath. apkPkgName: " + apkPkgName + ", apkInstallPath: " + pkgPath);
            if (TextUtils.isEmpty(pkgPath)) {
                return false;
            }
            // A substring match, so any sourceDir containing either fragment anywhere counts as a
            // system install.
            return pkgPath.contains("/system/app") || pkgPath.contains("/product_h/region_comm");
        } catch (PackageManager.NameNotFoundException exception) {
            RunLog.e(TAG, "PackageManager.NameNotFoundException in querying the install path", exception);
            return false;
        }
    }

    /**
     * get the meta-data value
     *
     * @param context     android context
     * @param pkgName     package name
     * @param metaDataKey meta-data value key
     * @return the meta-data value
     */
    public static Optional<String> getMetaData(Context context, String pkgName, String metaDataKey) {
        RunLog.d(TAG, "getMetaData method start");
        // An empty package name or key gives an empty result before the PackageManager is queried.
        if (TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(metaDataKey)) {
            RunLog.e(TAG, "packageName or meta data key is null");
            return Optional.empty();
        }
        Optional<PackageManager> optionalPackageManager = getPackageManager(context);
        if (!optionalPackageManager.isPresent()) {
            return Optional.empty();
        }
        try {
            ApplicationInfo applicationInfo = optionalPackageManager.get()
                    .getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;
            if (metaData != null) {
                return getValueFrom(metaData, metaDataKey);
            }
        } catch (AndroidException exception) {
            RunLog.e(TAG, "getMetaData remote error: " + exception.getClass().getSimpleName(), exception);
        }
        return Optional.empty();
    }

    /**
     * Only String, Float, Integer and Boolean values are converted to text; any other type or a
     * missing key gives empty. Example: the Integer 5 becomes "5" and the Boolean true becomes
     * "true".
     */
    private static Optional<String> getValueFrom(Bundle bundle, String metaDataKey) {
        Object obj = bundle.get(metaDataKey);
        if (obj instanceof String) {
            return Optional.ofNullable(bundle.getString(metaDataKey));
        } else if (obj instanceof Float) {
            return Optional.ofNullable(String.valueOf(bundle.getFloat(metaDataKey)));
        } else if (obj instanceof Integer) {
            return Optional.ofNullable(String.valueOf(bundle.getInt(metaDataKey)));
        } else if (obj instanceof Boolean) {
            return Optional.ofNullable(String.valueOf(bundle.getBoolean(metaDataKey)));
        } else {
            return Optional.empty();
        }
    }

    /**
     * Shared lookup for most public methods: a null context, an empty name, a missing
     * PackageManager or an unknown package all give empty.
     */
    private static Optional<PackageInfo> getPackageInfo(Context context, String packageName) {
        if (context == null) {
            RunLog.e(TAG, "getPackageInfo context is null");
            return Optional.empty();
        }
        if (TextUtils.isEmpty(packageName)) {
            RunLog.e(TAG, "getPackageInfo packageName is empty");
            return Optional.empty();
        }
        final Optional<PackageManager> optionalPackageManager = getPackageManager(context);
        if (!optionalPackageManager.isPresent()) {
            return Optional.empty();
        }
        try {
            PackageInfo packageInfo = optionalPackageManager.get().getPackageInfo(packageName, 0);
            if (packageInfo == null) {
                RunLog.e(TAG, "getPackageInfo packageInfo is null");
                return Optional.empty();
            }
            return Optional.of(packageInfo);
        } catch (AndroidException exception) {
            RunLog.e(TAG, "getPackageInfo remote error");
            return Optional.empty();
        }
    }

    /**
     * A null context or a null PackageManager gives empty, so callers can branch with isPresent
     * alone.
     */
    private static Optional<PackageManager> getPackageManager(Context context) {
        if (context == null) {
            RunLog.e(TAG, "getPackageManager context is null");
            return Optional.empty();
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            RunLog.e(TAG, "getPackageManager packageManager is null");
            return Optional.empty();
        }
        return Optional.of(packageManager);
    }
}
