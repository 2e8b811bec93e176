/*
 * Supplies the Android implementations of the search steps that SearchStepFactory asks for:
 * full-text search, inverted recall and multi-match sort. Each method builds a new task on every
 * call and passes its request, session and key arguments through unchanged. Nothing is cached or
 * shared between the tasks created here.
 */
package com.hihonor.searchservice.server.controller.search.policy;

import com.hihonor.searchservice.basic.server.controller.search.policy.SearchStepFactory;
import com.hihonor.searchservice.basic.server.controller.search.policy.SearchTaskBase;
import com.hihonor.searchservice.basic.server.engine.search.SearchSession;
import com.hihonor.searchservice.common.transport.SearchResponse;
import com.hihonor.searchservice.server.controller.search.policy.global.AndroidFullTextSearchTask;
import com.hihonor.searchservice.server.controller.search.policy.global.AndroidInvertedRecallTask;
import com.hihonor.searchservice.server.controller.search.policy.global.AndroidMultiMatchSortTask;
import com.hihonor.smartsearch.dev.querydsl.SearchRequest;

/**
 * 安卓端搜索阶段工厂<br>
 */
public class AndroidSearchStepFactory extends SearchStepFactory {
    @Override
    public SearchTaskBase<SearchResponse> createFullTextSearchStep(SearchRequest searchRequest,
                                                                   SearchSession searchSession) {
        return new AndroidFullTextSearchTask(searchRequest, searchSession);
    }

    @Override
    public SearchTaskBase<SearchResponse> createInvertedRecallStep(SearchRequest searchRequest,
                                   SearchSession searchSession, String indexName, String outputKey) {
        // The index name and output key are forwarded as given; this factory neither checks them
        // nor supplies defaults.
        return new AndroidInvertedRecallTask(searchRequest, searchSession, indexName, outputKey);
    }

    @Override
    public SearchTaskBase<SearchResponse> createMultiMatchSortTask(SearchRequest searchRequest,
                               SearchSession searchSession, String inputKey) {
        // The input key is handed to the sort task unchanged.
        return new AndroidMultiMatchSortTask(searchRequest, searchSession, inputKey);
    }
}
