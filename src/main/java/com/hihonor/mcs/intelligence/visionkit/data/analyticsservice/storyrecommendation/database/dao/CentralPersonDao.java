package com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.dao;

import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.CentralPersonDb;

import java.util.List;

/**
 * CentralPersonDao CentralPersonDb Dao
 *
 */

public interface CentralPersonDao {
    /**
     * insert central persons into CentralPerson table, replacing on conflict
     *
     * @param centralPersonList
     */
    void insertCentralPerson(List<CentralPersonDb> centralPersonList);

    /**
     * delete central persons from CentralPerson table
     *
     * @param centralPersonList
     */
    void deleteCentralPerson(List<CentralPersonDb> centralPersonList);

    /**
     * clear all data in CentralPerson table
     */
    void nukeTable();
}
