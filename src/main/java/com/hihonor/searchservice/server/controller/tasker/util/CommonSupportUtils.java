package com.hihonor.searchservice.server.controller.tasker.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.TextUtils;

import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.controller.tasker.index.CursorGenerator;

import java.lang.reflect.Array;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * common util
 *
 */
public class CommonSupportUtils {
    /**
     * max number of query attempts
     */
    public static final int LIMIT = 10;

    /**
     * extra intent data
     */
    public static final String EXTRA_INTENT_DATA = "intent_extra_data_key";

    /**
     * sleep time
     */
    public static final long SLEEP_TIME = 50;

    /**
     * under line
     */
    public static final String UNDERLINE = "_";
    private static final String TAG = "CommonSupportUtils";

    /**
     * judge if cursor is empty or not
     *
     * @param cursor cursor
     * @return 1 if cursor is present and not empty, otherwise 0
     */
    public static int checkCursor(Optional<Cursor> cursor) {
        // Returns an int flag rather than a boolean; callers compare against 0. A present cursor
        // with zero rows counts as empty, and the cursor is neither closed nor moved here.
        return cursor.isPresent() && cursor.get().getCount() > 0 ? 1 : 0;
    }

    /**
     * transform list to array
     *
     * @param objectList object list
     * @param tClass     t class
     * @param <T>        class type
     * @return class type array
     */
    public static <T> T[] transformListToArray(List<Object> objectList, Class<T> tClass) {
        // An empty list yields null, not an empty array, so callers must null-check. A null list
        // throws NullPointerException.
        int length = objectList.size();
        if (length <= 0) {
            return null;
        }
        // The array is created with tClass as its component type so the final cast to T[] holds at
        // runtime. Storing an element of another type would throw ArrayStoreException.
        Object[] result = (Object[]) Array.newInstance(tClass, length);
        for (int i = 0; i < length; i++) {
            Object object = objectList.get(i);
            // Null elements leave a null slot at the same index, so the result keeps the input's
            // length and positions.
            if (object == null) {
                continue;
            }
            // An exact class match is stored as is. Subclasses fall through to the conversion
            // branches below.
            if (object.getClass().equals(tClass)) {
                result[i] = object;
                continue;
            }
            // Elements are converted through toString(), so "12" becomes Integer 12. A value that
            // fails to parse, or a class not listed below, is logged and leaves a null slot
            // instead of aborting the loop.
            try {
                if (tClass.equals(Integer.class)) {
                    result[i] = Integer.valueOf(object.toString());
                } else if (tClass.equals(Long.class)) {
                    result[i] = Long.valueOf(object.toString());
                } else if (tClass.equals(Double.class)) {
                    result[i] = Double.valueOf(object.toString());
                } else if (tClass.equals(Float.class)) {
                    result[i] = Float.valueOf(object.toString());
                } else if (tClass.equals(String.class)) {
                    result[i] = object.toString();
                } else {
                    DSLog.et(TAG, "catch not supported value class");
                }
            } catch (NumberFormatException ne) {
                DSLog.et(TAG, "Cannot parse tValue");
            }

        }
        return (T[]) result;
    }

    /**
     * repeat get cursor
     *
     * @param cursorGenerator generator
     * @param context         context
     * @param ids             id
     * @param userId          user id
     * @return cursor
     */
    public static Optional<Cursor> repeatQuery(CursorGenerator cursorGenerator, Context context,
            List<String> ids, int userId) {
        // The loop test treats an empty Optional and a zero-row cursor the same way, so the first
        // attempt always runs.
        Optional<Cursor> cursor = Optional.empty();
        // A null argument returns empty at once, with no sleep and no query.
        if (ids == null || cursorGenerator == null || context == null) {
            return cursor;
        }
        int count = 0;
        // Makes at most LIMIT (10) attempts, each preceded by a SLEEP_TIME (50 ms) pause, so a
        // persistently empty result blocks the caller about 500 ms. Zero-row cursors from earlier
        // attempts are closed before being replaced.
        while ((!cursor.isPresent() || cursor.get().getCount() == 0) && count < LIMIT) {
            if (cursor.isPresent()) {
                cursor.get().close();
            }
            cursor = toSleepAndQuery(cursorGenerator, context, ids, userId);
            count++;
        }
        return cursor;
    }

    /**
     * repeat get cursor
     *
     * @param cursorGenerator generator
     * @param context         context
     * @param id              id
     * @param userId          user id
     * @return cursor
     */
    public static Optional<Cursor> repeatQuery(CursorGenerator cursorGenerator, Context context,
            String id, int userId) {
        if (id == null || cursorGenerator == null || context == null) {
            return Optional.empty();
        }
        // Wraps the single id so both overloads share one retry loop.
        List<String> ids = Collections.singletonList(id);
        return repeatQuery(cursorGenerator, context, ids, userId);
    }

    /**
     * sleep and get cursor
     *
     * @param cursorGenerator generator
     * @param context         context
     * @param ids             id
     * @param userId          user id
     * @return cursor
     */
    public static Optional<Cursor> toSleepAndQuery(CursorGenerator cursorGenerator,
            Context context, List<String> ids, int userId) {
        if (ids == null || cursorGenerator == null || context == null) {
            return Optional.empty();
        }
        try {
            // The pause runs before every query, including the first, so even a single call costs
            // 50 ms.
            Thread.sleep(SLEEP_TIME);
        } catch (InterruptedException e) {
            // The interrupt is logged and the query still runs. The thread's interrupted flag is
            // not restored.
            DSLog.et(TAG, "Thread sleep ex: " + e.getMessage());
        }
        return cursorGenerator.query(context, ids, userId);
    }

