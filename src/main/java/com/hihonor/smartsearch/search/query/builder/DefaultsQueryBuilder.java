/*
 * Expands a defaults query into the default queries configured per field. The value is first
 * stored in the context as the default value. Then, for each listed field, the IndexForm's default
 * query is parsed with that context, and the results are combined as SHOULD clauses. Fields with
 * no index form or no default query are skipped.
 */
package com.hihonor.smartsearch.search.query.builder;

import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.dev.index.IndexForm;
import com.hihonor.smartsearch.dev.querydsl.DefaultsQuery;
import com.hihonor.smartsearch.dev.querydsl.Query;
import com.hihonor.smartsearch.search.query.QueryParseContext;

import java.util.List;
import java.util.Map;

import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;

/**
 * Default query builder.
 */
public class DefaultsQueryBuilder extends QueryBuilder<DefaultsQuery> {
    private static final String TAG = "DefaultsQueryBuilder";

    @Override
    public Query.Kind kind() {
        return Query.Kind.Defaults;
    }

    @Override
    public org.apache.lucene.search.Query buildQuery(DefaultsQuery defaults, QueryParseContext context) {
        String queryValue = getFieldStringValue(defaults.getQuery(), context.getDefaultValue());
        if (queryValue == null) {
            return NO_MATCH_QUERY;
        }
        // This writes into the shared context, so the per-field default queries parsed below read
        // this value as their default. Anything else later parsed with this context does too.
        context.setDefaultValue(queryValue);
        List<String> fields = defaults.getFields();

        BooleanQuery.Builder builder = new BooleanQuery.Builder();
        Map<String, IndexForm> indexFormMap = context.getIndexFormMap();
        // Without index forms there is nothing to expand, so the whole query matches nothing.
        if (indexFormMap == null || indexFormMap.isEmpty()) {
            DSLog.dt(TAG, "indexFormMap is null.");
            return NO_MATCH_QUERY;
        }
        String queryName = getQueryName(defaults, context);
        for (String field : fields) {
            IndexForm indexForm = indexFormMap.get(field);
            if (indexForm == null) {
                DSLog.dt(TAG, "The indexForm of field: %s is null", field);
                continue;
            }
            Query defaultQuery = indexForm.getDefaultQuery();
            if (defaultQuery == null) {
                continue;
            }
            // The name is set on the stored default query object itself, so it stays on that
            // object after this call.
            defaultQuery.setQueryName(queryName);
            org.apache.lucene.search.Query parsedQuery = QueryDslParser.parseQuery(defaultQuery, context);
            // A null parse result is skipped. If every field is skipped, the empty boolean query
            // matches nothing.
            if (parsedQuery != null) {
                builder.add(parsedQuery, BooleanClause.Occur.SHOULD);
            }
        }
        return builder.build();
    }
}
