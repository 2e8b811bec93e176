/*
 * Builds per-field highlight items for search hits. For each hit, the query clauses stored in the
 * fetch context's per-document explanation cache are turned into HighlightQuery and HighlightTerm
 * descriptors. This conversion happens once per distinct Query. The descriptors are then looked up
 * in the hit's Lucene term vectors to get character offsets grouped by source field. fetch rebases
 * those offsets onto single field values, or falls back to words from the query string and the
 * explanation's field hits. It then hands the map to HighlightUtil for splitting, merging,
 * ordering, value filling and summary text, and endFetch stores the result on the hit.
 */
package com.hihonor.smartsearch.search.fetch;

import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.dev.index.IndexData;
import com.hihonor.smartsearch.dev.index.IndexForm;
import com.hihonor.smartsearch.dev.response.Explanation;
import com.hihonor.smartsearch.dev.response.HighlightItem;
import com.hihonor.smartsearch.dev.response.HitDoc;
import com.hihonor.smartsearch.dev.util.TextUtils;
import com.hihonor.smartsearch.search.query.ExplainQuery;
import com.hihonor.smartsearch.utils.HighlightUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.lucene.index.Fields;
import org.apache.lucene.index.PostingsEnum;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.Terms;
import org.apache.lucene.index.TermsEnum;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.MultiTermQueryConstantScoreNoTermWrapper;
import org.apache.lucene.search.PhraseQuery;
import org.apache.lucene.search.PosTermQuery;
import org.apache.lucene.search.PrefixQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.WildcardQuery;
import org.apache.lucene.util.BytesRef;

/**
 * A fetch sub-phase whose result is a map from source field name to its highlight items; the
 * descriptor cache below is kept across all hits handled by one instance.
 */
public class HighlightPhase extends CachedFetchSubPhase<Map<String, List<HighlightItem>>> {
    private static final String TAG = "HighlightPhase";

    private static final String EMPTY_STR = "";

    private final HighlightContext highlightContext;

    /**
     * Maps a matched Query to its highlight descriptors. Because computeIfAbsent is used, each
     * distinct Query is converted only once per phase instance, and the concurrent map lets hits
     * be processed in parallel.
     */
    private final Map<Query, List<HighlightQuery>> highlightQueryCache;

    public HighlightPhase(FetchContext fetchContext) {
        super(fetchContext);
        highlightContext = fetchContext.highlight();
        highlightQueryCache = new ConcurrentHashMap<>();
    }

    @Override
    protected boolean needFetch(HitDoc hitDoc) {
        // A null highlight context means no highlighting was requested, so this phase is skipped.
        return highlightContext != null;
    }

