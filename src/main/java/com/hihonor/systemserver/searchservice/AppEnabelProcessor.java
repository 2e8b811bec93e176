/*
 * Keeps a per-package cache of enabled flags, stored as properties in the appEnable file under the
 * app's files directory, and tells NotifyServiceClient when a cached package's launchable state
 * changes. appEnableNotify is the entry point: it loads the file and clears it when the launcher
 * cache does not show a drawer layout. Otherwise it updates the cache for a package change,
 * install, removal or an initial full scan requested by appScan. isEnableApp and getActivityCount
 * supply the two facts each decision rests on. The singleton holds the context, the LauncherApps
 * service and the file path, all resolved once in the constructor.
 */
package com.hihonor.systemserver.searchservice;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.UserHandle;

import com.hihonor.android.os.UserHandleEx;
import com.hihonor.searchservice.common.util.TextUtils;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.util.UserUtils;
import com.hihonor.searchservice.tools.EnvUtil;
import com.hihonor.smartsearch.dev.util.PropertiesEx;
import com.hihonor.systemserver.searchservice.connect.NotifyServiceClient;
import com.hihonor.systemserver.searchservice.util.AppOption;

import java.io.File;
import java.util.List;

/**
 * app activity enabel cache
 */
public class AppEnabelProcessor {

    private static final String TAG = "AppEnabelProcessor";

    /**
     * Cache values: APP_ENABLE for an enabled package, APP_UNENABLE for a disabled one.
     */
    private static final String APP_ENABLE = "1";

    private static final String APP_UNENABLE = "0";

    /**
     * pkgStatus values handled by appEnableNotify. Any other string makes no change once the
     * drawer check passes.
     */
    public static final String APP_UPDATE = "PackageChanged";

    public static final String APP_INSTALL = "PackageAdded";

    public static final String APP_UNINSTALL = "PackageRemoved";

    public static final String APP_MIGRATE = "AppMigrate";

    private static volatile AppEnabelProcessor instance;

    private LauncherApps launcherApps;

    /**
     * Taken from EnvUtil at construction. When it is null, the constructor sets neither
     * launcherApps nor appEnablePath, and appEnableNotify returns at once.
     */
    private Context mContext = EnvUtil.getInstance().getContext();

    private String appEnablePath;

    private AppEnabelProcessor() {
        if (mContext != null) {
            Object object = mContext.getSystemService(Context.LAUNCHER_APPS_SERVICE);
            if (object instanceof LauncherApps) {
                launcherApps = (LauncherApps) object;
            }
            // The cache file lives beside the app's other private files and is re-read on every
            // notification.
            appEnablePath = mContext.getFilesDir() + File.separator + "appEnable";
        }
    }

    /**
     * instance
     *
     * @return AppEnabelProcessor instance
     */
    public static AppEnabelProcessor getInstance() {
        // Double-checked locking. The volatile field makes the fully constructed instance visible
        // to threads that skip the lock.
        if (instance == null) {
            synchronized (AppEnabelProcessor.class) {
                if (instance == null) {
                    instance = new AppEnabelProcessor();
                }
            }
        }
        return instance;
    }

