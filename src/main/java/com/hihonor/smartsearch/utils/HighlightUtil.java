/*
 * Turns the words a search matched into highlight items with per-value character offsets, then
 * tidies, ranks, crops and reports them. highlightHitCharacter builds the items,
 * mergeHighlightItem joins touching ones, sortWithLevenshteinDistance ranks them by closeness to a
 * hit text, preprocessHighlightItem chooses between multi-field and plain-field items sharing an
 * offset, summaryHighlightText crops long values and rebases offsets, and fillHitValues copies
 * covered substrings into an Explanation. They share a map keyed by field name, and the later
 * steps replace the list stored under a field. An item's position is the index of its value in the
 * text array, and its offsets are relative to that value.
 */
package com.hihonor.smartsearch.utils;

import com.hihonor.smartsearch.dev.index.IndexData;
import com.hihonor.smartsearch.dev.querydsl.Highlight;
import com.hihonor.smartsearch.dev.response.Explanation;
import com.hihonor.smartsearch.dev.response.HighlightItem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * 高亮工具类
 *
 */

public class HighlightUtil {

    /**
     * Prefixed to a summary window that does not start at the beginning of the value; its length
     * shifts highlight offsets in that window.
     */
    private static final String OMITTED = "...";

    /**
     * Private so the class is used only through its static methods.
     */
    private HighlightUtil() {

    }

    /**
     * 根据各字段原文内容与搜索命中词集合生成高亮
     *
     * @param matchedWords 命中词集合
     * @param fieldTexts 字段文本
     * @param field 字段
     * @param highlightItemMap 高亮项映射
     */
    public static void highlightHitCharacter(Set<String> matchedWords, String[] fieldTexts, String field,
        Map<String, List<HighlightItem>> highlightItemMap) {
        List<String> list = new ArrayList<>(matchedWords);
        // 通过匹配串的长度，降序排序，按照构造出的pattern去field的value中逐个匹配
        list = list.stream().sorted(Comparator.comparingInt(String::length).reversed()).collect(Collectors.toList());
        // Each word is quoted so characters such as '.' or '+' match literally; matching ignores
        // case, so stored hit text keeps the casing of the value.
        Pattern pattern =
            Pattern.compile(list.stream().map(Pattern::quote).collect(Collectors.joining("|")),
                Pattern.CASE_INSENSITIVE);
        for (int i = 0; i < fieldTexts.length; i++) {
            // The loop index becomes the item's position, tying each hit to its value in
            // fieldTexts.
            setHighlight(fieldTexts[i], field, highlightItemMap, i, pattern);
        }
    }

    /**
     * 通过正则匹配原文文本，将首个命中及其后紧邻的连续命中存为高亮项
     *
     * @param text 文本
     * @param field 字段
     * @param highlightItemMap 高亮项映射
     * @param position 第几个字段
     * @param p 正则
     */
    private static void setHighlight(String text, String field, Map<String, List<HighlightItem>> highlightItemMap,
        int position, Pattern p) {
        Matcher matcher = p.matcher(text);
        int startIndex = 0;
        // The first find may start anywhere; each later hit is kept only if it begins exactly
        // where the previous one ended. With "ab" and "cd" in "xabcdyab", hits [1,3) and [3,5) are
        // kept and the loop stops at the "ab" at 6.
        while (matcher.find() && (startIndex == 0 || matcher.start() == startIndex)) {
            String hitText = text.substring(matcher.start(), matcher.end());
            HighlightItem item = new HighlightItem(hitText, matcher.start(), matcher.end(), position);
            // Items accumulate in the field's list across values and across calls.
            highlightItemMap.computeIfAbsent(field, k -> new ArrayList<>()).add(item);
            startIndex = matcher.end();
        }
    }

