/*
 * Room entity for person_relation in visionAnalyse.db: one float close value per ordered
 * source–target pair.
 */
package com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * person relation db
 **/
@Entity(tableName = "person_relation",
        indices = {@Index(value = {"source", "target"}, unique = true),
                @Index(value = {"source", "close"}),
        }
)
public class PersonRelationDb {
    // The unique (source, target) index allows one row per pair, and the (source, close) index
    // serves lookups by source over close.
    @PrimaryKey(autoGenerate = true)
    public int _id;

    @ColumnInfo(name = "source")
    public String source;

    @ColumnInfo(name = "target")
    public String target;

    @ColumnInfo(name = "close")
    public float close;
}
