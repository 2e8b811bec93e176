/*
 * Contract for a stage that takes photo results and returns them in ranked order.
 */
package com.hihonor.searchservice.server.engine.common.pipeline.ranking.ranker;

import com.hihonor.searchservice.basic.server.engine.search.data.PhotoBean;

import java.util.List;

public interface IRanker {

    List<PhotoBean> rank(List<PhotoBean> photoBeanList);
}