    /**
     * 合并指定字段中相邻或重叠的高亮项
     *
     * @param highlightItemMap 高亮项映射
     * @param field 字段
     */
    public static void mergeHighlightItem(Map<String, List<HighlightItem>> highlightItemMap, String field) {
        List<HighlightItem> highlights = highlightItemMap.get(field);
        // With fewer than two items nothing is stored, which keeps the list overload's empty
        // result from replacing a single item.
        if (highlights == null || highlights.size() < 2) {
            return;
        }
        highlightItemMap.put(field, mergeHighlightItem(highlights));
    }

    /**
     * 合并相邻或重叠的高亮项
     *
     * @param highlights 待合并列表
     * @return 合并后的列表
     */
    public static List<HighlightItem> mergeHighlightItem(List<HighlightItem> highlights) {
        List<HighlightItem> result = new ArrayList<>();
        // Returns an empty list for fewer than two items, so this result cannot stand in for a
        // one-item input.
        if (highlights == null || highlights.size() < 2) {
            return result;
        }
        // distinct relies on HighlightItem equality; sorting by position, then start, then longer
        // hit first puts an item that covers later ones ahead of them.
        List<HighlightItem> sortedHighlights = highlights.stream().distinct().sorted(
                Comparator.comparing(HighlightItem::getPosition, Comparator.naturalOrder())
                        .thenComparing(HighlightItem::getStartOffset, Comparator.naturalOrder())

                        // 长度越长排在越前面，优先获取
                        .thenComparing(HighlightItem::getHitTextLen, Comparator.reverseOrder()))
            .collect(Collectors.toList());
        // The last element of result is the one each next item is compared with.
        result.add(sortedHighlights.get(0));
        for (int i = 1; i < sortedHighlights.size();) {
            HighlightItem preEntry = result.get(result.size() - 1);
            HighlightItem nextEntry = sortedHighlights.get(i);
            // Items of different field values are never merged.
            if (nextEntry.getPosition() != preEntry.getPosition()) {
                result.add(nextEntry);
                i++;
                continue;
            }
            // An item lying fully inside the previous one is dropped, e.g. [2,4) inside [0,5).
            if (nextEntry.getStartOffset() >= preEntry.getStartOffset()
                && nextEntry.getEndOffset() <= preEntry.getEndOffset()) {
                i++;
                continue;
            }

            // Touching items are joined: "ab" [0,2) and "cd" [2,4) in one value become "abcd"
            // [0,4).
            if (nextEntry.getStartOffset() == preEntry.getEndOffset() || result.contains(nextEntry)) {
                // The merged item gets the largest int as score and is phonetic or synonym only if
                // both parts were.
                HighlightItem mergedItem = new HighlightItem(preEntry.getHitText() + nextEntry.getHitText(),
                    preEntry.getStartOffset(), nextEntry.getEndOffset(), nextEntry.getPosition(), Integer.MAX_VALUE,
                    nextEntry.isPhonetic() && preEntry.isPhonetic(), nextEntry.isSynonym() && preEntry.isSynonym());
                // When an equal merged item is already present, the next item is skipped and the
                // previous one stays.
                if (!result.contains(mergedItem)) {
                    result.add(mergedItem);
                    i++;
                    // The merged item replaces the previous one, so a chain [0,2), [2,4), [4,6)
                    // grows into one item [0,6).
                    result.remove(preEntry);
                    continue;
                }
                i++;
                continue;
            }
            // Overlapping but non-touching items, and items after a gap, are appended unchanged.
            result.add(nextEntry);
            i++;
        }
        return result;
    }

