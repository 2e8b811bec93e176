/*
 * Rebuilds the whole app-service index from the searchable-info items SearchableInfoUtils collects
 * from the device. run gathers the items first, deletes every document whose contentType is the
 * app-service schema type, inserts the new list and reports it. The delete result is only logged;
 * the insert response alone decides the status.
 */
package com.hihonor.searchservice.server.controller.tasker;

import android.os.Binder;

import com.hihonor.searchservice.basic.server.controller.tasker.IndexTask;
import com.hihonor.searchservice.basic.server.controller.tasker.IndexTaskStatus;
import com.hihonor.searchservice.common.model.ClientInfo;
import com.hihonor.searchservice.common.transport.IndexSchemaType;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.controller.dfx.util.DataReportUtil;
import com.hihonor.searchservice.server.controller.tasker.util.IndexTaskUtils;
import com.hihonor.searchservice.server.controller.tasker.util.SearchableInfoUtils;
import com.hihonor.searchservice.server.util.UserUtils;
import com.hihonor.searchservice.tools.EnvUtil;
import com.hihonor.smartsearch.dev.index.IndexData;
import com.hihonor.smartsearch.dev.querydsl.Query;
import com.hihonor.smartsearch.dev.response.CreateResponse;
import com.hihonor.smartsearch.dev.response.DeleteResponse;

import java.util.List;

public class SearchableInfoMigratedIndexTask extends IndexTask<String> {
    private static final String TAG = "SearchableInfoMigratedIndexTask";

    public SearchableInfoMigratedIndexTask() {
    }

    public SearchableInfoMigratedIndexTask(final int op,
                                           final List<String> taskItems) {
        // run never reads taskItems; the op and the domain passed to the superclass define the
        // task.
        super("com.hihonor.searchservice.appservice", "app_service_migrate_task", op);
        this.taskItems = taskItems;
    }

    @Override
    public boolean canRun() {
        return true;
    }

    @Override
    public void stop() {

    }

    @Override
    public IndexTaskStatus run() {
        // Fails before any user lookup, since without the core nothing can be deleted or inserted.
        if (searchServiceCore == null) {
            DSLog.it(TAG, "searchService get null!");
            return IndexTaskStatus.FAILED;
        }
        DSLog.it(TAG, "searchableInfo migrated start");
        int binderUserId = UserUtils.getBinderUserId(Binder.getCallingUid());
        final ClientInfo clientInfo = IndexTaskUtils.getClientInfo("com.hihonor.searchservice", binderUserId);
        List<IndexData> indexDataList = SearchableInfoUtils
                .getAllSearchableInfoItem(EnvUtil.getInstance().getContext());
        // Returns FAILED before deleting, so existing app-service entries survive a collection
        // that came back empty.
        if (indexDataList == null || indexDataList.isEmpty()) {
            DSLog.it(TAG, "searchableInfo insertCommonItemList size is 0");
            return IndexTaskStatus.FAILED;
        }
        DSLog.it(TAG, "searchableInfo migrated item size = " + indexDataList.size());
        // The delete goes through getPkgName() from the base class, while the insert below names
        // the domain directly.
        DeleteResponse response = searchServiceCore.deleteByQuery(clientInfo, getPkgName(), getDeleteQuery());
        // Only logged: the insert runs even when this delete was not successful.
        boolean successful = response.successful();
        DSLog.it(TAG, "searchableInfo delete all status: " + successful);
        CreateResponse createResponse = searchServiceCore.insert(clientInfo,
                "com.hihonor.searchservice.appservice", indexDataList);
        IndexTaskStatus status = IndexTaskUtils.responseResults(createResponse);
        DSLog.it(TAG, "searchableInfo migrated end status: " + status);
        DataReportUtil.itemIndexReport("insert", IndexSchemaType.APP_SERVICE.getSchemaType(),
                "com.hihonor.searchservice.appservice", indexDataList, createResponse);

        return status;
    }

    /**
     * A term query on contentType, so only app-service documents are removed instead of everything
     * in the domain.
     */
    private Query getDeleteQuery() {
        return Query.of(qu -> qu.term(m -> m
                .field("contentType")
                .value(IndexSchemaType.APP_SERVICE.getSchemaType())));
    }
}
