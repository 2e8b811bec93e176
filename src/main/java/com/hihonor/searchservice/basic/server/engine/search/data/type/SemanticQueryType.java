package com.hihonor.searchservice.basic.server.engine.search.data.type;

/**
 * 查询类型标志位
 *
 */
public interface SemanticQueryType {

    /**
     * 初始化阶段的查询
     */
    int INIT_SEARCH = 0x1 << 10;
    /**
     * 初始化时相似.
     */
    int INIT_SIMILARITY = 0x1;

    /**
     * 非相似查询
     */
    int FUZZY_NON_SIMILARITY = 0x1 << 1;

    /**
     * 相似查询
     */
    int SIMILARITY = 0x1 << 2;

    /**
     * 语义查询
     */
    int SEMANTIC = 0x1 << 3;

    /**
     * 是否纯ft查询.
     */
    int FT_CLIP = 0x1 << 5;

    /**
     * image类型限制
     */
    int IMAGE = 0x1 << 6;

    /**
     * video类型限制
     */
    int VIDEO = 0x1 << 7;

    /**
     * 能识别指定人的个数.
     */

    int EXPLICIT_PEOPLE_NUM = 0x1 << 8;
    /**
     * 称谓
     */
    int APPELLATION = 0x1 << 9;
    /**
     * 包含标签
     */
    int TAG = 0x1 << 12;
    /**
     * 包含plus标签
     */
    int TAG_PLUS = 0x1 << 13;


}
