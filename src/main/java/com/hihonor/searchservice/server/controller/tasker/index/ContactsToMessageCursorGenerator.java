/*
 * Finds message records linked to a list of phone numbers by querying two telephony content
 * providers, and returns their source ids grouped per provider package. callingResults runs
 * querySms against the global SMS URI and queryMms in PDU mode, then passes each result through
 * getId, which drains and closes the cursor. Both queries build their WHERE clause by putting the
 * number list text straight into fixed SQL templates rather than using selection arguments. Each
 * query acquires an unstable provider client and closes it in finally; any failure is logged and
 * becomes an absent cursor.
 */
package com.hihonor.searchservice.server.controller.tasker.index;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.DeadObjectException;
import android.os.RemoteException;

import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.controller.tasker.util.CommonSupportUtils;
import com.hihonor.searchservice.server.controller.tasker.util.ParserUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * ContactsToMessageCursorGenerator
 *
 */
public class ContactsToMessageCursorGenerator {
    private static final String TAG = "ContactsToMessageCursorGenerator";
    /**
     * Sort column passed only by queryMms; querySms sends no sort order.
     */
    private static String SORT_ORDER = "address";
    private static final Uri URI_FOR_SMS = Uri.parse("content://sms/global");
    private static final int MODE_PDU_QUERY = 2;
    private static final int MODE_MMS_QUERY = 1;
    private static final String URI_STRING_FOR_MMS = "content://mms/";
    /**
     * Every projection aliases its id column to source_id, which getId reads by name, and the
     * address columns get distinct aliases (address, address2, address3) so they do not collide.
     */
    private static final String[] PROJECTION_SMS = new String[] {
        "words.source_id AS source_id",
        "sms.address AS address",
        "fav_sms.address AS address2",
        "canonical_addresses.address AS address3",
        "threads.recipient_ids as recipient",
        "threads.snippet as snippet"
    };
    private static final String[] PROJECTION_MMS = new String[] {
        "words.source_id AS source_id",
        "canonical_addresses.address AS address",
        "threads.recipient_ids as recipient"
    };
    private static final String[] PROJECTION_PDU = new String[] {
        "pdu._id AS source_id",
        "canonical_addresses.address AS address",
        "threads.recipient_ids as recipient",
        "threads.snippet as snippet"
    };
    /**
     * String.replace swaps every literal ? here, so all four IN lists receive the same number list
     * text.
     */
    private static final String SMS_NUMBER_IN = "sms.address IN (?) OR fav_sms.address IN (?)"
        + " OR canonical_addresses.address IN (?) OR threads.recipient_ids IN (?)";
    private static final String MMS_NUMBER_IN = "canonical_addresses.address IN (?)";

    private static final String SELECTION_PDU = "pdu._id IN (?)";

    /**
     * The PDU query keeps only rows with table_to_use 2, while TABLE_TO_USE removes value 2, along
     * with 100 and 200, from the SMS query.
     */
    private static final String SELECTION_MMS = "table_to_use= 2";
    private static final String TABLE_TO_USE = "table_to_use NOT IN (2,100,200)";
    private static final String MMS_AND = " AND (";

    /**
     * Both package strings serve only as the two keys of the map that callingResults returns.
     */
    private static final String SMS = "com.hihonor.mms";

    private static final String MMS = "com.android.providers.telephony";


