/*
 * Room entity for the central_person table: one row per tag_id string, with a float rank.
 */
package com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * central person db
 **/
@Entity(tableName = "central_person")
public class CentralPersonDb {
    /**
     * Non-null primary key, so a second row with the same tag_id clashes.
     */
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "tag_id")
    public String tagId;

    @ColumnInfo(name = "rank")
    public float rank;
}
