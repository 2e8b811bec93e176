/*
 * Turns MMS message ids into MessageItem index entries and builds delete markers for removed
 * messages. updateIndex, which insertIndex also uses, removes duplicate ids and gets a cursor from
 * the supplied generator. When that cursor is empty it falls back to the PDU query. It then walks
 * the rows with one shared contacts provider client. Each row becomes an entry whose title comes
 * from the subject or, failing that, from the recipients' addresses and names. Rows left without a
 * title are skipped. deleteIndex builds identifier-only items with the same "mms_<id>" identifier,
 * so deletes match inserted entries.
 */
package com.hihonor.searchservice.server.controller.tasker.index;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.hihonor.searchservice.common.transport.IndexSchemaType;
import com.hihonor.searchservice.common.transport.MessageItem;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.controller.tasker.util.CommonSupportUtils;
import com.hihonor.searchservice.server.controller.tasker.util.MessageSupportUtils;
import com.hihonor.searchservice.server.controller.tasker.util.ParserUtils;
import com.hihonor.smartsearch.dev.index.IndexData;
import com.hihonor.smartsearch.dev.index.IndexForm;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class MmsIndexManager {
    public static final String MMS = "mms";
    private static final String ID = "_id";
    private static final String TEXT = "text";
    private static final String TITLE = "title";
    private static final int THREE = 3;
    private static final String TAG = "MmsIndexManager";
    /**
     * Static generator used for the fallback PDU query, the address lookup and the attachment
     * query, whatever generator the caller passed.
     */
    private static final MmsCursorGenerator MMS_CURSOR_GENERATOR = new MmsCursorGenerator();
    private static final String UNDERLINE = "_";

    /**
     * Insert and update share one path, so indexing an id again yields the same entry.
     */
    public List<IndexData> insertIndex(CursorGenerator cursorGenerator, Context context, List<String> msgIds, int userId) {
        return updateIndex(cursorGenerator, context, msgIds, userId);
    }

    /**
     * mms domain 生成需要移除的index
     *
     * @param context context
     * @param msgIds msgIds
     * @param userId user id
     * @return result
     */
    public List<IndexData> deleteIndex(Context context, List<String> msgIds, int userId) {
        List<IndexData> indexDataList = new ArrayList<>();
        // A null or empty list returns an empty result without touching any provider.
        if (msgIds == null || msgIds.size() == 0) {
            return indexDataList;
        }
        for (String msgId : msgIds) {
            // Id "42" becomes identifier "mms_42", matching the identifier set in createIndexData.
            indexDataList.add(new MessageItem().setDomain("com.hihonor.mms")
                    .setIdentifier(MMS + UNDERLINE + msgId));
        }
        return indexDataList;
    }

    /**
     * mms domain 生成index
     *
     * @param msgIds msgIds
     * @param userId userId
     * @return result
     */
    public List<IndexData> updateIndex(CursorGenerator cursorGenerator, Context context,
            List<String> msgIds, int userId) {
        List<String> realMsgIds = msgIds;
        // 去重
        if (msgIds != null) {
            // distinct keeps first occurrences in order: [5, 3, 5] becomes [5, 3]. A null list is
            // passed on unchanged.
            realMsgIds = msgIds.stream().distinct().collect(Collectors.toList());
        }
        Optional<Cursor> cursorOptional = getCursor(context, cursorGenerator, realMsgIds, userId);
        // A check result of 0 means the cursor is absent or empty, and the result is then an empty
        // list.
        if (CommonSupportUtils.checkCursor(cursorOptional) == 0) {
            return new ArrayList<>();
        }
        Cursor cursor = cursorOptional.get();
        // One client for YP_URI is shared by every row for name and photo lookups and is closed in
        // the finally block. It may be null.
        ContentProviderClient contentProvider = context.getContentResolver()
            .acquireUnstableContentProviderClient(MessageSupportUtils.YP_URI);
        int titleIndex = cursor.getColumnIndex(TITLE);
        List<IndexData> indexDataResultList = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                Optional<IndexData> indexData = createIndexData(cursor, context, titleIndex, userId,
                        contentProvider);
                indexData.ifPresent((IndexData item) -> indexDataResultList.add(item));
            }
        } catch (RuntimeException e) {
            DSLog.wt(TAG, "mms update ex");
        } finally {
            ParserUtils.close(cursor);
            if (contentProvider != null) {
                contentProvider.close();
            }
        }
        return indexDataResultList;
    }

    /**
     * 返回此实例的索引形式
     *
     * @return index form of mms
     */
    public List<IndexForm> getIndexForm() {
        return MessageItem.getMessageSchema();
    }

    private static Optional<IndexData> createIndexData(Cursor cursor, Context context, int titleIndex,
            int userId, ContentProviderClient contentProvider) {
        // getColumnIndexOrThrow throws if the _id column is missing, and updateIndex catches this
        // as a RuntimeException.
        String sourceId = cursor.getString(cursor.getColumnIndexOrThrow(ID));
        String finalTitle = MessageSupportUtils.getMmsTitle(cursor.getString(titleIndex));

        List<Object> listAddress = MessageSupportUtils.getMmsAddress(context, cursor);
        // If the row gives no addresses, a second lookup for this message id is made through the
        // static generator.
        if (listAddress.size() == 0) {
            listAddress = MessageSupportUtils.toGetAddressCursor(
            MMS_CURSOR_GENERATOR, context, sourceId, userId, 0);
        }
        List<Object> listName = new ArrayList<>();
        StringBuilder photoUri = new StringBuilder();
        // listName and photoUri are filled in by this call as out-parameters.
        MessageSupportUtils.getNameAndPhotoUriByAddress(context, contentProvider, listAddress, listName,
        photoUri);
        if (TextUtils.isEmpty(finalTitle)) {
            // An empty subject falls back to a title built from the addresses and names.
            finalTitle = MessageSupportUtils.setFinalTitle(listAddress, listName);
        }

        String[] finalName = CommonSupportUtils
                .transformListToArray(listName, String.class);
        String[] finalAddress = CommonSupportUtils.transformListToArray(listAddress, String.class);
        // A row with no title even after the fallback produces no entry.
        if (TextUtils.isEmpty(finalTitle)) {
            return Optional.empty();
        }
        String[] attachment = {
            MessageSupportUtils.getAttachment(MMS_CURSOR_GENERATOR, context, sourceId, THREE)
        };
        MessageItem messageItem = new MessageItem()
                .setUserId(String.valueOf(userId))
                .setDomain("com.hihonor.mms")
                .setDomainName("com.hihonor.mms")
                .setContentType(IndexSchemaType.MESSAGE.getSchemaType())
                .setThumbnailUrl(photoUri.toString())
                .setIdentifier(MMS + UNDERLINE + sourceId)
                .setIdentifierType(MMS)
                .setRecipientName(finalName).setRecipientPhone(finalAddress)
                .setTitle(finalTitle)
                .setAttachment(attachment)
                .setDescription(cursor.getString(cursor.getColumnIndexOrThrow(TEXT)))
                .setUrl(MessageSupportUtils.buildMmsUrl(cursor, finalTitle));
        Optional<Long> createDate = MessageSupportUtils.buildMmsCreateDate(cursor);
        // The creation date is set only when buildMmsCreateDate yields a value.
        createDate.ifPresent(date -> messageItem.setDateCreate(date));
        return Optional.of(messageItem);
    }

    private Optional<Cursor> getCursor(Context context, CursorGenerator cursorGenerator, List<String> strings, int userId) {
        Optional<Cursor> cursor = cursorGenerator.query(context, strings, userId);
        // An empty first cursor triggers a retry in PDU mode, which needs no words-table row. The
        // finally block closes the empty cursor after the retry has run.
        if (CommonSupportUtils.checkCursor(cursor) == 0) {
        try {
                return MMS_CURSOR_GENERATOR.query(context, strings, MmsCursorGenerator.MODE_PDU_QUERY);
            } finally {
                cursor.ifPresent(emptyCursor -> ParserUtils.close(emptyCursor));
            }
        }
        return cursor;
    }
}
