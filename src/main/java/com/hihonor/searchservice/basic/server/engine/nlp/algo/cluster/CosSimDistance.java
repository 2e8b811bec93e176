/*
 * Scores two float vectors with Lucene's cosine similarity. It logs and returns 0 when either
 * vector is null or when their lengths differ.
 */
package com.hihonor.searchservice.basic.server.engine.nlp.algo.cluster;

import com.hihonor.searchservice.logger.DSLog;

import org.apache.lucene.util.VectorUtil;

public class CosSimDistance implements DistanceMetric<float[]> {

    private static final String TAG = "CosSimDistance";

    @Override
    public double calculateDistance(float[] vectorA, float[] vectorB) {
        if (vectorA == null || vectorB == null) {
            DSLog.it(TAG, "vector is null");
            return 0;
        }
        // Lucene's cosine needs vectors of equal length, so mismatched vectors are logged and
        // scored 0 here.
        if (vectorA == null || vectorA.length != vectorB.length) {
            DSLog.it(TAG, "vectorA size:%s, vectorB size:%s", vectorA.length, vectorB.length);
            return 0;
        }
        return VectorUtil.cosine(vectorA, vectorB);
    }

}
