package com.hihonor.searchservice.server.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.tools.EnvUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * the utility class for querying system info
 *
 */
public class SystemUtils {

    /**
     * Check system property ro.product.locale.region.
     *
     * @return If value of this property equals with {@code CN} return true, and return false in
     *     other cases.
     */
    public static boolean isChina() {
        // Only an exact "CN" counts. An unset region property has no default here, so it gives
        // false, unlike isDebugLogOn, which treats unset as China.
        return "CN".equals(SystemPropertiesEx.get("ro.product.locale.region"));
    }

    /**
     * Get the package names of a specified process.
     *
     * @param context Current context.
     * @param pid The id of process.
     * @return List of package names in the specified process.
     */
    public static List<String> getCallingPkgListByPid(Context context, int pid) {
        // Every failure path returns an empty list, never null, so callers can iterate the result
        // directly.
        if (context == null) {
            return new ArrayList<>();
        }
        ActivityManager am =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return new ArrayList<>();
        }
        try {
            List<ActivityManager.RunningAppProcessInfo> appList =
                    am.getRunningAppProcesses();
            // The framework may return null instead of an empty list, so this check keeps the loop
            // from throwing.
            if (appList == null) {
                return new ArrayList<>();
            }
            for (ActivityManager.RunningAppProcessInfo process : appList) {
                if (process.pid == pid) {
                    // Arrays.asList returns a fixed-size view over pkgList. Callers cannot add or
                    // remove entries, unlike the ArrayList returned on the other paths.
                    return Arrays.asList(process.pkgList);
                }
            }
        } catch (RuntimeException exception) {
            // A failed lookup is only logged and falls through to the empty list. No exception
            // reaches the caller.
            DSLog.e("Failed to get pkg list of process %s, error: %s.", pid,
                    exception.getMessage());
        }
        return new ArrayList<>();
    }

    /**
     * Get process name by pid from running process.
     *
     * @param context the context
     * @param pid the process id
     *
     * @return process name
     */
    public static String getProcessName(Context context, int pid) {
        // Every failure path returns "", so callers can test the result with isEmpty instead of a
        // null check.
        if (context == null) {
            return "";
        }
        ActivityManager am =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return "";
        }
        try {
            List<ActivityManager.RunningAppProcessInfo> appList =
                    am.getRunningAppProcesses();
            if (appList == null) {
                return "";
            }
            for (ActivityManager.RunningAppProcessInfo process : appList) {
                if (process.pid == pid) {
                    return process.processName;
                }
            }
        } catch (RuntimeException exception) {
            DSLog.e("Failed to get name of process %s, error: %s", pid, exception.getMessage());
        }
        return "";
    }

    /**
     * Indicate if to enable debug mode.
     * Debug mode is enabled when usertype equals 3 in China mainland.
     * 5 out of China mainland.
     *
     * @return true if to debug.
     */
    public static boolean isDebugLogOn() {
        // The region defaults to "CN" when unset, so such devices need usertype 3. For example,
        // usertype 5 with no region property gives false.
        boolean isChina = "CN"
                .equals(SystemPropertiesEx.get("ro.product.locale.region", "CN"));
        // An unset usertype reads as 0, which matches neither 3 nor 5, so debug stays off.
        final int type = SystemPropertiesEx.getInt(PROPERTY_TYPE, 0);
        if (isChina) {
            return type == 3;
        } else {
            return type == 5;
        }
    }

    /**
     * Return version type.
     *
     * @return User version string.
     * <ul>
     * <li>Produce version {@code 1}.
     * <li>Beta version {@code 0}.
     * <li>Demo version {@code 2}.
     * </ul>
     */
    public static String getUserType() {
        // Usertype 1 or 3 decides the result before the vendor is read. A demo vendor with
        // usertype 1 therefore still reports "1". An unset usertype reads as -1 and falls through
        // to the vendor check.
        int type = SystemPropertiesEx.getInt(PROPERTY_TYPE, -1);
        if (type == 1) {
            return TYPE_PRODUCE;
        }
        if (type == 3) {
            return TYPE_BETA;
        }
        if (TextUtils.equals(SystemPropertiesEx.get(SYS_VENDOR, "-1"), "demo")) {
            return TYPE_DEMO;
        }

        return TYPE_DEFAULT;
    }

    /**
     * Return user version type for performance report.
     *
     * @return User version string.
     * <ul>
     * <li>Produce version {@code 1}.
     * <li>Beta version {@code 0}.
     * <li>Demo version {@code 2}.
     * </ul>
     */
    public static String getUserTypePerformance() {
        int type = SystemPropertiesEx.getInt(PROPERTY_TYPE, -1);
        // This also maps 4 to "1" and 5 to "0". Usertype 5 gives "0" here, while getUserType gives
        // "2" or "-1" for it, depending on the vendor.
        if (type == 1 || type == 4) {
            return TYPE_PRODUCE;
        }
        if (type == 3 || type == 5) {
            return TYPE_BETA;
        }
        if (TextUtils.equals(SystemPropertiesEx.get(SYS_VENDOR, "-1"), "demo")) {
            return TYPE_DEMO;
        }
        return TYPE_DEFAULT;
    }

    /**
     * Indicate if we are in the startup page.
     *
     * @param context the context
     * @return true if on the startup page
     */
    public static boolean isOnStartupPage(Context context) {
        if (context == null) {
            DSLog.et(TAG, "isOnStartupPage: context is null.");
            return false;
        }
        // A missing DEVICE_PROVISIONED reads as 0 and counts as the startup page. Checking it
        // first also skips the package query on unprovisioned devices.
        final int deviceProvisioned = Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.DEVICE_PROVISIONED, 0);
        boolean isProvisioned = deviceProvisioned != 0;
        if (!isProvisioned) {
            DSLog.it(TAG, "isOnStartupPage DEVICE_PROVISIONED = 0");
            return true;
        }
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_HOME)
                .addCategory(Intent.CATEGORY_DEFAULT)
                .setPackage(OOBE_MAIN_PACKAGE);
        // Even on a provisioned device, if the startup guide package still resolves a home
        // activity, the device is treated as still on the startup page.
        List<ResolveInfo> resolves = packageManager.queryIntentActivities(intent, 0);
        if (resolves != null && resolves.size() > 0) {
            DSLog.it(TAG, "isOnStartupPage OOBE_ACTIVITY enable");
            return true;
        }
        return false;
    }

    /**
     * Check whether the user has finished setup or granted the read permission during OOBE.
     *
     * @param context the context
     * @return true if authorized
     */
    public static boolean isUserAuthorized(Context context) {
        if (context == null) {
            DSLog.wt(TAG, "context error");
            return false;
        }
        // Once set, isAuthorized stays true for the life of the process, and the settings are not
        // read again. Nothing here resets it.
        if (isAuthorized) {
            return true;
        }
        try {
            // With no default, a missing key throws SettingNotFoundException. The catch then
            // returns false without ever reading the global flag below.
            int isSetupComplete = Settings.Secure.getInt(context.getContentResolver(),
                    "user_setup_complete");

            if (isSetupComplete == 1) {
                DSLog.it(TAG, "oobe had complete");
                isAuthorized = true;
                return true;
            }

            // This key has the default FIRST_OOBE_FLAG (0), so a missing key means not authorized
            // instead of throwing.
            isSetupComplete = Settings.Global.getInt(context.getContentResolver(),
                    "search_service_oobe_read_primession", FIRST_OOBE_FLAG);

            if (isSetupComplete == 1) {
                DSLog.it(TAG, "oobe not complete but authorized");
                isAuthorized = true;
                return true;
            }

        } catch (Settings.SettingNotFoundException e) {
            DSLog.wt(TAG, "get status fails");
            return false;
        }
        // A false result is not cached, so every later call reads both settings again.
        DSLog.it(TAG, "oobe not complete and authorized!");
        return false;
    }

    /**
     * Determine if current caller is system app.
     *
     * @return Whether being a system app.
     */
    public static boolean callingIsSystemApp() {
        String name = getCallingPackageName();
        // For uids in a shared user id, getNameForUid returns the shared user name followed by ":"
        // and the uid, which is the form SYSTEM_APP holds.
        return TextUtils.equals(name, SYSTEM_APP);
    }

    /**
     * To get the package name from uid.
     *
     * @return The package name corresponding to the calling uid.
     */
    public static String getCallingPackageName() {
        Context context = EnvUtil.getInstance().getContext();
        // Binder.getCallingUid is the remote caller only while a binder call is being handled.
        // Otherwise it is this process's own uid. EnvUtil's context must already be set.
        return context.getPackageManager().getNameForUid(Binder.getCallingUid());
    }

    /**
     * Determine whether system ROM has been upgraded.
     *
     * @param context Application context.
     * @return true if system ROM has been upgraded, false if not.
     */
    public static boolean isRomUpgrade(Context context) {
        // This stores the current version as a side effect, so only the first call after a change
        // returns true. On first install the stored "" differs from any non-empty version, so that
        // call also returns true. The context must not be null.
        SharedPreferences preferences =
                context.getSharedPreferences("rom_upgrade",
                        Context.MODE_PRIVATE);
        String lastRom =
                preferences.getString("rom_version", "");
        String curRom = readVersionProp();
        DSLog.it(TAG, "last rom version:%s, cur rom version:%s", lastRom, curRom);
        if (!lastRom.equals(curRom)) {
            preferences.edit().putString("rom_version", curRom).apply();
            return true;
        }
        return false;
    }

    /**
     * Read prop to check is rom upgraded.
     *
     * @return rom version property
     */
    private static String readVersionProp() {
        // Fallback order is realversion.id, then cust.id, then Build.DISPLAY. Each later source is
        // used only when the earlier one is empty.
        String property = SystemPropertiesEx.get("ro.build.realversion.id", "");
        if (com.hihonor.searchservice.common.util.TextUtils.isEmpty(property)) {
            property = SystemPropertiesEx.get("ro.build.cust.id", "");
        }
        return com.hihonor.searchservice.common.util.TextUtils.isEmpty(property) ? Build.DISPLAY : property;
    }

    /**
     * Determine whether the system is magic lite.
     *
     * @return true if the system is a lite system, false if not.
     */
    public static boolean isLite() {
        return SystemPropertiesEx.getBoolean("ro.build.magic_lite.enable", false);
    }

    /**
     * Get support for hidden apps.
     *
     * @return Is the hidden icon app supported.
     */
    public static boolean isSupportHiddenApp() {
        // Only a value of exactly 1 enables this. A missing property reads as 0.
        return 1
                == SystemPropertiesEx.getInt("msc.security.hide_app_icon", 0);
    }

    /**
     * set this field, specify the current running on that version, there will be a value to facilitate global
     * used.
     */
    public static final String TYPE_PRODUCE = "1";

    /**
     * The current version is the basic mode version.
     */
    public static final String TYPE_BETA = "0";

    /**
     * The current version is the demo mode version.
     */
    public static final String TYPE_DEMO = "2";

    /**
     * The current version is the exception.
     */
    public static final String TYPE_DEFAULT = "-1";

    /**
     * The string of system app auth id.
     */
    public static final String SYSTEM_APP = "android.uid.system:1000";

    /**
     * The key of the user type property.
     */
    private static final String PROPERTY_TYPE = "ro.logsystem.usertype";

    /**
     * mscVendor is sys vendor  "msc.sys.vendor".
     */
    private static final String SYS_VENDOR = "msc.sys.vendor";

    /**
     * system value of CHINA.
     */
    public static final String CHINA_CHANNEL = "china";

    /**
     * system value of OVERSEA.
     */
    public static final String OVERSEA_CHANNEL = "oversea";

    /**
     * The key value of OOBE_MAIN_PACKAGE.
     */
    private static final String OOBE_MAIN_PACKAGE = "com.hihonor.hnstartupguide";

    private static final String TAG = "SystemUtils";

    private static final int FIRST_OOBE_FLAG = 0;

    /**
     * Process-wide cache for isUserAuthorized. It is only ever set to true.
     */
    private static boolean isAuthorized = false;
}