    @Override
    protected Map<String, List<HighlightItem>> fetch(HitDoc hitDoc) {
        IndexData indexData = hitDoc.doc();
        // Starts from the highlight already on the hit, so entries for fields not handled below
        // are kept.
        Map<String, List<HighlightItem>> highlight = hitDoc.getHighlight();

        if (highlight == null) {
            highlight = new HashMap<>();
        }

        Explanation explanation = hitDoc.explanation();
        // With no explanation there are no field hits to highlight, so the hit keeps whatever
        // highlight it already had.
        if (explanation == null) {
            DSLog.it(TAG, "Since explanation is null, the doc can't be highlighted!");
            return highlight;
        }

        // Items found through term vectors, keyed by source field; their offsets still count
        // across all values of the field joined together.
        Map<String, List<HighlightItem>> highlightItems = getHighlightItemByExplainQuery(hitDoc);
        Map<String, IndexForm> indexFormMap = fetchContext.fetchFieldContext().indexFormMap();

        for (String field : highlightContext.highlightFields()) {
            String[] fieldValues = indexData.getStrings(field);
            IndexForm indexForm = indexFormMap.get(field);

            // A field with no stored values or no index form is skipped and keeps any earlier
            // entry.
            if (fieldValues == null || fieldValues.length == 0 || indexForm == null) {
                continue;
            }

            Set<String> words = new HashSet<>();

            // The whole query string is always a candidate word, so it is matched as characters
            // even when term-vector items exist for the field.
            if (!TextUtils.isEmpty(highlightContext.getQueryString())) {
                words.add(highlightContext.getQueryString());
            }

            // Term-vector items take priority over explanation words: they are rebased to a single
            // value and replace the field's entry.
            if (highlightItems.containsKey(field)) {
                List<HighlightItem> items = highlightItems.get(field);
                items.forEach(it -> resetHighlightItem(it, fieldValues, indexForm));
                highlight.put(field, items);
            } else {
                // 查询出原字段和standard字段中命中的词汇进行高亮
                List<String> fieldHitWords = explanation.getFieldHit(field);
                if (fieldHitWords != null && !fieldHitWords.isEmpty()) {
                    words.addAll(fieldHitWords);
                }

                // Hits on the field's "_standard" companion field are also highlighted in the
                // source field.
                List<String> standardHitWords = explanation.getFieldHit(field + "_standard");
                if (standardHitWords != null && !standardHitWords.isEmpty()) {
                    words.addAll(standardHitWords);
                }


                // With no query string and no field hits there is nothing to mark, so only the
                // summary is produced.
                if (words.isEmpty()) {
                    // doc 中没有需要高亮的词汇，直接截取摘要
                    HighlightUtil.summaryHighlightText(highlight, fieldValues, field,
                            highlightContext.summaryConfig(), indexData);
                    continue;
                }
            }

            // The explanation may report an empty hit; it is dropped so an empty string never
            // reaches character matching.
            words.remove(EMPTY_STR);

            if (!words.isEmpty()) {
                HighlightUtil.highlightHitCharacter(words, fieldValues, field, highlight);
            }

            // 检查是否有多个高亮项混合的情况，检查并拆分
            List<HighlightItem> cleanedItems = HighlightUtil.preprocessHighlightItem(highlight, field);
            // The split list replaces the entry only when it is non-empty; otherwise the existing
            // entry is kept.
            if (cleanedItems != null && !cleanedItems.isEmpty()) {
                highlight.put(field, cleanedItems);
            }

            // 检查是否有相互包含的命中项，删除被包含的
            HighlightUtil.mergeHighlightItem(highlight, field);

            // Items are ordered by edit distance to the query string, after containment merging,
            // so only the surviving items are ranked.
            HighlightUtil.sortWithLevenshteinDistance(highlight, field, highlightContext.getQueryString());

            HighlightUtil.fillHitValues(highlight, fieldValues, field, explanation);

            // The summary is built last, once the items and their hit values are final.
            HighlightUtil.summaryHighlightText(highlight, fieldValues, field,
                    highlightContext.summaryConfig(), indexData);
        }

        DSLog.dt(TAG, () -> "explain : " + explanation.getFieldHitFlatten());
        return highlight;
    }

    @Override
    protected void endFetch(HitDoc hitDoc, Map<String, List<HighlightItem>> highlight) {
        // Writes the finished map back onto the hit.
        hitDoc.setHighlight(highlight);
    }

    /**
     * Converts an item's offset, counted across all values joined together, into an offset inside
     * one value and records that value's index. Example for a tokenized field with values "ab" and
     * "cde": the values start at 0 and 3, so an item at 4..6 lies in value 1 and becomes 1..3 with
     * position 1.
     */
    private void resetHighlightItem(HighlightItem highlightItem, String[] fieldValues,
                                    IndexForm indexForm) {
        // Tokenized fields count one separator character between consecutive values; untokenized
        // values are treated as directly adjacent.
        int interval = indexForm.isTokenized() ? 1 : 0;
        int valueStartOffset = 0;
        for (int i = 0; i < fieldValues.length; i++) {
            // Only an item lying wholly inside one value is rebased; an item spanning two values
            // keeps its original offsets and position.
            if (highlightItem.getStartOffset() >= valueStartOffset &&
                    highlightItem.getEndOffset() <= valueStartOffset + fieldValues[i].length()) {
                int keyWordLength = highlightItem.getEndOffset() - highlightItem.getStartOffset();
                highlightItem.setStartOffset(highlightItem.getStartOffset() - valueStartOffset);
                // The length is taken before the start is changed, so the end moves by the same
                // amount as the start.
                highlightItem.setEndOffset(highlightItem.getStartOffset() + keyWordLength);
                highlightItem.setPosition(i);
            }
            valueStartOffset = valueStartOffset + fieldValues[i].length() + interval;
        }
    }


