/*
 * Updates the recovered-apps domain for the packages in taskItems. For any op other than DELETE,
 * it hands the work to RecoverAppMigratedIndexTask with the same op and items, passing on the user
 * id if set. For DELETE, it builds one document per package and asks the core to delete them.
 */
package com.hihonor.searchservice.server.controller.tasker;

import com.hihonor.searchservice.basic.server.controller.tasker.IndexTask;
import com.hihonor.searchservice.basic.server.controller.tasker.IndexTaskStatus;
import com.hihonor.searchservice.basic.server.controller.tasker.OperationType;
import com.hihonor.searchservice.common.model.ClientInfo;
import com.hihonor.searchservice.server.controller.tasker.util.IndexTaskUtils;
import com.hihonor.searchservice.server.util.UserUtils;
import com.hihonor.smartsearch.dev.index.IndexData;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the recovered-apps index in step for the listed packages: a delete removes their entries,
 * any other operation rebuilds the index from the scan-install list.
 */
public class RecoverAppIndexTask extends IndexTask<String> {
    private static final String DOMAIN = "com.hihonor.android.recovery_apps";

    public RecoverAppIndexTask() {
    }

    @Override
    public IndexTaskStatus run() {
        // For a non-delete op, the status of the migration task is returned directly.
        if (op != OperationType.DELETE) {
            RecoverAppMigratedIndexTask task = new RecoverAppMigratedIndexTask(op, taskItems);
            if (userId != null) {
                task.setUserId(userId);
            }
            return task.run();
        }
        List<IndexData> deleted = new ArrayList<>();
        // Each document holds only the package under "identifier"; an empty list still issues a
        // delete call.
        for (String pkg : taskItems) {
            IndexData indexData = new IndexData();
            indexData.put("identifier", pkg);
            deleted.add(indexData);
        }
        // The delete runs as the search service package, under the task's user or the current
        // user.
        ClientInfo clientInfo = IndexTaskUtils.getClientInfo("com.hihonor.searchservice",
                userId == null ? UserUtils.getCurrentUserId() : userId);
        return IndexTaskUtils.responseResults(searchServiceCore.delete(clientInfo, DOMAIN, deleted));
    }

    @Override
    public boolean canRun() {
        return true;
    }

    @Override
    public void stop() {
    }
}
