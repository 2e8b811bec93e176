package com.hihonor.searchservice.server.engine.common.pipeline.cluster;

import com.hihonor.searchservice.basic.server.engine.search.data.PhotoBean;

import java.util.List;

/**
 * Groups photos into clusters.
 */
public interface ICluster {
    /**
     * Clusters the given photos.
     *
     * @param images photos to cluster.
     * @return list of clusters, each a list of photos.
     */
    List<List<PhotoBean>> cluster(List<PhotoBean> images);
}
