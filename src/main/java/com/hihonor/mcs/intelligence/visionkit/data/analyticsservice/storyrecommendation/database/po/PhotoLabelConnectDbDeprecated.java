/*
 * Room entity mapping photo_label_connect with the same columns, key and unique path index as
 * PhotoLabelConnectDb; StoryDatabaseManager's entity list names the other class.
 */
package com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * photo label connect db
 **/
@Entity(tableName = "photo_label_connect", indices = @Index(value = {"path"}, unique = true))
public class PhotoLabelConnectDbDeprecated {
    @PrimaryKey(autoGenerate = true)
    public int _id;

    @ColumnInfo(name = "local_id")
    public String localId;

    // Unique: a second row with the same path clashes on insert.
    @ColumnInfo(name = "path")
    public String path;

    @ColumnInfo(name = "hash")
    public String hash;

    @ColumnInfo(name = "label_id")
    public int labelId;

    @ColumnInfo(name = "conf")
    public float conf;
}
