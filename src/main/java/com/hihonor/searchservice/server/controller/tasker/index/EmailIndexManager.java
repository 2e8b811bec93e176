/*
 * Converts email provider rows into index records, and builds bare records that carry only a
 * domain and an id for deleteIndex. updateIndex, which insertIndex reuses, deduplicates the ids,
 * queries messages with a retry, and queries attachments. For each message it then looks up the
 * mailbox type and turns the row, together with the shared attachment cursor, into an IndexData
 * through EmailSupportUtils. The message and attachment cursors are closed in finally, and a
 * runtime failure partway through keeps the records already built.
 */
package com.hihonor.searchservice.server.controller.tasker.index;

import android.content.Context;
import android.database.Cursor;

import com.hihonor.searchservice.common.transport.EmailItem;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.controller.tasker.util.CommonSupportUtils;
import com.hihonor.searchservice.server.controller.tasker.util.EmailSupportUtils;
import com.hihonor.searchservice.server.controller.tasker.util.ParserUtils;
import com.hihonor.smartsearch.dev.index.IndexData;
import com.hihonor.smartsearch.dev.index.IndexForm;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * EmailIndexManager
 *
 */
public class EmailIndexManager {
    private static final String TAG = "EmailIndexManager";
    private static final int ZERO = 0;
    /**
     * Mailbox type id whose messages updateIndex leaves out of the index.
     */
    private static final int SIX = 6;

    public List<IndexData> insertIndex(EmailCursorGenerator emailCursorGenerator,
                                       Context sourceContext, List<String> queryIds, int userId) {
        return updateIndex(emailCursorGenerator, sourceContext, queryIds, userId);
    }

    /**
     * deleteIndex
     *
     * @param context context
     * @param list list
     * @param userId userId
     * @return List<IndexData>
     */
    public List<IndexData> deleteIndex(Context context, List<String> list, int userId) {
        List<IndexData> indexDataList = new ArrayList<>();
        // A null or empty list returns an empty list; duplicate ids are not removed here, so each
        // one produces its own item.
        if (list == null || list.size() == 0) {
            DSLog.et(TAG, "queryIds is empty!");
            return indexDataList;
        }
        for (String id : list) {
            EmailItem emailItem = new EmailItem();
            // Each item carries only the email domain and the id as identifier, with no content.
            emailItem.setDomain("com.hihonor.email").setIdentifier(id);
            indexDataList.add(emailItem);
        }
        return indexDataList;
    }

    /**
     * updateIndex
     *
     * @param emailCursorGenerator emailCursorGenerator
     * @param context context
     * @param list list
     * @param userId userId
     * @return List<IndexData>
     */
    public List<IndexData> updateIndex(EmailCursorGenerator emailCursorGenerator,
                                       Context context, List<String> list, int userId) {
        List<IndexData> indexDataList = new ArrayList<>();
        if (list != null) {
            // distinct keeps first-occurrence order, so ids 5, 3, 5 become 5, 3 before any query.
            list = list.stream().distinct().collect(Collectors.toList());
        }
        Cursor emailCursor = null;
        Cursor attachmentCursor = null;
        try {
            Optional<Cursor> emailCursors = emailCursorGenerator
                .query(context, list, userId);
            // When checkCursor reports 0, the message query is retried through repeatQuery; if
            // that also reports 0, the empty list is returned below.
            if (CommonSupportUtils.checkCursor(emailCursors) == 0) {
                emailCursors = CommonSupportUtils.repeatQuery(emailCursorGenerator,
                    context, list, userId);
            }
            Optional<Cursor> attachCursors = emailCursorGenerator
                .queryAttachment(context, list, userId);
            if (CommonSupportUtils.checkCursor(emailCursors) == 0) {
                return indexDataList;
            }
            emailCursor = emailCursors.get();
            // Attachments are optional: when that query yields nothing, createIndexData receives a
            // null attachment cursor.
            if (CommonSupportUtils.checkCursor(attachCursors) != 0) {
                attachmentCursor = attachCursors.get();
            }
            while (emailCursor.moveToNext()) {
                String emailType = emailCursor
                    .getString(emailCursor.getColumnIndexOrThrow("mailboxKey"));
                // One mailbox query runs per message row, so n messages cause n extra provider
                // queries.
                Optional<Cursor> emailTypeCursors = emailCursorGenerator
                    .queryEmailType(context, emailType, userId);
                if (CommonSupportUtils.checkCursor(emailTypeCursors) != 0) {
                    int typeId = EmailSupportUtils.getEmailTypeId(emailTypeCursors.get());
                    // Rows whose mailbox type is 6, or whose type query yields nothing, are
                    // skipped and produce no record.
                    if (typeId != SIX) {
                        IndexData indexData =
                            EmailSupportUtils
                                .createIndexData(emailCursor, attachmentCursor, typeId);
                        indexDataList.add(indexData);
                    }
                }
            }
        } catch (RuntimeException exception) {
            DSLog.et(TAG, "getEmailContent has runtime exception: %s.",
                exception.getMessage());
        } finally {
            ParserUtils.close(emailCursor);
            ParserUtils.close(attachmentCursor);
        }
        return indexDataList;
    }

    public List<IndexForm> getIndexForm() {
        return EmailItem.getEmailSchema();
    }
}
