/*
 * Item that keeps the query unchanged: its rewrite only clones the request, and MergeProcessItem
 * reads its originalQuery to reset the query string.
 */
package com.hihonor.searchservice.basic.server.engine.nlp.queryu.queryprocess;

import com.hihonor.smartsearch.dev.querydsl.SearchRequest;

import java.util.List;

public class OriginalProcessItem extends QueryProcessItem {

    public OriginalProcessItem(String preprocessedQuery, List<String> domainList) {
        super(preprocessedQuery, domainList);
        this.preprocessedQuery = preprocessedQuery;
        this.task = "original";
    }

    @Override
    public SearchRequest rewrite(SearchRequest searchRequest) {
        return searchRequest.clone();
    }

}
