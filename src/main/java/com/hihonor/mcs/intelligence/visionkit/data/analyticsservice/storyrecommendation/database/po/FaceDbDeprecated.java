/*
 * Room entity mapping the face table with the same columns and key as FaceDb; the entity list of
 * StoryDatabaseManager names FaceDb, not this class.
 */
package com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * face db
 **/
@Entity(tableName = "face")
public class FaceDbDeprecated {
    @PrimaryKey(autoGenerate = true)
    public int _id;

    @ColumnInfo(name = "tag_id")
    public String tagId;

    @ColumnInfo(name = "local_id")
    public String localId;

    @ColumnInfo(name = "path")
    public String path;

    @ColumnInfo(name = "hash")
    public String hash;

    /**
     * local_face_id is a plain int column, neither key nor index.
     */
    @ColumnInfo(name = "local_face_id")
    public int localFaceId;

    @ColumnInfo(name = "portrait_score")
    public float portraitScore;

    @ColumnInfo(name = "coordinate_x")
    public float coordinateX;

    @ColumnInfo(name = "coordinate_y")
    public float coordinateY;

    @ColumnInfo(name = "width")
    public float width;

    @ColumnInfo(name = "height")
    public float height;

    @ColumnInfo(name = "age")
    public int age;

    @ColumnInfo(name = "gender")
    public int gender;

    @ColumnInfo(name = "conf")
    public float conf;
}
