/*
 * Declares the storage operations on photo-label connection records: inserting and deleting lists,
 * deleting all connections of one photo hash, clearing everything, and listing the connections for
 * a hash.
 */
package com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.dao;

import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.PhotoLabelConnectDb;

import java.util.List;

public interface PhotoLabelConnectDao {
    void insertPhotoLabelConnect(List<PhotoLabelConnectDb> photoLabelConnectList);

    void deletePhotoLabelConnect(List<PhotoLabelConnectDb> photoLabelConnectList);

    void deletePhotoLabelConnectByHash(String hash);

    void deleteAll();

    List<PhotoLabelConnectDb> queryPhotoLabel(String hash);

}
