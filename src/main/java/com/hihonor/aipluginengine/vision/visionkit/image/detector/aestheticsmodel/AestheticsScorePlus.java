/*
 * Extends the base aesthetics score with a float distribution array, stored under the Gson name
 * histResult. The array is cloned on the way in and on the way out, so callers never hold the
 * stored array.
 */
package com.hihonor.aipluginengine.vision.visionkit.image.detector.aestheticsmodel;

import com.google.gson.annotations.SerializedName;
import com.hihonor.aipluginengine.vision.visionkit.image.detector.AestheticsScore;

/**
 * 美学评分包含分布信息的结果类
 *
 */
public class AestheticsScorePlus extends AestheticsScore {
    /**
     * 美学分布信息
     */
    @SerializedName("histResult")
    private float[] mHistResult;

    public float[] getHistResult() {
        // A stored null reads back as a zero-length array, for example after setHistResult(null).
        return mHistResult == null ? new float[0] : mHistResult.clone();
    }

    /**
     * 设置美学分布信息
     *
     * @param histResult 美学分布信息
     */
    public void setHistResult(float[] histResult) {
        this.mHistResult = (histResult == null ? null : histResult.clone());
    }
}
