/*
 * Reads indexed SMS text from the messaging provider's global SMS URI and triggers the provider's
 * migration method. query builds a selection over the word index rows, optionally narrowed to
 * source ids, and wraps the cursor in an Optional. That Optional is empty when the provider is
 * unavailable or the query fails. call asks the same provider to run its migrate or user-switch
 * step for one user and returns the Bundle it gives back.
 */
package com.hihonor.searchservice.server.controller.tasker.index;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.RemoteException;

import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.controller.tasker.util.ParserUtils;

import java.util.List;
import java.util.Optional;

/**
 * For query sms messages
 *
 */
public class SmsCursorGenerator implements CursorGenerator {
    private static final String        TAG = "SmsIndexSearchParser";
    private static final Uri           URI_FOR_SMS = Uri.parse("content://sms/global");
    private static final String        MIGRATE_METHOD = "MIGRATE_SEARCHSERVICE";
    /**
     * Rows whose table_to_use is 2, 100 or 200 are excluded with or without an id filter.
     */
    private static final String        TABLE_TO_USE = "table_to_use NOT IN (2,100,200)";
    /**
     * Joins word index rows with sms, fav_sms, canonical_addresses and threads columns. index_text
     * is exposed twice, as title and as text. The second date and address sources are aliased
     * date2 and address2.
     */
    private final String[]             mProjection = {
            "words." + "_id" + " AS _id",
            "words." + "source_id" + " AS " + "source_id",
            "words." + "index_text" + " AS " + "title",
            "words." + "index_text" + " AS " + "text",
            "sms." + "address" + " AS " + "address",
            "sms." + "date" + " AS " + "date",
            "words." + "table_to_use" + " AS " + "table_to_use",
            "fav_sms." + "date" + " AS " + "date2",
            "fav_sms." + "address" + " AS " + "address2",
            "canonical_addresses.address" + " AS " + "address3",
            "threads.recipient_ids" + " as " + "recipient"};

    /**
     * query
     *
     * @param context       TasksContext
     * @param queryIds      ids
     * @param userId        userId
     * @return Cursor
     */
    @Override
    public Optional<Cursor> query(Context context, List<String> queryIds, int userId) {
        Cursor cursor = null;
        ContentProviderClient contentProviderClient = null;
        try {
            StringBuilder selectionBuilder = new StringBuilder();
            // A null list means no id filter; a non-null list appends AND words.source_id IN
            // (built list) to the exclusion.
            if (queryIds != null) {
                selectionBuilder.append(TABLE_TO_USE).append(" AND ")
                    .append("words.source_id").append(" IN ").append("(")
                    .append(ParserUtils.buildSelectionArgsNum(queryIds)).append(")");
            } else {
                selectionBuilder.append(TABLE_TO_USE);
            }
            // An unstable client turns a provider crash into a DeadObjectException here instead of
            // affecting this process; a null client leaves the cursor null, giving an empty
            // Optional.
            contentProviderClient =
                context.getContentResolver()
                    .acquireUnstableContentProviderClient(URI_FOR_SMS);
            if (contentProviderClient != null) {
                DSLog.dt(TAG, "selectionBuilder: " + selectionBuilder.toString());
                cursor = contentProviderClient.query(URI_FOR_SMS, mProjection,
                    selectionBuilder.toString(), null, null);
            }
        } catch (DeadObjectException exception) {
            DSLog.et(TAG, "query sms database has DeadObjectException, the content provider has died");
        } catch (RemoteException exception) {
            DSLog.et(TAG, "query sms database has RemoteException");
        } catch (RuntimeException ex) {
            DSLog.et(TAG, "query sms database failed: %s", ex.getMessage());
        } finally {
            // Only the client is released; the returned cursor stays open for the caller to close.
            if (contentProviderClient != null) {
                contentProviderClient.close();
            }
        }
        return Optional.ofNullable(cursor);
    }

    /**
     * useCallMethod
     *
     * @param context      TasksContext
     * @param userId       userId
     * @param isUserSwitch isUserSwitch
     * @return Bundle
     */
    public Bundle call(Context context, int userId, boolean isUserSwitch) {
        // Null context or user id -1 returns null without contacting the provider, as do a missing
        // provider and a runtime failure below.
        if (context == null || userId == -1) {
            return null;
        }
        Bundle bundle = null;
        String arg = "";
        if (isUserSwitch) {
            arg = "user_switch";
        } else {
            arg = "migrate";
        }
        DSLog.it(TAG, "call mms, userId: %d, arg: %s", userId, arg);
        try (ContentProviderClient  contentProviderClient =
                 context.getContentResolver()
                     .acquireUnstableContentProviderClient(URI_FOR_SMS)) {
            // The acquired client only confirms the provider exists; the call itself goes through
            // the content resolver with the user id in the extras, and try-with-resources releases
            // the client afterwards.
            if (contentProviderClient != null) {
                Bundle extras = new Bundle();
                extras.putInt("userId", userId);
                bundle = context.getContentResolver().call(URI_FOR_SMS,
                        MIGRATE_METHOD, arg, extras);
            } else {
                DSLog.et(TAG, "contentProviderClient is null, return");
            }
        } catch (RuntimeException ex) {
            DSLog.et(TAG, "call sms database failed: %s", ex.getMessage());
        }
        return bundle;
    }
}
