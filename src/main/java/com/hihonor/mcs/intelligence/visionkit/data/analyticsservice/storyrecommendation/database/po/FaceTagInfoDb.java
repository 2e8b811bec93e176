/*
 * Room entity for face_tagInfo: one row per tag_id with name, relation and group_tag strings.
 */
package com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * face tag info db
 **/
@Entity(tableName = "face_tagInfo")
public class FaceTagInfoDb {
    /**
     * Non-null string primary key, so each tag_id appears once.
     */
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "tag_id")
    public String tagId;

    @ColumnInfo(name = "name")
    public String name;

    @ColumnInfo(name = "relation")
    public String relation;

    @ColumnInfo(name = "group_tag")
    public String groupTag;
}
