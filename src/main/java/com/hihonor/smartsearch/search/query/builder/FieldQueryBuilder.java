/*
 * Base for builders that target a single field. The final buildQuery resolves the field through
 * the context's nested-field mapping and returns no match when the context reports no value for
 * it. Otherwise it caches the subclass's result under a hash of field, query, query name and
 * default value. getTerms lets subclasses expand one value into terms for the field and its
 * suffixed variants, with each term tagged by its suffix.
 */
package com.hihonor.smartsearch.search.query.builder;

import com.hihonor.smartsearch.dev.querydsl.FieldQueryBase;
import com.hihonor.smartsearch.dev.querydsl.QueryBaseEx;
import com.hihonor.smartsearch.dev.querydsl.QueryBaseOriginal;
import com.hihonor.smartsearch.dev.querydsl.WildcardQuery;
import com.hihonor.smartsearch.dev.util.TextUtils;
import com.hihonor.smartsearch.lucene.pinyin.PinyinUtil;
import com.hihonor.smartsearch.lucene.preprocess.Preprocessor;
import com.hihonor.smartsearch.search.query.QueryParseContext;
import com.hihonor.smartsearch.utils.SearchUtil;
import com.vdurmont.emoji.EmojiParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.lucene.index.Term;
import org.apache.lucene.search.Query;

public abstract class FieldQueryBuilder<T extends FieldQueryBase> extends QueryBuilder<T>{
    @Override
    public final org.apache.lucene.search.Query buildQuery(T query, QueryParseContext context) {
        String field = context.getNestedField(query.field());
        if (!context.existsValue(field)) {
            return NO_MATCH_QUERY;
        }
        // The default value is part of the key because the query value may come from it. Equal DSL
        // queries with different defaults therefore get separate cache entries.
        return context.computeQueryCache(Objects.hash(field, query, getQueryName(query, context), context.getDefaultValue()), () -> {
            return buildQuery(field, query, context);
        });
    }

    public abstract Query buildQuery(String field, T query, QueryParseContext context);
    /**
     * Pairs a term with the suffix of the field variant it targets; the source field uses an empty
     * suffix.
     */
    static class TermWrapper{
        final String termType;
        final Term term;

        public TermWrapper(String termType, Term term) {
            this.termType = termType;
            this.term = term;
        }
    }
    protected List<TermWrapper> getTerms(QueryBaseEx queryBaseEx, String queryValue, String field){
        List<TermWrapper> terms = new ArrayList<>();
        // With pretreatment on, non-wildcard queries go through the Preprocessor and then lose
        // their emojis, while wildcard queries only lose emojis.
        if (!(queryBaseEx instanceof WildcardQuery) && queryBaseEx.getPretreatment()) {
            queryValue = EmojiParser.removeAllEmojis(Preprocessor.getInstance().getPreprocess(queryValue));
        } else if (queryBaseEx.getPretreatment()) {
            queryValue = EmojiParser.removeAllEmojis(queryValue);
        }

        // An empty value after pretreatment returns an empty list, so callers add no clauses.
        if (TextUtils.isEmpty(queryValue)) {
            return terms;
        }

        // Terms are added in this order: source, then its variants, then standard, then the
        // standard variants, then original. For example, with sourceField, standard and synonym on
        // for "title", the order is title, title_synonym, title_standard, title_standard_synonym.
        if (queryBaseEx.getSourceField()) {
            terms.add(new TermWrapper("", new Term(field, queryValue)));
        }

        buildTerms(queryBaseEx, queryValue, field, terms);

        if (queryBaseEx.getStandard()) {
            terms.add(new TermWrapper("_standard", new Term(field + "_standard", queryValue)));
            buildTerms(queryBaseEx, queryValue, field + "_standard", terms);
        }

        if (queryBaseEx instanceof QueryBaseOriginal) {
            getOriginalField((QueryBaseOriginal) queryBaseEx, terms, queryValue, field);
        }

        return terms;
    }

    private void buildTerms(QueryBaseEx queryBaseEx, String queryValue, String field, List<TermWrapper> terms){
        if (terms == null){
            return;
        }
        // Emojis are stripped again here because pretreatment may be off.
        queryValue = EmojiParser.removeAllEmojis(queryValue);
        if (TextUtils.isEmpty(queryValue)) {
            return;
        }

        // For Chinese text of length 2 to DEFAULT_STRING_LENGTH, the pinyin of each character is
        // joined into one string and used as a single phonetic term.
        if (queryBaseEx.getHomonym() && SearchUtil.isContainsChinese(queryValue) && queryValue.length() > 1 && queryValue.length() <= DEFAULT_STRING_LENGTH) {
            String pinyin = String.join("", PinyinUtil.getInstance().getPinyinList(queryValue));
            terms.add(new TermWrapper("_phonetic", new Term(field + "_phonetic", pinyin)));
        }
        // Phonetic and first-letter terms reuse the value unchanged, and only when
        // isContainsAlphabetOnly holds.
        boolean isAlphanumeric = SearchUtil.isContainsAlphabetOnly(queryValue);
        if (queryBaseEx.getPhonetic() && isAlphanumeric) {
            terms.add(new TermWrapper("_phonetic", new Term(field + "_phonetic", queryValue)));
        }

        if (queryBaseEx.getPhoneticFirstLetter() && isAlphanumeric) {
            terms.add(new TermWrapper("_phoneticFirstLetter", new Term(field + "_phoneticFirstLetter", queryValue)));
        }

        if (queryBaseEx.getSynonym()) {
            terms.add(new TermWrapper("_synonym", new Term(field + "_synonym", queryValue)));
        }
    }

    private void getOriginalField(QueryBaseOriginal query, List<TermWrapper> terms, String queryValue, String field){
        // A null isOriginal counts as false.
        if (query.isOriginal() != null && query.isOriginal()){
            terms.add(new TermWrapper("_original", new Term(field + "_original", queryValue)));
        }
    }
}
