/*
 * Score record for one photo in a curation result. It extends CurationItemResult with the photo's
 * path and hash, five float scores (content, behavior, aesthetic, face aesthetic and total) and a
 * sensitive-photo flag. Scores can be set one by one through their setters, or through setScore,
 * which picks the field from a type string.
 */
package com.hihonor.mcs.intelligence.visionkit.data.imagecuration;

/**
 * 图片打分信息
 *
 */
public class PhotoCurationItemResult extends CurationItemResult {
    /**
     * 照片路径
     */
    private String path;
    /**
     * 哈希值
     */
    private String hash;
    /**
     * 内容分
     */
    private float conScore;
    /**
     * 行为分
     */
    private float behScore;
    /**
     * 美学分
     */
    private float beautyScore;
    /**
     * 人脸美学分
     */
    private float faceBeautyScore;

    /**
     * 总分
     */
    private float scoreTotal;

    /**
     * 是否是敏感照片
     */
    private boolean isSensitiveFlag;

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public float getConScore() {
        return conScore;
    }

    public void setConScore(float conScore) {
        this.conScore = conScore;
    }

    public float getBehScore() {
        return behScore;
    }

    public void setBehScore(float behScore) {
        this.behScore = behScore;
    }

    public float getBeautyScore() {
        return beautyScore;
    }

    public void setBeautyScore(float beautyScore) {
        this.beautyScore = beautyScore;
    }

    public void setFaceBeautyScore(float faceBeautyScore) {
        this.faceBeautyScore = faceBeautyScore;
    }

    public float getFaceBeautyScore() {
        return faceBeautyScore;
    }

    public float getScoreTotal() {
        return scoreTotal;
    }

    public void setScoreTotal(float scoreTotal) {
        this.scoreTotal = scoreTotal;
    }

    public boolean isSensitiveFlag() {
        return isSensitiveFlag;
    }

    public void setSensitiveFlag(boolean sensitiveFlag) {
        isSensitiveFlag = sensitiveFlag;
    }

    /**
     * Matches the type case-sensitively against five fixed strings; for example setScore(0.8f,
     * "all") sets scoreTotal to 0.8. Any other string, such as "Beauty", matches the empty default
     * and changes no score. A null type makes the string switch throw NullPointerException.
     */
    public void setScore(float score, String type) {
        switch (type) {
            case "beauty":
                setBeautyScore(score);
                break;
            case "faceBeauty":
                setFaceBeautyScore(score);
                break;
            case "behavior":
                setBehScore(score);
                break;
            case "context":
                setConScore(score);
                break;
            case "all":
                setScoreTotal(score);
                break;
            default:
                break;
        }
    }
}
