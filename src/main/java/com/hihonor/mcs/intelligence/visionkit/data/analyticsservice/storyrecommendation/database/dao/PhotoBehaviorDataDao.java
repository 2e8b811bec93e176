/*
 * Declares storage operations for photo behaviour records: inserting and deleting them in batches,
 * looking up or deleting a single record by its hash string, and clearing all records.
 */
package com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.dao;

import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.PhotoBehaviorDataDb;

import java.util.List;

public interface PhotoBehaviorDataDao {
    void insertPhotoBehaviorDataList(List<PhotoBehaviorDataDb> photoBehaviorDataList);

    PhotoBehaviorDataDb queryPhotoBehavior(String hash);

    void deletePhotoBehaviorDataByHash(String hash);

    void deletePhotoBehaviorDataList(List<PhotoBehaviorDataDb> photoBehaviorDataList);

    void deleteAll();
}
