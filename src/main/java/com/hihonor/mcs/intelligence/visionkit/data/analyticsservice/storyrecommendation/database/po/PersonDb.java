/*
 * Room entity for the person table: one row per non-null tag_id, holding a count, gender, age and
 * its update time, distribution strings and relation.
 */
package com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * person db
 **/
@Entity(tableName = "person")
public class PersonDb {
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "tag_id")
    public String tagId;

    @ColumnInfo(name = "total_NUM")
    public int totalNum;

    @ColumnInfo(name = "gender")
    public String gender;

    @ColumnInfo(name = "age")
    public float age;

    /**
     * Field ageUpdateTime maps to column age_last_update_time, so SQL queries must use the column
     * name.
     */
    @ColumnInfo(name = "age_last_update_time")
    public long ageUpdateTime;

    @ColumnInfo(name = "city_distribution")
    public String cityDistribution;

    @ColumnInfo(name = "hour_distribution")
    public String hourDistribution;

    @ColumnInfo(name = "relation")
    public String relation;
}
