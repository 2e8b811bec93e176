/*
 * Translates a DSL bool query into a Lucene BooleanQuery. The should, must, must_not and filter
 * lists are each parsed recursively through QueryDslParser, using a copied context that carries
 * this query's name. Each parsed query is added with the matching occur. Within each list, clauses
 * containing a knn or multimodal query are sorted behind the others, even when the knn query sits
 * under nested or constant-score wrappers. Null entries and empty parse results are dropped.
 */
package com.hihonor.smartsearch.search.query.builder;

import com.hihonor.smartsearch.dev.querydsl.BoolQuery;
import com.hihonor.smartsearch.dev.querydsl.Query;
import com.hihonor.smartsearch.search.query.QueryParseContext;

import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;

/**
 * Boolean query builder.
 */
public class BooleanQueryBuilder extends QueryBuilder<BoolQuery> {

    @Override
    public Query.Kind kind() {
        return Query.Kind.Bool;
    }

    @Override
    public org.apache.lucene.search.Query buildQuery(BoolQuery bool, QueryParseContext context) {
        BooleanQuery.Builder builder = new BooleanQuery.Builder();
        String queryName = getQueryName(bool, context);
        // The new context copies every value of the parent but replaces the query name. Children
        // therefore see this bool's name, and the caller's context is left unchanged.
        QueryParseContext newContext = new QueryParseContext(context.getIndex(), context.getSearchExecutionContext(),
                context.getParentField(), context.getIndexFormMap(), context.getDefaultValue(), queryName,
                context.getParentBitSetQuery());
        addClauses(builder, bool.getShould(), BooleanClause.Occur.SHOULD, newContext);
        addClauses(builder, bool.getMust(), BooleanClause.Occur.MUST, newContext);
        addClauses(builder, bool.getMustNot(), BooleanClause.Occur.MUST_NOT, newContext);
        addClauses(builder, bool.getFilter(), BooleanClause.Occur.FILTER, newContext);
        return builder.build();
    }

    private void addClauses(BooleanQuery.Builder builder,
                            List<Query> queryList,
                            BooleanClause.Occur occur,
                            QueryParseContext context) {
        // Sorting a copy leaves the order of the DSL object's own list untouched.
        List<Query> queries = new ArrayList<>(queryList);
        // knn queries are added last
        queries.sort((query1, query2) -> {
            if (isIncludeKnnQuery(query1)) {
                return 1;
            } else if (isIncludeKnnQuery(query2)) {
                return -1;
            } else {
                return 0;
            }
        });
        for (Query query : queries) {
            if (query == null) {
                continue;
            }
            org.apache.lucene.search.Query parsedQuery = QueryDslParser.parseQuery(query, context);
            // Clauses that the parser reports as empty are left out rather than added.
            if (isEmptyQuery(parsedQuery)) {
                continue;
            }
            builder.add(parsedQuery, occur);
        }
    }

    /**
     * Looks through nested and constant-score wrappers to the inner query. For example, a constant
     * score whose filter is a nested knn query counts as knn.
     */
    private boolean isIncludeKnnQuery(Query query) {
        boolean include = false;
        if (query == null) {
            return false;
        }

        if (query.isNested()) {
            return isIncludeKnnQuery(query.nested().getQuery());
        }

        if (query.isConstantScore()) {
            return isIncludeKnnQuery(query.constantScore().getFilter());
        }

        if (query.isKnn() || query.isMultimodal()) {
            include = true;
        }
        return include;
    }
}
