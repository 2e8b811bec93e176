/*
 * Adapts AppIndexManager to the ISqlIndexManager contract for launcher apps. Insert, update and
 * delete first build their index data through the shared AppIndexManager, then pass the result to
 * isMigrateTaskItem. That method compares the launcher table name stored in shared preferences
 * with the appTable of the first new item. When the two differ, it schedules a migration task and
 * can clear the list that was just built.
 */
package com.hihonor.searchservice.server.controller.tasker.index;

import android.content.Context;
import android.content.SharedPreferences;

import com.hihonor.searchservice.basic.server.controller.tasker.AbstractTaskScheduler;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.util.MigrateUtils;
import com.hihonor.smartsearch.dev.index.IndexData;
import com.hihonor.smartsearch.dev.index.IndexForm;
import com.hihonor.smartsearch.dev.querydsl.Query;
import com.hihonor.smartsearch.dev.util.TextUtils;

import java.util.List;
import java.util.Optional;

/**
 * SQL index manager for launcher apps
 *
 */
public class AppSqlIndexManager extends ISqlIndexManager {
    public static final String TAG = "AppSqlIndexManager";

    /**
     * launcherMode
     */
    public static String LAUNCHER_MODE = "LauncherType";

    /**
     * Each instance owns its own generator and manager, so setUseCache affects only this instance.
     */
    private AppCursorGenerator appCursorGenerator = new AppCursorGenerator();
    private AppIndexManager appIndexManager = new AppIndexManager();

    public AppSqlIndexManager(AbstractTaskScheduler taskScheduler, Context context) {
        super(taskScheduler, context);
    }

    @Override
    public List<IndexForm> getIndexForm() {
        return appIndexManager.getIndexForm();
    }

    @Override
    public List<IndexData> getInsertIndexData(Context context, List<String> queryIds, int userId) {
        // A null id list means a full query and is treated as a migration-style sync.
        Boolean isMigrate = isMigrate(queryIds);
        List<IndexData> indexDataList = appIndexManager.insertIndex(appCursorGenerator, context, queryIds, userId);
        // Passing null for launcherType lets isMigrateTaskItem take the type from the first index
        // item, or leave it null when the list is empty.
        isMigrateTaskItem(context, indexDataList, isMigrate, userId, null);
        return indexDataList;
    }

    @Override
    public List<IndexData> getUpdateIndexData(Context context, List<String> queryIds, int userId) {
        Boolean isMigrate = isMigrate(queryIds);
        List<IndexData> indexDataList = appIndexManager.updateIndex(appCursorGenerator, context, queryIds, userId);
        isMigrateTaskItem(context, indexDataList, isMigrate, userId, null);
        return indexDataList;
    }

    @Override
    public List<IndexData> getDeleteIndexData(Context context, List<String> queryIds, int userId) {
        Boolean isMigrate = isMigrate(queryIds);
        List<IndexData> indexDataList = appIndexManager.deleteIndex(context, queryIds, userId);
        isMigrateTaskItem(context, indexDataList, isMigrate, userId, null);
        return indexDataList;
    }

    @Override
    public Optional<Query> getDeleteQuery(Context context, List<String> queryIds, int userId) {
        return appIndexManager.deleteQuery(context, queryIds, userId);
    }

    /**
     * True only when the list is null; an empty list gives false.
     */
    private Boolean isMigrate(List<String> queryIds) {
        if (queryIds == null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Create a migration task for data
     */
    public static void isMigrateTaskItem(
            Context context, List<IndexData> indexDataList, boolean isMigrate, int userId, String launcherType) {
        // The preference file and its key are both named by LAUNCHER_MODE; mode 0 is private.
        SharedPreferences spDef = context.getSharedPreferences(LAUNCHER_MODE, 0);
        String launcherModeNow = spDef.getString(LAUNCHER_MODE, null);
        String launcherModeUpdate = null;
        if (indexDataList != null && !indexDataList.isEmpty()) {
            // The first item's appTable is taken as the launcher mode for the whole list.
            launcherModeUpdate = indexDataList.get(0).getAsString("appTable");
            launcherType = launcherModeUpdate;
            // On a full sync, the new mode is stored without comparing it to the old one, and no
            // migration is created.
            if (isMigrate) {
                DSLog.it(TAG, "MigrateTask no change: " + launcherModeUpdate);
                spDef.edit().putString(LAUNCHER_MODE, launcherModeUpdate).commit();
                return;
            }
        }
        // With no stored mode and no new data, there is nothing to compare, so the method returns.
        if (TextUtils.isEmpty(launcherModeNow) && (indexDataList == null || indexDataList.isEmpty())) {
            return;
        }
        // Example: stored "A" and new appTable "B" creates a migrate task; because both the stored
        // mode and the list are non-null, the list is cleared and the preference stays "A".
        if (launcherType != null && !launcherType.equals(launcherModeNow)) {
            DSLog.it(TAG, launcherModeNow + "change to: " + launcherType);
            MigrateUtils.createMigrateTask("com.hihonor.android.launcher", userId);
            if (launcherModeNow != null && indexDataList != null) {
                indexDataList.clear();
                return;
            }
            // The preference is written here only when no mode was stored before or the list was
            // null.
            spDef.edit().putString(LAUNCHER_MODE, launcherType).commit();
        } else {
            DSLog.it(TAG, "no change: " + launcherType);
        }
    }

    /**
     * set whether the app index manager uses the cache
     */
    public void setUseCache(boolean useCache) {
        // Delegates to the manager; when true, updateIndex can answer non-package queries from the
        // on-disk cache.
        appIndexManager.setUseCache(useCache);
    }
}