    /**
     * 通过计算最小编辑距离排序，编辑距离最小的排在前面
     *
     * @param highlightItemMap 高亮项映射
     * @param field 字段
     * @param hitText 命中文本
     */
    public static void sortWithLevenshteinDistance(Map<String, List<HighlightItem>> highlightItemMap, String field,
        String hitText) {
        List<HighlightItem> highlights = highlightItemMap.get(field);
        // Lists with fewer than two items are left as they are, scores included.
        if (highlights == null || highlights.size() < 2) {
            return;
        }
        for (HighlightItem item : highlights) {
            // Scores are written onto the items themselves, overwriting earlier values such as the
            // maximum set by merging.
            item.setScore(getLevenshteinDistance(item.getHitText(), hitText));
        }
        // Within each value, items closest to hitText come first; ties go to the longer hit, then
        // the earlier one.
        highlights =
            highlights.stream().sorted(Comparator.comparing(HighlightItem::getPosition, Comparator.naturalOrder())
                    .thenComparing(HighlightItem::getScore, Comparator.naturalOrder())
                    .thenComparing(HighlightItem::getHitTextLen, Comparator.reverseOrder())
                    .thenComparing(HighlightItem::getStartOffset, Comparator.naturalOrder()))
                .collect(Collectors.toList());
        highlightItemMap.put(field, highlights);
    }

    /**
     * 计算最小编辑距离，即通过几次删改能构成要比较的字符串
     *
     * @param dts 目标
     * @param st 字符串形式
     * @return 距离
     */
    public static int getLevenshteinDistance(String dts, String st) {
        if (dts == null || st == null) {
            // A null string gets the largest distance, so it sorts last under ascending score.
            return Integer.MAX_VALUE;
        }
        if (dts.equals(st)) {
            return 0;
        }
        int mm = dts.length();
        int nn = st.length();

        // arr[i][j] holds the distance between the first i characters of dts and the first j of
        // st; row and column zero are the costs of deleting or inserting every character.
        int[][] arr = new int[mm + 1][nn + 1];
        for (int i = 1; i <= mm; i++) {
            arr[i][0] = i;
        }
        for (int j = 1; j <= nn; j++) {
            arr[0][j] = j;
        }
        for (int i = 1; i <= mm; i++) {
            for (int j = 1; j <= nn; j++) {
                int s = (dts.charAt(i - 1) == st.charAt(j - 1)) ? 0 : 1;
                // Takes the cheapest of deletion, insertion or substitution, where a matching
                // character costs nothing; "kitten" and "sitting" give 3.
                arr[i][j] = Integer.min(Integer.min(arr[i - 1][j] + 1, arr[i][j - 1] + 1), arr[i - 1][j - 1] + s);
            }
        }
        return arr[mm][nn];
    }

