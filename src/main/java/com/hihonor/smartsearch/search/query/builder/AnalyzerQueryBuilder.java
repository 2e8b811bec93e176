/*
 * Turns a text query into a Lucene boolean query over one field and its derived index variants.
 * The public buildQuery replaces emojis in the value with spaces. getAnalyzerQuery then adds one
 * SHOULD clause for each enabled variant: source, standard, phonetic, phonetic first letter,
 * synonym and homonym. Each clause is built by the subclass's abstract per-field method with an
 * analyzer from the configured factory in search mode. That analyzer is named by the query's own
 * analyzer setting, else the field's IndexForm analyzer, else "normalAnalyzer".
 */
package com.hihonor.smartsearch.search.query.builder;

import com.hihonor.smartsearch.ConfigSetup;
import com.hihonor.smartsearch.dev.index.IndexForm;
import com.hihonor.smartsearch.dev.querydsl.AnalyzerQueryBase;
import com.hihonor.smartsearch.dev.util.TextUtils;
import com.hihonor.smartsearch.lucene.AnalyzerMode;
import com.hihonor.smartsearch.lucene.query.QueryStringQuery;
import com.hihonor.smartsearch.search.query.QueryParseContext;
import com.hihonor.smartsearch.utils.SearchUtil;
import com.vdurmont.emoji.EmojiParser;

import java.util.Map;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.ConstantScoreQuery;
import org.apache.lucene.search.Query;

/**
 * Analyzer query builder
 */
public abstract class AnalyzerQueryBuilder<T extends AnalyzerQueryBase> extends FieldQueryBuilder<T> {

    @Override
    public Query buildQuery(String field, T query, QueryParseContext context) {
        // A null value, meaning there is neither query text nor a default, yields NO_MATCH_QUERY
        // instead of an empty boolean query.
        String queryValue = getStringValue(query.getQuery(), context.getDefaultValue());
        if (queryValue == null) {
            return NO_MATCH_QUERY;
        }

        // Emojis become spaces rather than being removed, so the text on each side of an emoji
        // stays split into separate words before the emptiness check.
        queryValue = EmojiParser.replaceAllEmojis(queryValue, " ");
        if (TextUtils.isEmpty(queryValue)) {
            return NO_MATCH_QUERY;
        }
        return getAnalyzerQuery(query, field, context, queryValue, false);
    }

    /**
     * 获取analyze 查询
     */
    protected BooleanQuery getAnalyzerQuery(T query, String field, QueryParseContext context, String queryValue, boolean fuzziness) {
        // Every clause is SHOULD, so any matching variant is enough. If no flag is set, the result
        // is an empty boolean query, which matches nothing.
        BooleanQuery.Builder booleanQueryBuilder = new BooleanQuery.Builder();
        // These support flags have only pretreatment on. The resulting analyzer is shared by the
        // source, standard, phonetic and synonym clauses.
        IndexForm.IndexSupport originalField = IndexForm.IndexSupport.support(IndexForm.Homonym.NO, IndexForm.Synonym.NO, IndexForm.Phonetic.NO, IndexForm.PhoneticFirstLetter.NO, IndexForm.Pretreatment.YES);
        Analyzer analyzer = getMatchAnalyzer(query, getIndexFormAnalyzerName(query.field(), context.getIndexFormMap()), originalField);

        if (query.getSourceField()) {
            booleanQueryBuilder.add(getAnalyzerQuery(query, queryValue, field, fuzziness, analyzer, context), BooleanClause.Occur.SHOULD);
        }

        if (query.getStandard()) {
            booleanQueryBuilder.add(getAnalyzerQuery(query, queryValue, field + "_standard", fuzziness
                    , analyzer, context), BooleanClause.Occur.SHOULD);
        }

        // Phonetic clauses are skipped for Chinese-only text. The field name gains "_standard"
        // when standard is on, so "title" becomes "title_standard_phonetic".
        if (query.getPhonetic()) {
            if (!SearchUtil.isContainsChineseOnly(queryValue)) {
                booleanQueryBuilder.add(getAnalyzerQuery(query, queryValue, field
                        + (query.getStandard() ? "_standard" : "") + "_phonetic", fuzziness, analyzer, context), BooleanClause.Occur.SHOULD);
            }

        }

        if (query.getPhoneticFirstLetter()) {
            if (!SearchUtil.isContainsChineseOnly(queryValue)) {
                // The first-letter clause needs its own analyzer with the PhoneticFirstLetter flag
                // on, instead of the shared one.
                Analyzer phoneticFirstLetterAnalyzer = getMatchAnalyzer(query, getIndexFormAnalyzerName(query.field(), context.getIndexFormMap()), IndexForm.IndexSupport.support(IndexForm.Homonym.NO, IndexForm.Synonym.NO, IndexForm.Phonetic.NO, IndexForm.PhoneticFirstLetter.YES, IndexForm.Pretreatment.YES));
                booleanQueryBuilder.add(getAnalyzerQuery(query, queryValue, field
                        + (query.getStandard() ? "_standard" : "") + "_phoneticFirstLetter", fuzziness, phoneticFirstLetterAnalyzer, context), BooleanClause.Occur.SHOULD);
            }
        }

        if (query.getSynonym()) {
            Query synonymQuery = getAnalyzerQuery(query, queryValue, field + "_synonym", fuzziness
                    , analyzer, context);
            // Synonym matches are wrapped in a constant score, so their score does not depend on
            // term statistics of the expanded synonyms.
            booleanQueryBuilder.add(new ConstantScoreQuery(synonymQuery), BooleanClause.Occur.SHOULD);
        }

        // The homonym clause requires Chinese in the text. Its analyzer has the Phonetic flag on,
        // while the shared analyzer is passed along for the plain-text side.
        if (query.getHomonym() && SearchUtil.isContainsChinese(queryValue)) {
            Analyzer homonymAnalyzer = getMatchAnalyzer(query, getIndexFormAnalyzerName(query.field(), context.getIndexFormMap()), IndexForm.IndexSupport.support(IndexForm.Homonym.NO, IndexForm.Synonym.NO, IndexForm.Phonetic.YES, IndexForm.PhoneticFirstLetter.NO, IndexForm.Pretreatment.YES));
            booleanQueryBuilder.add(getHomonymQuery(query, queryValue, fuzziness, homonymAnalyzer, analyzer, field, context)
                    , BooleanClause.Occur.SHOULD);
        }

        return booleanQueryBuilder.build();
    }