    /**
     * is enable app
     *
     * @param context application context
     * @param packageName app package name
     * @return true: enable; false: disable
     */
    public static boolean isEnableApp(final Context context, final String packageName) {
        if (TextUtils.isEmpty(packageName) || context == null) {
            return false;
        }
        PackageInfo packageInfo = null;
        ApplicationInfo applicationInfo = null;
        try {
            // MATCH_UNINSTALLED_PACKAGES also matches packages removed with their data kept. The
            // result is true only when both lookups succeed and ApplicationInfo.enabled is set. A
            // NameNotFoundException leaves a null, which yields false.
            packageInfo = context.getPackageManager()
                .getPackageInfo(packageName, PackageManager.MATCH_UNINSTALLED_PACKAGES);
            applicationInfo = context.getPackageManager()
                .getApplicationInfo(packageName, PackageManager.MATCH_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException ex) {
            DSLog.wt(TAG, "isEnableApp NameNotFoundException");
        }
        return packageInfo != null && applicationInfo != null && applicationInfo.enabled;
    }

    public void appScan() {
        // Asks for the full scan. Because the scan only fills an empty cache, calls after a
        // successful scan do not change the file.
        appEnableNotify(APP_MIGRATE, "", null);
    }

    /**
     * app enable notify
     *
     * @param pkgStatus app install/update/uninstall status flag
     * @param packageName app package name
     * @param user app user
     */
    public synchronized void appEnableNotify(String pkgStatus, String packageName,
                                             UserHandle user) {
        // The method is synchronized so one notification's load, change and commit of the file
        // finishes before another starts. The file, not a field, holds the cache between calls.
        if (mContext == null || appEnablePath == null) {
            return;
        }
        PropertiesEx appProps = PropertiesEx.fromFile(appEnablePath);
        // Outside drawer style the cache is emptied and committed only when it holds entries, so
        // an already empty file is not rewritten.
        if (!isDrawerStyle()) {
            if (!appProps.isEmpty()) {
                appProps.clear();
                appProps.commit(appEnablePath);
            }
            return;
        }
        // An update only matters for packages already cached. Add is sent when the enabled state
        // flipped and the app still has launcher activities. Remove is sent when the app went from
        // enabled to disabled and has none left. A result of -1 from getActivityCount satisfies
        // neither branch.
        if (APP_UPDATE.equals(pkgStatus)) {
            // Example: the cache holds pkg=0, and the app is now enabled with 2 launcher
            // activities. enabelCache is false, enble is true and matchsize is 2, so onPackageAdd
            // fires and the entry becomes 1. Whichever branch runs, the new state is written back.
            if (!appProps.containsKey(packageName)) {
                return;
            }
            boolean enabelCache = APP_ENABLE.equals(appProps.getProperty(packageName));
            boolean enble = isEnableApp(mContext, packageName);
            int matchsize = getActivityCount(packageName, user);
            DSLog.dt(TAG, "package:%s, enabelCache:%s, enble:%s, matchsize:%d", packageName,
                enabelCache, enble, matchsize);
            if (enabelCache != enble && matchsize > 0) {
                NotifyServiceClient.getInstance(mContext).onPackageAdd(packageName);
            } else if (enabelCache && !enble && matchsize == 0) {
                NotifyServiceClient.getInstance(mContext)
                    .onPackageRemove(packageName, AppOption.CLONE_AND_NOT_CLONE_APP.getOption());
            }
            appProps.put(packageName, enble ? APP_ENABLE : APP_UNENABLE);
            appProps.commit(appEnablePath);
        } else if (APP_INSTALL.equals(pkgStatus)) {
            String enableStr = isEnableApp(mContext, packageName) ? APP_ENABLE : APP_UNENABLE;
            // Enabled apps without a launcher activity are not cached; disabled apps are always
            // cached. With getActivityCount returning -1, the enabled app is cached.
            if (APP_ENABLE.equals(enableStr) && getActivityCount(packageName, user) == 0) {
                return;
            }
            appProps.put(packageName, enableStr);
            appProps.commit(appEnablePath);
        } else if (APP_UNINSTALL.equals(pkgStatus)) {
            // Removal drops the entry without notifying anyone. A later PackageAdded adds it
            // fresh.
            appProps.remove(packageName);
            appProps.commit(appEnablePath);
        } else if (APP_MIGRATE.equals(pkgStatus)) {
            // The scan runs only on an empty cache, so it seeds the file once and does not
            // overwrite entries kept by earlier notifications.
            if (!appProps.isEmpty()) {
                return;
            }
            List<PackageInfo> infos = mContext.getPackageManager().getInstalledPackages(0);
            for (PackageInfo pi : infos) {
                // Same rule as install: skip packages without ApplicationInfo and enabled ones
                // with no launcher activity. A null user makes getActivityCount use the current
                // user.
                if (pi.applicationInfo == null
                    || (pi.applicationInfo.enabled && getActivityCount(pi.packageName, null) == 0)) {
                    continue;
                }
                appProps.put(pi.packageName, pi.applicationInfo.enabled ? APP_ENABLE : APP_UNENABLE);
            }
            appProps.commit(appEnablePath);
        }
    }

    /**
     * Reads the launcher cache properties from this context's files directory and checks whether
     * the first element of the values view contains drawer_favorites. An empty or missing file, or
     * a non-String first value, counts as not drawer style.
     */
    private boolean isDrawerStyle() {
        if (mContext == null) {
            return false;
        }
        final String cacheFile = "com.hihonor.android.launcher.cache";
        PropertiesEx homeKeyPro = PropertiesEx
            .fromFile(mContext.getFilesDir() + File.separator + cacheFile);
        if (!homeKeyPro.isEmpty()) {
            Object[] valueList = homeKeyPro.values().toArray();
            if (valueList[0] instanceof String) {
                return ((String) valueList[0]).contains("drawer_favorites");
            }
        }
        return false;
    }

    /**
     * count launchable activities of an app
     *
     * @param packageName app package
     * @param user user, current user if null
     * @return number of launcher activities, -1 if LauncherApps is unavailable
     */
    public int getActivityCount(String packageName, UserHandle user) {
        // -1 marks LauncherApps as unavailable, so callers can tell it apart from an app with zero
        // activities.
        if (launcherApps == null) {
            return -1;
        }
        List<LauncherActivityInfo> launcherList = null;
        UserHandle userHandle = user != null ? user :
            UserHandleEx.getUserHandle(UserUtils.getCurrentUserId());
        try {
            launcherList = launcherApps.getActivityList(packageName, userHandle);
        } catch (Exception ex) {
            DSLog.et(TAG, "getActivityList error:" + ex.getMessage());
        }
        return (launcherList == null || launcherList.isEmpty()) ? 0 : launcherList.size();
    }
}
