package com.hihonor.searchservice.server.controller.tasker;

import com.hihonor.searchservice.basic.server.controller.tasker.IndexTask;
import com.hihonor.searchservice.basic.server.controller.tasker.IndexTaskStatus;

import java.util.List;

/**
 * Applies rows changed in an app's database (op 0 create, 1 update, 2 delete, as the monitor
 * reports them) to the app's index, the same way as a database crawl of those ids.
 */
public class PkgDataBaseChangedTask extends IndexTask<SqliteDBIndexTask.Item> {
    public PkgDataBaseChangedTask() {
    }

    public PkgDataBaseChangedTask(String pkgName, List<SqliteDBIndexTask.Item> items, int op) {
        super(pkgName, "database_changed_task", op);
        this.taskItems = items;
    }

    @Override
    public IndexTaskStatus run() {
        // Passes the same package, items and op to SqliteDBIndexTask, so changed rows follow the
        // crawl's rules.
        SqliteDBIndexTask task = new SqliteDBIndexTask(pkgName, taskItems, op);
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