    /**
     * Collects term-vector highlight items for one hit from the clauses that explained its match.
     * It returns an empty map when the hit has no cached clauses, has no term vectors, or fails on
     * its first read.
     */
    private Map<String, List<HighlightItem>> getHighlightItemByExplainQuery(HitDoc doc) {
        Map<String, List<HighlightItem>> highlightItems = new HashMap<>();
        List<ExplainQuery>[] explainQueries = fetchContext.explanationCache();
        Set<String> multiHighlightFields = fetchContext.highlight().multiHighlightFields();
        // The cache is an array indexed by document id; a null slot means no clause explanations
        // were recorded for this hit.
        List<ExplainQuery> explainQueryList = explainQueries[doc.docId()];
        if (explainQueryList == null) {
            return highlightItems;
        }

        // distinct relies on Query equality, so a clause that explains the hit several times is
        // searched only once.
        List<Query> distinctQueries = explainQueryList.stream().map(ExplainQuery::getQuery).distinct()
                .collect(Collectors.toList());

        try {
            // Term vectors are read for this document only, so every later term lookup sees only
            // this hit's tokens.
            Fields fields = fetchContext.searcher().getIndexReader().getTermVectors(doc.docId());
            if (fields == null) {
                return highlightItems;
            }

            for (Query query : distinctQueries) {
                // On a cache miss the clause tree is flattened into descriptors; a query with no
                // usable clauses caches an empty list and is skipped quickly next time.
                List<HighlightQuery> queries = highlightQueryCache
                        .computeIfAbsent(query, it -> {
                            List<HighlightQuery> highlightQueries = new ArrayList<>();
                            highlightQueryByQuery(query, highlightQueries, multiHighlightFields);
                            return highlightQueries;
                        });

                if (queries.size() > 0) {
                    for (HighlightQuery highlightQuery : queries) {
                        highlightItemByQuery(highlightQuery, highlightItems, fields, doc);
                    }
                }
            }
        } catch (IOException e) {
            // On a read failure the items gathered so far are returned, and fetch falls back to
            // word matching for the remaining fields.
            return highlightItems;
        }
        return highlightItems;
    }

    /**
     * Dispatches on the runtime query type to the matching overload; any query type not listed
     * adds nothing.
     */
    private void highlightQueryByQuery(Query query, List<HighlightQuery> highlightQueries, Set<String> multiHighlightFields) {
        if (query instanceof TermQuery) {
            highlightQueryByQuery((TermQuery) query, highlightQueries, multiHighlightFields);
        } else if (query instanceof PrefixQuery) {
            highlightQueryByQuery((PrefixQuery) query, highlightQueries, multiHighlightFields);
        } else if (query instanceof MultiTermQueryConstantScoreNoTermWrapper) {
            // The wrapper is unwrapped and its inner multi-term query dispatched again.
            highlightQueryByQuery(((MultiTermQueryConstantScoreNoTermWrapper) query).getQuery(), highlightQueries, multiHighlightFields);
        } else if (query instanceof BooleanQuery) {
            highlightQueryByQuery((BooleanQuery) query, highlightQueries, multiHighlightFields);
        } else if (query instanceof PhraseQuery) {
            highlightQueryByQuery((PhraseQuery) query, highlightQueries, multiHighlightFields);
        } else if (query instanceof WildcardQuery) {
            highlightQueryByQuery((WildcardQuery) query, highlightQueries, multiHighlightFields);
        } else if (query instanceof PosTermQuery) {
            highlightQueryByQuery((PosTermQuery) query, highlightQueries, multiHighlightFields);
        }
    }

