/*
 * Room entity for social_group: one row per integer _id, with tag_ids, core_tag_id and group_type
 * strings and a float closure.
 */
package com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * social group db
 **/

@Entity(tableName = "social_group")
public class SocialGroupDb {
    @PrimaryKey
    public int _id;

    @ColumnInfo(name = "tag_ids")
    public String tageIds;

    @ColumnInfo(name = "core_tag_id")
    public String coreTageId;

    @ColumnInfo(name = "group_type")
    public String groupType;

    @ColumnInfo(name = "closure")
    public float closure;
}
