/*
 * Turns SMS provider rows into message index entries enriched with contact names and a photo URI.
 * updateIndex, reused by insertIndex, queries the cursor generator by distinct ids or, for a null
 * list, for every row. For each row it resolves phone addresses, then looks up names and photos
 * through a yellow page provider client. It builds a MessageItem only when a title results.
 * deleteIndex only emits identifier stubs, and both paths use identifiers of the form sms_ plus
 * source id, so deletions match inserted entries.
 */
package com.hihonor.searchservice.server.controller.tasker.index;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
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

/**
 * sms index manager.
 *
 */
public class SmsIndexManager {
    public static final String SMS = "sms";
    private static final String UNDERLINE = "_";
    private static final String TAG = "SmsIndexManager";
    /**
     * Provider consulted for names and photo URIs of addresses; acquired once per update run and
     * closed together with the messaging cursor.
     */
    private final Uri ypUri = Uri.parse("content://com.android.contacts.app/yellow_page_data");

    /**
     * combined
     *
     * @param cursorGenerator cursorGenerator
     * @param context         TasksContext
     * @param queryIds           ids
     * @param userId          userId
     * @return List<IndexData>
     */
    public List<IndexData> insertIndex(CursorGenerator cursorGenerator, Context context,
        List<String> queryIds, int userId) {
        return updateIndex(cursorGenerator, context, queryIds, userId);
    }

    /**
     * deleteSchema
     *
     * @param context     TasksContext
     * @param queryIds       ids
     * @param userId      userId
     * @return List<IndexData>
     */
    public List<IndexData> deleteIndex(Context context, List<String> queryIds,
        int userId) {
        List<IndexData> indexData = new ArrayList<>();
        // Each stub names its entry as sms_ plus the id, so id 42 becomes sms_42, the same
        // identifier createIndexData assigns. A null or empty list returns an empty list.
        if (queryIds != null && queryIds.size() != 0) {
            for (String id : queryIds) {
                MessageItem messageItem = new MessageItem().setDomain(
                        "com.hihonor.mms");
                messageItem.setIdentifier(
                        SMS + UNDERLINE + id);
                indexData.add(messageItem);
            }
        }
        return indexData;
    }

    /**
     * combined
     *
     * @param cursorGenerator cursorGenerator
     * @param context         TasksContext
     * @param queryIds           ids
     * @param userId          userId
     * @return List<IndexData>
     */
    public List<IndexData> updateIndex(CursorGenerator cursorGenerator, Context context,
        List<String> queryIds, int userId) {
        List<IndexData> indexData = new ArrayList<>();
        Optional<Cursor> optCursor = Optional.empty();
        if (queryIds != null) {
            // Duplicate ids are dropped before querying, so ["5","5","7"] becomes ["5","7"]. The
            // same reduced list is passed to getMessageCursorAgain along with the first result.
            List<String> ids = queryIds.stream().distinct().collect(Collectors.toList());
            optCursor = cursorGenerator.query(context, ids, userId);
            optCursor = MessageSupportUtils.getMessageCursorAgain(
                optCursor, cursorGenerator, context, ids, userId);
        } else {
            DSLog.dt(TAG, "migrate task!");
            // queryIds is null here, which SmsCursorGenerator turns into a query without an id
            // filter.
            optCursor = cursorGenerator.query(context, queryIds, userId);
        }


        if (CommonSupportUtils.checkCursor(optCursor) != 0) {
            // Acquired only after the cursor passed checkCursor; a null client is handed to the
            // name lookup as it is.
            ContentProviderClient client = context.getContentResolver()
                .acquireUnstableContentProviderClient(ypUri);
            Cursor cursor = optCursor.get();
            try {
                while (cursor.moveToNext()) {
                    String sourceId = cursor.getString(cursor.getColumnIndexOrThrow(
                            "source_id"));

                    List<Object> address = MessageSupportUtils.getSmsAddress(context, cursor);
                    // When the row yields no address, a second lookup by source id through the
                    // cursor generator is tried.
                    if (address.size() == 0) {
                        address = MessageSupportUtils.toGetAddressCursor(
                            cursorGenerator, context, sourceId, userId, 1);
                    }

                    List<Object> nameList = new ArrayList<>();
                    StringBuilder photoUriBuilder = new StringBuilder();
                    // nameList and photoUriBuilder are filled only when some address exists;
                    // otherwise both stay empty.
                    if (address.size() > 0) {
                        MessageSupportUtils.getNameAndPhotoUriByAddress(context, client, address,
                                nameList, photoUriBuilder);
                    }
                    createIndexData(cursor, userId, nameList,
                        photoUriBuilder, address).ifPresent(indexData::add);
                }
            } catch (RuntimeException ex) {
                // A runtime failure on any row ends the loop but keeps entries built before it.
                DSLog.wt(TAG, "update ex");
            } finally {
                // Runs on every path, closing both the messaging cursor and the yellow page
                // client.
                ParserUtils.close(cursor);
                if (client != null) {
                    client.close();
                }
            }
        }
        return indexData;
    }

    /**
     * getSchema
     *
     * @return List<IndexForm>
     */
    public List<IndexForm> getIndexForm() {
        return MessageItem.getMessageSchema();
    }

    /**
     * Returns empty when no title can be formed from addresses and names, so such rows stay out of
     * the index. A missing source_id or text column throws IllegalArgumentException, which the
     * loop handler in updateIndex catches. The description comes from the text alias, and the
     * creation date is set only when one can be built from the row.
     */
    private static Optional<IndexData> createIndexData(Cursor cursor,
            int userId, List<Object> contactName,
            StringBuilder photoUri, List<Object> phoneNum) throws IllegalArgumentException {
        String finalTitle = MessageSupportUtils.setFinalTitle(phoneNum, contactName);
        String[] contactNameArray = CommonSupportUtils.transformListToArray(contactName,
            String.class);
        String[] phoneNumberArray = CommonSupportUtils.transformListToArray(phoneNum, String.class);
        String sourceId = cursor.getString(cursor.getColumnIndexOrThrow(
                "source_id"));

        if (TextUtils.isEmpty(finalTitle)) {
            return Optional.empty();
        }

        MessageItem messageItem = new MessageItem().setUserId(String.valueOf(userId))
                .setDomain("com.hihonor.mms")
                .setDomainName("com.hihonor.mms")
                .setContentType(IndexSchemaType.MESSAGE.getSchemaType())
                .setIdentifier(SMS + UNDERLINE + sourceId)
                .setIdentifierType(SMS)
                .setThumbnailUrl(photoUri.toString())
                .setRecipientName(contactNameArray)
                .setRecipientPhone(phoneNumberArray)
                .setTitle(finalTitle)
                .setDescription(cursor.getString(cursor.getColumnIndexOrThrow(
                        "text")))
                .setUrl(MessageSupportUtils.buildSmsUrl(cursor, finalTitle));
        MessageSupportUtils.buildSmsCreateDate(cursor)
                .ifPresent(dateCreate -> messageItem.setDateCreate(dateCreate));
        return Optional.of(messageItem);
    }
}
