/*
 * Turns a batch of changed app database row ids into index writes. run merges the ids and optional
 * queries of all task items, asks the package's SQL index manager for index documents, and then
 * inserts, updates or deletes them according to the op code. Settings inserts first drop ids that
 * already have a document. Contacts inserts and all updates go through searchFromLucene, which
 * looks up the existing documents and writes only entries that are new or whose fields differ.
 * Most paths report to DataReportUtil and map the service response to a task status.
 */
package com.hihonor.searchservice.server.controller.tasker;

import android.content.Context;

import com.hihonor.searchservice.basic.server.controller.tasker.IndexTask;
import com.hihonor.searchservice.basic.server.controller.tasker.IndexTaskStatus;
import com.hihonor.searchservice.common.model.ClientInfo;
import com.hihonor.searchservice.common.transport.CommonItem;
import com.hihonor.searchservice.common.transport.SearchResponse;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.controller.dfx.util.DataReportUtil;
import com.hihonor.searchservice.server.controller.tasker.index.ISqlIndexManager;
import com.hihonor.searchservice.server.controller.tasker.util.IndexTaskUtils;
import com.hihonor.searchservice.server.util.PkgNameUtils;
import com.hihonor.searchservice.server.util.UserUtils;
import com.hihonor.searchservice.tools.EnvUtil;
import com.hihonor.smartsearch.Smartsearch;
import com.hihonor.smartsearch.dev.index.IndexData;
import com.hihonor.smartsearch.dev.querydsl.BoolQuery;
import com.hihonor.smartsearch.dev.querydsl.FieldValue;
import com.hihonor.smartsearch.dev.querydsl.Query;
import com.hihonor.smartsearch.dev.querydsl.SearchRequest;
import com.hihonor.smartsearch.dev.response.HitDoc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * 从应用数据库获取索引数据.
 */

public class SqliteDBIndexTask extends IndexTask<SqliteDBIndexTask.Item> {
    private static final String TAG = "SqliteDBIndexTask";

    /**
     * Built empty by TaskFactory for the db_crawl_task type; it does not assign the package, op or
     * items that run reads.
     */
    public SqliteDBIndexTask() {

    }

    /**
     * The task type passed to super matches the case TaskFactory uses to build this class.
     */
    public SqliteDBIndexTask(String pkgName, List<Item> items, int op) {
        super(pkgName, "db_crawl_task", op);
        this.taskItems = items;
    }

    @Override
    public void stop() {
        // do nothing
    }

    /**
     * There is no precondition, so the task is ready to run at any time.
     */
    @Override
    public boolean canRun() {
        return true;
    }

