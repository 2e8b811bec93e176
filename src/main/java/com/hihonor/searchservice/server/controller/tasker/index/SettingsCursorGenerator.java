/*
 * Reads settings search rows from the settings search content provider for indexing. The
 * four-argument query narrows rows to the given ids with a rowid IN filter. It hands the validity
 * flag to execQuery as the only entry of the argument array, as the string "true" or "false".
 */
package com.hihonor.searchservice.server.controller.tasker.index;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.controller.tasker.util.ParserUtils;

import java.util.List;
import java.util.Optional;

/**
 * cursor generator for settings.
 */
public class SettingsCursorGenerator extends CursorFromContentProvider {
    private static final String TAG = "SettingsCursorGenerator";
    private static final String URI = "content://com.android.settings.searchserviceprovider";
    private static final String SEG_REG = "?";
    /**
     * The single placeholder is replaced as text by the built id list, so the finished selection
     * carries the ids inline rather than as bound arguments.
     */
    private static final String SELECTION = "rowid IN (?)";

    /**
     * not supported for settings, always returns an empty result.
     *
     * @param context env
     * @param queryIds ids
     * @param user user
     * @return empty optional
     */
    @Override
    public Optional<Cursor> query(Context context, List<String> queryIds, int user) {
        return Optional.empty();
    }

    @Override
    public Optional<Cursor> query(Context context, List<String> queryIds, int user, boolean isValidData) {
        Uri uri = Uri.parse(URI);
        // Stays null for a null or empty id list, so execQuery receives no row filter in that
        // case.
        String selection = null;
        if (queryIds != null && !queryIds.isEmpty()) {
            selection = SELECTION.replace(SEG_REG, ParserUtils.buildSelectionArgsNum(queryIds));
        }

        DSLog.dt(TAG, "selection: " + selection + " ;isValidData: " + isValidData);
        return execQuery(context, uri, null, selection, new String[]{String.valueOf(isValidData)});
    }
}