    private void highlightQueryByQuery(TermQuery termQuery, List<HighlightQuery> highlightQueries,
                                       Set<String> multiHighlightFields) {
        // Only fields in the multi-highlight set produce descriptors; a single-term query always
        // uses phrase position 0.
        Term term = termQuery.getTerm();
        if (multiHighlightFields.contains(term.field())) {
            HighlightTerm highlightTerm = new HighlightTerm(term.field(), term.bytes(),
                    Term.toString(term.bytes()), 0);
            if (highlightTerm.validHighlight()) {
                highlightQueries.add(new HighlightQuery("TermQuery", new HighlightTerm[]{highlightTerm}));
            }
        }
    }

    private void highlightQueryByQuery(PosTermQuery posTermQuery, List<HighlightQuery> highlightQueries,
                                       Set<String> multiHighlightFields) {
        Term term = posTermQuery.getTerm();
        if (multiHighlightFields.contains(term.field())) {
            HighlightTerm highlightTerm = new HighlightTerm(
                    term.field(), term.bytes(), Term.toString(term.bytes()), 0);
            if (highlightTerm.validHighlight()) {
                highlightQueries.add(new HighlightQuery("PosTermQuery",
                        new HighlightTerm[]{highlightTerm}));
            }
        }
    }

    /**
     * The prefix text is kept whole; partHighlight later requires an indexed term to start with
     * it.
     */
    private void highlightQueryByQuery(PrefixQuery prefixQuery, List<HighlightQuery> highlightQueries,
                                       Set<String> multiHighlightFields) {
        Term prefix = prefixQuery.getPrefix();
        if (multiHighlightFields.contains(prefix.field())) {
            HighlightTerm highlightTerm = new HighlightTerm(
                    prefix.field(), prefix.bytes(), Term.toString(prefix.bytes()), 0);
            if (highlightTerm.validHighlight()) {
                highlightQueries.add(new HighlightQuery("PrefixQuery", new HighlightTerm[]{highlightTerm}));
            }
        }
    }

    private void highlightQueryByQuery(BooleanQuery booleanQuery, List<HighlightQuery> highlightQueries,
                                       Set<String> multiHighlightFields) {
        // Every clause is visited whatever its occur type, so nested boolean queries are flattened
        // into one list.
        for (BooleanClause clause : booleanQuery.clauses()) {
            highlightQueryByQuery(clause.getQuery(), highlightQueries, multiHighlightFields);
        }
    }

    private void highlightQueryByQuery(WildcardQuery wildcardQuery, List<HighlightQuery> highlightQueries,
                                       Set<String> multiHighlightFields) {
        Term term = wildcardQuery.getTerm();
        if (multiHighlightFields.contains(term.field())) {
            HighlightTerm highlightTerm = new HighlightTerm(term.field(), term.bytes(),
                    Term.toString(term.bytes()).replaceAll("\\*", ""), 0);
            if (highlightTerm.validHighlight()) {
                highlightQueries.add(new HighlightQuery("WildcardQuery", new HighlightTerm[]{highlightTerm}));
            }
        }
    }

    private void highlightQueryByQuery(PhraseQuery phraseQuery, List<HighlightQuery> highlightQueries,
                                       Set<String> multiHighlightFields) {
        if (multiHighlightFields.contains(phraseQuery.getField())) {
            Term[] terms = phraseQuery.getTerms();
            int[] positions = phraseQuery.getPositions();
            List<HighlightTerm> highlightTerms =  new ArrayList<>();
            // Each term carries its position within the phrase; phraseHighlight uses these
            // positions to work out the gaps between matches.
            for (int i = 0; i < terms.length; i++) {
                HighlightTerm term = new HighlightTerm(terms[i].field(), terms[i].bytes(),
                        Term.toString(terms[i].bytes()), positions[i]);
                if (term.validHighlight()) {
                    highlightTerms.add(term);
                }
            }
            // All terms must be valid; if any phonetic term contains non-letter characters, the
            // whole phrase is dropped rather than highlighted in part.
            if (highlightTerms.size() == terms.length) {
                HighlightQuery highlightQuery = new HighlightQuery("PhraseQuery", highlightTerms.toArray(new HighlightTerm[0]));
                highlightQuery.slop = phraseQuery.getSlop();
                highlightQueries.add(highlightQuery);
            }
        }
    }

