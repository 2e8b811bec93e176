package com.hihonor.smartsearch.search.query;

import com.hihonor.smartsearch.dev.querydsl.MultimodalQuery;
import com.hihonor.smartsearch.dev.querydsl.Query;

/**
 * 多模搜索适配器，主要被用于用户自定义搜索时将multimodal_query，改为自定义的相关查询方式
 *
 */
public abstract class MultimodalQueryAdapter {
    /**
     * 执行到了multimodal_query，需要改写为自定义的查询方式，并返回改写好后的查询用于执行
     * @param multimodalQuery 原始的multimodal_query
     * @param context 文档执行上下文
     * @return 改写后的查询
     */
    public abstract Query multimodalParse(MultimodalQuery multimodalQuery, QueryParseContext context);
}
