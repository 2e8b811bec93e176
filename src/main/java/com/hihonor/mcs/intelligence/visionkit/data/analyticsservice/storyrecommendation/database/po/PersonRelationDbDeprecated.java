/*
 * Room entity mapping person_relation with the same columns as PersonRelationDb, but with only the
 * unique (source, target) index and not the (source, close) one.
 */
package com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * person relation db
 **/
@Entity(tableName = "person_relation", indices = @Index(value = {"source", "target"}, unique = true))
public class PersonRelationDbDeprecated {
    @PrimaryKey(autoGenerate = true)
    public int _id;

    @ColumnInfo(name = "source")
    public String source;

    @ColumnInfo(name = "target")
    public String target;

    @ColumnInfo(name = "close")
    public float close;
}
