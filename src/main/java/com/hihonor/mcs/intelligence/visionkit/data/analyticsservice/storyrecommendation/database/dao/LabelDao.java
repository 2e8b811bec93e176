package com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.dao;

import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.LabelDb;

import java.util.List;

/**
 * LabelDao(labelDb)
 *
 */

public interface LabelDao {
    /**
     * insert labelDb info to labelDb
     *
     * @param labelList
     */
    void insertLabelList(List<LabelDb> labelList);

    /**
     * delete labelDb info from labelDb
     *
     * @param label
     */
    void deleteLabel(LabelDb label);

    /**
     * delete all labelDb info from LabelDb
     */
    void deleteAll();

    /**
     * query labelDb info from LabelDb
     *
     * @param labelId
     */
    LabelDb queryLabel(int labelId);
}
