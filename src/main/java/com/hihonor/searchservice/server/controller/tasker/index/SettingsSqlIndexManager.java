/*
 * Adapts the settings index logic to the ISqlIndexManager contract, so the scheduler-facing
 * schema, insert, update and delete calls all forward to one SettingsIndexManager. Each instance
 * owns its own cursor generator and manager, created once in the constructor. Insert and update
 * follow the same path, reading the cache first and the provider second.
 */
package com.hihonor.searchservice.server.controller.tasker.index;

import android.content.Context;

import com.hihonor.searchservice.basic.server.controller.tasker.AbstractTaskScheduler;
import com.hihonor.smartsearch.dev.index.IndexData;
import com.hihonor.smartsearch.dev.index.IndexForm;

import java.util.List;

/**
 * settings index manager.
 */
public class SettingsSqlIndexManager extends ISqlIndexManager {
    private SettingsCursorGenerator settingsCursorGenerator;
    private SettingsIndexManager settingsIndexManager;

    public SettingsSqlIndexManager(AbstractTaskScheduler taskScheduler, Context context) {
        super(taskScheduler, context);
        settingsCursorGenerator = new SettingsCursorGenerator();
        settingsIndexManager = new SettingsIndexManager();
    }

    @Override
    public List<IndexForm> getIndexForm() {
        return settingsIndexManager.getIndexForm();
    }

    @Override
    public List<IndexData> getInsertIndexData(Context context, List<String> queryIds,
        int userId) {
        return settingsIndexManager.insertIndex(settingsCursorGenerator, context, queryIds, userId);
    }

    @Override
    public List<IndexData> getUpdateIndexData(Context context, List<String> queryIds,
        int userId) {
        return settingsIndexManager.updateIndex(settingsCursorGenerator, context, queryIds, userId);
    }

    @Override
    public List<IndexData> getDeleteIndexData(Context context, List<String> queryIds,
            int userId) {
        // Deletion needs neither context nor provider access, so only the ids and user are passed
        // on.
        return settingsIndexManager.deleteIndex(queryIds, userId);
    }
}
