/*
 * Implements substring matching on a field. The escaped value is first checked against an optional
 * required character class. It is then rewritten into a DSL wildcard query "*value*", which
 * QueryDslParser parses with the same context.
 */
package com.hihonor.smartsearch.search.query.builder;

import com.hihonor.smartsearch.dev.querydsl.ContainsQuery;
import com.hihonor.smartsearch.dev.querydsl.Query;
import com.hihonor.smartsearch.dev.querydsl.WildcardQuery;
import com.hihonor.smartsearch.search.query.QueryParseContext;
import com.hihonor.smartsearch.utils.SearchUtil;

/**
 * Contains query builder.
 */
public class ContainsQueryBuilder extends FieldQueryBuilder<ContainsQuery> {

    @Override
    public Query.Kind kind() {
        return Query.Kind.Contains;
    }

    @Override
    public org.apache.lucene.search.Query buildQuery(String field, ContainsQuery query, QueryParseContext context) {
        String queryString = getStringValue(query.getValue(), context.getDefaultValue());
        if (queryString == null) {
            return NO_MATCH_QUERY;
        }
        // The character-class checks and the wildcard pattern below both use the escaped value,
        // not the raw one.
        queryString = SearchUtil.escape(queryString);
        // If the value fails the required class, IGNORE_QUERY is returned rather than
        // NO_MATCH_QUERY. For example, NUMBER_ONLY with "ab12" fails this way. A null support
        // skips every check.
        if (query.getSupport() != null) {
            if (query.getSupport() == ContainsQuery.Support.NUMBER_ONLY
                    && (!SearchUtil.isContainsNumberOnly(queryString))) {
                return IGNORE_QUERY;
            }
            if (query.getSupport() == ContainsQuery.Support.LETTER_ONLY
                    && (!SearchUtil.isContainsAlphabetOnly(queryString))) {
                return IGNORE_QUERY;
            }
            if (query.getSupport() == ContainsQuery.Support.CHINESE_ONLY
                    && (!SearchUtil.isContainsChineseOnly(queryString))) {
                return IGNORE_QUERY;
            }
            if (query.getSupport() == ContainsQuery.Support.NOT_CHINESE
                    && (SearchUtil.isContainsChinese(queryString))) {
                return IGNORE_QUERY;
            }
        }
        String wildcardValue = "*" + queryString + "*";
        // The wildcard query inherits the contains query's case-insensitivity setting and its
        // resolved query name.
        WildcardQuery wildcardQuery = WildcardQuery.of((f) -> f.caseInsensitive(query.getIsCaseInsensitive())
                .field(field).value(wildcardValue).queryName(getQueryName(query, context)));
        return QueryDslParser.parseQuery(wildcardQuery.toQuery(), context);
    }
}