    /**
     * Descriptor for one highlightable clause: a type name chosen from the query class and its
     * terms, in phrase order for phrases.
     */
    static class HighlightQuery {
        /**
         * One of the names matched by the switch in highlightItemByQuery.
         */
        final String query;

        final HighlightTerm[] terms;

        /**
         * Set only for phrases and left at 0 otherwise; it widens how far each following term may
         * drift from its expected position.
         */
        int slop;

        public HighlightQuery(String query, HighlightTerm[] terms) {
            this.query = query;
            this.terms = terms;
        }
    }

    /**
     * One indexed term together with flags derived from its field's suffix, and the source field
     * its hits are reported under.
     */
    public static class HighlightTerm {
        final boolean isStandardPhoneticFirstLetter;

        final boolean isSynonymField;

        final boolean isLetter;

        final String sourceField;

        final String text;

        final boolean isPhoneticField;

        final BytesRef bytes;

        final String field;

        /**
         * The term's position within its phrase; 0 for single-term queries.
         */
        final int position;

        public HighlightTerm(String field, BytesRef bytes, String text, boolean isPhoneticField,
                             String sourceField, boolean isLetter, boolean isSynonymField,
                             boolean isStandardPhoneticFirstLetter, int position) {
            this.field = field;
            this.bytes = bytes;
            this.text = text;
            this.isPhoneticField = isPhoneticField;
            this.sourceField = sourceField;
            this.isLetter = isLetter;
            this.isSynonymField = isSynonymField;
            this.isStandardPhoneticFirstLetter = isStandardPhoneticFirstLetter;
            this.position = position;
        }

        /**
         * Derives every flag from the field name's suffix and the text's characters; the other
         * constructor takes them ready-made.
         */
        public HighlightTerm(String field, BytesRef bytes, String text, int position) {
            this.field = field;
            this.bytes = bytes;
            this.text = text;
            this.isPhoneticField = isPhoneticField(field);
            this.sourceField = getSourceField(field);
            this.isLetter = isLetter(text);
            this.isSynonymField = isSynonymField(field);
            this.isStandardPhoneticFirstLetter = isStandardPhoneticFirstLetter(field);
            this.position = position;
        }

        boolean validHighlight() {
            // Non-phonetic terms are always usable; phonetic terms only when their text is all
            // ASCII letters.
            return !isPhoneticField || isLetter;
        }

        private boolean isPhoneticField(String field) {
            // This also matches the "_standard_" variants, because they end with the same
            // suffixes.
            return field.endsWith("_phonetic")
                    || field.endsWith("_phoneticFirstLetter");
        }

        private boolean isSynonymField(String field) {
            return field.endsWith("_synonym");
        }

        private boolean isStandardPhoneticFirstLetter(String field) {
            return field.endsWith("_standard_phoneticFirstLetter");
        }

        /**
         * Strips the variant suffix to get the field that holds the stored values; the number
         * removed is each suffix's length. The longer "_standard_" forms are checked before
         * "_phonetic", because they also end with it. Example: "title_standard_phonetic" minus 18
         * characters gives "title".
         */
        private String getSourceField(String field) {
            if (field.endsWith("_standard")) {
                return field.substring(0, field.length() - 9);
            } else if (field.endsWith("_standard_phonetic")) {
                return field.substring(0, field.length() - 18);
            } else if (field.endsWith("_standard_phoneticFirstLetter")) {
                return field.substring(0, field.length() - 29);
            } else if (field.endsWith("_synonym")) {
                return field.substring(0, field.length() - 8);
            } else if (field.endsWith("_phonetic")) {
                return field.substring(0, field.length() - 9);
            } else if (field.endsWith("_phoneticFirstLetter")) {
                return field.substring(0, field.length() - 20);
            } else {
                return field;
            }
        }

