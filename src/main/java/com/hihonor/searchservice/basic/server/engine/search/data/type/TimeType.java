package com.hihonor.searchservice.basic.server.engine.search.data.type;

/**
 * 时间匹配类型
 *
 */
public interface TimeType {
    /**
     * 精准匹配
     */
    String EXACT_MATCH = "exactMatch";
    /**
     * 模糊匹配
     */
    String FUZZY_MATCH = "fuzzyMatch";

    /**
     * 时间簇匹配
     */
    String CLUSTER_MATCH = "clusterMatch";

    /**
     * 未匹配
     */
    String NOT_MATCH = "notMatch";

}
