package com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.dao;

import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.FaceDb;

import java.util.List;

/**
 * FaceDao(faceDb)
 *
 */

public interface FaceDao {
    /**
     * insert faceDb info to FaceDb
     *
     * @param faceList
     */
    void insertFace(List<FaceDb> faceList);

    /**
     * delete faceDb info from FaceDb
     *
     * @param faceList
     */
    void deleteFace(List<FaceDb> faceList);

    /**
     * delete all faceDb info from FaceDb
     */
    void deleteAll();

    /**
     * query faceDb info from FaceDb
     *
     * @param hash
     */
    List<FaceDb> queryFaces(String hash);

    /**
     * count faces of the tag with age > 0 in FaceDb
     *
     * @param tagId
     */
    Integer queryValidAgeNum(String tagId);

    /**
     * count distinct image hashes in FaceDb
     *
     * @return hash count
     */
    Integer getHashCount();
}
