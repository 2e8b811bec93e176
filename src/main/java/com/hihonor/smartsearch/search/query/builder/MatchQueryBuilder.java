/*
 * Converts a match DSL object into a query-string query over one field. buildQuery resolves the
 * text, falling back to the context default, and passes it on through getAnalyzerQuery with a
 * fuzzy flag that is true only when fuzziness is set. The override strips emojis and builds either
 * a QueryStringQuery or, in fuzzy mode, a QueryStringQueryEx that carries the settings map from
 * getFuzzySettings.
 */
package com.hihonor.smartsearch.search.query.builder;

import com.hihonor.smartsearch.dev.querydsl.MatchQuery;
import com.hihonor.smartsearch.dev.querydsl.Operator;
import com.hihonor.smartsearch.dev.querydsl.Query;
import com.hihonor.smartsearch.dev.util.TextUtils;
import com.hihonor.smartsearch.lucene.query.QueryStringQuery;
import com.hihonor.smartsearch.lucene.query.QueryStringQueryEx;
import com.hihonor.smartsearch.search.query.QueryParseContext;
import com.vdurmont.emoji.EmojiParser;

import java.util.HashMap;
import java.util.Map;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.queryparser.classic.QueryParser;

/**
 * match查询解析类
 */
public class MatchQueryBuilder extends AnalyzerQueryBuilder<MatchQuery> {
    @Override
    public com.hihonor.smartsearch.dev.querydsl.Query.Kind kind() {
        return Query.Kind.Match;
    }

    @Override
    protected org.apache.lucene.search.Query getAnalyzerQuery(MatchQuery query, String text,
                                                              String field, boolean useFuzzy,
                                                              Analyzer analyzer, QueryParseContext context) {
        // Each emoji is replaced by a space, so an emoji sitting between two words ends up as a
        // separator between them.
        String queryString = EmojiParser.replaceAllEmojis(text, " ");
        String queryName = getQueryName(query, context);
        QueryParser.Operator operator;
        // A null operator falls to the else branch and gives AND.
        if (query.getOperator() == Operator.Or) {
            operator = QueryParser.Operator.OR;
        } else {
            operator = QueryParser.Operator.AND;
        }

        if (!useFuzzy) {
            QueryStringQuery.Builder builder = new QueryStringQuery.Builder();
            builder.queryString(queryString).analyzer(analyzer).field(field).operator(operator);
            return builder.build().queryName(queryName);
        } else {
            QueryStringQueryEx.Builder builder = new QueryStringQueryEx.Builder();
            Map<String, Integer> fuzziness = getFuzzySettings(query, queryString);
            builder.queryString(queryString).analyzer(analyzer).field(field)
                    .operator(operator).fuzzyness(fuzziness);
            return builder.build().queryName(queryName);
        }
    }

    @Override
    public org.apache.lucene.search.Query buildQuery(String field, MatchQuery query, QueryParseContext parseContext) {
        // Only null falls back to the context default; an empty string passes through unchanged.
        String queryString = getStringValue(query.getQuery(), parseContext.getDefaultValue());
        if (queryString == null) {
            return NO_MATCH_QUERY;
        }

        // Fuzziness that TextUtils.isEmpty treats as empty selects the non-fuzzy path.
        if (TextUtils.isEmpty(query.getFuzziness())) {
            return getAnalyzerQuery(query, field, parseContext, queryString, false);
        } else {
            return getAnalyzerQuery(query, field, parseContext, queryString, true);
        }
    }

    /**
     * Fills the integer map that the fuzzy builder reads. maxEdits comes from parseFuzziness,
     * which is given both the fuzziness spec and the query text. maxExpansions and prefixLength
     * fall back to QueryDslParser constants when the DSL leaves them null. Transpositions are
     * stored as 1 or 0 because the map holds integers.
     */
    private Map<String, Integer> getFuzzySettings(MatchQuery query, String queryString) {
        Map<String, Integer> fuzziness = new HashMap<>();
        fuzziness.put("maxEdits", QueryDslParser.parseFuzziness(query.getFuzziness(), queryString));
        fuzziness.put("maxExpansions", (query.getMaxExpansions() != null) ? query.getMaxExpansions() : QueryDslParser.MAX_EXPANSIONS);
        fuzziness.put("prefixLength", (query.getPrefixLength() != null) ? query.getPrefixLength() : QueryDslParser.DEFAULT_PREFIX_LENGTH);
        if (!query.isFuzzyTranspositions()) {
            fuzziness.put("isTranspositions", 0);
        } else {
            fuzziness.put("isTranspositions", 1);
        }

        return fuzziness;
    }
}
