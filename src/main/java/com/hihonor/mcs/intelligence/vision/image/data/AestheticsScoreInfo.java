/*
 * Holds one float aesthetics score, which reads 0 until the setter stores a result.
 */
package com.hihonor.mcs.intelligence.vision.image.data;

/**
 * Description: 美学评分结果.
 */
public class AestheticsScoreInfo {
    private float aestheticsScoreResult;

    public float getAestheticsScoreResult() {
        return aestheticsScoreResult;
    }

    public void setAestheticsScoreResult(float scoreResult) {
        aestheticsScoreResult = scoreResult;
    }
}
