package com.hihonor.searchservice.server.controller.tasker.index;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.controller.tasker.util.ParserUtils;

import java.util.List;
import java.util.Optional;

/**
 * EmailCursorGenerator
 *
 */
public class EmailCursorGenerator extends CursorFromContentProvider {
    private static final String TAG = "EmailCursorGenerator";

    /**
     * mailboxKey is read back by EmailIndexManager to drive queryEmailType, and _id is the column
     * that SELECTION_EMAIL matches.
     */
    private static final String[] PROJECTION_EMAIL = new String[] {"_id", "displayName",
        "subject", "fromList", "toList", "ccList", "bccList", "searchContent",
        "timeStamp", "accountKey", "mailboxKey"};
    private static final String[] PROJECTION_ATTACHMENT = new String[] {
        "Attachment.messageKey as messageKey", "Attachment.fileName as fileName"};
    private static final String[] PROJECTION_TYPE = new String[] {
        "Mailbox.type as type"};

    private static final String URI_PREFIX = "content://";
    private static final String URI_SUFFIX_FOR_EMAIL_TYPE
        = "@com.android.email.provider/mailbox";
    private static final String URI_SUFFIX_FOR_EMAIL
        = "@com.android.email.provider/fullTextSearch";
    private static final String URI_SUFFIX_FOR_ATTACHMENT
        = "@com.android.email.provider/attachment";
    private static final String SELECTION_EMAIL = "Message._id IN (?)";
    private static final String SELECTION_ATTACHMENT =
        "Attachment.messageKey IN (?)";
    private static final String SELECTION_TYPE =
        "Mailbox._id IN (?)";

    private static final String MIGRATE_METHOD = "MIGRATE_SEARCHSERVICE";

    @Override
    public Optional<Cursor> query(Context context, List<String> list, int userId) {
        Uri uri = Uri.parse(URI_PREFIX + userId + URI_SUFFIX_FOR_EMAIL);
        String selection = null;
        // With a null list the selection stays null, so no filter is sent and the provider decides
        // which rows come back.
        if (list != null) {
            selection = SELECTION_EMAIL.replace("?",
                ParserUtils.buildSelectionArgsNum(list));
        }
        DSLog.dt(TAG, "selection: " + selection);
        return execQuery(context, uri, PROJECTION_EMAIL, selection);
    }

    /**
     * queryAttachment apply AttachmentCursor
     *
     * @param context context
     * @param list list
     * @param userId userId
     * @return AttachmentCursor
     */
    public Optional<Cursor> queryAttachment(Context context, List<String> list, int userId) {
        Uri uri = Uri.parse(URI_PREFIX + userId + URI_SUFFIX_FOR_ATTACHMENT);
        String selection = null;
        if (list != null) {
            // The same message id list filters attachments by messageKey, so all attachments of
            // the requested messages arrive in one cursor.
            selection = SELECTION_ATTACHMENT.replace("?", ParserUtils.buildSelectionArgsNum(list));
        }
        DSLog.dt(TAG, "selection: " + selection);
        return execQuery(context, uri,
            PROJECTION_ATTACHMENT, selection);
    }

    /**
     * queryEmailType
     *
     * @param context context
     * @param mailboxKey mailboxKey
     * @param userId userId
     * @return Emailcursor
     */
    public Optional<Cursor> queryEmailType(Context context, String mailboxKey, int userId) {
        Uri uri = Uri.parse(URI_PREFIX + userId + URI_SUFFIX_FOR_EMAIL_TYPE);
        String selection = null;
        if (mailboxKey != null) {
            // The key is inserted as is, so key 3 gives Mailbox._id IN (3); a null key sends no
            // filter.
            selection = SELECTION_TYPE.replace("?", mailboxKey);
        }
        DSLog.dt(TAG, "selection: " + selection);
        return execQuery(context, uri,
            PROJECTION_TYPE, selection);
    }

    /**
     * call
     *
     * @param context context
     * @param userId userId
     * @return Bundle
     */
    public Bundle call(Context context, int userId) {
        Uri uri = Uri.parse(URI_PREFIX + userId + "@com.android.email.provider");
        ContentProviderClient client = null;
        Bundle bundle = null;
        try {
            // The client is not used for the call; whether it is null decides if
            // ContentResolver.call runs, and it is released in finally.
            client = context.getContentResolver().
                acquireUnstableContentProviderClient(uri);
            if (client != null) {
                bundle = context.getContentResolver().call(uri, MIGRATE_METHOD, null,
                    null);
            } else {
                DSLog.et(TAG, "contentProviderClient is null, return");
            }
        } catch (RuntimeException e) {
            DSLog.et(TAG, "query failed: %s.", e.getMessage());
        } finally {
            if (client != null) {
                client.close();
            }
        }
        return bundle;
    }
}
