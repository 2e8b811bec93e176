package com.hihonor.searchservice.basic.server.engine.search.data.type;

/**
 * 人物匹配类型
 *
 */
public interface PeopleType {
    /**
     * 精准匹配
     */
    String EXACT_MATCH = "exactMatch";

    /**
     * 同义匹配
     */
    String SYNONYM_MATCH = "synonymMatch";
    /**
     * 未匹配
     */
    String NOT_MATCH = "notMatch";

}
