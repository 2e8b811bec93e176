/*
 * Declares the storage operations for person-relation records: batch insert, batch delete of given
 * entries, and two ways to clear the table.
 */
package com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.dao;

import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.PersonRelationDb;

import java.util.List;

public interface PersonRelationDao {
    void insertPersonRelation(List<PersonRelationDb> personRelationList);

    void deletePersonRelation(List<PersonRelationDb> personRelationList);

    void nukeTable();

    void deleteAll();
}
