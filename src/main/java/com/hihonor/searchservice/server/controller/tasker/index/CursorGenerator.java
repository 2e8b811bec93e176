package com.hihonor.searchservice.server.controller.tasker.index;

import android.content.Context;
import android.database.Cursor;

import java.util.List;
import java.util.Optional;

/**
 * CursorGenerator
 *
 */
public interface CursorGenerator {
    /**
     * query
     *
     * @param context context
     * @param list list
     * @param userId userId
     * @param ifSubList ifSubList
     * @return Optional<Cursor> Cursor
     */
    default Optional<Cursor> query(Context context,
        List<String> list,
        int userId,
        boolean ifSubList
    ) {
        return Optional.empty();
    }

    /**
     * query
     *
     * @param context context
     * @param list list
     * @param userId userId
     * @return Optional<Cursor> Cursor
     */
    Optional<Cursor> query(Context context, List<String> list, int userId);
}
