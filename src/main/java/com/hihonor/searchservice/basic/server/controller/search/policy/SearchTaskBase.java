/*
 * Base for search task steps that keeps the request and session each step works on, alongside the
 * name and description passed to the task framework.
 */
package com.hihonor.searchservice.basic.server.controller.search.policy;

import com.hihonor.searchservice.basic.server.engine.search.SearchSession;
import com.hihonor.searchservice.basic.server.framework.taskflow.TaskStep;
import com.hihonor.smartsearch.dev.querydsl.SearchRequest;

/**
 * 搜索子任务或者搜索子步骤
 *
 */
public abstract class SearchTaskBase<R> extends TaskStep<R> {
    protected final SearchSession searchSession;
    protected final SearchRequest searchRequest;

    /**
     * 构造函数
     *
     * @param name          任务名称
     * @param description   说明
     * @param searchRequest 搜索query
     * @param searchSession 搜索会话
     */
    public SearchTaskBase(String name, String description, SearchRequest searchRequest, SearchSession searchSession) {
        super(name, description);
        this.searchSession = searchSession;
        this.searchRequest = searchRequest;
    }

    /**
     * Looks the step factory up through the component lookup, so a running step can build further
     * steps.
     */
    public SearchStepFactory getSearchStepFactory() {
        return this.getComponent(SearchStepFactory.class);
    }
}
