/*
 * Declares the Room queries and writes over the WallPaper table. It covers lookups by the primary
 * key hash, a ranked candidate list, counts, and inserts and deletes of single rows, lists or
 * every row. Room supplies the implementation.
 */
package com.hihonor.mcs.intelligence.visionkit.data.processingservice.imagerecommender.database;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

/**
 * 壁纸分析表的数据访问接口
 */
@Dao
public interface WallpaperDao {
    @Query("SELECT * FROM WallPaper")
    @Deprecated
    List<WallpaperTableData> getAll();

    /**
     * hash is the primary key, so at most one row matches; Room returns null when none does.
     */
    @Query("SELECT * FROM WallPaper WHERE hash = :hash")
    WallpaperTableData queryWallPaperData(String hash);

    /**
     * Rows with mLibraryId 0 come first and the rest after, each group by ascending width; e.g.
     * (lib 5, w 100), (lib 0, w 300), (lib 0, w 200) come back as (0,200), (0,300), (5,100).
     */
    @Query("SELECT * FROM WallPaper ORDER BY CASE WHEN mLibraryId = 0 THEN 0 ELSE 1 END,width ASC "
            + "limit :limit")
    List<WallpaperTableData> queryCandidateList(int limit);

    @Query("SELECT * FROM WallPaper WHERE engineVersion = :engineVersion "
            + "AND compConfigCheckSum = :configCheckSum AND "
            + "isAnalysisComplete = 0 limit :limit")
    List<WallpaperTableData> queryNeedAnalyzedData(
            String engineVersion, String configCheckSum, int limit);

    @Query("SELECT COUNT(*) FROM WallPaper WHERE engineVersion = :engineVersion "
            + "AND compConfigCheckSum = :configCheckSum AND "
            + "isAnalysisComplete = 0 limit :limit")
    int queryNeedAnalyzedDataNum(String engineVersion, String configCheckSum, int limit);

    @Query("SELECT COUNT(*) FROM WallPaper ")
    int queryTotalDataNum();

    /**
     * With the default abort strategy, a duplicate hash or localId makes the insert fail.
     */
    @Insert
    void insertWallpaperData(WallpaperTableData wallpaperTableData);

    @Insert
    void insertWallpaperDataList(List<WallpaperTableData> wallpaperTableDataList);

    @Delete
    void deleteWallpaperData(WallpaperTableData wallpaperTableData);

    @Delete
    void deleteWallpaperDataList(List<WallpaperTableData> wallpaperTableDataList);

    @Query("DELETE FROM WallPaper WHERE   hash = :hash")
    void deleteWallpaperDataByHash(String hash);

    @Query("DELETE FROM WallPaper")
    void deleteAll();
}
