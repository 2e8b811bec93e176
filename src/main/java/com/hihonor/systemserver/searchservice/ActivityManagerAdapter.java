/*
 * Registers and unregisters IHwActivityNotifierEx callbacks for app-switch and activity-switch
 * events with ActivityManagerEx. Each public register or unregister call first runs initNewApi,
 * which probes once by reflection for the filter-based API and records the outcome in the shared
 * static newApiExist. When the probe found the classes, the private helpers look up and invoke the
 * static filter-based methods reflectively. Otherwise the call goes to the string-keyed
 * registerHwActivityNotifier or to unregisterHwActivityNotifier. All state is static, so one probe
 * result serves every caller for the rest of the process.
 */
package com.hihonor.systemserver.searchservice;

import com.hihonor.android.app.ActivityManagerEx;
import com.hihonor.android.app.IHwActivityNotifierEx;
import com.hihonor.android.os.Build;
import com.hihonor.searchservice.logger.DSLog;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Adapter for activityManager
 */
public class ActivityManagerAdapter {
    private static final String TAG = "ActivityManagerAdapter";

    private static final String ACTIVITY_MANAGER_EX_CLASS = "com.hihonor.android.app.ActivityManagerEx";

    private static final int NEW_API = 1;

    private static final int OLD_API = 2;

    private static final String APP_NOTIFIER_FILTER = "com.hihonor.android.app.AppNotifierFilter";

    private static final String ACTIVITY_NOTIFIER_FILTER = "com.hihonor.android.app.ActivityNotifierFilter";

    /**
     * Notifier type names passed to registerHwActivityNotifier on the old path, one for app
     * switches and one for activity life state.
     */
    private static final String NOTIFIER_STRING_APP_SWITCH = "appSwitch";

    private static final String NOTIFIER_STRING_ACTIVITY_LIFE_STATE = "activityLifeState";

    /**
     * Probe state: 0 means not yet probed, NEW_API means all three classes loaded, and OLD_API
     * means loading failed. Once it is set to either value, no further probe runs.
     */
    private static int newApiExist = 0;

    private static Class<?> appNotifierFilterEx;

    private static Class<?> activityNotifierFilter;

    /**
     * Class handles filled by initNewApi. The reflective helpers run only after newApiExist is
     * NEW_API, so they see these handles non-null.
     */
    private static Class<?> activityManagerEx;

    /**
     * registerActivityNotifier is only for old api
     *
     * @param notifier The callback interface to register with the manager service.
     * @param notifierString string name for different notifier type.
     */
    @Deprecated
    public static void registerActivityNotifier(IHwActivityNotifierEx notifier, String notifierString) {
        // A null notifier is ignored here, while the other register and unregister methods pass it
        // on unchanged.
        if (notifier != null) {
            ActivityManagerEx.registerHwActivityNotifier(notifier, notifierString);
        }
    }

    /**
     * unregisterActivityNotifier is only for old api
     *
     * @param notifier The callback interface to unregister from the manager service.
     */
    @Deprecated
    public static void unregisterActivityNotifier(IHwActivityNotifierEx notifier) {
        ActivityManagerEx.unregisterHwActivityNotifier(notifier);
    }

    /**
     * Probes at most once. Any Throwable from Class.forName, such as ClassNotFoundException or a
     * linkage error, sets OLD_API, so later calls go straight to the old path.
     */
    private static void initNewApi() {
        if (newApiExist == NEW_API) {
            return;
        }
        if (newApiExist == OLD_API) {
            return;
        }
        DSLog.it(TAG, "initNewApi");
        try {
            // All three classes must load. If the third fails, the first two stay assigned, but
            // newApiExist becomes OLD_API and they are not used.
            activityManagerEx = Class.forName(ACTIVITY_MANAGER_EX_CLASS);
            appNotifierFilterEx = Class.forName(APP_NOTIFIER_FILTER);
            activityNotifierFilter = Class.forName(ACTIVITY_NOTIFIER_FILTER);
            newApiExist = NEW_API;
        } catch (Throwable e) {
            DSLog.et(TAG, "class forName error: %s", e.getMessage());
            newApiExist = OLD_API;
        }
    }

    /**
     * registerAppSwitchNotifier
     *
     * @param notifier The callback interface to register with the manager service.
     * @param packageList packages added to the app switch notifier filter.
     */
    public static void registerAppSwitchNotifier(IHwActivityNotifierEx notifier,
        List<String> packageList) {
        DSLog.it(TAG, "registerApp %s", Build.VERSION.MAGIC_SDK_INT);
        initNewApi();
        // Example: on a build where AppNotifierFilter is missing, the probe sets OLD_API and
        // packageList is not passed on, since the old call takes only the notifier and a type
        // name.
        if (newApiExist == NEW_API) {
            registerAppSwitch(notifier, packageList);
        } else {
            ActivityManagerEx.registerHwActivityNotifier(notifier, NOTIFIER_STRING_APP_SWITCH);
        }
    }

