/*
 * Checks every index form for the current user and rebuilds each unhealthy one by starting the
 * matching migration or cursor generator. It then refreshes permissions on all indexes while
 * holding a power resource. A null or unsuccessful form response skips the health loop but still
 * runs the permission update and returns SUCCEED. An empty form list returns FAILED before any
 * permissions are touched.
 */
package com.hihonor.searchservice.server.controller.tasker;

import android.content.Context;

import com.hihonor.searchservice.basic.server.SearchServiceCore;
import com.hihonor.searchservice.basic.server.controller.tasker.IndexTask;
import com.hihonor.searchservice.basic.server.controller.tasker.IndexTaskStatus;
import com.hihonor.searchservice.common.model.ClientInfo;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.controller.tasker.index.CalendarCursorGenerator;
import com.hihonor.searchservice.server.controller.tasker.index.EmailCursorGenerator;
import com.hihonor.searchservice.server.controller.tasker.index.SmsCursorGenerator;
import com.hihonor.searchservice.server.util.MigrateUtils;
import com.hihonor.searchservice.server.util.PowerKitUtil;
import com.hihonor.searchservice.server.util.UserUtils;
import com.hihonor.searchservice.tools.EnvUtil;
import com.hihonor.smartsearch.dev.response.FormResponse;
import com.hihonor.smartsearch.dev.response.GetFormsResponse;
import com.hihonor.smartsearch.dev.util.TextUtils;
import com.hihonor.smartsearch.mapping.IndexFormService;

import java.util.List;

public class CheckIndexTask extends IndexTask<String> {
    private static final String TAG = "AndroidCheckIndexTask";

    public CheckIndexTask() {
        super();
    }

    public CheckIndexTask(String domain) {
        super(domain, "CHECK_INDEX_TASK", 1);
    }

    @Override
    public IndexTaskStatus run() {
        // The inherited userId is refreshed on each run so that the form lookup, health check and
        // rebuilds all use the current user.
        userId = UserUtils.getUserId();
        GetFormsResponse getFormsResponse = searchServiceCore.getIndexFormManager()
                .getAllIndexForm(String.valueOf(userId));
        if (getFormsResponse != null && getFormsResponse.successful()) {
            List<FormResponse> formResponseList = getFormsResponse.formResponse();
            if (formResponseList == null || formResponseList.isEmpty()) {
                DSLog.wt(TAG, "formResponseList is empty!");
                // Returning here skips the permission recovery below.
                return IndexTaskStatus.FAILED;
            }
            DSLog.it(TAG, "formResponseList size: " + formResponseList.size());
            // Rebuild every index that fails the health check
            for (FormResponse formResponse : formResponseList) {
                String index = formResponse.getIndex();
                // Blank index names are skipped, and healthy indexes are left untouched.
                if (!TextUtils.isEmpty(index) && !IndexFormService.checkIndexHealthy(index,
                        String.valueOf(userId))) {
                    createMigrateTask(index, userId);
                }
            }
        }
        DSLog.it(TAG, "recover permission");
        // The resource is acquired before the update and released afterwards, with the service's
        // own package as the holder.
        PowerKitUtil.acquireResource(EnvUtil.getInstance().getContext(), "com.hihonor.searchservice", 1);
        ClientInfo clientInfo = new ClientInfo();
        // The caller is the service itself, so the update runs under its own package and the
        // current user.
        clientInfo.setCallingPkg("com.hihonor.searchservice");
        clientInfo.setUserId(UserUtils.getUserId());
        getComponent(SearchServiceCore.class).updateAllIndexPermission(clientInfo);
        DSLog.it(TAG, "end update permission");
        PowerKitUtil.releaseResource(EnvUtil.getInstance().getContext(), "com.hihonor.searchservice");
        return IndexTaskStatus.SUCCEED;
    }

    /**
     * Maps an index name to its rebuild action. Empty names, a null context and any unlisted index
     * do nothing.
     */
    private void createMigrateTask(String index, int userId) {
        if (TextUtils.isEmpty(index)) {
            return;
        }
        Context context = EnvUtil.getInstance().getContext();
        if (context == null) {
            return;
        }
        switch (index) {
            case "com.hihonor.searchservice.file": {
                MigrateUtils.createRootDirFileIndexTask(context, userId);
                break;
            }
            case "com.hihonor.mms": {
                (new SmsCursorGenerator()).call(context, userId, false);
                break;
            }
            case "com.hihonor.email": {
                (new EmailCursorGenerator()).call(context, userId);
                break;
            }
            case "com.hihonor.calendar": {
                (new CalendarCursorGenerator()).call(context);
                break;
            }
            case "com.hihonor.searchservice.appservice": {
                MigrateUtils.createSearchableInfoMigrateTask(userId, null);
                break;
            }
            case "com.hihonor.android.recovery_apps": {
                MigrateUtils.createRecoverAppMigrateTask(userId, null);
                break;
            }
            case "com.hihonor.android.launcher": {
                MigrateUtils.createMigrateTask("com.hihonor.android.launcher", userId, null, false, false);
                break;
            }
            // The contacts index is rebuilt from the contacts provider package rather than from
            // the index name.
            case "com.hihonor.contacts": {
                MigrateUtils.createMigrateTask("com.android.providers.contacts", userId, null, false, false);
                break;
            }
            case "com.android.settings": {
                MigrateUtils.createMigrateTask("com.android.settings", userId, null, false, false);
                break;
            }
            default:
                break;
        }
    }

    /**
     * The task has no stop action, and canRun always allows it to run.
     */
    @Override
    public void stop() {

    }

    @Override
    public boolean canRun() {
        return true;
    }

}
