/*
 * Lists the face repair actions, each with a camelCase nativeValue; FaceGenerateData passes them
 * by name() instead.
 */
package com.hihonor.mcs.intelligence.visionkit.data.facegenerate;

/**
 * 修脸行为
 */
public enum FaceGenerateType {
    COPY_EYES("copyEyes"),
    AI_EYES("aiEyes"),
    COPY_FACE("copyFace"),
    AI_FACE("aiFace"),
    COPY_HEAD("copyHead"),
    AI_HEAD("aiHead"),
    UN_SUPPORT_POSE("unSupportPose");

    final String nativeValue;

    FaceGenerateType(String nativeValue) {
        this.nativeValue = nativeValue;
    }
}