    /**
     * Looks up the static registerAppSwitchNotifier(IHwActivityNotifierEx, AppNotifierFilter),
     * builds a filter with its no-arg constructor, adds each package, then invokes with a null
     * receiver because the method is static. Any failure, including a null packageList, is only
     * logged, and nothing is registered. The old path is not tried instead.
     */
    private static void registerAppSwitch(IHwActivityNotifierEx notifier, List<String> packageList) {
        try {
            Method registerAppSwitchNotifier = activityManagerEx
                .getDeclaredMethod("registerAppSwitchNotifier", IHwActivityNotifierEx.class,
                    appNotifierFilterEx);
            Object appNotifierFilter =  appNotifierFilterEx.getConstructor().newInstance();
            Method addPackage = appNotifierFilterEx.getDeclaredMethod("addPackage", String.class);
            for (String pkg : packageList) {
                addPackage.invoke(appNotifierFilter, pkg);
            }
            DSLog.it(TAG, "registerAppSwitchNotifier.invoke");
            registerAppSwitchNotifier.invoke(null, notifier, appNotifierFilter);
        } catch (Throwable e) {
            DSLog.et(TAG, "registerAppSwitchNotifier error: %s", e.getMessage());
        }
    }

    /**
     * unRegisterAppSwitchNotifier
     *
     * @param notifier The callback interface to unregister from the manager service.
     */
    public static void unRegisterAppSwitchNotifier(IHwActivityNotifierEx notifier) {
        DSLog.it(TAG, "un registerApp");
        initNewApi();
        if (newApiExist == NEW_API) {
            unRegisterAppSwitch(notifier);
        } else {
            ActivityManagerEx.unregisterHwActivityNotifier(notifier);
        }
    }

    /**
     * Reflectively calls the static one-argument unregisterAppSwitchNotifier. Failures are logged
     * with the full exception text and not rethrown.
     */
    private static void unRegisterAppSwitch(IHwActivityNotifierEx notifier) {
        try {
            Method unregisterAppSwitchNotifier = activityManagerEx
                .getDeclaredMethod("unregisterAppSwitchNotifier", IHwActivityNotifierEx.class);
            DSLog.i(TAG, "unregisterAppSwitchNotifier.invoke");
            unregisterAppSwitchNotifier.invoke(null, notifier);
        } catch (Throwable e) {
            DSLog.et(TAG, "un registerApp error: %s", e.toString());
        }
    }

    /**
     * registerActivitySwitchNotifier
     *
     * @param notifier The callback interface to register with the manager service.
     */
    public static void registerActivitySwitchNotifier(IHwActivityNotifierEx notifier) {
        DSLog.it(TAG, "registerActivity %s", Build.VERSION.MAGIC_SDK_INT);
        initNewApi();
        if (newApiExist == NEW_API) {
            registerActivitySwitch(notifier);
        } else {
            ActivityManagerEx.registerHwActivityNotifier(notifier, NOTIFIER_STRING_ACTIVITY_LIFE_STATE);
        }
    }

    /**
     * Looks up registerActivitySwitchNotifier(IHwActivityNotifierEx, ActivityNotifierFilter) and
     * invokes it with a null filter, so no filter object is built for activity switches.
     */
    private static void registerActivitySwitch(IHwActivityNotifierEx notifier) {
        try {
            Method registerActivitySwitchNotifier = activityManagerEx
                .getDeclaredMethod("registerActivitySwitchNotifier", IHwActivityNotifierEx.class,
                    activityNotifierFilter);
            DSLog.it(TAG, "registerActivitySwitchNotifier.invoke");
            registerActivitySwitchNotifier.invoke(null, notifier, null);
        } catch (Throwable e) {
            DSLog.et(TAG, "registerActivitySwitchNotifier error: %s", e.toString());
        }
    }

    /**
     * unRegisterActivitySwitchNotifier
     *
     * @param notifier The callback interface to unregister from the manager service.
     */
    public static void unRegisterActivitySwitchNotifier(IHwActivityNotifierEx notifier) {
        DSLog.it(TAG, "un registerAct");
        initNewApi();
        if (newApiExist == NEW_API) {
            unRegisterActivitySwitch(notifier);
        } else {
            // On the old path both unregister methods end in the same unregisterHwActivityNotifier
            // call, whatever type name was used at registration.
            ActivityManagerEx.unregisterHwActivityNotifier(notifier);
        }
    }

    /**
     * Reflectively calls the static unregisterActivitySwitchNotifier with only the notifier.
     * Errors are logged, not rethrown.
     */
    private static void unRegisterActivitySwitch(IHwActivityNotifierEx notifier) {
        DSLog.it(TAG, "un registerAct");
        try {
            Method unregisterActivitySwitchNotifier = activityManagerEx
                .getDeclaredMethod("unregisterActivitySwitchNotifier", IHwActivityNotifierEx.class);
            DSLog.it(TAG, "unregisterActivitySwitchNotifier.invoke");
            unregisterActivitySwitchNotifier.invoke(null, notifier);
        } catch (Throwable e) {
            DSLog.et(TAG, "un register act error: %s", e.getMessage());
        }
    }
}
