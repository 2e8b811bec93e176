/*
 * Room entity for photo_behavior_data: one row per non-null local_id, with interaction counters, a
 * favourite flag and a float score. It is indexed by path and last_expo.
 */
package com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * photo behavior data db
 **/
@Entity(tableName = "photo_behavior_data", indices = {@Index(value = {"path"}, unique = true), @Index(value = {"last_expo"})})
public class PhotoBehaviorDataDb {
    @PrimaryKey
    @ColumnInfo(name = "local_id")
    @NonNull
    public String localId;

    // Unique index: two rows cannot share a path, even with different local_id values.
    @ColumnInfo(name = "path")
    public String path;

    @ColumnInfo(name = "hash")
    public String hash;

    @ColumnInfo(name = "expo")
    public int expo;

    @ColumnInfo(name = "last_expo")
    public long lastExpo;

    @ColumnInfo(name = "expo_effective")
    public int expoEffective;

    // Field isFav maps to column ifFav, and Room stores the boolean as INTEGER 0 or 1.
    @ColumnInfo(name = "ifFav")
    public boolean isFav;

    @ColumnInfo(name = "share")
    public int share;

    @ColumnInfo(name = "edit")
    public int edit;

    @ColumnInfo(name = "enlarge")
    public int enlarge;

    @ColumnInfo(name = "beauty_score")
    public float beautyScore;
}
