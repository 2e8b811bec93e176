package com.hihonor.searchservice.basic.server.engine.nlp.queryu.queryprocess;

import com.hihonor.smartsearch.dev.querydsl.SearchRequest;

import java.util.List;

/** base item of query processing that rewrites a search request */
public abstract class QueryProcessItem {

    /**
     * Set from the constructor's first argument, which subclasses pass as their preprocessed
     * query.
     */
    protected String originalQuery;

    protected String preprocessedQuery;

    protected List<String> domainList;

    protected String task;

    /**
     * task defaults to "empty"; subclasses overwrite it after super(), and RewriteProcessItem uses
     * it as the bool query name.
     */
    protected QueryProcessItem(String originalQuery, List<String> domainList) {
        this.originalQuery = originalQuery;
        this.domainList = domainList;
        this.task = "empty";
    }

    public String getOriginalQuery() {
        return originalQuery;
    }

    public String getPreprocessedQuery() {
        return preprocessedQuery;
    }

    public List<String> getDomainList() {
        return domainList;
    }

    public void setPreprocessedQuery(String preprocessedQuery) {
        this.preprocessedQuery = preprocessedQuery;
    }

    public String getTask() {
        return task;
    }

    /**
     * rewriteRequest SearchRequest
     *
     * @param searchRequest protocol of request
     * @return protocol of request which is rewritten
     */
    public abstract SearchRequest rewrite(SearchRequest searchRequest);
}
