/*
 * Builds a Lucene PhraseQuery from the analyzed tokens, keeping each token's analyzer position and
 * the DSL slop, and collapses a one-term phrase into a PosTermQuery that carries the same name.
 */
package com.hihonor.smartsearch.search.query.builder;

import com.hihonor.smartsearch.dev.querydsl.MatchPhraseQuery;
import com.hihonor.smartsearch.dev.querydsl.Query;
import com.hihonor.smartsearch.lucene.analyzer.AnalyzerUtil;
import com.hihonor.smartsearch.lucene.analyzer.WordToken;
import com.hihonor.smartsearch.search.query.QueryParseContext;

import java.util.List;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.PhraseQuery;
import org.apache.lucene.search.PosTermQuery;

/**
 * match_phrase查询解析类
 */
public class MatchPhraseQueryBuilder extends AnalyzerQueryBuilder<MatchPhraseQuery> {
    @Override
    public Query.Kind kind() {
        return Query.Kind.MatchPhrase;
    }

    @Override
    protected org.apache.lucene.search.Query getAnalyzerQuery(MatchPhraseQuery query, String text,
                                                              String field, boolean useFuzzy,
                                                              Analyzer analyzer, QueryParseContext context) {
        List<WordToken> words = AnalyzerUtil.analyze(analyzer, field, text);
        PhraseQuery.Builder builder = new PhraseQuery.Builder();
        // Slop is applied unconditionally here, whereas the phrase-prefix builder skips it when
        // the DSL value is null.
        builder.setSlop(query.getSlop());
        for (WordToken word : words) {
            builder.add(new Term(field, word.getText()), word.getPosition());
        }

        PhraseQuery phraseQuery = builder.build();
        String queryName = getQueryName(query, context);
        phraseQuery.queryName(queryName);
        // Example: text "hello" gives a single term, so PosTermQuery(field:hello) is returned
        // instead; zero tokens still return the empty PhraseQuery.
        if (phraseQuery.getTerms().length == 1) {
            PosTermQuery posTermQuery = new PosTermQuery(phraseQuery.getTerms()[0]);
            posTermQuery.queryName(queryName);
            return posTermQuery;
        }
        return phraseQuery;
    }
}