    /**
     * 根据原文生成文本摘要
     *
     * @param highlightItemMap 高亮项映射
     * @param fieldTexts 字段文本
     * @param field 字段
     * @param summary 摘要
     * @param indexData 索引数据
     */
    public static void summaryHighlightText(Map<String, List<HighlightItem>> highlightItemMap, String[] fieldTexts,
        String field, Map<String, Highlight.Summary> summary, IndexData indexData) {
        List<HighlightItem> highlightItems = highlightItemMap.get(field);
        // Without summary settings for this field, or with a negative length or offset, texts and
        // items are left untouched.
        if (summary == null) {
            return;
        }
        Highlight.Summary fieldSummary = summary.get(field);
        if (fieldSummary == null) {
            return;
        }
        if (fieldSummary.getLength() < 0 || fieldSummary.getOffset() < 0) {
            return;
        }

        // With no hits, every value is simply cut to the summary length from its start.
        if (highlightItems == null || highlightItems.isEmpty()) {
            String[] newFieldTexts = new String[fieldTexts.length];
            for (int i = 0; i < fieldTexts.length; i++) {
                newFieldTexts[i] =
                    fieldTexts[i].substring(0, Math.min(fieldTexts[i].length(), fieldSummary.getLength()));
            }
            indexData.put(field, newFieldTexts);
            return;
        }

        // 遍历编辑裁剪后的fieldValue，以及每一段之后的数据，就是每段最大的原文长度
        List<HighlightItem> newHighLightItems = new ArrayList<>();
        String[] cropTexts = new String[fieldTexts.length];
        for (int i = 0; i < fieldTexts.length; i++) {
            // Every value starts with a start-of-text crop; values that contain hits replace
            // theirs below.
            cropTexts[i] = fieldTexts[i].substring(0, Math.min(fieldTexts[i].length(), fieldSummary.getLength()));
        }
        int start = 0;
        int end = 0;
        for (int i = 0; i < highlightItems.size(); i++) {
            HighlightItem highlightItem = highlightItems.get(i);
            // A window opens only at the first item of each value, so items of one value must be
            // contiguous in the list, as the sorts above leave them.
            if (i == 0 || highlightItem.getPosition() != highlightItems.get(i - 1).getPosition()) {
                // The window starts offset characters before that hit and spans length characters:
                // for a 100-character value, hit [40,44), offset 10 and length 20 give window
                // [30,50), cropped to "..." plus characters 30 to 49.
                start = Math.max(0, highlightItem.getStartOffset() - fieldSummary.getOffset());
                end = Math.min(start + fieldSummary.getLength(), fieldTexts[highlightItem.getPosition()].length());
                String text = fieldTexts[highlightItem.getPosition()].substring(start, end);
                if (start > 0) {
                    text = OMITTED + text;
                }
                cropTexts[highlightItem.getPosition()] = text;
            }
            // Later items of the same value are kept only if they start inside the window; their
            // end is clipped at the window end.
            if (highlightItem.getStartOffset() < start || highlightItem.getStartOffset() > end) {
                continue;
            }
            int hitEnd = Math.min(highlightItem.getEndOffset(), end);
            int hitStart = highlightItem.getStartOffset();
            if (hitEnd <= highlightItem.getStartOffset()) {
                continue;
            }
            // Offsets are rebased to the window and moved past the prefix: the hit [40,44) above
            // becomes [13,17).
            int startOffset = hitStart - start;
            int endOffset = hitEnd - start;
            if (start > 0) {
                startOffset += OMITTED.length();
                endOffset += OMITTED.length();
            }

            // Hit text is kept whole even when the end offset was clipped.
            newHighLightItems.add(new HighlightItem(highlightItem.getHitText(), startOffset, endOffset,
                highlightItem.getPosition(), highlightItem.getScore(), highlightItem.isPhonetic(),
                highlightItem.isSynonym()));
        }

        // Field values with no hit are cut to the summary length from their start, so array
        // positions still match the original values.
        indexData.put(field, cropTexts);
        // The map now holds only items that fit a window, with offsets into the cropped texts
        // stored in indexData.
        highlightItemMap.put(field, newHighLightItems);
    }

