package com.hihonor.mcs.intelligence.visionkit.data.aestheticsfull;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Image aesthetics score data content
 *
 */
public class AestheticsScore {
    /**
     * The SerializedName keys must match the JSON that fromBundle parses. If a key is renamed,
     * that field is silently left at its default.
     */
    @SerializedName("score")
    private float mScore = 0.0f;

    @SerializedName("frameTimeStamp")
    private long mFrameTimeStamp;

    @SerializedName("OSPScores")
    private float[] mOSPScores;

    /**
     * The JSON key is "HFSCore", and it must match exactly, including case.
     */
    @SerializedName("HFSCore")
    private float[] mHFSCore;

    /**
     * Obtains the score.
     *
     * @return float
     */
    public float getScore() {
        return mScore;
    }

    /**
     * Sets the score.
     *
     * @param score score
     */
    public void setScore(float score) {
        this.mScore = score;
    }

    /**
     * Obtains the timestamp of an image frame.
     *
     * @return long
     */
    public long getFrameTimeStamp() {
        return mFrameTimeStamp;
    }

    /**
     * Sets the timestamp of an image frame.
     *
     * @param mFrameTimeStamp  mFrameTimeStamp
     */
    public void setFrameTimeStamp(long mFrameTimeStamp) {
        this.mFrameTimeStamp = mFrameTimeStamp;
    }

    /**
     * Obtains a copy of the OSP scores, or an empty array if none are set.
     *
     * @return float[]
     */
    public float[] getOSPScores() {
        // Hands out a copy, and never returns null: a missing value comes back as an empty array.
        return mOSPScores == null ? new float[0] : mOSPScores.clone();
    }

    /**
     * Sets a copy of the OSP scores.
     *
     * @param OSPScores OSPScores
     */
    public void setOSPScores(float[] OSPScores) {
        // Keeps its own copy. Null clears the stored scores.
        this.mOSPScores = OSPScores == null ? null : OSPScores.clone();
    }

    /**
     * Obtains a copy of the HFS scores, or an empty array if none are set.
     *
     * @return float[]
     */
    public float[] getHFSCore() {
        return mHFSCore == null ? new float[0] : mHFSCore.clone();
    }

    /**
     * Sets a copy of the HFS scores.
     *
     * @param HFSCore HFSCore
     */
    public void setHFSCore(float[] HFSCore) {
        this.mHFSCore = HFSCore == null ? null : HFSCore.clone();
    }

    /**
     * fromBundle
     *
     * @param bundle bundle
     * @return AestheticsScore
     */
    public static AestheticsScore fromBundle(Bundle bundle) {
        // The bundle key spelling "aetheticsResult" must match the producer's key. If the key is
        // absent, getString returns null and Gson's fromJson returns null.
        String aetheticsResult = bundle.getString("aetheticsResult");
        AestheticsScore aestheticsScore = (new Gson()).fromJson(aetheticsResult, AestheticsScore.class);
        // A null or empty parse result falls back to a default instance, with score 0.0 and
        // timestamp 0.
        return aestheticsScore == null ? new AestheticsScore() : aestheticsScore;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("AestheticsScore{");
        // This label prints the frame timestamp under the name ospOverall.
        sb.append("ospOverall=").append(mFrameTimeStamp);
        sb.append("mScore=").append(mScore);
        sb.append('}');
        return sb.toString();
    }
}
