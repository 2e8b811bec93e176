/*
 * Thresholds for filtering images: minimum clarity, aesthetic score and size. The constructor
 * allocates minSize, so it is not null by default. isValid requires a positive aesthetic threshold
 * and a valid minSize, and does not look at minClarity.
 */
package com.hihonor.mcs.intelligence.visionkit.data.processingservice.imagerecommender;

/**
 * 过滤配置
 */
public class ImageFilterConfig {
    // 最小清晰度
    public float minClarity;
    // 最小美感分数
    public float minAestheticScore;
    // 最小尺寸
    public PictureSize minSize;

    public ImageFilterConfig() {
        minSize = new PictureSize();
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("minClarity=").append(minClarity).append(", ")
                .append("minAestheticScore=").append(minAestheticScore).append(", ")
                .append("minSize=").append(minSize.toString());
        return stringBuilder.toString();
    }

    public static boolean isValid(ImageFilterConfig conf) {
        return conf != null && conf.minAestheticScore > 0 && PictureSize.isValid(conf.minSize);
    }
}
