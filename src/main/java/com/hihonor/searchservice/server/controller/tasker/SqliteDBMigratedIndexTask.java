/*
 * Resyncs a package's index with the full result of its SQL index manager. run fetches insert
 * documents with null ids, and migrateCompare diffs them by identifier against every document
 * currently in the package index. When that diff is available, internalMigrate applies deletes,
 * inserts and updates and merges the three responses into one. When the search for existing
 * documents fails, the task deletes the package's documents by query and inserts everything.
 * Before the fetch, the first task item's useCache flag configures an AppSqlIndexManager.
 */
package com.hihonor.searchservice.server.controller.tasker;

import android.content.Context;
import android.os.Binder;

import com.hihonor.searchservice.basic.server.controller.tasker.IndexTask;
import com.hihonor.searchservice.basic.server.controller.tasker.IndexTaskStatus;
import com.hihonor.searchservice.common.model.ClientInfo;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.controller.dfx.util.DataReportUtil;
import com.hihonor.searchservice.server.controller.tasker.index.AppSqlIndexManager;
import com.hihonor.searchservice.server.controller.tasker.index.ISqlIndexManager;
import com.hihonor.searchservice.server.controller.tasker.util.IndexTaskUtils;
import com.hihonor.searchservice.server.util.PkgNameUtils;
import com.hihonor.searchservice.server.util.UserUtils;
import com.hihonor.searchservice.tools.EnvUtil;
import com.hihonor.smartsearch.dev.index.IndexData;
import com.hihonor.smartsearch.dev.response.CreateResponse;
import com.hihonor.smartsearch.dev.response.DeleteResponse;
import com.hihonor.smartsearch.dev.response.HitDoc;
import com.hihonor.smartsearch.dev.response.IndexResponse;
import com.hihonor.smartsearch.dev.response.Response;
import com.hihonor.smartsearch.dev.response.SearchResponse;
import com.hihonor.smartsearch.dev.response.UpdateResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * 应用数据迁移索引任务.
 */
public class SqliteDBMigratedIndexTask extends IndexTask<SqliteDBMigratedIndexTask.Item> {
    private static final String TAG = "SqliteDBMigratedIndexTask";

    /**
     * Built empty by TaskFactory for db_migrate_task. Unlike the other constructor, it leaves
     * userId unassigned.
     */
    public SqliteDBMigratedIndexTask() {

    }

    public SqliteDBMigratedIndexTask(String pkgName, List<Item> items, int op) {
        super(pkgName, "db_migrate_task", op);
        // Binder.getCallingUid reflects the IPC call currently being handled, so userId is the
        // caller's user only when the task is constructed while serving that call.
        userId = UserUtils.getBinderUserId(Binder.getCallingUid());
        this.taskItems = items;
    }

    @Override
    public void stop() {
        // do nothing
    }

    @Override
    public boolean canRun() {
        return true;
    }

    @Override
    public IndexTaskStatus run() {
        if (searchServiceCore == null) {
            DSLog.i(TAG, "searchService get null!");
            return IndexTaskStatus.FAILED;
        }
        String pkgName = getPkgName();
        Context context = EnvUtil.getInstance().getContext();
        Optional<ISqlIndexManager> indexManager = SqlIndexManagerFactory
            .getIndexManager(pkgName, context, searchServiceCore.getTaskScheduler());
        com.hihonor.smartsearch.dev.response.Response response;
        if (!indexManager.isPresent()) {
            return IndexTaskStatus.FAILED;
        }
        String indexName = PkgNameUtils.getIndexNameByPkgName(getPkgName());
        // Only the first item's useCache is applied, and only to an AppSqlIndexManager. Flags on
        // later items are not read.
        if (indexManager.get() instanceof AppSqlIndexManager && !this.taskItems.isEmpty()) {
            ((AppSqlIndexManager) indexManager.get()).setUseCache(this.taskItems.get(0).isUseCache());
        }
        // Ids are passed as null here, unlike in the crawl task. A null result is treated as an
        // empty list.
        List<IndexData> migrateIndexData = indexManager.get()
            .getInsertIndexData(context, null, getUserId());
        if (migrateIndexData == null) {
            migrateIndexData = new ArrayList<>();
        }
        DSLog.it(TAG, "migrate data size: " + migrateIndexData.size() + ", pkg: " + pkgName);
        // An empty launcher result returns REMAIN, while an empty result for any other package
        // returns FAILED.
        if ("com.hihonor.android.launcher".equals(this.pkgName) && migrateIndexData.size() == 0) {
            DSLog.it(TAG, "migrate size: " + migrateIndexData.size() + ", pkg: " + pkgName + " fail");
            return IndexTaskStatus.REMAIN;
        }
        if (migrateIndexData.size() == 0) {
            return IndexTaskStatus.FAILED;
        }
        // A null compareResult means the existing documents could not be read, so the fallback
        // clears the index by query and reinserts all fetched data.
        CompareResult compareResult = migrateCompare(pkgName, migrateIndexData);
        if (compareResult != null) {
            response = internalMigrate(compareResult);
            DSLog.it(TAG, "pkg: %s insert:%d update:%d delete:%d took:%d", pkgName, compareResult.insert.size(),
                compareResult.update.size(), compareResult.delete.size(), response.took());
            // Deleted documents are left out of the reported data; only inserted and updated
            // documents are reported.
            List<IndexData> changedData = new ArrayList<>();
            changedData.addAll(compareResult.insert);
            changedData.addAll(compareResult.update);
            DataReportUtil
                .itemIndexReport("migrated", "SqlDBIndexContent", PkgNameUtils.getIndexNameByPkgName(this.pkgName),
                    changedData, response);
        } else {
            DSLog.it(TAG, "delete before insert, pkg: %s", pkgName);
            ClientInfo clientInfo = IndexTaskUtils
                .getClientInfo(PkgNameUtils.getPkgNameByIndexName(indexName), getUserId());
            IndexTaskUtils.deleteIndexByQuery(pkgName, clientInfo, searchServiceCore);
            response = searchServiceCore.insert(clientInfo, indexName, migrateIndexData);
            DataReportUtil.itemIndexReport("insert", "SqlDBIndexContent",
                PkgNameUtils.getIndexNameByPkgName(this.pkgName), migrateIndexData, response);
        }
        return IndexTaskUtils.responseResults(response);
    }

