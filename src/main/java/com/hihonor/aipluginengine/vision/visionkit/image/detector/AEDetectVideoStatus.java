/*
 * Mutable holder pairing a video analysis status code with its progress percentage, set through
 * the constructor or setters and read back unchanged.
 */
package com.hihonor.aipluginengine.vision.visionkit.image.detector;

/**
 * 视频影像文件美学分析状态
 *
 */

public class AEDetectVideoStatus {
    // 处理状态
    private int mProcessingStatus;
    // 处理百分比
    private float mProcessPercent;

    public AEDetectVideoStatus(int processingStatus, float processPercent) {
        this.mProcessingStatus = processingStatus;
        this.mProcessPercent = processPercent;
    }

    public int getProcessingStatus() {
        return mProcessingStatus;
    }

    public void setProcessingStatus(int processingStatus) {
        this.mProcessingStatus = processingStatus;
    }

    public float getProcessPercent() {
        return mProcessPercent;
    }

    /**
     * No range check is made, so any value the caller passes is stored as is.
     */
    public void setProcessPercent(float processPercent) {
        this.mProcessPercent = processPercent;
    }
}
