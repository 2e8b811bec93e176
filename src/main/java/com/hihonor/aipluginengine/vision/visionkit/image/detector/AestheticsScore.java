/*
 * Score record for aesthetics results whose fields Gson binds to the JSON keys score,
 * frameTimeStamp, OSPScores and HFSCore. The two float arrays are copied on set and get, and an
 * unset array reads back as an empty array instead of null. toString includes only the timestamp
 * and the overall score.
 */
package com.hihonor.aipluginengine.vision.visionkit.image.detector;

import com.google.gson.annotations.SerializedName;

/**
 * 评分结果
 *
 */
public class AestheticsScore {

    /**
     * 图片评分
     */
    @SerializedName("score")
    private float mScore = 0;

    /**
     * 帧时间戳
     */
    @SerializedName("frameTimeStamp")
    private long mFrameTimeStamp;

    /**
     * 裁切框各自的综合评分
     */
    @SerializedName("OSPScores")
    private float[] mOSPScores;

    /**
     * HFS评分
     */
    @SerializedName("HFSCore")
    private float[] mHFSCore;

    public float getScore() {
        return mScore;
    }

    public void setScore(float score) {
        this.mScore = score;
    }

    public long getFrameTimeStamp() {
        return mFrameTimeStamp;
    }

    public void setFrameTimeStamp(long frameTimeStamp) {
        this.mFrameTimeStamp = frameTimeStamp;
    }

    public float[] getOSPScores() {
        // When the JSON lacked the OSPScores key, or after setOSPScores(null), this returns a
        // zero-length array. Otherwise it returns a copy, so editing the result leaves the stored
        // scores unchanged.
        return null == mOSPScores ? new float[0] : mOSPScores.clone();
    }

    public void setOSPScores(float[] OSPScores) {
        mOSPScores = null == OSPScores ? null : OSPScores.clone();
    }

    public float[] getHFSCore() {
        return null == mHFSCore ? new float[0] : mHFSCore.clone();
    }

    public void setHFSCore(float[] HFSCore) {
        mHFSCore = null == HFSCore ? null : HFSCore.clone();
    }

    @Override
    public String toString() {
        StringBuilder scoreBuilder = new StringBuilder();
        scoreBuilder.append("AestheticsScore{")
                .append("ospOverall=")
                .append(mFrameTimeStamp)
                .append("mScore=")
                .append(mScore)
                .append('}');
        return scoreBuilder.toString();
    }
}