    /**
     * Returns the field's IndexForm analyzer name. A null or empty map, a missing entry or an
     * empty analyzer name all fall back to "normalAnalyzer".
     */
    protected String getIndexFormAnalyzerName(String field, Map<String, IndexForm> indexFormMap) {
        if (indexFormMap != null && !indexFormMap.isEmpty()) {
            IndexForm indexForm = indexFormMap.get(field);
            if (indexForm != null && !TextUtils.isEmpty(indexForm.getAnalyzer())) {
                return indexForm.getAnalyzer();
            }
        }
        return "normalAnalyzer";
    }

    /**
     * A non-empty analyzer name on the query overrides the name resolved from the index form.
     */
    protected Analyzer getMatchAnalyzer(T query, String indexFormAnalyze, IndexForm.IndexSupport originalField) {
        String analyzerName = query.getAnalyzer();
        if (!TextUtils.isEmpty(analyzerName)) {
            indexFormAnalyze = analyzerName;
        }
        return ConfigSetup.getAnalyzerFactory().getAnalyzer(indexFormAnalyze, AnalyzerMode.SEARCH, originalField);
    }

    /**
     * 获取analyze 查询
     */
    protected abstract Query getAnalyzerQuery(T query, String queryString, String field, boolean fuzziness, Analyzer analyzer, QueryParseContext context);

    /**
     * 获取同音词查询
     */
    protected Query getHomonymQuery(T query, String queryString, boolean fuzziness, Analyzer phoneticAnalyzer, Analyzer termSearchAnalyzer, String field, QueryParseContext context) {
        // Both clauses are MUST: the phonetic field must match the text, and the raw text must
        // also match the plain field through a QueryStringQuery with the OR operator.
        BooleanQuery.Builder homonymQuery = new BooleanQuery.Builder();
        // Text without Chinese, text of one character, or text longer than DEFAULT_STRING_LENGTH
        // gets an empty boolean query, which matches nothing.
        if (!SearchUtil.isContainsChinese(queryString) || queryString.length() <= 1 || queryString.length() > DEFAULT_STRING_LENGTH) {
            return homonymQuery.build();
        }
        // The "_standard" suffix is applied once here, so both the phonetic clause and the
        // plain-text clause target the standard variant when it is on.
        field += query.getStandard() ? "_standard" : "";
        homonymQuery.add(getAnalyzerQuery(query, queryString, field + "_phonetic", fuzziness, phoneticAnalyzer, context), BooleanClause.Occur.MUST);
        QueryStringQuery queryStringQuery = new QueryStringQuery(queryString, termSearchAnalyzer, new String[]{field}, QueryParser.Operator.OR, 0.5F);
        // Tags the plain-text clause with the name "Homonym".
        queryStringQuery.queryName("Homonym");
        homonymQuery.add(queryStringQuery, BooleanClause.Occur.MUST);
        return homonymQuery.build();
    }
}
