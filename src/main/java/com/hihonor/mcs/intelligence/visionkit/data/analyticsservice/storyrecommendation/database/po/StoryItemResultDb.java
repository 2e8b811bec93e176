/*
 * Room entity for the story table, shared by both story databases: one row per story result,
 * filled by StoryResultItemHelper.transInfoToDb.
 */
package com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * story
 **/
@Entity(tableName = "story", indices = {@Index(value = {"resultId"}, unique = true), @Index(value = {"storageTime"}),
        @Index(value = {"isRecommendation"})})
public class StoryItemResultDb {
    @PrimaryKey(autoGenerate = true)
    public int _id;

    @ColumnInfo(name = "resultId")
    public String resultId;

    @ColumnInfo(name = "storageTime")
    public long storageTime;

    @ColumnInfo(name = "story_type")
    public String storyType;

    @ColumnInfo(name = "cover_id")
    public String coverId;

    @ColumnInfo(name = "cover_path")
    public String coverPath;

    // StoryResultItemHelper writes "1" for recommended and "0" for non-recommended stories, and
    // the column is indexed.
    @ColumnInfo(name = "isRecommendation")
    public String isRecommendation;

    @ColumnInfo(name = "title")
    public String title;

    @ColumnInfo(name = "titleVariable")
    public String titleVariable;

    // photo_paths and photo_ids hold comma-joined lists, e.g. "12,34".
    @ColumnInfo(name = "photo_paths")
    public String photoPath;

    @ColumnInfo(name = "photo_ids")
    public String photoId;

    @ColumnInfo(name = "localeCountry")
    public String localeCountry;

    @ColumnInfo(name = "localeLanguage")
    public String localeLanguage;
}
