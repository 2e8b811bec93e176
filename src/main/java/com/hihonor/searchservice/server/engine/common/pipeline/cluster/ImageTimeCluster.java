/*
 * Groups photos whose take times lie close together, running DBSCAN with ImageTimeDistance as the
 * metric. minNumElements and maxDistance go to the clusterer unchanged, so maxDistance is in the
 * same units as the photo timestamps. A failure while building or running the clusterer is logged
 * and gives an empty list.
 */
package com.hihonor.searchservice.server.engine.common.pipeline.cluster;

import com.hihonor.searchservice.basic.server.engine.nlp.algo.cluster.dbscan.DBSCANClusterer;
import com.hihonor.searchservice.basic.server.engine.nlp.algo.cluster.dbscan.DBSCANClusteringException;
import com.hihonor.searchservice.basic.server.engine.search.data.PhotoBean;
import com.hihonor.searchservice.logger.DSLog;

import java.util.ArrayList;
import java.util.List;

/**
 * image time cluster
 */
public class ImageTimeCluster implements ICluster {

    private static final String TAG = "ImageTimeCluster";

    private int minNumElements;

    private int maxDistance;

    /**
     * constructor
     */
    public ImageTimeCluster(int minNumElements, int maxDistance) {
        this.minNumElements = minNumElements;
        this.maxDistance = maxDistance;
    }

    @Override
    public List<List<PhotoBean>> cluster(List<PhotoBean> images) {
        // Starts empty, so both failure paths return an empty list, never null. Callers therefore
        // can't tell a failure from a run that found no clusters.
        List<List<PhotoBean>> clustersInRectangles = new ArrayList<>();
        try {
            // With maxDistance 500, photos stamped 1000 and 1400 are 400 apart and count as
            // neighbours; photos stamped 1000 and 1600 do not.
            DBSCANClusterer<PhotoBean> clusterer = new DBSCANClusterer<>(images, minNumElements, maxDistance,
                new ImageTimeDistance());
            try {
                clustersInRectangles = clusterer.performClustering();
            } catch (DBSCANClusteringException e) {
                DSLog.wt(TAG, "Should not have failed while performing clustering: " + e);
            }
        } catch (DBSCANClusteringException e) {
            DSLog.wt(TAG, "Should not have failed on instantiation: " + e);
        }
        DSLog.it(TAG, "cluster success. cluster size:%s", clustersInRectangles.size());
        return clustersInRectangles;
    }
}
