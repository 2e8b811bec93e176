/*
 * Analyzes the text and adds each token, at its analyzer position, to a MultiPhrasePrefixQuery
 * builder. Slop and max expansions are set only when the DSL supplies them, so the builder's own
 * defaults hold otherwise.
 */
package com.hihonor.smartsearch.search.query.builder;

import com.hihonor.smartsearch.dev.querydsl.MatchPhrasePrefixQuery;
import com.hihonor.smartsearch.dev.querydsl.Query;
import com.hihonor.smartsearch.lucene.analyzer.AnalyzerUtil;
import com.hihonor.smartsearch.lucene.analyzer.WordToken;
import com.hihonor.smartsearch.lucene.query.MultiPhrasePrefixQuery;
import com.hihonor.smartsearch.search.query.QueryParseContext;

import java.util.List;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.index.Term;

/**
 * match_phrase_prefix查询解析类
 */
public class MatchPhrasePrefixQueryBuilder extends AnalyzerQueryBuilder<MatchPhrasePrefixQuery> {
    @Override
    public Query.Kind kind() {
        return Query.Kind.MatchPhrasePrefix;
    }

    @Override
    protected org.apache.lucene.search.Query getAnalyzerQuery(MatchPhrasePrefixQuery query, String text,
                                                              String field, boolean useFuzzy,
                                                              Analyzer analyzer, QueryParseContext context) {
        List<WordToken> words = AnalyzerUtil.analyze(analyzer, field, text);
        MultiPhrasePrefixQuery.Builder builder = new MultiPhrasePrefixQuery.Builder();
        if (query.getSlop() != null) {
            builder.setSlop(query.getSlop());
        }

        if (query.getMaxExpansions() != null) {
            builder.setMaxExpansions(query.getMaxExpansions());
        }

        for (WordToken word : words) {
            Term term = new Term(field, word.getText());
            // Each token is added as a single-term alternative at the analyzer's position, which
            // keeps any position gaps the analyzer left; the third argument is true for every
            // token, not only the last.
            builder.add(new Term[]{term}, word.getPosition(), true);
        }

        // Unlike the plain phrase builder, the result is returned as a phrase-prefix query even
        // with zero or one token; there is no single-term shortcut.
        String queryName = getQueryName(query, context);
        MultiPhrasePrefixQuery phrasePrefixQuery = builder.build();
        return phrasePrefixQuery.queryName(queryName);
    }
}
