/*
 * Runs content-provider queries for MMS data in one of three shapes, chosen by the mode argument.
 * The default global query joins pdu, words and addresses and returns the indexed text. The PDU
 * query returns messages without text. The part query lists attachment parts. In each case the ids
 * are written into the selection, an unstable provider client is acquired for the URI, and the
 * cursor comes back in an Optional. A missing client or a failed query is logged and gives an
 * empty Optional.
 */
package com.hihonor.searchservice.server.controller.tasker.index;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.DeadObjectException;
import android.os.RemoteException;

import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.controller.tasker.util.ParserUtils;

import java.util.List;
import java.util.Optional;

public class MmsCursorGenerator implements CursorGenerator {
    private static final String TAG = "MmsCursorGenerator";
    private static final int MODE_MMS_QUERY = 1;
    /** pdu query mode(without mms part) */
    public static final int MODE_PDU_QUERY = 2;
    private static final int MODE_PART_QUERY = 3;

    /**
     * pdu.date is multiplied by 1000, so the date column is in milliseconds.
     */
    private static final String[] PROJECTION_MMS = {"pdu._id AS _id",
        "words.source_id AS source_id", "pdu.sub AS title",
        "words.index_text AS text", "canonical_addresses.address AS address",
        "pdu.date *1000 AS date", "words.table_to_use AS table_to_use",
        "threads.recipient_ids as recipient"};
    /**
     * It has the same column names as PROJECTION_MMS, so rows can be read the same way. text is
     * null and table_to_use is the constant 2, matching the value the global selection filters on.
     */
    private static final String[] PROJECTION_PDU = {"pdu._id AS _id",
        "pdu._id AS source_id", "pdu.sub AS title, null AS text",
        "canonical_addresses.address AS address", "pdu.date*1000 AS date",
        "'2' AS table_to_use",
        "threads.recipient_ids as recipient"};
    private static final String[] PROJECTION_PART = {"part.mid AS part_id",
        "part.fn AS attachment"};
    private static final String URI_STRING_FOR_MMS = "content://mms/";
    private static final String SELECTION_MMS = "table_to_use= 2 AND pdu._id IN (?)";
    private static final String SELECTION_PDU = "pdu._id IN (?)";
    /**
     * Text and SMIL parts are excluded, so only attachment parts remain for the given message ids.
     */
    private static final String SELECTION_PART =
        "(part.ct != 'text/plain' AND part.ct != 'application/smil') and part.mid IN (?)";
    private static final String SORT_ORDER = "address";

    @Override
    public Optional<Cursor> query(Context context, List<String> strings, int mode) {
        Uri uri;
        String selection = null;
        String sortOrder = null;
        String[] projection;
        // Modes 1 and 3 both run the part query. Any other value, including 0, runs the global
        // query.
        switch (mode) {
            case MODE_PDU_QUERY:
                uri = Uri.parse("content://mms/global_pdu");
                projection = PROJECTION_PDU;
                // A null id list leaves the selection null, so the query is not restricted to any
                // ids.
                if (null != strings) {
                    // The "?" placeholder is replaced textually with the id list built by
                    // ParserUtils. It is not bound as a selection argument.
                    selection = SELECTION_PDU.replace("?", ParserUtils.buildSelectionArgsNum(strings));
                }
                sortOrder = SORT_ORDER;
                break;
            case MODE_MMS_QUERY:
            case MODE_PART_QUERY:
                uri = Uri.parse("content://mms/part");
                projection = PROJECTION_PART;
                if (null != strings) {
                    selection = SELECTION_PART.replace("?", ParserUtils.buildSelectionArgsNum(strings));
                }
                break;
            default:
                uri = Uri.parse("content://mms/global");
                projection = PROJECTION_MMS;
                if (null != strings) {
                    selection = SELECTION_MMS.replace("?", ParserUtils.buildSelectionArgsNum(strings));
                }
                sortOrder = SORT_ORDER;
                break;
        }
        Cursor cursor = null;
        ContentProviderClient contentProvider = null;
        // Only the query is inside the try block. Each exception type is logged, and the cursor
        // stays null.
        try {
            contentProvider = context.getContentResolver()
                .acquireUnstableContentProviderClient(uri);
            if (contentProvider != null && null != uri) {
                DSLog.dt(TAG, "selection: " + selection);
                cursor = contentProvider
                        .query(uri, projection, selection, null, sortOrder);
            }
        } catch (DeadObjectException e) {
            DSLog.et(
                    TAG, "query mms database has DeadObjectException, the content provider has died");
        } catch (RemoteException e) {
            DSLog.et(TAG, "query mms database has RemoteException");
        } catch (RuntimeException e) {
            DSLog.et(TAG, "query failed: %s", e.getMessage());
        } finally {
            // The finally block closes the client on every path, including after an exception.
            if (contentProvider != null) {
                contentProvider.close();
            }
        }
        // The cursor is null when no client was acquired or the query threw, and the caller then
        // receives an empty Optional.
        return Optional.ofNullable(cursor);
    }
}
