/*
 * Names a query's Query.Kind and wraps the query into a Query.
 */
package com.hihonor.smartsearch.dev.querydsl;

public interface QueryVariant {

    Query.Kind queryKind();

    default Query toQuery() {
        return new Query(this);
    }

}
