package com.hihonor.searchservice.basic.server.engine.search;

/**
 * 查询计划名
 */
public interface QueryName {
    /**
     * 图片视觉特征召回
     */
    String VECTOR_RECALL = "vectorRecall";

    /**
     * 人物召回
     */
    String PEOPLE_RECALL = "peopleRecall";

    /**
     * 人物数量召回
     */
    String PEOPLE_NUM_RECALL = "peopleNumRecall";

    /**
     * 用户标记人物召回
     */
    String LABELED_PEOPLE_RECALL = "labeledPeopleRecall";

    /**
     * 时间召回
     */
    String TIME_RECALL = "timeRecall";

    /**
     * 地点召回
     */
    String EXACT_ADDRESS_RECALL = "exactAddressRecall";

    /**
     * 图片标签key召回
     */
    String TAG_RECALL = "tagRecall";

    /**
     * 证件写真召回
     */
    String CERTIFICATE_OCR_RECALL = "certificateOcrRecall";

    /**
     * 相册召回
     */
    String SPACE_RECALL = "spaceRecall";

    /**
     * 旅行召回
     */
    String TRAVEL_RECALL = "travelRecall";

    /**
     * 模糊时间召回
     */
    String FUZZY_TIME_RECALL = "timeFuzzy";

    /**
     * nlu精确男态召回
     */
    String EXACT_MALE_RECALL = "exactMaleRecall";

    /**
     * nlu精确女态召回
     */
    String EXACT_FEMALE_RECALL = "exactFemaleRecall";

    /**
     * nlu模糊男态召回
     */
    String FUZZY_MALE_RECALL = "fuzzyMaleRecall";

    /**
     * nlu模糊女态召回
     */
    String FUZZY_FEMALE_RECALL = "fuzzyFemaleRecall";

    /**
     * 地址模糊召回
     */
    String FUZZY_LOCALITY_RECALL = "fuzzyLocalityRecall";

    /**
     * POI语义模糊召回
     */
    String FUZZY_POI_SEMANTIC_RECALL = "fuzzyPoiSemanticRecall";


    /**
     * 模糊子地点召回
     */
    String FUZZY_SUB_LOCALITY_RECALL = "fuzzySubLocalityRecall";


    /**
     * 基础计划
     */
    String BASE = "Base";

    /**
     * 精排-clip微调
     */
    String FINE_TUNING = "FineTuning";

    /**
     * 默认查询计划
     */
    String DEFAULT = "default";

    /**
     * 以图搜图召回
     */
    String REWRITE_VECTOR_RECALL = "rewriteVectorRecall";
}