    @Override
    public IndexTaskStatus run() {
        // Without the core service there is no index to write to and no task scheduler for the
        // manager factory, so the task fails at once.
        if (searchServiceCore == null) {
            DSLog.it(TAG, "searchService get null!");
            return IndexTaskStatus.FAILED;
        }
        Context context = EnvUtil.getInstance().getContext();
        // The factory returns an empty Optional for a package it has no SQL index manager for, and
        // that case fails the task.
        Optional<ISqlIndexManager> indexManager = SqlIndexManagerFactory
            .getIndexManager(pkgName, context, searchServiceCore.getTaskScheduler());
        if (!indexManager.isPresent()) {
            DSLog.it(TAG, "indexManager get null! pkg: " + pkgName);
            return IndexTaskStatus.FAILED;
        }
        String indexName = PkgNameUtils.getIndexNameByPkgName(getPkgName());
        // Client info is built from the package name mapped back from the index name, not from
        // pkgName directly.
        ClientInfo clientInfo = IndexTaskUtils
            .getClientInfo(PkgNameUtils.getPkgNameByIndexName(indexName), getUserId());
        List<String> ids = new ArrayList<>();
        List<Query> queries = new ArrayList<>();
        // Ids from all items are concatenated in item order, with duplicates kept. Only non-null
        // item queries are collected, and they are used only by the launcher delete path.
        taskItems.forEach(item -> {
            ids.addAll(item.getIds());
            if (item.getQuery() != null) {
                queries.add(item.getQuery());
            }
        });
        switch (getOp()) {
            case 0:
                DSLog.it(TAG, "insert ids: " + ids.toString());
                // For the settings index, ids that already have a document are removed from ids in
                // place. If every id is already indexed, the list becomes empty and the next check
                // returns SUCCEED without fetching anything.
                if ("com.android.settings".equals(indexName)) {
                    filterExistedIndex(ids);
                }
                if (ids.isEmpty()) {
                    return IndexTaskStatus.SUCCEED;
                }
                List<IndexData> insertIndexData = indexManager.get().getInsertIndexData(context, ids, getUserId());
                DSLog.it(TAG, "insert data size: " + insertIndexData.size());
                // Contacts inserts take the compare-then-index path instead of a plain insert, so
                // unchanged documents that are already indexed are skipped.
                if ("com.hihonor.contacts".equals(indexName)) {
                    return searchFromLucene(insertIndexData, clientInfo);
                }
                com.hihonor.smartsearch.dev.response.Response insertResponse = searchServiceCore.insert(clientInfo,
                    indexName, insertIndexData);
                // A failed settings insert returns its status without a data report. For other
                // indexes, both success and failure are reported.
                if ("com.android.settings".equals(indexName) && !insertResponse.successful()) {
                    return IndexTaskUtils.responseResults(insertResponse);
                }
                DataReportUtil.itemIndexReport("insert", "SqlDBIndexContent", indexName, insertIndexData,
                    insertResponse);
                return IndexTaskUtils.responseResults(insertResponse);
            case 1:
                DSLog.it(TAG, "update ids: " + ids.toString());
                List<IndexData> updateIndexData = indexManager.get().getUpdateIndexData(context, ids, getUserId());
                DSLog.it(TAG, "update data size: " + updateIndexData.size());
                // Updates always use the compare path, which returns SUCCEED for an empty list
                // without writing or reporting.
                return searchFromLucene(updateIndexData, clientInfo);
            case 2:
                DSLog.it(TAG, "delete ids: " + ids.toString());
                com.hihonor.smartsearch.dev.response.DeleteResponse deleteResponse;
                // Launcher deletions are done by query. The item queries and the manager's delete
                // query, if present, become should clauses of one bool query, so a document
                // matching any of them is removed. The report gets null data because this path has
                // no document list.
                if ("com.hihonor.android.launcher".equals(pkgName)) {
                    BoolQuery.Builder builder = new BoolQuery.Builder();
                    builder.should(queries);
                    Optional<Query> deleteQuery = indexManager.get().getDeleteQuery(context, ids, getUserId());
                    if (deleteQuery.isPresent() && deleteQuery.get() != null) {
                        builder.should(deleteQuery.get());
                    }
                    deleteResponse = searchServiceCore.deleteByQuery(clientInfo, indexName, builder.build().toQuery());
                    DataReportUtil.itemIndexReport("delete", "SqlDBIndexContent", indexName, null, deleteResponse);
                } else {
                    // Other packages delete the documents the manager builds for the collected
                    // ids.
                    List<IndexData> deleteIndexData = indexManager.get().getDeleteIndexData(context, ids, getUserId());
                    DSLog.it(TAG, "delete data size: " + deleteIndexData.size());
                    deleteResponse = searchServiceCore.delete(clientInfo, indexName, deleteIndexData);
                    DataReportUtil
                        .itemIndexReport("delete", "SqlDBIndexContent", indexName, deleteIndexData, deleteResponse);
                }
                return IndexTaskUtils.responseResults(deleteResponse);
            default:
                // Any op other than 0, 1 or 2 fails the task.
                DSLog.it(TAG, "op failed!");
                return IndexTaskStatus.FAILED;
        }
    }

    /**
     * Sends one terms query on the identifier field of the settings index, using the search
     * service's own package and the current user rather than the task's user. The size of
     * Integer.MAX_VALUE returns all matches in one page. Each hit's identifier is removed from
     * ids. If the search fails or has no hits, ids is left unchanged.
     */
    private void filterExistedIndex(List<String> ids) {
        List<FieldValue> fieldValues = new ArrayList<>();
        for (String id : ids) {
            fieldValues.add(FieldValue.of(id));
        }
        ClientInfo clientInfo = IndexTaskUtils.getClientInfo("com.hihonor.searchservice", UserUtils.getCurrentUserId());
        SearchRequest request = SearchRequest.of(builder -> builder.index(Arrays.asList("com.android.settings"))
            .query(queryBuilder -> queryBuilder
                .terms(termsBuilder -> termsBuilder.field("identifier").terms(fieldValues)))
            .size(Integer.MAX_VALUE));
        SearchResponse response = searchServiceCore.search(clientInfo, request);
        if (response.successful() && response.hitCount() > 0) {
            for (HitDoc doc : response.hits()) {
                ids.remove((String) doc.doc(CommonItem.class).get("identifier"));
            }
        }
        DSLog.it(TAG, "check id exist ids: " + ids.size());
    }

