/*
 * Base class for cursor generators that run one content provider query per call and hand back the
 * cursor wrapped in an Optional. The four-argument execQuery forwards with no selection arguments.
 * The five-argument form acquires an unstable client for the URI, queries with no sort order, and
 * closes the client in finally before returning.
 */
package com.hihonor.searchservice.server.controller.tasker.index;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.DeadObjectException;
import android.os.RemoteException;

import com.hihonor.searchservice.logger.DSLog;

import java.util.Optional;

/**
 * CursorFromContentProvider
 *
 */
public abstract class CursorFromContentProvider implements CursorGenerator {
    private static final String TAG = "CursorFromContentProvider";

    /**
     * execQuery
     *
     * @param context context
     * @param queryUri queryUri
     * @param projection projection
     * @param selections selections
     * @return Optional<Cursor> Cursor
     *
     */
    public Optional<Cursor> execQuery(
            Context context, Uri queryUri, String[] projection, String selections) {
        return execQuery(context, queryUri, projection, selections, null);
    }

    /**
     * execQuery, get the ContentProvider client for the uri and do query.
     *
     * @param context context
     * @param queryUri queryUri
     * @param projection projection
     * @param selections selections
     * @param selectionArgs String[], selectionArgs
     */
    public Optional<Cursor> execQuery(
            Context context, Uri queryUri, String[] projection, String selections,
            String[] selectionArgs) {
        // A null URI returns before any provider lookup.
        if (queryUri == null) {
            return Optional.empty();
        }
        Cursor cursor = null;
        ContentProviderClient contentProviderClient = null;
        try {
            contentProviderClient = context.getContentResolver().
                    acquireUnstableContentProviderClient(queryUri);
            // A missing provider leaves cursor null, so the result is an empty Optional with
            // nothing logged.
            if (contentProviderClient != null) {
                cursor = contentProviderClient.query(
                        queryUri, projection, selections, selectionArgs, null);
            }
        } catch (DeadObjectException de) {
            DSLog.et(TAG, "query has DeadObjectException, the content provider has died.");
        } catch (RemoteException re) {
            DSLog.et(TAG, "query has RemoteException.");
        } catch (RuntimeException e) {
            DSLog.et(TAG, "query failed: %s.", e.getMessage());
        } finally {
            if (contentProviderClient != null) {
                contentProviderClient.close();
            }
        }
        // ofNullable also covers a query that returns null and every caught exception, since each
        // of those leaves cursor null.
        return Optional.ofNullable(cursor);
    }
}
