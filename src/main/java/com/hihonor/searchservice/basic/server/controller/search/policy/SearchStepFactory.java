/*
 * Builds the task steps of a search flow, giving callers one place to obtain advanced search,
 * full-text search, inverted recall and multi-path merge steps, each bound to the request and
 * session passed in.
 */
package com.hihonor.searchservice.basic.server.controller.search.policy;

import com.hihonor.searchservice.basic.server.engine.search.SearchSession;
import com.hihonor.searchservice.common.transport.SearchResponse;
import com.hihonor.smartsearch.dev.querydsl.SearchRequest;

/**
 * 查询任务生成工厂，方便对各种组件进行统一抽象
 *
 */
public class SearchStepFactory {

    /**
     * createAdvancedSearchStep
     *
     * @param searchRequest 查询词
     * @param searchSession 搜索会话
     * @return SearchTaskBase
     */
    public SearchTaskBase<SearchResponse> createAdvancedSearchStep(SearchRequest searchRequest,
                                                                      SearchSession searchSession) {
        // Each call returns a new task bound to the given request and session, so steps built by
        // separate calls share no task state.
        return new AdvancedSearchTask(searchRequest, searchSession);
    }

    /**
     * createFullTextSearchStep
     *
     * @param searchRequest 查询词
     * @param searchSession 搜索会话
     * @return SearchTaskBase
     */
    public SearchTaskBase<SearchResponse> createFullTextSearchStep(SearchRequest searchRequest,
                                                                      SearchSession searchSession) {
        // Same pattern as the advanced step: a fresh full-text task per call, holding the request
        // and session it was given.
        return new FullTextSearchTask(searchRequest, searchSession);
    }

    /**
     * createInvertedRecallStep
     *
     * @param searchRequest 查询词
     * @param searchSession 搜索会话
     * @param inputKey input key
     * @param searchFileDir search file dir
     * @return SearchTaskBase
     */
    public SearchTaskBase<SearchResponse> createInvertedRecallStep(SearchRequest searchRequest,
                                                                      SearchSession searchSession,
                                                                      String inputKey, String searchFileDir) {
        // inputKey and searchFileDir are passed through to the recall task unchanged.
        return new InvertedRecallTask(searchRequest, searchSession, inputKey, searchFileDir);
    }

    public SearchTaskBase<SearchResponse> createMultiMatchSortTask(SearchRequest searchRequest,
                                                                      SearchSession searchSession,
                                                                      String inputKey) {
        // inputKey must match the key under which recall steps publish their responses, since the
        // merge task reads a list of responses under that key.
        return new MultiMatchSortTask(searchRequest, searchSession, inputKey);
    }
}
