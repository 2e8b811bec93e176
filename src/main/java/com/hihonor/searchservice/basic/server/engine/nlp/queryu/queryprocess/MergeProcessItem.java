/*
 * Combines several process items into one request. An OriginalProcessItem restores its query
 * string, and a RewriteProcessItem's rewritten query becomes the post-append query of every index.
 * Items run in list order, so a later item of the same kind overwrites an earlier one's setting.
 */
package com.hihonor.searchservice.basic.server.engine.nlp.queryu.queryprocess;

import com.hihonor.smartsearch.dev.querydsl.Query;
import com.hihonor.smartsearch.dev.querydsl.SearchRequest;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class MergeProcessItem extends QueryProcessItem {

    private final List<QueryProcessItem> subProcessItems;

    public MergeProcessItem(
            String preprocessedQuery, List<String> domainList, List<QueryProcessItem> subProcessItems) {
        super(preprocessedQuery, domainList);
        this.preprocessedQuery = preprocessedQuery;
        this.task = "original";
        this.subProcessItems = Collections.unmodifiableList(subProcessItems);
    }

    @Override
    public SearchRequest rewrite(SearchRequest searchRequest) {
        SearchRequest outRequest = searchRequest.clone();
        for (QueryProcessItem item : subProcessItems) {
            if (item instanceof OriginalProcessItem) {
                outRequest.setQueryString(item.originalQuery);
            } else if (item instanceof RewriteProcessItem) {
                // Rewrites the untouched input, not outRequest, so a query string set by an
                // earlier item does not reach it.
                Query postAppend = item.rewrite(searchRequest).query();
                if (postAppend != null) {
                    // Maps each index name to the same query; Collectors.toMap throws
                    // IllegalStateException if the index list repeats a name.
                    outRequest.setPostAppend(
                            outRequest.index().stream().collect(Collectors.toMap(d -> d, d -> postAppend)));
                }
            }
        }
        return outRequest;
    }

}
