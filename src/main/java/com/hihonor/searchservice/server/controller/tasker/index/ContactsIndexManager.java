/*
 * Turns contact ids into search index documents for add, update and delete. Updates take one of
 * two paths. With no ids, a full rebuild reads every data row. With ids, a targeted update
 * resolves raw contact ids first and lets ContactsSupportUtils assemble the documents. Delete only
 * builds ContactItem markers and never reads the provider.
 */
package com.hihonor.searchservice.server.controller.tasker.index;

import android.content.Context;
import android.database.Cursor;

import com.hihonor.searchservice.common.transport.ContactItem;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.controller.tasker.util.ContactsSupportUtils;
import com.hihonor.smartsearch.dev.index.IndexData;
import com.hihonor.smartsearch.dev.index.IndexForm;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class ContactsIndexManager {
    private static final String TAG = "ContactsIndexManager";

    /**
     * A single helper instance shared by both update paths.
     */
    private ContactsSupportUtils contactsSupportUtils = new ContactsSupportUtils();

    /**
     * 获取索引表结构。
     *
     * @return 索引表结构
     */
    public List<IndexForm> getIndexForm() {
        return ContactItem.getContactSchema();
    }

    /**
     * 更新所有/指定id更新索引。
     *
     * @param cursorGenerator 数据游标,生成类
     * @param context 上下文信息
     * @param queryIds 索引id集合，为null时更新全量，为指定id时更新指定id索引
     * @return 需要更新到索引的数据
     */
    public List<IndexData> insertIndex(ContactsCursorGenerator cursorGenerator, Context context,
            List<String> queryIds, int userId) {
        return updateIndex(cursorGenerator, context, queryIds, userId);
    }

    /**
     * 构建需要删除的索引数据。
     *
     * @param context 上下文信息
     * @param queryIds 需要删除的索引id集合，为空时删除该用户全部联系人索引
     * @return 需要从索引删除的数据
     */
    public List<IndexData> deleteIndex(Context context, List<String> queryIds, int userId) {
        DSLog.it(TAG, "deleteIndex starts." + queryIds);
        List<IndexData> indexData = new ArrayList<>();
        // With no ids, the result holds one item carrying only the user id and domain, with no
        // identifier, instead of one item per contact.
        if (queryIds == null || queryIds.isEmpty()) {
            ContactItem contactItem = new ContactItem();
            contactItem.setUserId(String.valueOf(userId))
                    .setDomain("com.hihonor.contacts")
                    .setDomainName("com.hihonor.contacts");
            indexData.add(contactItem);
            DSLog.it(TAG,"deleteIndex finish, indexData size:" + indexData.size());
            return indexData;
        }
        for (String id : queryIds) {
            ContactItem contactItem = new ContactItem();
            // Ids are used unchanged as identifiers with no prefix, e.g. id 7 gives identifier 7
            // scoped to the given user.
            contactItem.setIdentifier(id)
                    .setUserId(String.valueOf(userId))
                    .setDomain("com.hihonor.contacts")
                    .setDomainName("com.hihonor.contacts");
            indexData.add(contactItem);
        }
        DSLog.it(TAG,"deleteIndex finish, indexData size:" + indexData.size());
        return indexData;
    }

    /**
     * 查询后台数据库更新索引。
     *
     * @param cursorGenerator 数据游标 生成类
     * @param context 上下文信息
     * @param queryIds 需要查询的索引id集合，id为空定位全量更新
     * @return 需要更新到索引的数据
     */
    public List<IndexData> updateIndex(ContactsCursorGenerator cursorGenerator, Context context,
            List<String> queryIds, int userId) {
        // Only null selects the full path; an empty but non-null list goes down the targeted path
        // below.
        if (queryIds == null) {
            // queryIds is null here, so queryContactId applies no filter and reads every data row
            // for the user.
            Optional<Cursor> cursor = cursorGenerator.queryContactId(context, queryIds, userId);
            List<IndexData> contactsList = contactsSupportUtils.getContacts(cursorGenerator, cursor, userId);
            DSLog.it(TAG,"full updateIndex finish, indexData size:" + contactsList.size());
            return contactsList;
        }
        // Here the ids are raw contact ids looked up in raw_contacts, and getContactsByRawId
        // receives the context as well as the cursor.
        Optional<Cursor> cursor = cursorGenerator.query(context, queryIds, userId);
        List<IndexData> indexData = contactsSupportUtils.getContactsByRawId(
                cursorGenerator, cursor, userId, context);
        DSLog.it(TAG,"updateIndex finish, indexData size:" + indexData.size());
        return indexData;
    }

}
