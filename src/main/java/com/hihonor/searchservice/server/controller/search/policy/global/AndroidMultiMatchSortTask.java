/*
 * Post-processes the "global_search" aggregation of an Android multi-match search by removing some
 * hits, raising some scores and reordering hits inside buckets. filterAfterSearchByCutWord handles
 * hits matched only through phonetic fields: it sets a score of -1 on any hit whose highlighted
 * text is not a whole analyzer word, then removes negative-scored hits in a second pass.
 * filterAfterSearch matches cloud rank items to buckets by domain and adds whitelist score
 * bonuses. The launcher bucket is then sorted with CloneAppComparator, and the settings bucket is
 * filtered and sorted with RescoreComparator. sortGroupAfterMerge reorders the merged launcher
 * bucket by score and cuts it to the requested size.
 */
package com.hihonor.searchservice.server.controller.search.policy.global;

import com.hihonor.searchservice.basic.server.controller.search.policy.MultiMatchSortTask;
import com.hihonor.searchservice.basic.server.engine.nlp.analyzer.nluanalyzer.analyzer.SearchAnalyzer;
import com.hihonor.searchservice.basic.server.engine.search.SearchSession;
import com.hihonor.searchservice.common.transport.SearchResponse;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.controller.cloudsync.CloudRankItem;
import com.hihonor.searchservice.server.controller.cloudsync.DomainScoreItem;
import com.hihonor.searchservice.server.controller.cloudsync.RankUtil;
import com.hihonor.smartsearch.dev.index.IndexData;
import com.hihonor.smartsearch.dev.querydsl.SearchRequest;
import com.hihonor.smartsearch.dev.response.Explanation;
import com.hihonor.smartsearch.dev.response.HighlightItem;
import com.hihonor.smartsearch.dev.response.HitDoc;
import com.hihonor.smartsearch.dev.response.TermInfo;
import com.hihonor.smartsearch.dev.response.aggregate.Aggregate;
import com.hihonor.smartsearch.dev.response.aggregate.TermsBucket;
import com.hihonor.smartsearch.dev.util.MultiFields;
import com.hihonor.smartsearch.dev.util.TextUtils;
import com.hihonor.smartsearch.lucene.preprocess.Preprocessor;
import com.hihonor.smartsearch.utils.SearchUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;

public class AndroidMultiMatchSortTask extends MultiMatchSortTask {
    /**
     * Score at which RescoreComparator calls two hits equal without tie-breaking;
     * caculatePositionSum also returns it when a highlight list is null.
     */
    public static final int RESCORE_DEFAULT_SCORE = 0;

    public AndroidMultiMatchSortTask(SearchRequest searchRequest, SearchSession session, String businessName) {
        super(searchRequest, session, businessName);
    }

    /**
     * Builds a new SearchAnalyzer on every call and tokenizes the text under field name "1",
     * returning term texts in stream order; try-with-resources closes both the stream and the
     * analyzer.
     */
    private List<String> getCutWord(String highLightText) throws IOException, RuntimeException {
        List<String> words;
        try (Analyzer analyzer = new SearchAnalyzer(true);
             TokenStream tokenStream = analyzer.tokenStream("1", highLightText)) {
            CharTermAttribute charTermAttribute = tokenStream.addAttribute(CharTermAttribute.class);
            // Lucene requires reset() before the first incrementToken() call.
            tokenStream.reset();
            words = new ArrayList<>();
            while (tokenStream.incrementToken()) {
                // The attribute instance is reused for every token, so toString() takes the
                // current term's text before the stream advances.
                words.add(charTermAttribute.toString());
            }
        }
        return words;
    }

