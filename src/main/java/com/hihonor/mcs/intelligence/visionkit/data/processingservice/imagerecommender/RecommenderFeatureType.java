package com.hihonor.mcs.intelligence.visionkit.data.processingservice.imagerecommender;

/**
 * 推荐特性类型
 */
public enum RecommenderFeatureType {
    /**
     * 非法的特征
     */
    INVALID_TYPE("INVALID_TYPE", 0),
    /**
     * 标签检测
     */
    FEATURE_LABEL_DETECT("featureLabelDetect", 1),
    /**
     * 图像相似度计算
     */
    FEATURE_IMAGE_SIMILARITY_CALC("featureImageSimilarityCalc", 2),
    /**
     * 图片构图
     */
    FEATURE_IMAGE_COMPOSITION("featureImageComposition", 4);

    /**
     * 特征的名称
     */
    private final String name;

    /**
     * 特征值
     */
    private final int value;

    /**
     * 构造方法
     *
     * @param name 特征名称
     * @param value 特征值
     */
    private RecommenderFeatureType(String name, int value) {
        this.name = name;
        this.value = value;
    }

    /**
     * 根据名称获取特征的值
     *
     * @param name 特征名称
     * @return int 特征值
     */
    public static int getFeatureValueByName(String name) {
        for (RecommenderFeatureType type : RecommenderFeatureType.values()) {
            if (type.name.equals(name)) {
                return type.value;
            }
        }
        return RecommenderFeatureType.INVALID_TYPE.value;
    }

    /**
     * 获取特征的名称
     *
     * @return String 特征名称
     */
    public String getName() {
        return this.name;
    }

    /**
     * 获取特征的值
     *
     * @return int 特征值
     */
    public int getValue() {
        return this.value;
    }
}
