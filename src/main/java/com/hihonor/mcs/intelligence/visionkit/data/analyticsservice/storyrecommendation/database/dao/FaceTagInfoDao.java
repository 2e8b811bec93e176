package com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.dao;

import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.FaceTagInfoDb;

import java.util.List;

/**
 * FaceTagInfoDao(faceTagInfoDb)
 *
 */

public interface FaceTagInfoDao {
    /**
     * insert faceTagInfoDb info to FaceTagInfoDb
     *
     * @param faceTagInfoList
     */
    void insertFaceTagInfoList(List<FaceTagInfoDb> faceTagInfoList);

    /**
     * delete faceTagInfoDb info from FaceTagInfoDb
     *
     * @param faceTagInfo
     */
    void deleteFaceTagInfo(FaceTagInfoDb faceTagInfo);

    /**
     * delete all faceTagInfoDb info from FaceTagInfoDb
     */
    void deleteAll();

    /**
     * query faceTagInfoDb info from FaceTagInfoDb
     *
     * @param tagId
     */
    FaceTagInfoDb queryPerson(String tagId);
}