        private boolean isLetter(CharSequence text) {
            // Empty text passes, since the loop finds no non-letter.
            for (int i = 0; i < text.length(); i++) {
                if (!isLetter(text.charAt(i))) {
                    return false;
                }
            }
            return true;
        }

        private boolean isLetter(char ch) {
            return (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z');
        }
    }


    /**
     * Routes a descriptor to its matcher. Prefix and wildcard use partHighlight with a rule on
     * where the text may sit inside an indexed term; unknown names do nothing.
     */
    public void highlightItemByQuery(HighlightQuery query, Map<String, List<HighlightItem>> highlightItems, Fields fields, HitDoc doc) throws IOException {
        switch (query.query) {
            case "TermQuery":
            case "PosTermQuery":
                if (query.terms.length == 1) {
                    termHighlight(query.terms[0], highlightItems, fields, doc);
                }
                break;
            case "PrefixQuery":
                if (query.terms.length == 1) {
                    // A prefix must sit at index 0 of the indexed term.
                    partHighlight(query.terms[0], highlightItems, fields, doc, num -> num == 0);
                }
                break;
            case "WildcardQuery":
                if (query.terms.length == 1) {
                    // A wildcard's stripped text may sit anywhere in the indexed term, i.e. a
                    // plain contains test.
                    partHighlight(query.terms[0], highlightItems, fields, doc, num -> num >= 0);
                }
                break;
            case "PhraseQuery":
                phraseHighlight(query.terms, highlightItems, fields, query.slop, doc);
                break;
        }

    }


    /**
     * Finds phrase matches value by value within the first term's field and reports them under its
     * source field. Each value's match must come after the last matched position and start no
     * earlier than that value's start offset.
     */
    private void phraseHighlight(HighlightTerm[] query, Map<String, List<HighlightItem>> highlightItems, Fields fields, int slop, HitDoc doc) throws IOException {
        if (query.length <= 0) {
            return;
        }
        Terms termsContainer = fields.terms(query[0].field);
        if (termsContainer == null) {
            return;
        }

        TermsEnum iterator = termsContainer.iterator();
        // Values are read from the source field, so offsets are counted across that field's values
        // laid end to end.
        String[] fieldValues = doc.doc().getStrings(query[0].sourceField);
        int preMatchedPosition = Integer.MIN_VALUE;
        int valueStartOffset = 0;
        for (String value : fieldValues) {
            List<HighlightItem> fieldHighlight = phraseHighlight(query, 0, preMatchedPosition, Integer.MAX_VALUE, valueStartOffset, iterator, slop);
            if (fieldHighlight.isEmpty()) {
                // The first value with no match ends the scan, but items already added for earlier
                // values are kept.
                return;
            } else {
                List<HighlightItem> highlightItemList = highlightItems.computeIfAbsent(query[0].sourceField, key -> new ArrayList<>());
                // All items of one phrase match share a random group id, so they can be told apart
                // from items of other matches.
                String groupId = UUID.randomUUID().toString();
                for (HighlightItem item : fieldHighlight) {
                    item.setGroupId(groupId);
                    highlightItemList.add(item);
                }
            }

            // The last term's position becomes the lower bound for the next value, so the same
            // occurrence is never matched twice.
            preMatchedPosition = fieldHighlight.get(fieldHighlight.size() - 1).getTermPosition();
            valueStartOffset += value.length();
        }
    }