    private static Optional<Cursor> querySms(Context context, List<String> phoneList) {
        StringBuilder selection = new StringBuilder();
        // A null list yields no cursor; an empty list is not rejected here and still goes on to
        // the query.
        if (phoneList == null) {
            return Optional.empty();
        }
        String smsSelection = SMS_NUMBER_IN.replace("?",
            ParserUtils.buildSelectionArgsNum(phoneList));
        // The clause reads TABLE_TO_USE, then " AND  (", then the four-way OR with each ? replaced
        // by the text buildSelectionArgsNum returns, then ")".
        selection.append(TABLE_TO_USE).append(" AND ").append(" (")
            .append(smsSelection).append(")");
        ContentProviderClient contentProviderClient = null;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            contentProviderClient = contentResolver
                .acquireUnstableContentProviderClient(URI_FOR_SMS);
            // A null client means no provider is registered for the URI, and that is reported as
            // an absent cursor rather than logged.
            if (contentProviderClient == null) {
                return Optional.empty();
            }
            return Optional.of(contentProviderClient
                .query(URI_FOR_SMS, PROJECTION_SMS,
                    selection.toString(), null, null));
        } catch (DeadObjectException de) {
            DSLog.et(TAG,
                "query sms database has DeadObjectException, the content provider has died");
        } catch (RemoteException re) {
            DSLog.et(TAG, "query sms database has RemoteException");
        } catch (RuntimeException e) {
            DSLog.et(TAG, "query sms database failed: %s", e.getMessage());
        } finally {
            if (contentProviderClient != null) {
                contentProviderClient.close();
            }
        }
        return Optional.empty();
    }

    private static Optional<Cursor> queryMms(Context context, List<String> phoneList, int uriMode) {
        StringBuilder selection = new StringBuilder();
        // Unlike querySms, an empty list also returns no cursor here.
        if (phoneList == null || phoneList.isEmpty()) {
            return Optional.empty();
        }
        String[] projection;
        Uri uri;
        // Mode 2 targets the global_pdu URI and ANDs the address filter onto table_to_use= 2; any
        // other mode queries the plain global URI with the address filter alone.
        if (uriMode == MODE_PDU_QUERY) {
            uri = Uri.parse(URI_STRING_FOR_MMS + "global_pdu");
            projection = PROJECTION_PDU;
            String mmsSelection = MMS_NUMBER_IN.replace("?",
                ParserUtils.buildSelectionArgsNum(phoneList));
            selection.append(SELECTION_MMS).append(MMS_AND)
                .append(mmsSelection).append(")");
        } else {
            uri = Uri.parse(URI_STRING_FOR_MMS + "global");
            projection = PROJECTION_MMS;
            selection.append(MMS_NUMBER_IN.replace("?",
                ParserUtils.buildSelectionArgsNum(phoneList)));
        }
        ContentProviderClient contentProviderClient = null;
        try {
            contentProviderClient = context.getContentResolver()
                .acquireUnstableContentProviderClient(uri);
            if (contentProviderClient == null || uri == null) {
                return Optional.empty();
            }
            return Optional.of(contentProviderClient.query(uri, projection
                    , selection.toString(), null, SORT_ORDER));
        } catch (DeadObjectException de) {
            DSLog.et(TAG,
                "query mms database has DeadObjectException, the content provider has died");
        } catch (RemoteException re) {
            DSLog.et(TAG, "query mms database has RemoteException");
        } catch (RuntimeException e) {
            DSLog.et(TAG, "query failed: %s", e.getMessage());
        } finally {
            if (contentProviderClient != null) {
                contentProviderClient.close();
            }
        }
        return Optional.empty();
    }

    /**
     * apply callingResults
     *
     * @param context context
     * @param list list
     * @return matched source ids, keyed by provider package
     */
    public static Map<String, List<String>> callingResults(Context context, List<String> list) {
        // The map always holds both keys, even when a query fails, and its values are never null
        // because getId returns a list on every path.
        Map<String, List<String>> result = new HashMap<>();
        result.put(SMS, getSmsResults(context, list == null ? null : new ArrayList<>(list)));
        result.put(MMS, getMmsResults(context, list));
        return result;
    }

    private static List<String> getSmsResults(Context context, List<String> list) {
        return getId(querySms(context, list), list);
    }

    private static List<String> getMmsResults(Context context, List<String> list) {
        // Only the PDU mode is requested, so the ids are the pdu._id values aliased as source_id.
        return getId(queryMms(context, list, MODE_PDU_QUERY), list);
    }

    /**
     * Collects the source_id column of every row. When the cursor is absent or checkCursor reports
     * 0, the caller's list is cleared as a side effect. The SMS call receives a copy, so the
     * MMS query still receives the original list.
     */
    private static List<String> getId(Optional<Cursor> cursor, List<String> list) {
        List<String> ids = new ArrayList<>();
        if (CommonSupportUtils.checkCursor(cursor) == 0) {
            cursor.ifPresent(Cursor::close);
            if (list != null && !list.isEmpty()) {
                list.clear();
            }
            return new ArrayList<>();
        }
        Cursor validCursor = cursor.get();
        // The cursor is read to the end and closed here.
        try {
            while (validCursor.moveToNext()) {
                // getColumnIndexOrThrow throws IllegalArgumentException if source_id is missing;
                // the cursor is still closed, and nothing in this class catches the exception.
                String id = validCursor.getString(validCursor.getColumnIndexOrThrow("source_id"));
                ids.add(id);
            }
        } finally {
            validCursor.close();
        }
        return ids;
    }
}
