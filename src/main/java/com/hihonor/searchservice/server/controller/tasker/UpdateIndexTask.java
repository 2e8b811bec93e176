package com.hihonor.searchservice.server.controller.tasker;

import com.hihonor.searchservice.basic.server.controller.tasker.IndexTask;
import com.hihonor.searchservice.basic.server.controller.tasker.IndexTaskStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Rebuilds a package's index after a config change (synonyms, app keywords) through the migration
 * of that package: recovered apps and app services have their own rebuild, the others go through
 * their database.
 */
public class UpdateIndexTask extends IndexTask<SqliteDBMigratedIndexTask.Item> {
    public UpdateIndexTask() {
    }

    public UpdateIndexTask(String pkgName, List<SqliteDBMigratedIndexTask.Item> items, int op) {
        super(pkgName, "update_index_task", op);
        this.taskItems = items;
    }

    @Override
    public IndexTaskStatus run() {
        IndexTask<?> task;
        // These two packages rebuild from their own sources, so they get an empty list instead of
        // this task's items.
        if ("com.hihonor.android.recovery_apps".equals(pkgName)) {
            task = new RecoverAppMigratedIndexTask(op, new ArrayList<>());
        } else if ("com.hihonor.searchservice.appservice".equals(pkgName)) {
            task = new SearchableInfoMigratedIndexTask(op, new ArrayList<>());
        } else {
            task = new SqliteDBMigratedIndexTask(pkgName, taskItems, op);
        }
        // The user is copied only when set; otherwise the inner task keeps its own default.
        if (userId != null) {
            task.setUserId(userId);
        }
        return task.run();
    }

    @Override
    public boolean canRun() {
        return true;
    }

    @Override
    public void stop() {
    }
}
