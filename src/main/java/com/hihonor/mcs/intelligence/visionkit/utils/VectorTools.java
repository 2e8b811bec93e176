/*
 * Computes the cosine similarity of two equal-length float vectors given as lists, returning 0 for
 * any input it cannot use. It checks that both lists are non-empty and the same size, then sums
 * the squares of each vector. Only when both sums exceed a small epsilon does it add up each
 * product divided by both vector norms.
 */
package com.hihonor.mcs.intelligence.visionkit.utils;

import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

import java.util.List;
import java.util.Locale;

/**
 * 比较两个图片的特征相似度，计算两个图片特征的cos值
 */
public class VectorTools {
    private static final String TAG = "SimilarClipFilter";
    /**
     * A sum of squares at or below this threshold counts as zero, so a near-zero vector yields 0
     * instead of a division by a tiny norm.
     */
    private static final float FLOAT_DIVIDED_ZERO_EPS = 1e-6F;

    private VectorTools() {
    }

    /**
     * 计算两个向量的cos余弦相似度
     *
     * @param vectorTobeCompared 待比较的向量区间
     * @param vectorComparing    与之对比的向量区间
     * @return 相似度值，输入无效时返回0.0F
     */
    public static float calculateSimilarity(List<Float> vectorTobeCompared, List<Float> vectorComparing) {
        if (vectorTobeCompared == null || vectorTobeCompared.isEmpty()) {
            VisionLog.warn(TAG, "toBeCompared feature is empty");
            return 0.0f;
        }
        if (vectorComparing == null || vectorComparing.isEmpty()) {
            VisionLog.warn(TAG, "comparing feature is empty");
            return 0.0f;
        }
        if (vectorTobeCompared.size() != vectorComparing.size()) {
            String logMsg = String.format(Locale.ROOT,
                "Inconsistent vector dimensions; toBeSize: %s,comparingSize: %s", vectorTobeCompared.size(),
                vectorComparing.size());
            VisionLog.warn(TAG, logMsg);
            return 0.0f;
        }
        float sumAtobeCompared = 0.0f;
        float sumAcomparing = 0.0f;
        float similarity = 0.0f;
        int size = vectorTobeCompared.size();
        for (int i = 0; i < size; i++) {
            // A null element in either list ends the whole computation with 0, even if earlier
            // elements were valid.
            if (vectorTobeCompared.get(i) == null || vectorComparing.get(i) == null) {
                return 0.0f;
            }
            sumAtobeCompared = sumAtobeCompared + vectorTobeCompared.get(i) * vectorTobeCompared.get(i);
            sumAcomparing = sumAcomparing + vectorComparing.get(i) * vectorComparing.get(i);
        }
        // 分母是否接近零
        if (Math.min(Math.abs(sumAtobeCompared), Math.abs(sumAcomparing)) > FLOAT_DIVIDED_ZERO_EPS) {
            float sqrtAtobeCompared = (float) Math.sqrt(sumAtobeCompared);
            float sqrtAcomparing = (float) Math.sqrt(sumAcomparing);
            for (int i = 0; i < size; i++) {
                // Dividing each term by both norms and then summing gives the dot product over the
                // product of the norms, so the result stays near the range -1 to 1.
                float numerator = (vectorTobeCompared.get(i) * vectorComparing.get(i)) / sqrtAtobeCompared
                    / sqrtAcomparing;
                similarity = similarity + numerator;
            }
        }
        return similarity;
    }
}
