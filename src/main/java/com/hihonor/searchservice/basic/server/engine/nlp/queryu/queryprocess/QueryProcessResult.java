/*
 * Holds a list of process items, stored and returned as the same reference with no copy or check.
 */
package com.hihonor.searchservice.basic.server.engine.nlp.queryu.queryprocess;

import java.util.List;

public class QueryProcessResult {
    private final List<QueryProcessItem> resultItems;

    public QueryProcessResult(List<QueryProcessItem> resultItems) {
        this.resultItems = resultItems;
    }

    public List<QueryProcessItem> getResultItems() {
        return resultItems;
    }
}
