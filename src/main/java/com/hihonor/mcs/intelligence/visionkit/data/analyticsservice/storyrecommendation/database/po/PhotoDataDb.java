/*
 * Room entity for photo_data: one row per photo, keyed by a non-null local_id. Its columns cover
 * path, time taken, type, size, position, place and score, plus free-text extra and vector
 * strings. Indexes on location_key, date_taken, country, lat and lon support queries that filter
 * or sort on those columns.
 */
package com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * photo data db
 **/
@Entity(tableName = "photo_data", indices = {@Index(value = {"path"}, unique = true), @Index(value = {"location_key"}),
        @Index(value = {"date_taken"}), @Index(value = {"country"}), @Index(value = {"lat"}), @Index(value = {"lon"})})
public class PhotoDataDb {
    @PrimaryKey
    @ColumnInfo(name = "local_id")
    @NonNull
    public String localId;

    // Unique index: each path may appear in one row only.
    @ColumnInfo(name = "path")
    public String path;

    @ColumnInfo(name = "date_taken")
    public long dateTaken;

    @ColumnInfo(name = "mime_type")
    public String mimeType;

    @ColumnInfo(name = "bucket_display_name")
    public String bucketDisplayName;

    @ColumnInfo(name = "hash")
    public String hash;

    @ColumnInfo(name = "location_key")
    public long locationKey;

    @ColumnInfo(name = "width")
    public int width;

    @ColumnInfo(name = "height")
    public int height;

    // Stored as float, not double, so coordinates keep about seven significant digits.
    @ColumnInfo(name = "lon")
    public float lon;

    @ColumnInfo(name = "lat")
    public float lat;

    @ColumnInfo(name = "user_id")
    public String userId;

    // This Boolean wrapper, like is_home, is_company and is_home_city, can hold NULL, whereas the
    // primitive columns default to 0.
    @ColumnInfo(name = "is_front")
    public Boolean isFront;

    @ColumnInfo(name = "beauty_score")
    public float beautyScore;

    @ColumnInfo(name = "is_home")
    public Boolean isHome;

    @ColumnInfo(name = "is_company")
    public Boolean isCompany;

    @ColumnInfo(name = "is_home_city")
    public Boolean isHomeCity;

    // holiday is a plain int and stays 0 when never set.
    @ColumnInfo(name = "holiday")
    public int holiday;

    @ColumnInfo(name = "city")
    public String city;

    @ColumnInfo(name = "country")
    public String country;

    @ColumnInfo(name = "aoi_name")
    public String aoiName;

    @ColumnInfo(name = "aoi_id")
    public int aoiId;

    @ColumnInfo(name = "aoi_level_1")
    public int aoiLevel1;

    @ColumnInfo(name = "aoi_level_2")
    public int aoiLevel2;

    @ColumnInfo(name = "aoi_level_3")
    public int aoiLevel3;

    @ColumnInfo(name = "extra")
    public String extra;

    @ColumnInfo(name = "vector")
    public String vector;
}
