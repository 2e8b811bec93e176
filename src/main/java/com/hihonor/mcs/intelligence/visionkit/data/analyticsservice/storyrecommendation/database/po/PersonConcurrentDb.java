/*
 * Room entity for person_concurrent: one row per ordered pair of person strings, with a count, a
 * float distance and two distribution strings.
 */
package com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;

/**
person concurrent db
 **/
@Entity(tableName = "person_concurrent", primaryKeys = {"source_person", "target_person"})
public class PersonConcurrentDb {
    // Together with target_person this forms the composite key, so (A, B) and (B, A) are separate
    // rows; both parts must be non-null.
    @ColumnInfo(name = "source_person")
    @NonNull
    public String sourcePerson;

    @ColumnInfo(name = "target_person")
    @NonNull
    public String targetPerson;

    @ColumnInfo(name = "concurrent_num")
    public int concurrentNum;

    @ColumnInfo(name = "face_distance")
    public float faceDistance;

    @ColumnInfo(name = "city_distribution")
    public String cityDistribution;

    @ColumnInfo(name = "hour_distribution")
    public String hourDistribution;
}
