/*
 * Analyzes the text and builds a boolean query in which every token except the last is an exact
 * positional term and the last one is a prefix, so a partly typed final word can still match.
 * Operator Or makes all clauses SHOULD; any other operator, null included, makes them MUST.
 */
package com.hihonor.smartsearch.search.query.builder;

import com.hihonor.smartsearch.dev.querydsl.MatchBoolPrefixQuery;
import com.hihonor.smartsearch.dev.querydsl.Operator;
import com.hihonor.smartsearch.dev.querydsl.Query;
import com.hihonor.smartsearch.lucene.analyzer.AnalyzerUtil;
import com.hihonor.smartsearch.lucene.analyzer.WordToken;
import com.hihonor.smartsearch.search.query.QueryParseContext;

import java.util.List;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.PosTermQuery;
import org.apache.lucene.search.PrefixQuery;

public class MatchBoolPrefixQueryBuilder extends AnalyzerQueryBuilder<MatchBoolPrefixQuery> {
    @Override
    public Query.Kind kind() {
        return Query.Kind.MatchBoolPrefix;
    }

    @Override
    protected org.apache.lucene.search.Query getAnalyzerQuery(MatchBoolPrefixQuery query, String text,
                                                              String field, boolean useFuzzy,
                                                              Analyzer analyzer, QueryParseContext context) {
        String queryName = getQueryName(query, context);
        List<WordToken> words = AnalyzerUtil.analyze(analyzer, field, text);
        BooleanClause.Occur occur;
        // A null operator falls to the else branch and gives MUST.
        if (query.getOperator() == Operator.Or) {
            occur = BooleanClause.Occur.SHOULD;
        } else {
            occur = BooleanClause.Occur.MUST;
        }

        int wordSize = words.size();
        // Example: text "quick bro" analyzed to [quick, bro] gives PosTermQuery(quick) plus
        // PrefixQuery(bro), both MUST under the default operator.
        if (wordSize > 1) {
            BooleanQuery.Builder builder = new BooleanQuery.Builder();
            for (int i = 0; i < words.size() - 1; i++) {
                Term term = new Term(field, words.get(i).getText());
                builder.add(new PosTermQuery(term).queryName(queryName), occur);
            }
            Term term = new Term(field, words.get(words.size() - 1).getText());
            // 最后一个分词采用 Prefix查询
            builder.add(new PrefixQuery(term).queryName(queryName), occur);
            return builder.build().queryName(queryName);
        } else if (words.size() == 1) {
            // 如果查询文本经过分词只有1个词汇，解析为Prefix查询
            Term term = new Term(field, words.get(0).getText());
            return new PrefixQuery(term).queryName(queryName);
        }
        // Analysis produced no tokens, so nothing can match.
        return NO_MATCH_QUERY;
    }
}
