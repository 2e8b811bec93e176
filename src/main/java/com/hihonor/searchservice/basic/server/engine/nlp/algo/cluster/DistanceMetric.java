/*
 * Common contract for scoring a pair of vectors of type V.
 */
package com.hihonor.searchservice.basic.server.engine.nlp.algo.cluster;

public interface DistanceMetric<V> {
    double calculateDistance(V vectorA, V vectorB);
}