    /**
     * 对比迁移数据与已有索引.
     *
     * @param migratePkgName String
     * @param migrateIndexData List
     * @return CompareResult
     */
    public CompareResult migrateCompare(String migratePkgName, List<IndexData> migrateIndexData) {
        SearchResponse searchResponse = IndexTaskUtils
            .searchAll(migratePkgName, PkgNameUtils.getIndexNameByPkgName(pkgName), String.valueOf(userId));
        if (!searchResponse.successful()) {
            return null;
        }
        List<IndexData> insert = new ArrayList<>();
        List<IndexData> update = new ArrayList<>();
        List<IndexData> delete = new ArrayList<>();

        Set<String> idSet = new HashSet<>();
        for (IndexData migrateData : migrateIndexData) {
            String id = migrateData.getAsString("identifier");
            idSet.add(id);
            boolean exist = false;
            for (HitDoc doc : searchResponse.hits()) {
                if (doc.doc().getAsString("identifier").equals(id)) {
                    exist = true;
                    for (String key : migrateData.getValues().keySet()) {
                        if (!Arrays.equals(migrateData.getStrings(key), doc.doc().getStrings(key))) {
                            // 已存在但字段不一致，视为更新
                            update.add(migrateData);
                            // This break leaves only the key loop, and the break after it stops
                            // scanning hits once the id has been found.
                            break;
                        }
                    }
                    break;
                }
            }
            if (!exist) {
                // 新增
                insert.add(migrateData);
            }
        }
        for (HitDoc doc : searchResponse.hits()) {
            // 迁移数据中不存在的索引需删除
            if (!idSet.contains(doc.doc().getAsString("identifier"))) {
                delete.add(doc.doc());
            }
        }
        return new CompareResult(insert, update, delete);
    }

    /**
     * All three calls are made even for empty lists, deletes first. An empty list counts as
     * successful whatever its response, so the merged result fails only if a non-empty operation
     * failed. took is the sum of the three, messages are joined with spaces in insert, update,
     * delete order, and timeOut is set if any call timed out.
     */
    private Response internalMigrate(CompareResult compareResult) {
        ClientInfo clientInfo = IndexTaskUtils.getClientInfo(pkgName, userId);
        String indexName = PkgNameUtils.getIndexNameByPkgName(pkgName);
        DeleteResponse deleteResponse = searchServiceCore.delete(clientInfo, indexName, compareResult.delete);
        CreateResponse insertResponse = searchServiceCore.insert(clientInfo, indexName, compareResult.insert);
        UpdateResponse updateResponse = searchServiceCore.update(clientInfo, indexName, compareResult.update, false);

        boolean successful = (compareResult.delete.isEmpty() || deleteResponse.successful())
            && (compareResult.insert.isEmpty() || insertResponse.successful())
            && (compareResult.update.isEmpty() || updateResponse.successful());
        return IndexResponse.of(builder -> builder.took(insertResponse.took() + updateResponse.took()
                + deleteResponse.took())
            .successful(successful)
            .message(insertResponse.message() + " " + updateResponse.message() + " " + deleteResponse.message())
            .timeOut(insertResponse.timeOut() || updateResponse.timeOut() || deleteResponse.timeOut()));
    }

    /**
     * 对比结果.
     */
    public static class CompareResult {
        /**
         * Documents to add, rewrite and remove. delete holds documents taken from the search hits,
         * not from the migrate data.
         */
        private final List<IndexData> insert;
        private final List<IndexData> update;
        private final List<IndexData> delete;

        public CompareResult(List<IndexData> insert, List<IndexData> update, List<IndexData> delete) {
            this.insert = insert;
            this.update = update;
            this.delete = delete;
        }

        public List<IndexData> getInsert() {
            return insert;
        }

        public List<IndexData> getUpdate() {
            return update;
        }

        public List<IndexData> getDelete() {
            return delete;
        }
    }

    /**
     * 迁移任务项.
     */
    public static class Item {
        /**
         * Defaults to false. run reads it only from the first item.
         */
        private boolean useCache;
        private final String table;

        public Item(String table) {
            this.table = table;
        }

        public String getTable() {
            return table;
        }

        public void setUseCache(boolean useCache) {
            this.useCache = useCache;
        }

        public boolean isUseCache() {
            return useCache;
        }
    }
}