    /**
     * Recursive backtracking matcher. It finds the first occurrence of query[termIndex] after
     * preMatchedPosition and at or before endPosition whose offset is at least startOffset, and
     * for which the rest of the phrase also matches. It returns one item per term in phrase order,
     * or an empty list.
     */
    public static List<HighlightItem> phraseHighlight(HighlightTerm[] query, int termIndex, int preMatchedPosition,
                                                      int endPosition, int startOffset, TermsEnum iterator,
                                                      int slop) throws IOException {
        List<HighlightItem> resultHits = new ArrayList<>();
        if (termIndex >= query.length) {
            return resultHits;
        }

        // For a non-last term this is the gap between this term's phrase position and the next
        // one's. Example: positions 0 and 2 give posInc 1, because one token was skipped. For the
        // last term the value is never used, because it returns before recursing.
        int posInc = termIndex < query.length - 1 ? query[termIndex + 1].position - query[termIndex].position - 1 : query[termIndex].position;

        PostingsEnum postingsEnum;
        // Every call re-seeks the shared enum and opens fresh postings, so the scan always starts
        // from the term's first position in this document.
        if (iterator.seekExact(query[termIndex].bytes)) {
            postingsEnum = iterator.postings(null, PostingsEnum.ALL);
            postingsEnum.nextDoc();
        } else {
            return resultHits;
        }
        try {
            int pos;
            // Positions rise, so the scan stops at the first position past endPosition or at a
            // negative one.
            for (pos = postingsEnum.nextPosition(); pos >= 0 && pos <= endPosition; pos = postingsEnum.nextPosition()) {
                // The offset check keeps earlier values' occurrences from counting toward the
                // current value.
                if (pos > preMatchedPosition && postingsEnum.startOffset() >= startOffset) {
                    if (termIndex == query.length - 1) {
                        HighlightItem item = setHighlightItem(query[termIndex], postingsEnum);
                        item.setTermPosition(pos);
                        resultHits.add(item);
                        return resultHits;
                    }

                    // The next term must come after pos + posInc and at or before pos + posInc +
                    // slop + 1. Example: adjacent terms (posInc 0) with slop 0 allow only pos + 1.
                    List<HighlightItem> restHits = phraseHighlight(query,
                            termIndex + 1, pos + posInc, pos + posInc + slop + 1,
                            startOffset, iterator, slop);
                    // If the rest of the phrase fails from here, the loop tries this term's next
                    // occurrence.
                    if (!restHits.isEmpty()) {
                        HighlightItem hit = setHighlightItem(query[termIndex], postingsEnum);
                        hit.setTermPosition(pos);
                        resultHits.add(hit);
                        resultHits.addAll(restHits);
                        return resultHits;
                    }
                }
            }
        } catch (IllegalStateException ignored) {
            // ignored
        }

        return resultHits;
    }

    /**
     * Highlights a prefix or wildcard term. It first tries an exact match; failing that, it scans
     * every term in this document's vector for the field and keeps the terms where posMatcher
     * accepts the index of the text.
     */
    private void partHighlight(HighlightTerm term, Map<String, List<HighlightItem>> highlightItems,
                               Fields fields, HitDoc doc,
                               Function<Integer, Boolean> posMatcher) throws IOException {
        if (termHighlight(term, highlightItems, fields, doc)) {
            return;
        }
        // Phonetic and synonym fields skip the substring scan, because their indexed text does not
        // line up with the source characters.
        if (term.isPhoneticField || term.isSynonymField) {
            return;
        }

        Terms terms = fields.terms(term.field);
        if (terms == null) {
            return;
        }
        TermsEnum iterator = terms.iterator();
        BytesRef bytes = iterator.next();

        String[] fieldValues = doc.doc().getStrings(term.sourceField);
        while (bytes != null) {
            String v = bytes.utf8ToString();
            // The index of the text inside the indexed term; -1 means it is absent, which both
            // matchers reject.
            int pos = v.indexOf(term.text);

            if (posMatcher.apply(pos)) {
                if (iterator.seekExact(bytes)) {
                    PostingsEnum postingsEnum = iterator.postings(null, PostingsEnum.ALL);
                    postingsEnum.nextDoc();

                    int valueStartOffset = 0;
                    // For each value, only the first occurrence of this term at or after the
                    // value's start offset is recorded.
                    for (String value : fieldValues) {
                        try {
                            int check = postingsEnum.nextPosition();

                            // Moves past occurrences that belong to earlier values.
                            while (check >= 0 && postingsEnum.startOffset() < valueStartOffset) {
                                check = postingsEnum.nextPosition();
                            }

                            // No occurrence is left for this value; the start offset still
                            // advances so later values line up.
                            if (check < 0 || postingsEnum.startOffset() < valueStartOffset) {
                                valueStartOffset += value.length();
                                continue;
                            }

                            // The item covers only the matched text inside the token. Example:
                            // text "bc" at index 1 of a token starting at offset 10 gives 11..13.
                            int offset = postingsEnum.startOffset() + pos;
                            int offsetEnd = offset + term.text.length();
                            highlightItems.computeIfAbsent(term.sourceField, key -> new ArrayList<>())
                                    .add(new HighlightItem(term.text, offset, offsetEnd, false, false));

                        } catch (IllegalStateException ignored) {
                            // ignored
                        }
                        valueStartOffset += value.length();
                    }
                }
            }

            bytes = iterator.next();
        }
    }

