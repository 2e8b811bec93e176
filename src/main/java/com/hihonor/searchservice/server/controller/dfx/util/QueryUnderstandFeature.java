/*
 * Turns a query-understanding result into numeric and positional features for ranking. The
 * constructor gathers tokens, keywords, synonyms, time, address and people entities, and their
 * resolved expansions into per-type collections. It also builds one deduplicated word list,
 * allWord, whose index gives each word its slot in every frequency array. getWordFreq and
 * getWordPosition measure those words against the raw query. getDocScore and
 * getDocWordFreqAndOffest measure a hit document from the recall paths and terms encoded in each
 * explanation's fromQueries strings, writing frequencies, offsets and hit fields into a
 * DocFeature. The order of wordType decides the order in which types are walked, and so which type
 * is credited with a word shared by several.
 */
package com.hihonor.searchservice.server.controller.dfx.util;

import com.hihonor.searchservice.common.queryu.Address;
import com.hihonor.searchservice.common.queryu.EntityMapping;
import com.hihonor.searchservice.common.queryu.Keyword;
import com.hihonor.searchservice.common.queryu.QueryUnderstandResult;
import com.hihonor.searchservice.common.queryu.Synonym;
import com.hihonor.searchservice.common.queryu.Token;
import com.hihonor.searchservice.server.controller.dfx.PersonalSearchSpecificEvent;
import com.hihonor.searchservice.server.controller.search.policy.personal.QueryPrepare;
import com.hihonor.smartsearch.dev.response.Explanation;
import com.hihonor.smartsearch.dev.response.HitDoc;
import com.hihonor.smartsearch.dev.util.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class QueryUnderstandFeature {
    /**
     * Fixed walk order for all feature methods; each name is also the prefix of the keys written
     * out. getWordPosition and getDocWordPosition credit a key match only to the first type here
     * that lists the word.
     */
    private final List<String> wordType = Arrays.asList(
            "token", "keyword", "synonym", "time", "address", "people",
            "addressEntend", "peopleExtend", "timeExtend");

    /**
     * Types whose map values (synonyms or resolved expansions) are matched instead of the key:
     * getWordFreq counts only their values, and document matching never compares a recall term
     * with their key.
     */
    private final List<String> wordTypeExtend = Arrays.asList(
            "synonym", "addressEntend", "peopleExtend", "timeExtend");

    /**
     * Separator in vector-recall fromQueries strings: the text before it is the recall path and
     * the text after it is the recall term.
     */
    private final String DELIMITER = "&";

    /**
     * 原始query
     */
    private String query;

    /**
     * 搜索意图
     */
    private String searchIntentType;

    /**
     * Distinct tokens in first-seen order; a token's index here is the number used in position
     * keys such as token_2.
     */
    private List<String> tokens = new ArrayList<>();

    private List<String> keywords = new ArrayList<>();

    /**
     * Original word mapped to its synonyms; only the first synonym entry seen for an original is
     * kept.
     */
    private LinkedHashMap<String, List<String>> synonymsMap = new LinkedHashMap<>();

    /**
     * Time term mapped to its values as begin-end strings; a repeated term appends to the same
     * list.
     */
    private LinkedHashMap<String, List<String>> timeEntity = new LinkedHashMap<>();

    /**
     * Address term mapped to its non-blank location parts followed by its POIs.
     */
    private LinkedHashMap<String, List<String>> addressEntity = new LinkedHashMap<>();

    /**
     * People term mapped to its non-blank nickname, name and gender.
     */
    private LinkedHashMap<String, List<String>> peopleEntity = new LinkedHashMap<>();

    /**
     * Entity-mapping original mapped to its resolves, one map each for time, address and people; a
     * later mapping for the same original replaces the earlier one.
     */
    private LinkedHashMap<String, List<String>> timeEntityExtend = new LinkedHashMap<>();

    private LinkedHashMap<String, List<String>> addEntityExtend = new LinkedHashMap<>();

    private LinkedHashMap<String, List<String>> peopleEntityExtend = new LinkedHashMap<>();

    /**
     * Every distinct term of every type in first-seen order. Its indexes are the slots of the
     * frequency arrays, so two types naming the same word share a slot.
     */
    private List<String> allWord = new ArrayList<>();

    /**
     * set
     */

    public void setAddEntityExtend(final LinkedHashMap<String, List<String>> addEntityExtend) {
        this.addEntityExtend = addEntityExtend;
    }

    public void setAddressEntity(final LinkedHashMap<String, List<String>> addressEntity) {
        this.addressEntity = addressEntity;
    }

    /**
     * Stores the given list itself; replacing it changes each word's slot, and terms missing from
     * it are skipped by the frequency and position code.
     */
    public void setAllWord(final List<String> allWord) {
        this.allWord = allWord;
    }

    public void setKeywords(final List<String> keywords) {
        this.keywords = keywords;
    }

    public void setPeopleEntity(final LinkedHashMap<String, List<String>> peopleEntity) {
        this.peopleEntity = peopleEntity;
    }

    public void setPeopleEntityExtend(final LinkedHashMap<String, List<String>> peopleEntityExtend) {
        this.peopleEntityExtend = peopleEntityExtend;
    }

    public void setQuery(final String query) {
        this.query = query;
    }

    public void setSearchIntentType(final String searchIntentType) {
        this.searchIntentType = searchIntentType;
    }

    public void setSynonymsMap(final LinkedHashMap<String, List<String>> synonymsMap) {
        this.synonymsMap = synonymsMap;
    }

    public void setTimeEntity(final LinkedHashMap<String, List<String>> timeEntity) {
        this.timeEntity = timeEntity;
    }

    public void setTimeEntityExtend(final LinkedHashMap<String, List<String>> timeEntityExtend) {
        this.timeEntityExtend = timeEntityExtend;
    }

    public void setTokens(final List<String> tokens) {
        this.tokens = tokens;
    }

    /**
     * get
     */
    public String getQuery() {
        return query;
    }

    public List<String> getTokens() {
        return tokens;
    }

    public List<String> getKeywords() {
        return keywords;
    }

    public LinkedHashMap<String, List<String>> getSynonymsMap() {
        return synonymsMap;
    }

    public LinkedHashMap<String, List<String>> getTimeEntity() {
        return timeEntity;
    }

    public LinkedHashMap<String, List<String>> getAddressEntity() {
        return addressEntity;
    }

    public LinkedHashMap<String, List<String>> getPeopleEntity() {
        return peopleEntity;
    }

    public LinkedHashMap<String, List<String>> getTimeEntityExtend() {
        return timeEntityExtend;
    }

    public LinkedHashMap<String, List<String>> getAddEntityExtend() {
        return addEntityExtend;
    }

    public LinkedHashMap<String, List<String>> getPeopleEntityExtend() {
        return peopleEntityExtend;
    }

    public List<String> getAllWord() {
        return allWord;
    }

    /**
     * Extraction runs once here; the field initializers have already created the empty collections
     * it fills.
     */
    public QueryUnderstandFeature(QueryUnderstandResult queryUnderstandResult) {
        getQueryUnderstandInfo(queryUnderstandResult);
    }

    public List<String> getWordType() {
        return wordType;
    }

    public String getSearchIntentType() {
        return searchIntentType;
    }

    public List<String> getWordTypeExtend() {
        return wordTypeExtend;
    }

    public String getDELIMITER() {
        return DELIMITER;
    }

    /**
     * 特征提取
     */
    private void getQueryUnderstandInfo(QueryUnderstandResult queryUnderstandResult) {
        // Each section below adds a term to allWord only when absent, so section order decides
        // slots. Example: tokens [red, car] and then keywords [car, photo] give allWord [red, car,
        // photo].
        this.query = queryUnderstandResult.getOriginalQuery();
        // 分词
        if (queryUnderstandResult.getTokenization() != null) {
            for (Token t : queryUnderstandResult.getTokenization()
            ) {
                if (!this.tokens.contains(t.getToken())) {
                    this.tokens.add(t.getToken());
                }
                if (!this.allWord.contains((t.getToken()))) {
                    this.allWord.add((t.getToken()));
                }
            }
        }

        // 核心词
        if (queryUnderstandResult.getKeyWords() != null) {
            for (Keyword kw : queryUnderstandResult.getKeyWords()
            ) {
                if (!this.keywords.contains(kw.getKeyword())) {
                    this.keywords.add(kw.getKeyword());
                }
                if (!this.allWord.contains((kw.getKeyword()))) {
                    this.allWord.add((kw.getKeyword()));
                }
            }
        }

        // 同义词典
        if (queryUnderstandResult.getSynonyms() != null) {
            for (Synonym synonym : queryUnderstandResult.getSynonyms()
            ) {
                if (!this.synonymsMap.containsKey(synonym.getOriginal())) {
                    // The first synonym entry for an original wins; later entries only make sure
                    // the original is in allWord.
                    this.synonymsMap.put(synonym.getOriginal(), synonym.getSyns());
                }
                if (!this.allWord.contains(synonym.getOriginal())) {
                    this.allWord.add(synonym.getOriginal());
                }

            }
        }

        // 时间实体和地址实体
        if (queryUnderstandResult.getEntities() != null) {
            // 时间实体
            if (queryUnderstandResult.getEntities().getTime() != null) {
                queryUnderstandResult.getEntities().getTime().getElements().forEach(element -> {
                    // computeIfAbsent makes repeated terms share one list; a value with begin 1
                    // and end 5 is stored as 1-5.
                    List<String> timeList = this.timeEntity.computeIfAbsent(element.getTerm(), key -> new ArrayList<>());
                    if (element.getValues() != null) {
                        element.getValues().forEach(value -> timeList.add(value.getBegin() + "-" + value.getEnd()));
                    }
                    if (!this.allWord.contains(element.getTerm())) {
                        this.allWord.add(element.getTerm());
                    }
                });
            }
            // 地址实体
            if (queryUnderstandResult.getEntities().getAddress() != null) {
                queryUnderstandResult.getEntities().getAddress().getElements().forEach(element -> {
                    List<String> addressList = this.addressEntity.computeIfAbsent(element.getTerm(), key -> new ArrayList<>());
                    Address.Location addressValue = element.getValue();
                    if (addressValue != null) {
                        Optional.ofNullable(addressValue.getAdminArea()).ifPresent(addressList::add);
                        Optional.ofNullable(addressValue.getLocality()).ifPresent(addressList::add);
                        Optional.ofNullable(addressValue.getCountry()).ifPresent(addressList::add);
                        Optional.ofNullable(addressValue.getSubLocality()).ifPresent(addressList::add);
                        // All POI entries are appended after the four named location parts.
                        Optional.ofNullable(addressValue.getPoi()).ifPresent(addressList::addAll);
                    }
                    // Blank parts, including blank POIs, are removed after collection, so a term
                    // can end up with an empty list.
                    addressList.removeIf(value -> value == null || value.trim().isEmpty());
                    if (!this.allWord.contains(element.getTerm())) {
                        this.allWord.add(element.getTerm());
                    }
                });
            }
            // 人名实体
            if (queryUnderstandResult.getEntities().getPeople() != null) {
                queryUnderstandResult.getEntities().getPeople().getElements().forEach(element -> {
                    List<String> peopleList = this.peopleEntity.computeIfAbsent(element.getTerm(), key -> new ArrayList<>());
                    Optional.ofNullable(element.getNickname()).ifPresent(peopleList::add);
                    Optional.ofNullable(element.getName()).ifPresent(peopleList::add);
                    Optional.ofNullable(element.getGender()).ifPresent(peopleList::add);
                    // Same blank removal as for addresses; a term with no usable attribute keeps
                    // an empty list.
                    peopleList.removeIf(value -> value == null || value.trim().isEmpty());
                    if (!this.allWord.contains(element.getTerm())) {
                        this.allWord.add(element.getTerm());
                    }
                });
            }
        }

        // 指代消解实体
        if (queryUnderstandResult.getEntityMappings() != null) {
            for (EntityMapping mapping : queryUnderstandResult.getEntityMappings()
            ) {
                // Every mapping original joins allWord, even when its type is none of the three
                // stored below.
                if (!this.allWord.contains(mapping.getOriginal())) {
                    this.allWord.add(mapping.getOriginal());
                }
                if (EntityMapping.Type.PEOPLE.equals(mapping.getType())) {
                    // put rather than putIfAbsent, so the last mapping for an original replaces
                    // earlier resolves.
                    this.peopleEntityExtend.put(mapping.getOriginal(), mapping.getResolves());
                } else if (EntityMapping.Type.ADDRESS.equals(mapping.getType())) {
                    this.addEntityExtend.put(mapping.getOriginal(), mapping.getResolves());
                } else if (EntityMapping.Type.TIME.equals(mapping.getType())) {
                    this.timeEntityExtend.put(mapping.getOriginal(), mapping.getResolves());
                }
            }
        }
    }

    /**
     * 检索词在query中的词频
     *
     * @return 词频
     */
    public Map<String, String> getWordFreq() {
        if (TextUtils.isEmpty(this.query)) {
            return null;
        }
        Map<String, String> wordFreqMap = new HashMap<>();
        // One slot per allWord entry, zeroed again for each type.
        int[] wordFreq = new int[allWord.size()];
        // 去重
        Set<String> recallSet = new HashSet<>();
        for (String wordTypeFeature : wordType) {
            Arrays.fill(wordFreq, 0);
            // 遍历命中词类型、词 map 第一个元素为命中词，第二个元素为同义词、指代词
            for (Map.Entry<String, List<String>> wordQuery : getDocWordList(wordTypeFeature).entrySet()) {
                recallSet.clear();
                // 计算词频
                if (!wordTypeExtend.contains(wordTypeFeature)) {
                    // 命中词
                    recallSet.add(wordQuery.getKey());
                } else {
                    // 同义词、扩展词
                    recallSet.addAll(wordQuery.getValue());
                }
                for (String re : recallSet) {
                    // The slot comes from the entry key even when counting values, so all synonyms
                    // of a word add into that word's slot. Example: query red car red with allWord
                    // [red, car] gives token 2,1; synonym car -> [auto] leaves the array all zero.
                    int idx = allWord.indexOf(wordQuery.getKey());
                    if (idx >= 0) {
                        wordFreq[idx] = count(this.query, re) + wordFreq[idx];
                    }
                }
            }
            // Trailing zeros are cut, so the string ends at the last counted word and an all-zero
            // array gives an empty string.
            String wordFreqStr = removeTrailingZeros(wordFreq);
            if (!TextUtils.isEmpty(wordFreqStr)) {
                wordFreqMap.put(wordTypeFeature, wordFreqStr);
            }
        }
        return wordFreqMap;
    }

    /**
     * 检索词在query中的位置
     *
     * @return 检索词在query中的位置
     */
    public Map<String, String> getWordPosition() {
        if (TextUtils.isEmpty(this.query)) {
            return null;
        }
        Map<String, String> wordPositionMap = new HashMap<>();
        // A word is credited only to the first type in wordType that lists it, since the break
        // fires whether or not the word occurs in the query. Example: query red car photo, with
        // photo as token 2 and keyword 0, gives token_2 -> 8 and no keyword entry.
        for (String re : allWord) {
            for (String wordTypeFeature : wordType) {
                if (getWordList(wordTypeFeature).contains(re)) {
                    int position = this.query.indexOf(re);
                    if (position != -1) {
                        wordPositionMap.put(wordTypeFeature + "_" + getWordList(wordTypeFeature).indexOf(re), String.valueOf(position));
                    }
                    break;
                }
            }
        }
        return wordPositionMap;
    }

    /**
     * 词列表转换
     *
     * @param wordTypeStr 词类型list
     * @return 词类型list
     */
    private List<String> getWordList(String wordTypeStr) {
        // Token and keyword lists are returned live; map types return a fresh copy of their keys
        // in insertion order, so indexOf matches the order in which terms were added. An unknown
        // type gives an empty list.
        switch (wordTypeStr) {
            case "token":
                return this.tokens;
            case "keyword":
                return this.keywords;
            case "synonym":
                return new ArrayList<>(this.synonymsMap.keySet());
            case "time":
                return new ArrayList<>(this.timeEntity.keySet());
            case "address":
                return new ArrayList<>(this.addressEntity.keySet());
            case "people":
                return new ArrayList<>(this.peopleEntity.keySet());
            case "addressEntend":
                return new ArrayList<>(this.addEntityExtend.keySet());
            case "peopleExtend":
                return new ArrayList<>(this.peopleEntityExtend.keySet());
            case "timeExtend":
                return new ArrayList<>(this.timeEntityExtend.keySet());
            default:
                return Collections.emptyList();
        }
    }

    /**
     * 计算词频
     */
    private int count(String str, String target) {
        // Counts non-overlapping occurrences by jumping past each match: aaaa with aa gives 2, not
        // 3. An empty target gives 0 instead of matching at every index.
        if (target.isEmpty() || str == null) {
            return 0;
        }
        int count = 0, tarLen = target.length();
        for (int i = 0; (i = str.indexOf(target, i)) != -1; i += tarLen) {
            count++;
        }
        return count;
    }

    /**
     * 词频去0
     */
    private String removeTrailingZeros(int[] numbers) {
        // Example: [2,0,1,0,0] gives 2,0,1, an all-zero array gives an empty string, and a null or
        // empty array gives null.
        if (numbers == null || numbers.length == 0) {
            return null;
        }
        int trailingZeros = 0;
        for (int i = numbers.length - 1; i >= 0 && numbers[i] == 0; i--) {
            trailingZeros++;
        }
        // 使用 Arrays.copyOfRange 创建新数组
        return String.join(",", Arrays.stream(
                        Arrays.copyOfRange(numbers, 0, numbers.length - trailingZeros))
                .mapToObj(String::valueOf)
                .toArray(String[]::new));
    }

    // 解析doc 得分
    public Map<String, Float> getDocScore(HitDoc hitDoc) {
        if (hitDoc == null) {
            return null;
        }
        Map<String, Float> map = new HashMap<>();
        // Each explanation detail adds its value to every recall path its fromQueries yield. A
        // negative-infinity value still creates the path with 0.0 but adds nothing, so details of
        // 1.5 and 2.0 on one path give 3.5.
        for (Explanation exp : hitDoc.explanation().getDetails()) {
            for (String recallPath : getRecallPath(exp.getFromQueries())) {
                Float score = map.computeIfAbsent(recallPath, k -> 0.0f);
                if (exp.getValue().floatValue() != Float.NEGATIVE_INFINITY) {
                    map.put(recallPath, score + exp.getValue().floatValue());
                }
            }
        }
        return map;
    }

    // 解析doc 词频位置
    public void getDocWordFreqAndOffest(HitDoc hitDoc, PersonalSearchSpecificEvent.DocFeature docFeature) {
        Map<String, String> wordFreqMap = new HashMap<>();
        Map<String, String> wordFreqSumMap = new HashMap<>();
        // Per-term caches shared by all word types, so each term's document count and earliest
        // offset are computed once; the offset map is later handed to getDocWordPosition.
        Map<String, Integer> wordFreqInDocMap = new HashMap<>();
        Map<String, Integer> wordOffestInDocMap = new HashMap<>();
        // Keyed by explanation.toString(), so explanations with equal text reuse one parsed term
        // set.
        Map<String, Set<String>> explainToRecallTerm = new HashMap<>();
        // Collects, for each recall term, the names of every explanation it appears in; filled
        // only while some type has words to match.
        Map<String, Set<String>> termToHitField = new HashMap<>();
        List<String> recallTextList = new ArrayList<>();
        int[] wordFreq = new int[allWord.size()];
        for (String wordTypeFeature : wordType) {
            // 获取特征
            if (getDocWordList(wordTypeFeature).isEmpty()) {
                continue;
            }
            Arrays.fill(wordFreq, 0);
            // Deduplication is per type: the same recall term can be counted again under another
            // type.
            recallTextList.clear();
            // 遍历命中召回
            for (Explanation explanation : hitDoc.explanation().getDetails()) {
                Set<String> recallSet;
                if (explainToRecallTerm.containsKey(explanation.toString())) {
                    recallSet = explainToRecallTerm.get(explanation.toString());
                } else {
                    recallSet = getRecallTerm(explanation.getFromQueries());
                    explainToRecallTerm.put(explanation.toString(), recallSet);
                }
                // 遍历召回词
                for (String recallText : recallSet) {
                    // Recorded before the duplicate check so a term found in several explanations
                    // gathers every explanation name.
                    termToHitField.computeIfAbsent(recallText, k -> new HashSet<>()).add(explanation.getName());
                    // 判断是否重复
                    if (recallTextList.contains(recallText)) {
                        continue;
                    }
                    recallTextList.add(recallText);
                    // 遍历命中词类型、词 map 第一个元素为命中词，第二个元素为同义词、指代词
                    for (Map.Entry<String, List<String>> wordQuery : getDocWordList(wordTypeFeature).entrySet()) {
                        // Extend types match only a value; other types match the key or a value.
                        // Tokens and keywords map each word to a list holding itself, so for them
                        // this is an equality test.
                        if ((wordTypeExtend.contains(wordTypeFeature) && wordQuery.getValue().contains(recallText))
                                || (!wordTypeExtend.contains(wordTypeFeature)
                                && (TextUtils.equals(recallText, wordQuery.getKey()) || wordQuery.getValue().contains(recallText)))) {
                            // The first matching entry whose key is in allWord receives the term's
                            // document count, and the break keeps later entries from counting the
                            // same term.
                            int idx = allWord.indexOf(wordQuery.getKey());
                            if (idx >= 0) {
                                if (wordFreqInDocMap.containsKey(recallText)) {
                                    wordFreq[idx] = wordFreq[idx] + wordFreqInDocMap.get(recallText);
                                } else {
                                    // Fills both caches for the term; a term not found in any hit
                                    // field caches count 0 and offset -1.
                                    getDocFreqAndOffestInDoc(hitDoc, recallText, wordFreqInDocMap, wordOffestInDocMap);
                                    wordFreq[idx] = wordFreq[idx] + wordFreqInDocMap.getOrDefault(recallText, 0);
                                }
                                break;
                            }
                        }
                    }
                }
            }
            // The sum is taken before trailing zeros are cut: [0,3,0] gives the string 0,3 and sum
            // 3.
            int wordFreqSum = Arrays.stream(wordFreq).sum();
            String wordFreqStr = removeTrailingZeros(wordFreq);
            if (!TextUtils.isEmpty(wordFreqStr)) {
                wordFreqMap.put(wordTypeFeature, wordFreqStr);
                wordFreqSumMap.put(wordTypeFeature, String.valueOf(wordFreqSum));
            }
        }
        // Frequencies are set only when some type produced a string. Positions are computed in
        // every case from the offsets cached above, so this call has to follow the frequency pass.
        if (!wordFreqMap.isEmpty()) {
            docFeature.setWordFreq(wordFreqMap);
            docFeature.setWordFreqSum(wordFreqSumMap);
        }
        getDocWordPosition(hitDoc, docFeature, wordOffestInDocMap, explainToRecallTerm, termToHitField);
    }

    // 解析doc 词位置
    private void getDocWordPosition(HitDoc hitDoc, PersonalSearchSpecificEvent.DocFeature docFeature, Map<String, Integer> wordOffestInDocMap,
                                    Map<String, Set<String>> explainToRecallTerm, Map<String, Set<String>> termToHitField) {
        // Terms that matched no word in the frequency pass have no cached offset and read as -1,
        // so they can add hit fields but never a position.
        if (docFeature == null || hitDoc == null) {
            return;
        }
        Map<String, Integer> word2Pos = new HashMap<>();
        Map<String, Set<String>> word2Field = new HashMap<>();
        List<String> recallTextList = new ArrayList<>();
        // Working copy of allWord; a slot is blanked once its word is matched by key, so the same
        // word is not credited again under a later type.
        List<String> allWordList = new ArrayList<>(this.allWord);
        // 遍历命中召回， 取词项在doc 中最早出现位置
        for (Explanation explanation : hitDoc.explanation().getDetails()) {
            Set<String> recallSet;
            if (explainToRecallTerm.containsKey(explanation.toString())) {
                recallSet = explainToRecallTerm.get(explanation.toString());
            } else {
                recallSet = getRecallTerm(explanation.getFromQueries());
                explainToRecallTerm.put(explanation.toString(), recallSet);
            }
            // 遍历召回词
            for (String recallText : recallSet) {
                // 判断是否重复
                if (recallTextList.contains(recallText)) {
                    continue;
                }
                // Unlike the frequency pass, terms are deduplicated across all types here, so each
                // distinct term is placed once however many explanations carry it.
                recallTextList.add(recallText);
                // 遍历命中词类型、词 map 第一个元素为命中词，第二个元素为同义词、指代词
                for (String wordTypeFeature : wordType) {
                    // The first matching entry ends the scan of one type, but later types are
                    // still tried.
                    for (Map.Entry<String, List<String>> wordQuery : getDocWordList(wordTypeFeature).entrySet()) {
                        // A key match is written as type_i, with i the word's index in that type.
                        // If an earlier type already took the word, its slot is blank, idx is -1,
                        // and the scan moves on without checking values.
                        if (TextUtils.equals(recallText, wordQuery.getKey())) {
                            int idx = allWordList.indexOf(wordQuery.getKey());
                            if (idx >= 0) {
                                String wordPosition = wordTypeFeature + "_" + getWordList(wordTypeFeature).indexOf(wordQuery.getKey());
                                Integer currentPosition = word2Pos.get(wordPosition);
                                // Uses every explanation name gathered for the term when known,
                                // otherwise only the current explanation's name.
                                if (termToHitField.get(recallText) != null) {
                                    // 召回词在多条explanation 中
                                    word2Field.computeIfAbsent(wordPosition, k -> new HashSet<>()).addAll(termToHitField.get(recallText));
                                } else {
                                    word2Field.computeIfAbsent(wordPosition, k -> new HashSet<>()).add(explanation.getName());
                                }
                                int newOffest = wordOffestInDocMap.getOrDefault(recallText, -1);
                                // Keeps the smallest known offset; -1 means unknown and never
                                // overwrites.
                                if ((currentPosition == null || currentPosition > newOffest) && newOffest != -1) {
                                    word2Pos.put(wordPosition, newOffest);
                                }
                                // 置空idx，不索引对应的命中词
                                allWordList.set(idx, "");
                                break;
                            }
                        } else if (wordQuery.getValue().contains(recallText)) {
                            // A value match is written as type_i_j, with j the term's index in
                            // that entry's values. Example: synonym car at index 0 with values
                            // [auto, vehicle] and term vehicle gives synonym_0_1. No slot is
                            // blanked, so a term can appear under several types.
                            int idx = wordQuery.getValue().indexOf(recallText);
                            String wordPosition = wordTypeFeature + "_" + getWordList(wordTypeFeature).indexOf(wordQuery.getKey()) + "_" + idx;
                            if (termToHitField.get(recallText) != null) {
                                // 召回词在多条explanation 中
                                word2Field.computeIfAbsent(wordPosition, k -> new HashSet<>()).addAll(termToHitField.get(recallText));
                            } else {
                                word2Field.computeIfAbsent(wordPosition, k -> new HashSet<>()).add(explanation.getName());
                            }
                            Integer currentPosition = word2Pos.get(wordPosition);
                            int newOffest = wordOffestInDocMap.getOrDefault(recallText, -1);
                            if ((currentPosition == null || currentPosition > newOffest) && newOffest != -1) {
                                word2Pos.put(wordPosition, newOffest);
                            }
                            break;
                        }
                    }
                }
            }
        }
        if (!word2Pos.isEmpty()) {
            docFeature.setWordHitPosition(word2Pos);
        }
        if (!word2Field.isEmpty()) {
            // Field names are joined with commas in HashSet iteration order, which is not fixed.
            docFeature.setDocHitField(word2Field.entrySet().stream()
                    .collect(Collectors.toMap(
                            Map.Entry::getKey,
                            entry -> String.join(",", entry.getValue())
                    )));
        }
    }

    /**
     * 词类型 转换
     */
    private Map<String, List<String>> getDocWordList(String wordTypeStr) {
        switch (wordTypeStr) {
            case "token":
                // Builds a new HashMap from each word to the list of its occurrences, e.g. [red,
                // car] gives red -> [red] and car -> [car]; the entity cases below return the live
                // maps.
                return this.tokens.stream().collect(Collectors.groupingBy(i -> i));
            case "keyword":
                return this.keywords.stream().collect(Collectors.groupingBy(i -> i));
            case "synonym":
                return this.synonymsMap;
            case "time":
                return this.timeEntity;
            case "address":
                return this.addressEntity;
            case "people":
                return this.peopleEntity;
            case "addressEntend":
                return this.addEntityExtend;
            case "peopleExtend":
                return this.peopleEntityExtend;
            case "timeExtend":
                return this.timeEntityExtend;
            default:
                return Collections.emptyMap();
        }
    }

    private Set<String> getRecallPath(Set<String> fromQueries) {
        Set<String> recallPathSet = new HashSet<>();
        if (fromQueries != null && !fromQueries.isEmpty()) {
            for (String str : fromQueries) {
                if (TextUtils.isEmpty(str)) {
                    continue;
                }
                // Only strings naming Query1, Query2 or Query3, or containing vectorRecall in any
                // letter case, yield a path; others are ignored.
                String recallPath = "";
                // 原始query
                if (str.contains("Query1") || str.contains("Query2") || str.contains("Query3")) {
                    // split takes a regular expression, and element 0 is the text before the first
                    // delimiter, e.g. vectorRecall&beach gives vectorRecall.
                    recallPath = str.split(QueryPrepare.DELIMITER)[0];
                } else if (str.toLowerCase().contains("vectorRecall".toLowerCase())) {
                    //召回通道 向量召回
                    recallPath = str.split(DELIMITER)[0];
                }
                if (!TextUtils.isEmpty(recallPath)) {
                    recallPathSet.add(recallPath);
                }
            }
        }
        return recallPathSet;
    }

    private Set<String> getRecallTerm(Set<String> fromQueries) {
        Set<String> recallTermSet = new HashSet<>();
        if (fromQueries != null && !fromQueries.isEmpty()) {
            for (String str : fromQueries) {
                if (TextUtils.isEmpty(str)) {
                    continue;
                }
                int recallTermPos;
                // Vector strings are cut at & and others at the query delimiter; the text after
                // that position becomes the term, e.g. vectorRecall&beach gives beach. Strings
                // without a delimiter add nothing.
                if (str.toLowerCase().contains("vectorRecall".toLowerCase())) {
                    // 对于向量召回，截取 & 后的作为召回词
                    recallTermPos = str.indexOf(DELIMITER);
                } else {
                    // 向量召回 非向量召回 分割语法不同
                    recallTermPos = str.indexOf(QueryPrepare.DELIMITER);
                }
                if (recallTermPos != -1) {
                    recallTermSet.add(str.substring(recallTermPos + 1));
                }
            }
            // Drops the empty term that a trailing delimiter produces.
            recallTermSet.remove("");
        }
        return recallTermSet;
    }

    private void getDocFreqAndOffestInDoc(HitDoc hitDoc, String terms, Map<String, Integer> wordFreqInDoc,
                                          Map<String, Integer> wordOffestInDoc) {
        if (hitDoc == null || terms == null || hitDoc.explanation() == null) {
            return;
        }
        if (wordFreqInDoc != null && wordOffestInDoc != null) {
            // Returns early when both caches already hold the term, so repeat calls do no work.
            if (wordFreqInDoc.containsKey(terms) && wordOffestInDoc.containsKey(terms)) {
                return;
            }
        }
        int wordFreqInDocValue = 0;
        int offest = -1;
        // Only fields the explanation reports as hit are scanned. Counts add across fields, while
        // the offset is the smallest first-occurrence index within any single field: title sea sea
        // and body the sea give count 3 and offset 0.
        Map<String, Set<String>> fieldHitFlatten = hitDoc.explanation().getFieldHitFlatten();
        if (fieldHitFlatten != null) {
            for (String field : hitDoc.explanation().getFieldHitFlatten().keySet()) {
                String fieldContent = hitDoc.doc().getAsString(field);
                if (TextUtils.isEmpty(fieldContent)) {
                    continue;
                }
                wordFreqInDocValue = wordFreqInDocValue + count(fieldContent, terms);
                int newOffest = fieldContent.indexOf(terms);
                if (newOffest >= 0 && (offest == -1 || newOffest < offest)) {
                    offest = newOffest;
                }
            }
        }
        // A result is always written, 0 and -1 when nothing was found, so the caller can tell the
        // term was already checked.
        if (wordFreqInDoc != null) {
            wordFreqInDoc.put(terms, wordFreqInDocValue);
        }
        if (wordOffestInDoc != null) {
            wordOffestInDoc.put(terms, offest);
        }
    }
}
