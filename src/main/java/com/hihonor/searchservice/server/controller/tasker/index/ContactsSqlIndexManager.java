/*
 * Wires contact indexing into the scheduler and keeps the message index in step with contact
 * changes. Insert forwards straight to ContactsIndexManager. Update and delete also gather the
 * affected contacts' phone numbers and pass them to ContactsToMessageCursorGenerator, which groups
 * the matching ids by package. Each package with ids then gets a SqliteDBIndexTask queued and
 * started on the inherited scheduler. For deletes the numbers are read from the search index; for
 * updates they come from the freshly built documents.
 */
package com.hihonor.searchservice.server.controller.tasker.index;

import android.content.Context;
import android.text.TextUtils;

import com.hihonor.searchservice.basic.server.controller.tasker.AbstractTaskScheduler;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.controller.tasker.SqliteDBIndexTask;
import com.hihonor.searchservice.server.util.PkgNameUtils;
import com.hihonor.smartsearch.Smartsearch;
import com.hihonor.smartsearch.dev.index.IndexData;
import com.hihonor.smartsearch.dev.index.IndexForm;
import com.hihonor.smartsearch.dev.querydsl.FieldValue;
import com.hihonor.smartsearch.dev.querydsl.SearchRequest;
import com.hihonor.smartsearch.dev.response.HitDoc;
import com.hihonor.smartsearch.dev.response.SearchResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class ContactsSqlIndexManager extends ISqlIndexManager {
    private static final String TAG = "ContactsSqlIndexManager";
    private ContactsCursorGenerator contactsCursorGenerator;
    private ContactsIndexManager contactsIndexManager;

    public ContactsSqlIndexManager(AbstractTaskScheduler scheduler, Context context) {
        super(scheduler,context);
        contactsCursorGenerator = new ContactsCursorGenerator();
        contactsIndexManager = new ContactsIndexManager();
    }

    @Override
    public List<IndexForm> getIndexForm() {
        return contactsIndexManager.getIndexForm();
    }

    @Override
    public List<IndexData> getInsertIndexData(Context context, List<String> ids, int userId) {
        return contactsIndexManager.insertIndex(contactsCursorGenerator, context, ids, userId);
    }

    @Override
    public List<IndexData> getUpdateIndexData(Context context, List<String> ids, int userId) {
        // The documents are built first because their phone field supplies the numbers for the
        // follow-up message tasks.
        List<IndexData> contactsList = contactsIndexManager.updateIndex(contactsCursorGenerator, context, ids, userId);
        List<String> phoneList = getContactsPhones(contactsList);
        addUpdateMessageTaskItem(context, phoneList, userId);
        return contactsList;
    }

    @Override
    public List<IndexData> getDeleteIndexData(Context context, List<String> ids, int userId) {
        // The numbers are read and message tasks queued before the delete markers are returned,
        // while the indexed documents still hold their phone field.
        List<String> phoneList = getContactsPhonesFromLucene(ids, userId);
        addUpdateMessageTaskItem(context, phoneList, userId);
        return contactsIndexManager.deleteIndex(context, ids, userId);
    }

    public List<String> getContactsPhonesFromLucene(List<String> ids, int userId) {
        List<String> phoneList = new ArrayList<>();
        // The client is closed by try-with-resources on every exit, including the early return
        // after a failed search.
        try (Smartsearch client = new Smartsearch()) {
            // Each id becomes one term value for a terms query on the identifier field.
            List<FieldValue> identifiersTerms = ids.stream()
                    .map(item -> FieldValue.of(item)).collect(Collectors.toList());
            // Searches the contacts index for the given user, passed as a string; the result size
            // equals the id count, e.g. 3 ids allow at most 3 hits, which is enough when each
            // identifier matches one document.
            SearchResponse result =
                    client.search(
                            SearchRequest.of(
                                    searchRequestBuilder ->
                                            searchRequestBuilder
                                                    .index("com.hihonor.contacts")
                                                    .size(identifiersTerms.size())
                                                    .query(
                                                            queryBuilder ->
                                                                    queryBuilder.terms(
                                                                            filedQueryBuilder ->
                                                                                    filedQueryBuilder
                                                                                            .field("identifier")
                                                                                            .terms(
                                                                                                    identifiersTerms)))),
                                    String.valueOf(userId));
            // A failed search yields an empty list, so no message tasks are queued for this
            // delete.
            if (!result.successful()) {
                DSLog.et(TAG, "search is fail");
                return phoneList;
            }
            for (HitDoc hit : result.hits()) {
                // Documents without a phone field are skipped, and numbers are appended as they
                // are, so duplicates across contacts remain.
                String[] phones = hit.doc().getStrings("phone");
                if (phones != null) {
                    phoneList.addAll(Arrays.asList(phones));
                }
            }
        }
        DSLog.it(TAG, "phoneList size : %d", phoneList.size());
        return phoneList;
    }

    /**
     * 从联系人索引数据中提取手机号。
     *
     * @param contactsList 联系人索引数据
     * @return 手机号列表
     */
    public List<String> getContactsPhones(List<IndexData> contactsList) {
        List<String> phoneList = new ArrayList<>();
        // Null or empty input returns an empty list, which addUpdateMessageTaskItem then treats as
        // nothing to do.
        if (contactsList == null || contactsList.isEmpty()) {
            DSLog.it(TAG, "contactsList is empty");
            return phoneList;
        }
        for (IndexData indexData : contactsList) {
            // A document may hold several numbers; all of them are flattened into one list in
            // document order.
            String[] phones = indexData.getStrings("phone");
            if (phones == null) {
                continue;
            }
            for (int j = 0; j < phones.length; j++) {
                phoneList.add(phones[j]);
            }
        }
        return phoneList;
    }

    public void addUpdateMessageTaskItem(Context context, List<String> phoneList, int userId) {
        if (phoneList == null || phoneList.isEmpty()) {
            return; // 电话为空直接返回
        }
        // The result maps a package name to the ids affected by these numbers; entries without ids
        // are logged and skipped.
        Map<String, List<String>> result = ContactsToMessageCursorGenerator.callingResults(context, phoneList);
        for (Map.Entry<String, List<String>> entry : result.entrySet()) {
            List<String> ids = entry.getValue();
            if (ids == null || ids.isEmpty()) {
                DSLog.it(TAG, "%s id is null or empty", entry.getKey());
                continue;
            }
            buildIndexTaskItem(entry.getKey(), ids, userId);
        }
    }

    public void buildIndexTaskItem(String pkgName, List<String> ids, int userId) {
        DSLog.it(TAG, "buildIndexTaskItem:" + pkgName);
        // A package with no known index name gets no task; the method logs and returns.
        String currentIndexName = PkgNameUtils.getIndexNameByPkgName(pkgName);
        if (TextUtils.isEmpty(currentIndexName)) {
            DSLog.et(TAG, "get app name empty!");
            return;
        }

        // One task per package, carrying all its ids in a single Item whose second field is null.
        SqliteDBIndexTask indexTask =
                new SqliteDBIndexTask(
                        currentIndexName, Collections.singletonList(new SqliteDBIndexTask.Item(ids, null)), 1);
        // The user id is set before adding, so the task is complete when the scheduler receives
        // it.
        indexTask.setUserId(userId);
        taskScheduler.addTasks(indexTask);
        // After queuing, run is invoked with the db_crawl_task name and the task's package name.
        taskScheduler.run("db_crawl_task", indexTask.getPkgName());
    }
}
