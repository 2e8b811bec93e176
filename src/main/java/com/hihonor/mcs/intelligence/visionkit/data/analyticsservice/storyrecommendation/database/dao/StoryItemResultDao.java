/*
 * Declares storage operations for story item results: single and batch insert, reading all rows or
 * those selected by a story id, deleting given rows, and an update and deletes that each return an
 * int.
 */
package com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.dao;

import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.StoryItemResultDb;

import java.util.List;

public interface StoryItemResultDao {
    void insertStoryItemResult(StoryItemResultDb storyItemResultDb);

    void insertStoryItemResult(List<StoryItemResultDb> storyItemResultList);

    List<StoryItemResultDb> queryAllData();

    List<StoryItemResultDb> queryNonRecommendResult(String storyId);

    void deleteStoryItemResult(List<StoryItemResultDb> list);

    int updateStoryItemResult(String identity, int isUse);

    int deleteInvalidData(long time, String moduleId);

    int deleteDataWithId(int i);

}
