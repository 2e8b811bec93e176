/*
 * Room entity for the user_behavior table, keyed by an auto-increment id, with text columns for
 * identifier, floor id, operation, time and query and integer columns for the floor and item
 * positions. fromContentValues turns a ContentValues map, keyed by these same column names, into
 * an unsaved row and fills in defaults for absent keys.
 */
package com.hihonor.searchservice.server.controller.dfx.db.po;

import android.content.ContentValues;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.hihonor.searchservice.server.util.ContentValuesUtil;

/**
 * database object UserBehaviorItem
 */
@Entity(tableName = UserBehaviorItem.TABLE_NAME)
public class UserBehaviorItem {
    static final String TABLE_NAME = "user_behavior";
    private static final String INDENTIFIER = "identifier";
    private static final String FLOOR_ID = "floor_id";
    private static final String FLOOR_POSITION = "floor_position";
    private static final String ITEM_POSITION = "item_position";
    private static final String OPERATION = "operation";
    private static final String TIME = "time";
    private static final String QUERY = "query";
    // ID
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    public int id;
    // identifier
    @ColumnInfo(name = INDENTIFIER)
    public String identifier;
    // floor id
    @ColumnInfo(name = FLOOR_ID)
    public String floorId;

    // floorPosition
    @ColumnInfo(name = FLOOR_POSITION)
    public int floorPosition;

    // itemPosition
    @ColumnInfo(name = ITEM_POSITION)
    public int itemPosition;

    // operation
    @ColumnInfo(name = OPERATION)
    public String operation;

    // timeStamp
    @ColumnInfo(name = TIME)
    public String timeStamp;

    // query
    @ColumnInfo(name = QUERY)
    public String query;

    /**
     * parse content values to userBehavior
     *
     * @param contentValues content values
     * @return userBehavior
     */
    public static UserBehaviorItem fromContentValues(ContentValues contentValues) {
        // id stays 0, which Room treats as unset for an autoGenerate key, so inserting this item
        // assigns a new id.
        UserBehaviorItem item = new UserBehaviorItem();
        // A null map gives an item whose strings are null and whose ints are 0, unlike the
        // empty-string defaults used below.
        if (contentValues == null) {
            return item;
        }
        item.identifier = ContentValuesUtil.getAsString(contentValues, INDENTIFIER, "");
        item.floorId = ContentValuesUtil.getAsString(contentValues, FLOOR_ID, "");
        item.floorPosition = ContentValuesUtil.getAsInteger(contentValues, FLOOR_POSITION, 0);
        item.itemPosition = ContentValuesUtil.getAsInteger(contentValues, ITEM_POSITION, 0);
        item.operation = ContentValuesUtil.getAsString(contentValues, OPERATION, "");
        // A missing time becomes the text "0", not the empty string the other text columns get.
        item.timeStamp = ContentValuesUtil.getAsString(contentValues, TIME, "0");
        item.query = ContentValuesUtil.getAsString(contentValues, QUERY, "");
        return item;
    }
}