    // True when the text cannot be rebuilt from consecutive cut words starting at a word holding its first char.
    private boolean needFilter(String preprocess, List<String> words) {
        // Text of zero or one char, or an empty word list, is never filtered.
        if (preprocess.length() <= 1 || words.isEmpty()) {
            return false;
        }
        // Only words containing the first char can start a match; a match needs consecutive words
        // from that index to concatenate to exactly the text. Example: "北京" against ["我","北","京"]
        // matches at "北"+"京" and returns false, while ["北京市"] never equals it and returns true.
        String firstChar = preprocess.substring(0, 1);
        for (int index = 0; index < words.size(); index++) {
            if (!words.get(index).contains(firstChar)) {
                continue;
            }
            StringBuilder joinedWords = new StringBuilder(words.get(index));
            if (joinedWords.toString().equals(preprocess)) {
                return false;
            }
            for (int j = index + 1; j < words.size(); j++) {
                joinedWords.append(words.get(j));
                if (joinedWords.toString().equals(preprocess)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Keeps hits with score >= 0, so the -1 marks are removed and zero-scored hits stay; the
     * bucket gets a new list instead of being changed in place.
     */
    private void filterMinusScore(TermsBucket titleTermInfo) {
        List<HitDoc> hits = titleTermInfo.hits();
        if (hits == null || hits.isEmpty()) {
            return;
        }
        titleTermInfo.setHits(hits.stream().filter(hitDoc -> hitDoc.score() >= 0).collect(Collectors.toList()));
    }

    /**
     * For each hit, checks each highlighted field that was matched through its "_phonetic" or
     * "_standard_phonetic" variant. Only the first highlight item of a field is examined. Any
     * single field that fails the word check marks the whole hit.
     */
    private void setNeedFilterMinus(TermsBucket titleTermInfo, String query) {
        titleTermInfo.hits().forEach(hitDoc -> {
            IndexData doc = hitDoc.doc();
            Map<String, List<HighlightItem>> fieldHighlightMap = hitDoc.getHighlight();
            Set<String> hitFields = fieldHighlightMap.keySet();
            for (String hitField : hitFields) {
                List<HighlightItem> highlightItems = fieldHighlightMap.get(hitField);
                if (highlightItems == null || highlightItems.isEmpty()) {
                    continue;
                }
                HighlightItem highlightItem = highlightItems.get(0);
                boolean hitStandard = hitDoc.explanation().isHitField(hitField + "_standard_phonetic");
                boolean hitPhonetic = hitDoc.explanation().isHitField(hitField + "_phonetic");
                if (hitPhonetic || hitStandard) {
                    String[] strings = doc.getStrings(hitField);
                    // The highlight position indexes into the field's values; a position past the
                    // last value is skipped.
                    if (highlightItem.getPosition() > strings.length - 1) {
                        continue;
                    }
                    String rawText = strings[highlightItem.getPosition()];
                    int fromIndex = highlightItem.getStartOffset();
                    int endIndex = highlightItem.getEndOffset();
                    if (TextUtils.isEmpty(rawText)) {
                        DSLog.d("get rawText is null!");
                        continue;
                    }
                    // If the highlighted span already contains the full query, the hit counts as a
                    // literal match and is kept.
                    String hitPingYin = rawText.substring(fromIndex, endIndex);
                    if (hitPingYin.contains(query)) {
                        continue;
                    }
                    // Context window of up to 4 chars on each side, clamped to the text. Example:
                    // length 10 with offsets 2..4 gives substring(0, 8).
                    String highLightText = rawText.substring(Math.max(0, fromIndex - 4),
                        Math.min(endIndex + 4, rawText.length()));
                    try {
                        List<String> cutWords = getCutWord(highLightText);
                        String preprocess = Preprocessor.getInstance().getPreprocess(hitPingYin);
                        if (needFilter(preprocess, cutWords)) {
                            // Only marks the hit here, because the bucket's hit list is being
                            // iterated; filterMinusScore removes marked hits afterwards.
                            hitDoc.setScore(-1.0F);
                        }
                    } catch (Exception e) {
                        DSLog.e("分词器打开失败");
                    }
                }
            }
        });
    }

    @Override
    protected void filterAfterSearchByCutWord(SearchResponse searchResponse) {
        long startTime = System.currentTimeMillis();
        Aggregate global = searchResponse.aggregations().get("global_search");
        if (global != null) {
            String query = searchRequest.queryString();
            // Applies only to queries of two or more chars for which
            // SearchUtil.isContainsChineseOnly is true.
            if (query != null && query.length() >= 2
                && SearchUtil.isContainsChineseOnly(query)) {
                List<TermsBucket> termsBuckets = global.terms().buckets().array();
                for (TermsBucket titleTermInfo : termsBuckets) {
                    setNeedFilterMinus(titleTermInfo, query);
                }
                // Runs after every bucket has been marked, so no hit list is replaced while
                // setNeedFilterMinus walks it.
                for (TermsBucket titleTermInfo : termsBuckets) {
                    filterMinusScore(titleTermInfo);
                }
            }
        }
        long lastTime = System.currentTimeMillis();
        DSLog.d("filterAfterSearchByCutWord cost time is: " + (lastTime - startTime));
    }

    @Override
    protected void filterAfterSearch(SearchResponse result) {
        // With no cloud rank items, results are left as they are.
        List<CloudRankItem> list = RankUtil.getInstance().getCloudScoreUtilList();
        if (list == null || list.isEmpty()) {
            return;
        }
        Aggregate global = result.aggregations().get("global_search");
        if (global == null) {
            return;
        }
        List<TermsBucket> termsBuckets = global.terms().buckets().array();
        // For each rank item, the first bucket whose key equals its domain is processed and the
        // scan stops at the break below. Matched domains other than the two listed cases get no
        // changes.
        for (CloudRankItem rankItem : list) {
            for (TermsBucket termsBucket : termsBuckets) {
                if (rankItem.getDomain() == null) {
                    continue;
                }
                if (rankItem.getDomain().equals(termsBucket.keyAsString())) {
                    switch (termsBucket.keyAsString()) {
                        case "com.hihonor.android.launcher":
                            // Launcher hits are matched to whitelist items by "pkgname", settings
                            // hits by "url".
                            whiteListFilter(termsBucket, rankItem.getScores(), "pkgname");
                            appSort(termsBucket);
                            break;
                        case "com.android.settings":
                            whiteListFilter(termsBucket, rankItem.getScores(), "url");
                            settingSort(termsBucket);
                            break;
                        default:
                            break;
                    }
                    break;
                }
            }
        }
    }

    /**
     * For each whitelist entry, adds the entry's score to the first hit whose field value equals
     * the entry's item and that passes the field checks. The break after a boost means each entry
     * raises at most one hit. Example: a hit at 2.5 with an entry score of 10 becomes 12.5.
     */
    private void whiteListFilter(TermsBucket termsBucket, List<DomainScoreItem> scores, String fieldName) {
        if (termsBucket.hits() == null || termsBucket.hitCount() == 0) {
            return;
        }
        for (DomainScoreItem rankItem : scores) {
            for (HitDoc metaData : termsBucket.hits()) {
                String fieldValue = metaData.doc().getAsString(fieldName);
                if (TextUtils.isEmpty(fieldValue)) {
                    continue;
                }
                String item = rankItem.getItem();
                if (TextUtils.isEmpty(item)) {
                    continue;
                }
                if (fieldValue.equals(item)) {
                    Explanation expl = metaData.explanation();
                    if (expl == null) {
                        continue;
                    }
                    Map<String, List<TermInfo>> hitsMap = expl.getFieldHitTermFlatten();
                    if (hitsMap == null || hitsMap.isEmpty()) {
                        continue;
                    }
                    // A hit on the app-name synonym field qualifies without further checks.
                    if (hitsMap.containsKey("app_name_synonym")) {
                        double score = rankItem.getScore();
                        metaData.setScore((float) (metaData.score() + score));
                        DSLog.d("synonym pkgName: %s, score: %f", fieldValue, metaData.score());
                        break;
                    }
                    if (hitsMap.containsKey("title") || hitsMap.containsKey(
                        "title_phonetic") || hitsMap.containsKey(
                        "title_standard_phonetic") || hitsMap.containsKey(
                        "title_standard_phoneticFirstLetter")) {
                        // A hit matched through a phonetic title field is skipped when the query
                        // is Chinese-only and the text hit on "title" does not contain it;
                        // matching only "title_standard_phoneticFirstLetter" skips this check.
                        if (hitsMap.containsKey("title_phonetic") || hitsMap.containsKey(
                            "title_standard_phonetic")) {
                            String query = searchRequest.queryString();
                            if (!expl.getMultiFieldHit("title").contains(query) && SearchUtil.isContainsChineseOnly(
                                query)) {
                                continue;
                            }
                        }
                        double score = rankItem.getScore();
                        metaData.setScore((float) (metaData.score() + score));
                        DSLog.d("pkgName: %s, score: %f", fieldValue, metaData.score());
                        break;
                    }
                }
            }
        }
    }

    /**
     * Drops hits with score <= 0, which is stricter than filterMinusScore, then sorts the rest in
     * place with RescoreComparator.
     */
    private void settingSort(TermsBucket termsBucket) {
        List<HitDoc> hits = termsBucket.hits();
        if (hits == null || hits.isEmpty()) {
            return;
        }
        termsBucket.setHits(hits.stream().filter(o -> o.score() > 0).collect(Collectors.toList()));
        rescoreBucket(termsBucket);
    }

    /**
     * Sorts the bucket's own list in place and sets it back on the bucket.
     */
    private void appSort(TermsBucket termsBucket) {
        List<HitDoc> metaData = termsBucket.hits();
        if (metaData == null || metaData.isEmpty()) {
            return;
        }
        metaData.sort(new CloneAppComparator());
        termsBucket.setHits(metaData);
    }

    private void rescoreBucket(TermsBucket termsBucket) {
        if (termsBucket == null) {
            return;
        }
        List<HitDoc> hits = termsBucket.hits();
        if (hits == null || hits.isEmpty()) {
            return;
        }
        hits.sort(new RescoreComparator());
    }

    /**
     * Shorter title first; a missing doc or an empty title on either side is a tie. Example: a
     * 2-char title sorts before a 4-char one.
     */
    private static int sortWithTitleLength(HitDoc docA, HitDoc docB) {
        if (docA.doc() == null || docB.doc() == null) {
            return 0;
        }
        String titleA = docA.doc().getAsString("title");
        String titleB = docB.doc().getAsString("title");
        if (TextUtils.isEmpty(titleA) || TextUtils.isEmpty(titleB)) {
            return 0;
        }
        return Integer.compare(titleA.length(), titleB.length());
    }

    /**
     * Used only when both hits matched the same fields with the same terms and share the same
     * highlight-field set. For each source field named in docA's explanation details, counted
     * once, the lengths of that field are summed for both docs, and the smaller total comes first.
     */
    private static int sortWithLength(HitDoc docA, HitDoc docB) {
        if (!isRescore(docA, docB)) {
            return 0;
        }
        if (!isValidDetail(docA, docB)) {
            return 0;
        }
        int lengthA = 0;
        int lengthB = 0;
        List<String> hitHasCalculatedFields = new ArrayList<>();
        for (Explanation detail : docA.explanation().getDetails()) {
            if (detail.getName() == null || "_index_name".equals(detail.getName())) {
                continue;
            }
            String field = MultiFields.getSourceField(detail.getName());
            if (field == null) {
                continue;
            }
            if (hitHasCalculatedFields.contains(field)) {
                continue;
            }
            hitHasCalculatedFields.add(field);
            String sA = docA.doc().getAsString(field);
            String sB = docB.doc().getAsString(field);
            lengthA += TextUtils.isEmpty(sA) ? 0 : sA.length();
            lengthB += TextUtils.isEmpty(sB) ? 0 : sB.length();
        }
        return Integer.compare(lengthA, lengthB);
    }

    /**
     * Used only when both hits have the same highlight-field keys; the smaller sum of highlight
     * start offsets comes first. Example: offsets 0 and 3 (sum 3) sort before 2 and 5 (sum 7).
     */
    private static int sortWithPosition(HitDoc docA, HitDoc docB) {
        if (!isRescore(docA, docB)) {
            return 0;
        }
        if (!isValidDetail(docA, docB)) {
            return 0;
        }
        Set<String> fieldHighlightA = docA.getHighlight().keySet();
        Set<String> fieldHighlightB = docB.getHighlight().keySet();
        if (!isEqualsSet(fieldHighlightA, fieldHighlightB)) {
            return 0;
        }
        return Integer.compare(caculatePositionSum(docA), caculatePositionSum(docB));
    }

    /**
     * Compares the lengths of Arrays.toString output, which includes brackets and ", " separators;
     * ["ab","c"] gives "[ab, c]", length 7.
     */
    private static int sortWithDescription(HitDoc docA, HitDoc docB) {
        if (docA.doc() == null || docB.doc() == null) {
            return 0;
        }
        String[] description1 = docA.doc().getStrings("description");
        String[] description2 = docB.doc().getStrings("description");
        if (description1 == null || description2 == null) {
            return 0;
        }
        return Integer.compare(Arrays.toString(description1).length(), Arrays.toString(description2).length());
    }

    /**
     * Equal sizes plus containsAll means the two sets hold the same elements; a null set never
     * compares equal.
     */
    private static boolean isEqualsSet(Set<?> a, Set<?> b) {
        if (a == null || b == null) {
            return false;
        }
        if (a.size() != b.size()) {
            return false;
        }
        return a.containsAll(b);
    }

    /**
     * A null highlight list makes the whole sum RESCORE_DEFAULT_SCORE, even when other fields have
     * offsets; null items are skipped.
     */
    private static int caculatePositionSum(HitDoc doc) {
        int posSum = 0;
        Collection<List<HighlightItem>> values = doc.getHighlight().values();
        for (List<HighlightItem> highlightItems : values) {
            if (highlightItems == null) {
                return RESCORE_DEFAULT_SCORE;
            }
            for (HighlightItem highlightItem : highlightItems) {
                if (highlightItem == null) {
                    continue;
                }
                posSum += highlightItem.getStartOffset();
            }
        }
        return posSum;
    }

    /**
     * Each field in docA's flattened hit map must appear in docB's map with an equal term set.
     * Keys present only in docB are not checked, so the test runs one way only.
     */
    private static boolean isRescore(HitDoc docA, HitDoc docB) {
        if (!isValidHitDoc(docA, docB)) {
            return false;
        }
        Set<Map.Entry<String, Set<String>>> entrySetA = docA.explanation().getFieldHitFlatten().entrySet();
        for (Map.Entry<String, Set<String>> entryA : entrySetA) {
            if (entryA == null || entryA.getKey() == null || entryA.getValue() == null) {
                return false;
            }
            if (!docB.explanation().getFieldHitFlatten().containsKey(entryA.getKey())) {
                return false;
            }
            Set<String> valueB = docB.explanation().getFieldHitFlatten().get(entryA.getKey());
            if (valueB == null || !isEqualsSet(valueB, entryA.getValue())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Requires every explanation, hit map, highlight map and detail list to be present and
     * non-empty. sortWithLength and sortWithPosition dereference these only after this check
     * passes through isRescore.
     */
    private static boolean isValidHitDoc(HitDoc docA, HitDoc docB) {
        return docA.explanation() != null
            && docB.explanation() != null
            && docA.explanation().getFieldHitFlatten() != null
            && docB.explanation().getFieldHitFlatten() != null
            && !docA.explanation().getFieldHitFlatten().isEmpty()
            && !docB.explanation().getFieldHitFlatten().isEmpty()
            && docA.getHighlight() != null
            && docB.getHighlight() != null
            && !docA.getHighlight().isEmpty()
            && !docB.getHighlight().isEmpty()
            && docA.explanation().getDetails() != null
            && docB.explanation().getDetails() != null
            && !docA.explanation().getDetails().isEmpty()
            && !docB.explanation().getDetails().isEmpty();
    }

    private static boolean isValidDetail(HitDoc docA, HitDoc docB) {
        Set<String> hitFieldsA = getHitFieldSet(docA);
        Set<String> hitFieldsB = getHitFieldSet(docB);
        return hitFieldsA.equals(hitFieldsB);
    }

    /**
     * Maps each explanation detail name to its source field, skips "_index_name" and unmapped
     * names, and keeps only fields listed in AndroidInvertedRecallTask.HIGHLIGHT_FIELD.
     */
    private static Set<String> getHitFieldSet(HitDoc document) {
        Set<String> hitFields = new HashSet<>();
        for (Explanation detail : document.explanation().getDetails()) {
            if (detail.getName() == null || "_index_name".equals(detail.getName())) {
                continue;
            }
            String field = MultiFields.getSourceField(detail.getName());
            if (field == null) {
                continue;
            }
            if (hitFields.contains(field)) {
                continue;
            }
            if (AndroidInvertedRecallTask.HIGHLIGHT_FIELD.contains(field)) {
                hitFields.add(field);
            }
        }
        return hitFields;
    }

    /**
     * Collects the term text of every explanation detail, skipping null details, terms and term
     * texts; the explanation itself must not be null.
     */
    private static Set<String> getHitWords(HitDoc hitDoc) {
        Set<String> hitWords = new HashSet<>();
        for (Explanation detail : hitDoc.explanation().getDetails()) {
            if (detail == null) {
                continue;
            }
            if (detail.getTerm() == null) {
                continue;
            }
            if (detail.getTerm().getTerm() == null) {
                continue;
            }
            hitWords.add(detail.getTerm().getTerm());
        }
        return hitWords;
    }

    /**
     * Collects the raw name of every explanation detail, skipping null details and names.
     */
    private static Set<String> getHitFields(HitDoc hitDoc) {
        Set<String> hitFields = new HashSet<>();
        for (Explanation detail : hitDoc.explanation().getDetails()) {
            if (detail == null) {
                continue;
            }
            if (detail.getName() == null) {
                continue;
            }
            hitFields.add(detail.getName());
        }
        return hitFields;
    }

    /**
     * 检测是否包含拼音
     *
     * @param str 查询输入
     * @return 是否包含拼音标识 true有拼音，false无拼音
     */
    public boolean isContainsPinYin(String str) {
        if (str == null || str.length() == 0) {
            return false;
        }
        // matches() must cover the whole string, so the leading and trailing ".*" let one ASCII
        // letter anywhere count.
        String regx = ".*[a-zA-Z].*";
        return str.matches(regx);
    }

    @Override
    protected void sortGroupAfterMerge(TermsBucket termsBucket) {
        // Only the launcher bucket is reordered after merging.
        if (termsBucket == null || termsBucket.hits() == null
            || !"com.hihonor.android.launcher".equals(termsBucket.keyAsString())) {
            return;
        }
        List<HitDoc> metaData = termsBucket.hits();
        metaData.sort((a, b) -> Float.compare(b.score(), a.score()));
        // Truncates to the request size when one is set, copying the subList so the bucket does
        // not hold a view of the sorted list. Example: 12 hits with size 10 keep the top 10.
        if (searchRequest != null && searchRequest.size() != null) {
            termsBucket.setHits(new ArrayList<>(metaData.subList(0, Math.min(metaData.size(),
                searchRequest.size()))));
        }
    }

    /**
     * Ordering used by rescoreBucket for the settings bucket.
     */
    public static class RescoreComparator implements Comparator<HitDoc> {
        /**
         * 依次比较：文档得分高的在前，title长度短的在前，命中字段总长度短的在前，命中位置之和小的在前，description短的在前
         */
        @Override
        public int compare(HitDoc docA, HitDoc docB) {
            if (docA == null || docB == null) {
                return 0;
            }
            // Two hits both scoring exactly 0 tie at once and skip every tie-breaker.
            if (docA.score() == docB.score() && docA.score() == RESCORE_DEFAULT_SCORE) {
                return 0;
            }
            int compare = 0;

            // Arguments are reversed so that higher scores sort first.
            compare = Float.compare(docB.score(), docA.score());
            if (compare != 0) {
                return compare;
            }

            compare = sortWithTitleLength(docA, docB);
            if (compare != 0) {
                return compare;
            }

            compare = sortWithLength(docA, docB);
            if (compare != 0) {
                return compare;
            }

            compare = sortWithPosition(docA, docB);
            if (compare != 0) {
                return compare;
            }

            compare = sortWithDescription(docA, docB);
            return compare;
        }
    }

    /**
     * 分身应用排序
     *
     */
    public static class CloneAppComparator implements Comparator<HitDoc> {
        @Override
        public int compare(HitDoc docA, HitDoc docB) {
            if (docA == null || docB == null) {
                return 0;
            }

            // Higher score first, then title by String.compareTo normalized to -1 or 1, then the
            // numeric "isCloneApp" value ascending, so "0" sorts before "1".
            int compare = Float.compare(docB.score(), docA.score());
            if (compare != 0) {
                return compare;
            }

            String titleA = docA.doc().getAsString("title");
            String titleB = docB.doc().getAsString("title");
            if (TextUtils.isEmpty(titleA) || TextUtils.isEmpty(titleB)) {
                return 0;
            }
            compare = titleA.compareTo(titleB);
            if (compare != 0) {
                return compare < 0 ? -1 : 1;
            }

            String isACloneApp = docA.doc().getAsString("isCloneApp");
            String isBCloneApp = docB.doc().getAsString("isCloneApp");
            if (TextUtils.isEmpty(isACloneApp) || TextUtils.isEmpty(isBCloneApp)) {
                return 0;
            }
            // A non-numeric "isCloneApp" value makes parseInt throw NumberFormatException out of
            // the sort.
            return Integer.compare(Integer.parseInt(isACloneApp), Integer.parseInt(isBCloneApp));
        }
    }
}
