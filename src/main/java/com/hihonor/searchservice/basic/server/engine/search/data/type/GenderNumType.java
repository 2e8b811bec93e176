package com.hihonor.searchservice.basic.server.engine.search.data.type;

/**
 * 性别人数匹配类型
 *
 */
public interface GenderNumType {
    /**
     * 精准完全匹配
     */
    String EXACT_FULL_MATCH = "exactFullMatch";
    /**
     * 精准部分匹配
     */
    String EXACT_PART_MATCH = "exactPartMatch";
    /**
     * 模糊完全匹配
     */
    String FUZZY_FULL_MATCH = "fuzzyFullMatch";
    /**
     * 模糊部分匹配
     */
    String FUZZY_PART_MATCH = "fuzzyPartMatch";
    /**
     * 未匹配
     */
    String NOT_MATCH = "notMatch";

}