    /**
     * sleep and get cursor
     *
     * @param cursorGenerator generator
     * @param context         context
     * @param id              id
     * @param userId          user id
     * @return cursor
     */
    public static Optional<Cursor> toSleepAndQuery(CursorGenerator cursorGenerator,
            Context context, String id, int userId) {
        if (id == null || cursorGenerator == null || context == null) {
            return Optional.empty();
        }
        // Delegates so the single-id form also sleeps before querying.
        List<String> ids = Collections.singletonList(id);
        return toSleepAndQuery(cursorGenerator, context, ids, userId);
    }

    /**
     * get app name by pkg name
     *
     * @param context      context
     * @param pkgName      pkg name
     * @return app name
     * @throws PackageManager.NameNotFoundException name not found ex
     */
    public static String getAppName(Context context, String pkgName)
            throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        // Throws NameNotFoundException for an unknown package; callers decide the fallback.
        ApplicationInfo applicationInfo = pm.getApplicationInfo(pkgName, 0);
        CharSequence charSequence = applicationInfo.loadLabel(pm);
        return charSequence.toString();
    }

    /**
     * get oem name from app res
     *
     * @param context context
     * @param pkgName package name
     * @return oem name
     */
    public static String getOemNameFromAppRes(Context context, String pkgName) {
        // Stays "" when every lookup fails, so callers get an empty string rather than null.
        String oemName = "";
        PackageManager pm = context.getPackageManager();
        Intent launchIntent = pm.getLaunchIntentForPackage(pkgName);
        // A package without a launch intent falls back to its application label.
        if (launchIntent == null) {
            try {
                oemName = getAppName(context, pkgName);
            } catch (PackageManager.NameNotFoundException e) {
                DSLog.et(TAG, "get oem name fail" + e.getMessage());
            }
            return oemName;
        }

        try {
            ActivityInfo itemInfo = pm.getActivityInfo(launchIntent.getComponent(),
                    PackageManager.GET_META_DATA);
            if (itemInfo != null) {
                int oemNameResId = 0;
                if (itemInfo.metaData != null) {
                    // The "oem_name" meta-data holds a string resource id. A missing key or 0
                    // means there is no OEM name.
                    oemNameResId = itemInfo.metaData
                            .getInt("oem_name", 0);
                }
                if (oemNameResId > 0 && itemInfo.applicationInfo != null) {
                    // The resource id belongs to the target app, so its strings are read through
                    // that app's Resources rather than this context.
                    Resources resources = pm.getResourcesForApplication(itemInfo.applicationInfo);
                    oemName = resources.getString(oemNameResId);
                } else {
                    DSLog.it(TAG, "no found oem name");
                }
                // When no OEM name is found, falls back to the launcher activity's label, not the
                // application label.
                if (TextUtils.isEmpty(oemName)) {
                    oemName = itemInfo.loadLabel(pm).toString();
                }
            } else {
                oemName = getAppName(context, pkgName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            DSLog.et(TAG, "get oem name fail " + e.getMessage());
        }
        return oemName;
    }

    /**
     * get app name list
     *
     * @param context context
     * @param pkgName package name
     * @return oem name and app name
     */
    public static Set<String> getAppNameList(Context context, String pkgName) {
        PackageManager pm = context.getPackageManager();
        // A set, so an OEM name equal to the app label collapses into one entry.
        Set<String> names = new HashSet<String>();
        Intent launchIntent = pm.getLaunchIntentForPackage(pkgName);
        if (launchIntent == null) {
            try {
                // Without a launch intent, only the application label is collected.
                names.add(getAppName(context, pkgName));
            } catch (PackageManager.NameNotFoundException e) {
                DSLog.et(TAG, "get oem name fail" + e.getMessage());
            }
            return names;
        }
        try {
            ActivityInfo itemInfo = pm.getActivityInfo(launchIntent.getComponent(),
                    PackageManager.GET_META_DATA);
            if (itemInfo != null) {
                int oemNameResId = 0;
                if (itemInfo.metaData != null) {
                    oemNameResId = itemInfo.metaData
                            .getInt("oem_name", 0);
                }
                if (oemNameResId > 0 && itemInfo.applicationInfo != null) {
                    Resources resources = pm.getResourcesForApplication(itemInfo.applicationInfo);
                    String oemName = resources.getString(oemNameResId);
                    names.add(oemName);
                } else {
                    DSLog.it(TAG, "no found oem name");
                }
            }
            // The application label is always added after any OEM name. If getActivityInfo throws,
            // both are skipped and the set may be empty.
            names.add(getAppName(context, pkgName));
        } catch (PackageManager.NameNotFoundException e) {
            DSLog.et(TAG, "get oem name fail " + e.getMessage());
        }
        return names;
    }

    /**
     * is desk app
     *
     * @param context context
     * @param pkgName package name
     * @return true if the package has a launcher activity
     */
    public static boolean isDeskApp(Context context, String pkgName) {
        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setAction(Intent.ACTION_MAIN);
        // A null pkgName leaves the intent unscoped, so the result is true whenever any launcher
        // activity exists on the device.
        if (pkgName != null) {
            intent.setPackage(pkgName);
        }
        List<ResolveInfo> resolveInfos = context.getPackageManager()
                .queryIntentActivities(intent, 0);
        if (resolveInfos != null && resolveInfos.size() > 0) {
            // The logging call above passes a format string with arguments.
            DSLog.et(TAG,"%s isDeskApp:%s", pkgName, true);
            return true;
        }
        return false;
    }
}
