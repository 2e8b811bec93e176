package com.hihonor.searchservice.basic.server.engine.search.data.type;

/**
 * 人数匹配类型
 *
 */
public interface PeopleNumType {
    /**
     * 精准匹配
     */
    String EXACT_MATCH = "exactMatch";

    /**
     * 未匹配
     */
    String NOT_MATCH = "notMatch";

}