    /**
     * 预处理HighlightItem列表
     *
     * 按起始偏移分组，同一位置的MultiField高亮项只保留命中最短的一项，并过滤掉被普通字段命中所覆盖的groupId
     *
     * @param highlightItemMap 高亮项映射
     * @param field 字段
     * @return 预处理后的列表
     */
    public static List<HighlightItem> preprocessHighlightItem(Map<String, List<HighlightItem>> highlightItemMap,
        String field) {
        List<HighlightItem> hitHighlightItems = new ArrayList<>();
        // An empty list is returned when the map or field is missing or has no items.
        if (highlightItemMap == null || !highlightItemMap.containsKey(field)) {
            return hitHighlightItems;
        }

        List<HighlightItem> highlightItems = highlightItemMap.get(field);
        if (highlightItems == null || highlightItems.isEmpty()) {
            return hitHighlightItems;
        }

        // 先按起始偏移分组，再按是否MultiField分组
        Map<Integer, Map<Boolean, List<HighlightItem>>> groupedItems = highlightItems.stream().distinct()
            .collect(Collectors.groupingBy(HighlightItem::getStartOffset,
                Collectors.groupingBy(HighlightItem::isMultiFields)));

        // groupIdSet lives across all offsets, so ids collected at one offset filter multi-field
        // items only at offsets visited afterwards.
        Set<String> groupIdSet = new HashSet<>();
        for (Map.Entry<Integer, Map<Boolean, List<HighlightItem>>> entry : groupedItems.entrySet()) {
            Map<Boolean, List<HighlightItem>> dataMap = entry.getValue();
            if (entry.getKey() == null || dataMap == null || dataMap.isEmpty()) {
                continue;
            }
            List<HighlightItem> newHighlightItems = new ArrayList<>();
            for (Map.Entry<Boolean, List<HighlightItem>> innerEntry : dataMap.entrySet()) {
                if (innerEntry.getKey() == null || innerEntry.getValue() == null || innerEntry.getValue().isEmpty()) {
                    continue;
                }
                // Among multi-field items only the shortest hit is kept, e.g. "ab" over "abc" at
                // the same offset.
                if (innerEntry.getKey()) {
                    // MultiField字段的情况，取匹配到的关键字最短的子串
                    HighlightItem highlightItem = innerEntry.getValue().stream()
                        .sorted(Comparator.comparingInt(HighlightItem::getHitTextLen)).collect(Collectors.toList())
                        .get(0);
                    // 如果groupId不在集合中，则说明该HighlightItem有效，直接加入新的列表中
                    if (!groupIdSet.contains(highlightItem.getGroupId())) {
                        newHighlightItems.add(highlightItem);
                    }
                } else {
                    // Plain-field items at an offset replace a multi-field item already chosen
                    // there.
                    if (!newHighlightItems.isEmpty()) {
                        newHighlightItems.clear();
                    }
                    // 如果检索的是某个具体字段的数据，则对应的HighlightItem也都是有效的，直接新增list中
                    newHighlightItems.addAll(innerEntry.getValue());

                    // 如果某个HighlightItem只包含字母，则将同位置MultiField高亮项的groupId收集起来，之后进行过滤
                    if (innerEntry.getValue().stream().anyMatch(t -> SearchUtil.isContainsAlphabetOnly(t.getHitText()))
                        && dataMap.get(true) != null) {
                        // When a plain-field hit is letters only, the group ids of the multi-field
                        // items at this offset are recorded for filtering.
                        dataMap.get(true).forEach(t -> {
                            if (t.getGroupId() != null) {
                                groupIdSet.add(t.getGroupId());
                            }
                        });
                    }
                }
            }
            // Plain-field items are never filtered by group id.
            hitHighlightItems.addAll(newHighlightItems);
        }

        return hitHighlightItems;
    }

    /**
     * 将高亮命中的原文片段填入explanation的字段命中集合
     *
     * @param highlightItemMap 高亮项映射
     * @param fieldTexts 字段文本
     * @param field 字段
     * @param explanation 说明
     */
    public static void fillHitValues(Map<String, List<HighlightItem>> highlightItemMap, String[] fieldTexts,
        String field, Explanation explanation) {
        // Fields without highlight entries leave the explanation untouched.
        if (!highlightItemMap.containsKey(field)) {
            return;
        }
        Map<String, Set<String>> fieldHitFlatten = explanation.getFieldHitFlatten();
        for (HighlightItem item : highlightItemMap.get(field)) {
            // The field's set is created only when there is an item, and being a set it stores
            // each covered substring once.
            Set<String> fieldHits = fieldHitFlatten.computeIfAbsent(field, k -> new HashSet<>());
            int position = item.getPosition();
            // Items whose position or offsets fall outside the given texts, or that cover no
            // characters, are skipped rather than throwing.
            if (position >= fieldTexts.length || item.getStartOffset() >= item.getEndOffset()
                || item.getEndOffset() > fieldTexts[position].length()) {
                continue;
            }
            // The substring is read from fieldTexts, so the offsets must refer to these texts;
            // items rebased by summaryHighlightText match the cropped texts it stored, not the
            // originals.
            fieldHits.add(fieldTexts[position].substring(item.getStartOffset(), item.getEndOffset()));
        }
    }
}
