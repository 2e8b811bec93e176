/*
 * Holds one candidate composition or crop frame: its bounding box, its score and a flag marking
 * the depth-of-field case. It is a plain mutable holder with no validation.
 */
package com.hihonor.mcs.intelligence.visionkit.data.processingservice.composition;

import com.hihonor.mcs.intelligence.visionkit.data.BoundingBox;

/**
 * 构图框的数据model
 * 裁切框的数据model
 */
public class CompositionRect {
    private BoundingBox boundingBox;

    private float score;

    // 是否启用虚化算法
    private boolean isDepthOfFiled;

    /**
     * Leaves the box null, the score 0 and the flag false until the setters run.
     */
    public CompositionRect() {
    }

    /**
     * 构造方法
     *
     * @param boundingBox 构图框
     * @param score       评分
     * @param isDepthOfFiled 是否是虚化场景
     */
    public CompositionRect(BoundingBox boundingBox, float score, boolean isDepthOfFiled) {
        this.boundingBox = boundingBox;
        this.score = score;
        this.isDepthOfFiled = isDepthOfFiled;
    }

    public BoundingBox getBoundingBox() {
        return boundingBox;
    }

    public void setBoundingBox(BoundingBox boundingBox) {
        this.boundingBox = boundingBox;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public boolean getDepthOfFiled() {
        return isDepthOfFiled;
    }

    public void setDepthOfFiled(boolean depthOfFiled) {
        isDepthOfFiled = depthOfFiled;
    }
}
