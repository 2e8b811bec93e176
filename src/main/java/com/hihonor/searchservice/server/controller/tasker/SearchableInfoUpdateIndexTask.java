/*
 * Keeps the app-service index in step with one package. The two-argument constructor stores the
 * package name as the single task item; run reads it and branches on op. Op 0 first deletes the
 * package's entries, then reindexes its searchable activities only if the package passes the
 * config whitelist; op 2 only deletes. Any other op does nothing and returns FAILED. Both branches
 * remove entries through deleteIndex, an exact term match on pkgname.
 */
package com.hihonor.searchservice.server.controller.tasker;

import android.app.SearchableInfo;
import android.content.Context;
import android.os.Binder;

import com.hihonor.searchservice.basic.server.controller.tasker.IndexTask;
import com.hihonor.searchservice.basic.server.controller.tasker.IndexTaskStatus;
import com.hihonor.searchservice.common.model.ClientInfo;
import com.hihonor.searchservice.common.transport.IndexSchemaType;
import com.hihonor.searchservice.common.util.ObjectUtil;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.controller.cloudsync.config.ConfigManager;
import com.hihonor.searchservice.server.controller.dfx.util.DataReportUtil;
import com.hihonor.searchservice.server.controller.tasker.util.IndexTaskUtils;
import com.hihonor.searchservice.server.controller.tasker.util.SearchableInfoUtils;
import com.hihonor.searchservice.server.util.UserUtils;
import com.hihonor.searchservice.tools.EnvUtil;
import com.hihonor.smartsearch.dev.index.IndexData;
import com.hihonor.smartsearch.dev.querydsl.Query;
import com.hihonor.smartsearch.dev.response.DeleteResponse;
import com.hihonor.smartsearch.dev.response.Response;

import java.util.ArrayList;
import java.util.List;

public class SearchableInfoUpdateIndexTask extends IndexTask<String> {
    private static final String TAG = "SearchableInfoUpdateIndexTask";

    public SearchableInfoUpdateIndexTask() {
    }


    /**
     * run reads taskItems.get(0), so a task needs at least one item, which this constructor
     * supplies.
     */
    public SearchableInfoUpdateIndexTask(final int op, final String appPckName) {
        super("com.hihonor.searchservice.appservice", "app_service_task", op);
        this.taskItems = new ArrayList<>();
        this.taskItems.add(appPckName);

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
        final String appPckName = taskItems.get(0);
        // Starts as FAILED so an op other than 0 or 2 falls through and returns it unchanged.
        IndexTaskStatus status = IndexTaskStatus.FAILED;
        if (searchServiceCore == null) {
            DSLog.it(TAG, "searchService get null!");
            return status;
        }
        int binderUserId = UserUtils.getBinderUserId(Binder.getCallingUid());
        final ClientInfo clientInfo = IndexTaskUtils.getClientInfo("com.hihonor.searchservice", binderUserId);

        DSLog.it(TAG, "IndexTask op = " + this.op);
        if (this.op == 0) {
            DSLog.it(TAG, "searchable start insert");
            DSLog.it(TAG, "searchable delete index before insert");
            // Deleting before the whitelist check means a package that leaves the whitelist also
            // loses its old entries, and a reinsert does not stack on old ones.
            deleteIndex(clientInfo, appPckName);
            if (!ConfigManager.getInstance().checkInstructWhiteList(appPckName)) {
                DSLog.it(TAG, appPckName + " not in white list, end index insert");
                // A non-whitelisted package counts as handled and returns SUCCEED with its entries
                // removed.
                return IndexTaskStatus.SUCCEED;
            }
            Context context = EnvUtil.getInstance().getContext();
            List<SearchableInfo> searchableInfoItem =
                    SearchableInfoUtils.getSearchableInfo(context, appPckName);
            DSLog.it(TAG, "searchableInfo size:" + searchableInfoItem.size());
            List<IndexData> indexDataItems = SearchableInfoUtils
                    .getSearchableItems(context, searchableInfoItem);
            if (ObjectUtil.isEmpty(indexDataItems)) {
                DSLog.it(TAG, "searchable empty indexDataItems searchable ");
                // This happens after the delete, so the package is left with no entries.
                return IndexTaskStatus.FAILED;
            }
            DSLog.it(TAG, "searchable insert begin: size " + indexDataItems.size());
            Response response = searchServiceCore.insert(clientInfo,
                    "com.hihonor.searchservice.appservice", indexDataItems);
            DSLog.it(TAG, "searchable insert end: status " + response.successful());
            status = IndexTaskUtils.responseResults(response);
            DataReportUtil.itemIndexReport("insert", IndexSchemaType.APP_SERVICE.getSchemaType(),
                    "com.hihonor.searchservice.appservice", indexDataItems, response);
        } else if (this.op == 2) {
            DSLog.it(TAG, "searchable start delete");
            DeleteResponse deleteResponse = deleteIndex(clientInfo, appPckName);
            // Reported as SUCCEED regardless of what deleteResponse says.
            status = IndexTaskStatus.SUCCEED;
            DSLog.it(TAG, "searchable delete end status: " + status);
            // No item list exists for a delete, so null is reported.
            DataReportUtil.itemIndexReport("delete", IndexSchemaType.APP_SERVICE.getSchemaType(),
                    "com.hihonor.searchservice.appservice", null, deleteResponse);
        }

        return status;
    }

    /**
     * Exact term match on pkgname, so only that package's documents go; the response is returned
     * for reporting.
     */
    private DeleteResponse deleteIndex(ClientInfo clientInfo, String appPckName) {
        return searchServiceCore.deleteByQuery(clientInfo,
                "com.hihonor.searchservice.appservice", Query.of(m -> m.term(t -> t
                .field("pkgname").value(appPckName))));
    }
}