    /**
     * An empty list returns SUCCEED without searching, indexing or reporting. Otherwise one terms
     * query fetches existing documents whose identifier matches any entry, with a page size equal
     * to the entry count, and only the entries filterIndexData passes are indexed. The report
     * still receives the full indexDataList. The search client is closed by try-with-resources.
     */
    private IndexTaskStatus searchFromLucene(List<IndexData> indexDataList, ClientInfo clientInfo) {
        if (indexDataList.size() == 0) {
            return IndexTaskStatus.SUCCEED;
        }
        try (Smartsearch client = new Smartsearch()) {
            List<FieldValue> values = indexDataList.stream()
                .map(indexData -> FieldValue.of(indexData.getAsString("identifier")))
                .collect(Collectors.toList());
            com.hihonor.smartsearch.dev.response.SearchResponse response = client
                .search(SearchRequest.of(builder -> builder.index(pkgName).size(values.size())
                        .query(queryBuilder -> queryBuilder.terms(
                            termsBuilder -> termsBuilder.field("identifier").terms(values)))),
                    String.valueOf(getUserId()));
            Iterable<IndexData> needToIndexData = filterIndexData(indexDataList, response);
            com.hihonor.smartsearch.dev.response.IndexResponse indexResponse = searchServiceCore
                .index(clientInfo, pkgName, needToIndexData, true);
            DataReportUtil
                .itemIndexReport("updatePart", "SqlDBIndexContent", PkgNameUtils.getIndexNameByPkgName(pkgName),
                    indexDataList, indexResponse);
            return IndexTaskUtils.responseResults(indexResponse);
        }
    }

    /**
     * The returned iterable is lazy: no comparison happens until it is iterated, and each
     * iteration starts a new pass over updateIndexData.
     */
    private Iterable<IndexData> filterIndexData(List<IndexData> updateIndexData,
        com.hihonor.smartsearch.dev.response.SearchResponse response) {
        if (!response.successful()) {
            // 查询匹配索引失败，全部索引
            return updateIndexData;
        }
        return () -> {
            Iterator<IndexData> inIter = updateIndexData.iterator();
            return new Iterator<IndexData>() {
                IndexData curData;

                // Advances the input until an entry needs indexing and keeps it in curData. next
                // returns that entry without advancing, so each next must follow a hasNext that
                // returned true. For example, local id 7 with title a against a hit with id 7 and
                // title b is returned, id 7 with all fields equal is skipped, and id 9 with no hit
                // is returned.
                @Override
                public boolean hasNext() {
                    while (inIter.hasNext()) {
                        // 先判断本地数据id，是否存在lucene
                        curData = inIter.next();
                        String id = curData.getAsString("identifier");
                        boolean exist = false;
                        for (HitDoc doc : response.hits()) {
                            // lucene命中文档
                            if (doc.doc().getAsString("identifier").equals(id)) {
                                exist = true;
                                // Only keys present in the local entry are compared, as string
                                // arrays. A field that exists only in the indexed document does
                                // not count as a change.
                                for (String key : curData.getValues().keySet()) {
                                    if (!Arrays.equals(curData.getStrings(key), doc.doc().getStrings(key))) {
                                        // lucene已存在，对比是否一致，不一致视为更新
                                        DSLog.dt(TAG,
                                            "pkg: " + pkgName + " id: " + id + " exist but not equal,update"
                                                + "\n field: "
                                                + key);
                                        return true;
                                    }
                                }
                            }
                        }
                        if (!exist) {
                            // lucene未命中文档，更新到lucene
                            DSLog.dt(TAG, "pkg: " + pkgName + " id: " + id + " not exist, add");
                            return true;
                        }
                    }
                    return false;
                }

                @Override
                public IndexData next() {
                    return curData;
                }
            };
        };
    }

    /**
     * 任务项： 主要有id 和 表名 两个属性表明是哪个应用表中数据变化了
     */
    public static class Item {
        /**
         * Changed row ids. The query-only constructor sets an empty list, so run can add from it
         * without a null check.
         */
        private final List<String> ids;
        private final String table;
        /**
         * Optional query, null unless given. run collects it only when it is non-null and uses it
         * only for launcher deletions.
         */
        private final Query query;

        public Item(List<String> ids, String table, Query query) {
            this.ids = ids;
            this.table = table;
            this.query = query;
        }

        public List<String> getIds() {
            return ids;
        }

        public String getTable() {
            return table;
        }

        public Query getQuery() {
            return query;
        }

        public Item(Query query) {
            this.query = query;
            this.ids = new ArrayList<>();
            this.table = null;
        }

        public Item(List<String> ids, String table) {
            this.ids = ids;
            this.table = table;
            this.query = null;
        }
    }
}
