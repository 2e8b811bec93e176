/*
 * Declares the write operations for social-group records: batch insert, batch delete of given
 * records, and clearing the whole table.
 */
package com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.dao;

import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.SocialGroupDb;

import java.util.List;

public interface SocialGroupDao {
    void insertSocialGroups(List<SocialGroupDb> socialGroupList);

    void deleteSocialGroup(List<SocialGroupDb> socialGroupList);

    void nukeTable();

}
