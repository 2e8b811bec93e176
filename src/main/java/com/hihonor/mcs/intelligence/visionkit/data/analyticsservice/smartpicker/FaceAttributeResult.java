package com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.smartpicker;

import com.hihonor.mcs.intelligence.visionkit.data.cameraalgowrap.data.FaceResult;
import com.hihonor.mcs.intelligence.visionkit.data.face.Face;

/**
 * Face Attribute Bundle Result
 */
public class FaceAttributeResult {

    /**
     * facePoseResult.
     */
    private Face facePoseResult;

    /**
     * faceEmotionResult.
     */
    private FaceResult faceEmotionResult;

    /**
     * get Face Pose Result
     *
     * @return facePoseResult
     */
    public Face getFacePoseResult() {
        // Both results may be null if they were never set. The setters store references without
        // copying.
        return facePoseResult;
    }

    /**
     * set Face Pose Result
     *
     * @param facePoseResult facePoseResult
     */
    public void setFacePoseResult(Face facePoseResult) {
        this.facePoseResult = facePoseResult;
    }

    /**
     * get Face Emotion Result
     *
     * @return faceEmotionResult
     */
    public FaceResult getFaceEmotionResult() {
        return faceEmotionResult;
    }

    /**
     * set Face Emotion Result
     *
     * @param faceEmotionResult faceEmotionResult
     */
    public void setFaceEmotionResult(FaceResult faceEmotionResult) {
        this.faceEmotionResult = faceEmotionResult;
    }

}
