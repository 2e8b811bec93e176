/*
 * Converts between ImageFeatureVector and an Android Bundle using fixed string keys, and reads a
 * clip's start and end times from a Bundle into a ClipTimeStamp. putFeatureVectorToBundle and
 * getFeatureVectorFromBundle use the same four keys, so renaming a key on only one side breaks the
 * round trip. On null input, each method logs an error and returns an empty object instead of
 * throwing.
 */
package com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.videopicker.util;

import android.os.Bundle;

import com.hihonor.mcs.intelligence.visionkit.data.ImageFeatureVector;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.videopicker.bean.ClipTimeStamp;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

/**
 * 处理跨进程传输的Bundle类的工具类，处理仅针对于视频挑选场景
 */
public class DealBundleUtil {
    private static final String TAG = "DealBundleUtil";

    /**
     * The private constructor prevents instantiation, because the class exposes only static
     * helpers.
     */
    private DealBundleUtil() {
    }

    /**
     * 解析ImageFeatureVector转为<code>Bundle bundle</code>
     *
     * @param featureVector 向量内容
     * @return 打包后的Bundle数据
     */
    public static Bundle putFeatureVectorToBundle(ImageFeatureVector featureVector) {
        if (featureVector == null) {
            VisionLog.error(TAG, "featureVector is null");
            // A null vector gives an empty Bundle, not null, so a later read through
            // getFeatureVectorFromBundle gets each key's default.
            return new Bundle();
        }
        Bundle bundle = new Bundle();
        bundle.putString("bundle_key_clip_version", featureVector.getModelVersion());
        bundle.putFloatArray("bundle_key_clip_vector", featureVector.getFeatureVector());
        bundle.putFloat("bundle_key_clip_alpha", featureVector.getAlpha());
        bundle.putFloat("bundle_key_clip_beta", featureVector.getBeta());
        return bundle;
    }

    /**
     * 从bundle获取到图片或视频的向量信息
     *
     * @param bundle Bundle data
     * @return 返回构建的<code>ImageFeatureVector</code>类，用于后续处理
     */
    public static ImageFeatureVector getFeatureVectorFromBundle(Bundle bundle) {
        if (bundle == null) {
            VisionLog.error(TAG, "bundle is null, input illegal");
            return new ImageFeatureVector();
        }
        ImageFeatureVector vector = new ImageFeatureVector();
        vector.setModelVersion(bundle.getString("bundle_key_clip_version"));
        // getString and getFloatArray return null when a key is missing, so the vector may hold a
        // null version or null array.
        vector.setFeatureVector(bundle.getFloatArray("bundle_key_clip_vector"));
        vector.setAlpha(bundle.getFloat("bundle_key_clip_alpha"));
        // getFloat returns 0.0f for a missing key, so an absent alpha or beta reads as zero.
        vector.setBeta((bundle.getFloat("bundle_key_clip_beta")));
        return vector;
    }

    /**
     * 获取视频挑选主结果的时间戳数据
     *
     * @param bundle Bundle data
     * @return 主挑选结果，包含视频的起止时间戳
     */
    public static ClipTimeStamp videoClipTimestampFromBundle(Bundle bundle) {
        if (bundle == null) {
            VisionLog.error(TAG, "bundle is null, input illegal");
            return new ClipTimeStamp();
        }
        // getLong returns 0 for a missing key, so an absent start or end reads as 0 ms; nothing
        // checks that end is not before start.
        long startTimeMs = bundle.getLong("bundle_key_clip_timestamp_start");
        long endTimeMs = bundle.getLong("bundle_key_clip_timestamp_end");

        ClipTimeStamp stamp = new ClipTimeStamp();
        stamp.setStartTimeMs(startTimeMs);
        stamp.setEndTimeMs(endTimeMs);
        return stamp;
    }
}
