/*
 * Room entity for the label table: one row per integer label_id, with a type and five integer
 * counters.
 */
package com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * label db
 **/
@Entity(tableName = "label")
public class LabelDb {
    @PrimaryKey
    @ColumnInfo(name = "label_id")
    public int labelId;

    @ColumnInfo(name = "label_type")
    public int labelType;

    @ColumnInfo(name = "expo_effective")
    public int expoEffective;

    @ColumnInfo(name = "fav")
    public int fav;

    @ColumnInfo(name = "share")
    public int share;

    @ColumnInfo(name = "edit")
    public int edit;

    @ColumnInfo(name = "enlarge")
    public int enlarge;
}