    /**
     * Highlights an exact term from the term vector. It adds at most one item per value, at the
     * first occurrence starting at or after that value's offset.
     */
    private boolean termHighlight(HighlightTerm term, Map<String, List<HighlightItem>> highlightItems, Fields fields, HitDoc doc) throws IOException {
        Terms termsContainer = fields.terms(term.field);
        if (termsContainer == null) {
            return false;
        }
        TermsEnum termsEnum = termsContainer.iterator();

        PostingsEnum postingsEnum;
        // 尝试按照词向量高亮
        if (termsEnum.seekExact(term.bytes)) {
            // The enum is advanced onto this hit's only document before positions are read.
            postingsEnum = termsEnum.postings(null, PostingsEnum.ALL);
            postingsEnum.nextDoc();
        } else {
            return false;
        }

        int check;
        // Example: values "ab" and "ab" with the term at offsets 0 and 2 give items 0..2 and 2..4;
        // fetch later rebases these per value.
        String[] fieldValues = doc.doc().getStrings(term.sourceField);
        int valueStartOffset = 0;

        for (String value : fieldValues) {
            try {
                check = postingsEnum.nextPosition();
                while (check >= 0 && postingsEnum.startOffset() < valueStartOffset) {
                    check = postingsEnum.nextPosition();
                }

                // No occurrence is left for this value, so it is skipped while the start offset
                // still advances.
                if (check < 0 || postingsEnum.startOffset() < valueStartOffset) {
                    valueStartOffset += value.length();
                    continue;
                }

                HighlightItem item = setHighlightItem(term, postingsEnum);

                highlightItems.computeIfAbsent(term.sourceField, key -> new ArrayList<>()).add(item);

            } catch (IllegalStateException ignored) {
                // ignored
            }
            valueStartOffset += value.length();
        }

        // Returns true whenever the term exists in this document's vector, even if no item was
        // added, so partHighlight then skips its substring scan.
        return true;
    }

    /**
     * Builds an item from the current posting's offsets, carrying the term's phonetic and synonym
     * flags.
     */
    private static HighlightItem setHighlightItem(HighlightTerm term, PostingsEnum postingsEnum) throws IOException {
        HighlightItem item;
        // A "_standard_phoneticFirstLetter" hit marks only the first character of the token rather
        // than the whole token.
        if (term.isStandardPhoneticFirstLetter) {
            item = new HighlightItem(term.text, postingsEnum.startOffset(),
                    postingsEnum.startOffset() + 1,
                    term.isPhoneticField, term.isSynonymField);
        } else {
            item = new HighlightItem(term.text, postingsEnum.startOffset(), postingsEnum.endOffset(),
                    term.isPhoneticField, term.isSynonymField);
        }
        return item;
    }
}
