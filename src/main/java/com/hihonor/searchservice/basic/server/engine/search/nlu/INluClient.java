package com.hihonor.searchservice.basic.server.engine.search.nlu;

import com.hihonor.smartsearch.search.query.QueryParseContext;

/**
 * 1、自然语言理解
 * 2、输入句子输出槽位，包括time、location等。
 *
 */

public interface INluClient {

    /**
     * 相册分析NLU
     *
     * @param query dsl
     * @param queryParseContext QueryParseContext
     * @return GalleryIntentionResult
     */
    GalleryIntentionResult analyzeGalleryIntention(String query,
                                                   QueryParseContext queryParseContext);

    /**
     * 初始化
     *
     */
    void init();

}
