/*
 * Scores two float vectors with Lucene's dot product. It logs and returns 0 when either vector is
 * null, when the first is empty, or when their lengths differ.
 */
package com.hihonor.searchservice.basic.server.engine.nlp.algo.cluster;

import com.hihonor.searchservice.logger.DSLog;

import org.apache.lucene.util.VectorUtil;

public class DotProductDistance implements DistanceMetric<float[]> {
    private static final String TAG = "DotProductDistance";

    @Override
    public double calculateDistance(float[] vectorA, float[] vectorB) {
        if (vectorA == null || vectorB == null) {
            DSLog.it(TAG, "vector is null");
            return 0;
        }
        // Unlike the cosine metric, this check also scores empty vectors as 0 instead of passing
        // them to Lucene.
        if (vectorA == null ||  vectorA.length == 0 || vectorA.length != vectorB.length) {
            DSLog.it(TAG, "vectorA size:%s, vectorB size:%s", vectorA.length, vectorB.length);
            return 0;
        }
        return VectorUtil.dotProduct(vectorA, vectorB);
    }

}
