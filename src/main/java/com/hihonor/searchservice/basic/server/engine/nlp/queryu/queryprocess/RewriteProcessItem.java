/*
 * Turns spelling and pinyin correction of a query into a replacement search query. The constructor
 * runs the shared QueryCorrector once. It keeps every fuzzy pinyin candidate and the Chinese
 * candidates that differ from the query, sets isWrong and isMixQuery, and never changes the lists
 * afterwards. rewrite clones the request, and createQuery adds one domain-filtered clause per
 * qualifying index: launcher and settings get phonetic and Chinese matching, while contacts and
 * messages get pinyin phrase matching only for mixed queries. When no index yields a clause, the
 * request's own query stays in place.
 */
package com.hihonor.searchservice.basic.server.engine.nlp.queryu.queryprocess;

import com.hihonor.searchservice.basic.server.engine.nlp.queryu.correct.QueryCorrector;
import com.hihonor.searchservice.basic.server.engine.nlp.queryu.correct.template.FinalCorrectAns;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.dev.querydsl.BoolQuery;
import com.hihonor.smartsearch.dev.querydsl.FieldValue;
import com.hihonor.smartsearch.dev.querydsl.Query;
import com.hihonor.smartsearch.dev.querydsl.SearchRequest;
import com.hihonor.smartsearch.dev.util.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RewriteProcessItem extends QueryProcessItem {

    /**
     * Log tag passed to every DSLog call in this class.
     */
    private static final String TAG = "RewriteProcessItem";

    /**
     * Index name that selects the contact-name fuzzy clause in createQuery.
     */
    private static final String CONTACT_NAME = "com.hihonor.contacts";

    /**
     * Index name that selects the message-recipient fuzzy clause in createQuery.
     */
    private static final String SMS_NAME = "com.hihonor.mms";

    /**
     * Indexes that get the full phonetic-plus-Chinese clause; membership is tested with
     * List.contains, so names must match exactly.
     */
    private static final List<String> FUZZY_DOMAIN =
            Arrays.asList("com.hihonor.android.launcher", "com.android.settings");

    /**
     * Fuzzy pinyin candidates from the corrector, filled only in the constructor and used both for
     * phonetic terms queries and for phrase matches.
     */
    private final List<FieldValue> pinyinList = new ArrayList<>();

    /**
     * Chinese candidates that differ from the preprocessed query, also filled only in the
     * constructor.
     */
    private final List<FieldValue> chineseList = new ArrayList<>();

    /**
     * Set when correction proposes something other than the query itself; only isWrong() reads it,
     * so rewrite does not depend on it.
     */
    private boolean isWrong = false;

    /**
     * True when the query contains pinyin; contacts and messages get a clause only when this
     * holds.
     */
    private boolean isMixQuery = false;

    /**
     * Constructs a default instance of RewriteProcessItem
     *
     * @param preprocessedQuery the preprocessedQuery
     * @param domainList the domainList
     */
    public RewriteProcessItem(String preprocessedQuery, List<String> domainList) {
        // The base constructor stores the same string as originalQuery, so both fields hold the
        // preprocessed query.
        super(preprocessedQuery, domainList);
        this.task = "rewrite";
        this.preprocessedQuery = preprocessedQuery;
        // If the corrector throws IOException, both lists stay empty and both flags stay false, so
        // rewrite returns a plain clone.
        try {
            QueryCorrector queryCorrector = QueryCorrector.getInstance();
            FinalCorrectAns correctAns = queryCorrector.queryCorrector(preprocessedQuery);
            List<String> chineses = correctAns.getChineses();
            List<String> fuzzyPinyins = correctAns.getFuzzyPinyins();

            // Checked after correction, so an IOException from the corrector skips this flag too.
            if (queryCorrector.isContainsPinYin(preprocessedQuery)) {
                this.isMixQuery = true;
            }
            // A Chinese candidate equal to the query means the query is already accepted. Example:
            // query "abc" with candidates ["abc", "abd"] leaves isWrong unset here, yet "abd"
            // still goes to chineseList below.
            if (chineses.size() > 0 && !chineses.contains(preprocessedQuery)) {
                DSLog.dt(TAG, "do chinese correct item");
                this.isWrong = true;
            }
            // Any fuzzy pinyin candidate marks the query wrong, whatever the Chinese check found.
            if (fuzzyPinyins.size() != 0) {
                DSLog.dt(TAG, "do fuzzy correct item");
                this.isWrong = true;
            }
            // Drops the candidate identical to the query, so the rewritten query searches only for
            // alternatives.
            for (String chinese : chineses) {
                if (!chinese.equals(this.preprocessedQuery)) {
                    chineseList.add(FieldValue.of(chinese));
                }
            }
            // No filtering here: every fuzzy pinyin becomes a term value.
            for (String fuzzyPinyin : fuzzyPinyins) {
                pinyinList.add(FieldValue.of(fuzzyPinyin));
            }
        } catch (IOException e) {
            // Only logged; the item is still built, and rewrite falls back to a plain clone.
            DSLog.et(TAG, "query correction error!");
        }
    }

    @Override
    public SearchRequest rewrite(SearchRequest searchRequest) {
        // The query is replaced on the clone, not on the caller's request.
        SearchRequest outRequest = searchRequest.clone();
        List<String> indexList = outRequest.index();
        // With no candidates there is nothing to search for, so the clone keeps the original
        // query.
        if (pinyinList.size() > 0 || chineseList.size() > 0) {
            Query query = this.createQuery(indexList);
            // createQuery returns null when none of the request's indexes qualifies.
            if (query != null) {
                outRequest.setQuery(query);
            }
        }
        return outRequest;
    }

    private Query createQuery(List<String> indexList) {
        // Each qualifying index adds its own should clause, pinned to that index by a term on the
        // domain field.
        BoolQuery.Builder boolQuery = new BoolQuery.Builder();
        // Names the query after task, which this class sets to "rewrite".
        boolQuery.queryName(task);
        // Tracks whether any clause was added. Example: indexes ["com.hihonor.contacts"] with
        // isMixQuery false add nothing, so hasClause stays false.
        boolean hasClause = false;
        for (String index : indexList) {
            if (FUZZY_DOMAIN.contains(index)) {
                hasClause = true;
                // Phrase matches with slop 0 on the standard phonetic title field, one per pinyin
                // candidate, so each pinyin must appear as a contiguous phrase.
                BoolQuery.Builder fuzzyQuery = new BoolQuery.Builder();
                pinyinList.forEach(
                        v ->
                                fuzzyQuery.should(
                                        q ->
                                                q.matchPhrase(
                                                        m ->
                                                                m.query(v.stringValue())
                                                                        .field("title_standard_phonetic")
                                                                        .analyzer("standardAnalyzer")
                                                                        .slop(0))));
                // The forEach above leaves fuzzyQuery empty when pinyinList is empty, and in that
                // case the phonetic clause is skipped.
                if (pinyinList.size() > 0) {
                // Clause for this index: the domain must match, and a nested bool holds three
                // should alternatives: phonetic terms on title, the phrase query, and phonetic
                // terms on description.
                boolQuery.should(
                        f ->
                                f.bool(
                                        b ->
                                                b.must(t -> t.term(h -> h.field("domain").value(index)))
                                                        .must(
                                                                m ->
                                                                        m.bool(
                                                                                s ->
                                                                                        s.should(
                                                                                                        ts ->
                                                                                                                ts.terms(
                                                                                                                        fs -> fs.terms(pinyinList).sourceField(false).phonetic(true).field("title")))
                                                                                                .should(fuzzyQuery.build().toQuery())
                                                                                                .should(
                                                                                                        ts ->
                                                                                                                ts.terms(
                                                                                                                        fs ->
                                                                                                                                fs.terms(pinyinList).sourceField(false).phonetic(true).field("description")))))));
                }
                // Chinese clause, added for every fuzzy-domain index whatever chineseList holds;
                // its should alternatives are chineseList as plain terms on title and on
                // description.
                boolQuery.should(
                        f ->
                                f.bool(
                                        b ->
                                                b.must(t -> t.term(h -> h.field("domain").value(index)))
                                                        .must(
                                                                m ->
                                                                        m.bool(
                                                                                s ->
                                                                                        s.should(
                                                                                                        ts ->
                                                                                                                ts.terms(
                                                                                                                        fs -> fs.terms(chineseList).field("title")))
                                                                                                .should(
                                                                                                        ts ->
                                                                                                                ts.terms(
                                                                                                                        fs ->
                                                                                                                                fs.terms(chineseList).field("description")))))));
            }
            // Contacts are searched by name only when the query mixes in pinyin and pinyin
            // candidates exist, since getFuzzyQuery matches pinyin alone.
            if (CONTACT_NAME.equals(index) && isMixQuery && pinyinList.size() > 0) {
                hasClause = true;
                DSLog.dt(TAG, "fuzzy in contact use!");
                boolQuery.should(getFuzzyQuery(index, "name"));
            }
            // Same rule for messages, matched on the recipient name field.
            if (SMS_NAME.equals(index) && isMixQuery && pinyinList.size() > 0) {
                hasClause = true;
                DSLog.dt(TAG, "fuzzy in Message use!");
                boolQuery.should(getFuzzyQuery(index, "messageRecipientName"));
            }
        }
        // If no index qualifies, null is returned so the original query is kept.
        if (!hasClause) {
            return null;
        }
        // Every clause is a should of one outer bool, so a request spanning several indexes gets
        // one combined query.
        return boolQuery.build().toQuery();
    }

    /**
     * get fuzzy query of domain
     *
     * @param domain domain name
     * @param field field name
     * @return query to search
     */
    public Query getFuzzyQuery(String domain, String field) {
        // Public helper; createQuery calls it only when pinyinList is non-empty.
        BoolQuery.Builder queryBuilder = new BoolQuery.Builder();
        // A domain or field that TextUtils reports as empty skips all clauses, and an empty bool
        // query is returned.
        if (!TextUtils.isEmpty(domain) && !TextUtils.isEmpty(field)) {
            // Both the domain term and the nested bool are must clauses. Example: field "name"
            // targets "name_standard_phonetic".
            queryBuilder
                    .must(m -> m.term(t -> t.field("domain").value(domain)))
                    .must(
                            m ->
                                    m.bool(
                                            b -> {
                                                // One phrase match per pinyin candidate, with slop 0
                                                // and standardAnalyzer, as in the launcher clause.
                                                for (FieldValue value : pinyinList) {
                                                    b.should(
                                                            q ->
                                                                    q.matchPhrase(
                                                                            w ->
                                                                                    w.analyzer("standardAnalyzer")
                                                                                            .field(field + "_standard_phonetic")
                                                                                            .slop(0)
                                                                                            .query(value.stringValue())));
                                                }
                                                return b;
                                            }));
        }

        return queryBuilder.build().toQuery();
    }

    /**
     * Reports the flag set in the constructor; rewrite behaves the same whatever its value.
     */
    public boolean isWrong() {
        return isWrong;
    }
}
