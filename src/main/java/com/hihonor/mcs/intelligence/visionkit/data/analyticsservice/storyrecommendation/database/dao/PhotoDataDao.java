package com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.dao;

import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.PhotoDataDb;

import java.util.List;

/**
 * 照片数据 DAO 接口
 */
public interface PhotoDataDao {
    /**
     * 插入照片数据列表
     *
     * @param photoDataList 照片数据列表
     */
    void insertPhotoData(List<PhotoDataDb> photoDataList);

    /**
     * 删除照片数据列表
     *
     * @param photoDataList 照片数据列表
     */
    void deletePhotoData(List<PhotoDataDb> photoDataList);

    /**
     * 查询指定 hash 对应的照片数据
     *
     * @param hash hash
     * @return 照片数据
     */
    PhotoDataDb queryPhoto(String hash);

    /**
     * 获取所有照片数据
     *
     * @return 照片数据列表
     */
    List<PhotoDataDb> getAll();

    /**
     * 删除所有照片数据
     */
    void deleteAll();
}
