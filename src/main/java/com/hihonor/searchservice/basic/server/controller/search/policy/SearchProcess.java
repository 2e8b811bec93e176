package com.hihonor.searchservice.basic.server.controller.search.policy;

import com.hihonor.searchservice.basic.server.engine.search.SearchSession;
import com.hihonor.searchservice.basic.server.framework.component.ComponentAware;
import com.hihonor.searchservice.common.queryu.QueryUnderstandResult;
import com.hihonor.searchservice.common.transport.SearchResponse;
import com.hihonor.smartsearch.dev.querydsl.SearchRequest;

import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * 多路多步查询请求封装，调用方只需要关注 search方法即可
 *
 */
public abstract class SearchProcess extends ComponentAware {
    /**
     * Callers use only the search methods. The session is fixed for the life of the instance.
     */
    protected final SearchSession searchSession;

    public SearchProcess(SearchSession searchSession) {
        this.searchSession = searchSession;
    }

    /**
     * getSearchStepFactory
     *
     * @return SearchStepFactory
     */
    public SearchStepFactory getSearchStepFactory() {
        // The factory is looked up as a registered component on every call rather than cached
        // here.
        return this.getComponent(SearchStepFactory.class);
    }

    /**
     * 查询
     *
     * @param queryUnderstandResult 查询理解结果
     * @param searchLists           查询关键字
     * @param totalNum              查询总数
     * @return SearchResponse 结果集
     * @throws ExecutionException 执行异常
     * @throws InterruptedException 中断异常
     */
    public abstract SearchResponse search(QueryUnderstandResult queryUnderstandResult,
                                          List<String> searchLists,
                                          int totalNum) throws ExecutionException, InterruptedException;

    /**
     * 单条搜索入口
     *
     * @param searchRequest 搜索的request, 标准的searchRequest格式
     * @return response
     * @throws ExecutionException 执行异常
     * @throws InterruptedException 中断异常
     */
    public abstract SearchResponse search(SearchRequest searchRequest) throws ExecutionException, InterruptedException;

    /**
     * 批量搜索的入口
     *
     * @param searchRequest 搜索的request, 标准的searchRequest格式
     * @param inputs        输入的列表，一般来源于查询理解，视输入的长度视为多范围搜索
     * @return response
     * @throws ExecutionException 执行异常
     * @throws InterruptedException 中断异常
     */
    public abstract Iterable<SearchResponse> search(SearchRequest searchRequest, String[] inputs)
            throws ExecutionException, InterruptedException;
}
