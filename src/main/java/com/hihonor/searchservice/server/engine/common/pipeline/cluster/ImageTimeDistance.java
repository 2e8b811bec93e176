/*
 * Measures how far apart two photos are as the absolute gap between their getTokenTimeStamp
 * values.
 */
package com.hihonor.searchservice.server.engine.common.pipeline.cluster;

import com.hihonor.searchservice.basic.server.engine.nlp.algo.cluster.DistanceMetric;
import com.hihonor.searchservice.basic.server.engine.search.data.PhotoBean;

/**
 * distance by image take time
 **/
public class ImageTimeDistance implements DistanceMetric<PhotoBean> {
    @Override
    public double calculateDistance(PhotoBean p1, PhotoBean p2) {
        // A null photo, or a zero timestamp, gives Double.MAX_VALUE, so it never falls within any
        // finite distance threshold.
        if (p1 == null || p2 == null) {
            return Double.MAX_VALUE;
        }
        if (p1.getTokenTimeStamp() == 0 || p2.getTokenTimeStamp() == 0) {
            return Double.MAX_VALUE;
        }
        // Stamps 1600 and 1000 give 600 in either order.
        return Math.abs(p1.getTokenTimeStamp() - p2.getTokenTimeStamp());
    }

}
