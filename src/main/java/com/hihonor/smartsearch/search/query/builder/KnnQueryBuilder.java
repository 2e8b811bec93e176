/*
 * Turns a KNN query DSL object into a Lucene vector search over the field's "_vector" companion
 * field, wrapped in AsyncKnnQuery. The boxed Float list is unboxed into a primitive array. An
 * optional filter is parsed through QueryDslParser in a context of its own and passed into the
 * vector search; when present it is also required again beside that search in a boolean
 * conjunction. A null DSL object or an empty vector yields NO_MATCH_QUERY.
 */
package com.hihonor.smartsearch.search.query.builder;

import com.hihonor.smartsearch.dev.querydsl.KnnQuery;
import com.hihonor.smartsearch.dev.querydsl.Query;
import com.hihonor.smartsearch.lucene.query.AsyncKnnQuery;
import com.hihonor.smartsearch.search.query.QueryParseContext;

import java.util.List;

import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.KnnVectorQuery;

/**
 * knn查询解析类
 */
public class KnnQueryBuilder extends FieldQueryBuilder<KnnQuery> {
    @Override
    public com.hihonor.smartsearch.dev.querydsl.Query.Kind kind() {
        return Query.Kind.Knn;
    }

    @Override
    public org.apache.lucene.search.Query buildQuery(String field, KnnQuery knnQuery,
                                                     QueryParseContext parseContext) {
        if (knnQuery == null) {
            return NO_MATCH_QUERY;
        }
        List<Float> queryVector = knnQuery.getQueryVector();
        if (queryVector == null || queryVector.isEmpty()) {
            return NO_MATCH_QUERY;
        }
        // Each element is unboxed one by one, so every entry of the list must be non-null or the
        // assignment throws NullPointerException.
        Float[] vectors = queryVector.toArray(new Float[0]);
        float[] vectorArray = new float[vectors.length];
        for (int i = 0; i < vectors.length; i++) {
            vectorArray[i] = vectors[i];
        }
        String queryName = getQueryName(knnQuery, parseContext);
        org.apache.lucene.search.Query filter = null;
        if (knnQuery.getQueryFilter() != null) {
            // 过滤条件不继承父查询的queryName
            QueryParseContext context = new QueryParseContext(
                    parseContext.getIndex(), parseContext.getSearchExecutionContext(),
                    parseContext.getParentField(), parseContext.getIndexFormMap(),
                    parseContext.getDefaultValue(), null, parseContext.getParentBitSetQuery());
            filter = QueryDslParser.parseQuery(knnQuery.getQueryFilter(), context);
            // A filter that parses to an empty boolean, or to a tree made only of empty booleans,
            // is dropped, so it neither limits the vector search nor is added as a clause below.
            if (isEmptyQuery(filter)) {
                filter = null;
            }
        }
        KnnVectorQuery vectorQuery;
        // Without a minScore the four-argument constructor is used; with one, the value is
        // narrowed to float and passed as the extra argument.
        if (knnQuery.getMinScore() == null) {
            vectorQuery = new KnnVectorQuery(field + "_vector",
                    vectorArray, knnQuery.getNumCandidates(), filter);
        } else {
            vectorQuery = new KnnVectorQuery(field + "_vector",
                    vectorArray, knnQuery.getNumCandidates(), knnQuery.getMinScore().floatValue(), filter);
        }
        vectorQuery.queryName(queryName);
        AsyncKnnQuery query = new AsyncKnnQuery(vectorQuery);
        // With a filter the result is MUST(knn) AND MUST(filter), so every returned hit also
        // matches the filter at the top level.
        if (filter == null) {
            return query;
        }
        BooleanQuery.Builder filterBuilder = new BooleanQuery.Builder();
        filterBuilder.add(query, BooleanClause.Occur.MUST);
        filterBuilder.add(filter, BooleanClause.Occur.MUST);
        return filterBuilder.build();
    }
}
