/*
 * Holds face results from the multimodal response: a list of FaceData entries and a flag for
 * whether a covering object was detected. The setters store the given list reference as is, so
 * later changes to that list show through the getter.
 */
package com.hihonor.mcs.intelligence.visionkit.api.cloud.response;

import java.util.List;

/**
 * 端云多模人脸信息
 */
public class CloudFace {
    private List<FaceData> faceCoordinates;
    /**
     * Stays false unless the setter is called.
     */
    private boolean hasCoverDetect;

    /**
     * 获取人脸信息
     *
     * @return 人脸信息
     */
    public List<FaceData> getFaceCoordinates() {
        return faceCoordinates;
    }

    /**
     * 设置人脸信息
     *
     * @param faceCoordinates 人脸信息
     */
    public void setFaceCoordinates(List<FaceData> faceCoordinates) {
        this.faceCoordinates = faceCoordinates;
    }

    /**
     * 是否包含遮挡物
     *
     * @return 是否包含遮挡物
     */
    public boolean isHasCoverDetect() {
        return hasCoverDetect;
    }

    /**
     * 设置是否包含遮挡物
     *
     * @param hasCoverDetect 是否包含遮挡物
     */
    public void setHasCoverDetect(boolean hasCoverDetect) {
        this.hasCoverDetect = hasCoverDetect;
    }
}
