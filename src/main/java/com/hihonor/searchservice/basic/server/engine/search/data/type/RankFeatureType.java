package com.hihonor.searchservice.basic.server.engine.search.data.type;

/**
 * 排序特征类型
 *
 */
public interface RankFeatureType {
    /**
     * 地点
     */
    String ADDRESS = "Address";
    /**
     * 时间
     */
    String TIME = "Time";
    /**
     * CLIP分数
     */
    String CLIP_SCORE = "clipScore";
    /**
     * 总人脸数
     */
    String TOTAL_FACE = "totalFace";
    /**
     * 出现的人的数量
     */
    String PEOPLE_NUM = "peopleNum";
    /**
     * 标签置信度
     */
    String TAG_CONF = "tagConfidence";

    /**
     * 关系分数
     */
    String RELATIONSHIP = "relationShip";





}
