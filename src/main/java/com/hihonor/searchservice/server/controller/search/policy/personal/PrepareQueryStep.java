/*
 * Turns one query-understanding result into the QueryPrepare that later query building reads.
 * execute gathers the tokenized words and three variants of the synonym-expanded keyword
 * combinations: with entity resolutions appended, with entity words removed, and with configured
 * suffix nouns removed. It also collects the time, address and people entities and fixed per-field
 * boost tables, then stores the result in the task context under "Prepare". Each keyword variant
 * regenerates its combinations from the same result because each one edits its lists in place. The
 * SuffixMap, DomainMap and synonym-count settings come from the step's configuration.
 */
package com.hihonor.searchservice.server.controller.search.policy.personal;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hihonor.searchservice.basic.server.framework.taskflow.TaskCancelToken;
import com.hihonor.searchservice.basic.server.framework.taskflow.TaskContext;
import com.hihonor.searchservice.basic.server.framework.taskflow.TaskStep;
import com.hihonor.searchservice.common.queryu.Address;
import com.hihonor.searchservice.common.queryu.EntityMapping;
import com.hihonor.searchservice.common.queryu.Keyword;
import com.hihonor.searchservice.common.queryu.People;
import com.hihonor.searchservice.common.queryu.QueryUnderstandResult;
import com.hihonor.searchservice.common.queryu.Time;
import com.hihonor.searchservice.common.queryu.Token;
import com.hihonor.searchservice.common.util.StringUtils;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.dev.querydsl.Operator;
import com.hihonor.smartsearch.dev.util.json.GsonEx;
import com.hihonor.smartsearch.utils.JdkEx;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.stream.Collectors;

public class PrepareQueryStep extends TaskStep<QueryPrepare> {

    /**
     * Configuration key for the maximum number of synonym substitutions in one keyword
     * combination; it is read with a default of 1 in getSynonymsKeywordsCombined.
     */
    public static final String REPLACE_SYNONYM_COUNT = "PersonalSearch_Keyword_Replace_Synonym_Count";
    public static final String OUT = "Prepare";
    /**
     * Configuration key for a JSON object mapping a keyword to a list of suffixes, e.g.
     * {"k":["s1","s2"]}; a missing entry falls back to "{}", which parses to an empty map.
     */
    public static final String SUFFIX_MAP_CONFIG = "SuffixMap";
    /**
     * Configuration key for a JSON object mapping a query ending to the domain name that gets
     * boosted.
     */
    public static final String DOMAIN_MAP_CONFIG = "DomainMap";
    private static final String NAME = OUT;

    /**
     * Source of every value the getters below read; each getter derives its part from it
     * independently.
     */
    private final QueryUnderstandResult quResult;

    public PrepareQueryStep(QueryUnderstandResult quResult) {
        super(NAME, OUT);
        this.quResult = quResult;
    }

    @Override
    protected QueryPrepare execute(TaskContext context, TaskCancelToken cancelToken) {
        QueryPrepare prepare = new QueryPrepare();
        // Each keyword variant calls getSynonymsKeywordsCombined again, so appendEntityMapWords,
        // removeEntityMapWords and the suffix removal each edit their own fresh lists; the suffix
        // variant writes straight into prepare because it fills both suffixes and
        // excludeSuffixKeywordsCombined.
        prepare.tokenizedWords = getTokenizedWords();
        prepare.allKeywordsCombined = getAllKeywordsCombined();
        prepare.excludeEntityKeywordsCombined = getExcludeEntityKeywordsCombined();
        // 准备后缀字段
        excludeSuffixKeywordsCombined(prepare);
        prepare.time = getTimeEntity();
        prepare.address = getAddressEntity();
        prepare.people = getPeopleEntity();

        // The boost tables are constants rebuilt per request; QueryPrepare iterates them to create
        // one boosted clause per field.
        prepare.searchFieldBoost = getSearchFieldBoost();
        prepare.addressEntityFieldBoost = getAddressEntityFieldBoost();
        prepare.peopleEntityFieldBoost = getPeopleEntityFieldBoost();
        prepare.timeEntityFieldBoost = getTimeEntityFieldBoost();
        prepare.domainBoost = sortDomainBoost();
        // Publishing under OUT lets later steps in the same task flow read the prepared data from
        // the context as well as from the returned value.
        context.putVar(OUT, prepare);
        // The debug message is passed as a supplier; the warn line hands StringUtils.encrypt the
        // trace id and the current HH:mm:ss time, each repeated twice, together with the same
        // JSON.
        DSLog.d(() -> "prepare info\n" + GsonEx.getGson().toJson(prepare));
        DSLog.w(StringUtils.encrypt(JdkEx.repeat(DSLog.getThreadTraceId(), 2),
            JdkEx.repeat(new SimpleDateFormat("HH:mm:ss").format(System.currentTimeMillis()), 2),
            GsonEx.getGson().toJson(prepare)));
        return prepare;
    }

    /**
     * 查询以DomainMap配置中的键结尾时，为对应的值加权
     * @return 映射结果
     */
    public Map<String, Float> sortDomainBoost() {
        Map<String, Float> domainBoost = new HashMap<>();
        String domainMapConfigJson = getConfig().getConfigItem(DOMAIN_MAP_CONFIG, "{}");
        TypeToken<Map<String, String>> typeToken = new TypeToken<Map<String, String>>(){};
        Map<String, String> domainMap = GsonEx.getGson().fromJson(domainMapConfigJson, typeToken.getType());

        // Every DomainMap key that the preprocessed query ends with puts its value into the result
        // at boost 2. Example: with {"ab":"d1","b":"d2"} and query "xab", both keys match and the
        // result is {d1=2.0, d2=2.0}; keys mapping to the same value collapse into one entry.
        for (String domainMapKey : domainMap.keySet()) {
            if (quResult.getPreprocessedQuery().endsWith(domainMapKey)) {
                domainBoost.put(domainMap.get(domainMapKey), 2f);
            }
        }
        return domainBoost;
    }

    /**
     * Relative weights of the searchable text fields, used by both the keyword and tokenized
     * queries: title (10) outranks subTitle (9), the tag fields (8) and the body-like fields (6).
     */
    public Map<String, Float> getSearchFieldBoost() {
        Map<String, Float> searchFieldBoost = new HashMap<>();
        searchFieldBoost.put("title", 10f);
        searchFieldBoost.put("subTitle", 9f);
        searchFieldBoost.put("description", 6f);
        searchFieldBoost.put("content", 6f);
        searchFieldBoost.put("ocr_text", 6f);
        searchFieldBoost.put("tag_name", 8f);
        searchFieldBoost.put("tag_type", 8f);
        return searchFieldBoost;
    }

    /**
     * Fields an address term is searched in, both with weight 6.
     */
    public Map<String, Float> getAddressEntityFieldBoost() {
        Map<String, Float> addressEntityFieldBoost = new HashMap<>();
        addressEntityFieldBoost.put("address_copy_to", 6f);
        addressEntityFieldBoost.put("road", 6f);
        return addressEntityFieldBoost;
    }

    /**
     * Fields a people entity is matched against, all with equal weight 6; ocr_text also appears in
     * the keyword field table.
     */
    public Map<String, Float> getPeopleEntityFieldBoost() {
        Map<String, Float> peopleEntityFieldBoost = new HashMap<>();
        peopleEntityFieldBoost.put("people_name", 6f);
        peopleEntityFieldBoost.put("ocr_text", 6f);
        peopleEntityFieldBoost.put("messageRecipientName", 6f);
        peopleEntityFieldBoost.put("messageSenderName", 6f);
        peopleEntityFieldBoost.put("ccName", 6f);
        peopleEntityFieldBoost.put("bccName", 6f);
        peopleEntityFieldBoost.put("recipientName", 6f);
        peopleEntityFieldBoost.put("senderName", 6f);
        peopleEntityFieldBoost.put("attendeeName", 6f);
        return peopleEntityFieldBoost;
    }

    /**
     * Date fields that receive the same range clauses in buildTimeEntityQuery, each with weight 6.
     */
    public Map<String, Float> getTimeEntityFieldBoost() {
        Map<String, Float> timeEntityFieldBoost = new HashMap<>();
        timeEntityFieldBoost.put("dateCreate", 6f);
        timeEntityFieldBoost.put("show_date_taken", 6f);
        timeEntityFieldBoost.put("modify_date", 6f);
        timeEntityFieldBoost.put("startDate", 6f);
        timeEntityFieldBoost.put("endDate", 6f);
        return timeEntityFieldBoost;
    }

    /**
     * Keeps the tokenization's order and duplicates; these words feed buildTokenizedQuery as term
     * queries.
     */
    public List<String> getTokenizedWords() {
        return quResult.getTokenization().stream().map(Token::getToken).collect(Collectors.toList());
    }

    /**
     * Every resolve of every entity mapping is appended to each combination, so with mappings
     * a→[x] and b→[y,z] the combination [k1,k2] becomes [k1,k2,x,y,z].
     */
    public List<List<String>> getAllKeywordsCombined() {
        List<List<String>> synonymsReplaced = getSynonymsKeywordsCombined();
        appendEntityMapWords(synonymsReplaced);
        return synonymsReplaced;
    }

    /**
     * Strips entity mapping originals, their resolves and the terms of the recognized time,
     * address and people entities from each combination. List.remove drops only the first
     * occurrence of an original or term, while removeAll drops every occurrence of a resolve.
     */
    public List<List<String>> getExcludeEntityKeywordsCombined() {
        List<List<String>> synonymsReplaced = getSynonymsKeywordsCombined();
        removeEntityMapWords(synonymsReplaced);
        return synonymsReplaced;
    }

    /**
     * SuffixMap maps a keyword to the suffixes it implies. Example: with {"k":["s"]} and
     * combinations [[a,k],[a,k2]], k is removed from the first, suffixes becomes [s], and
     * excludeSuffixKeywordsCombined is [[a],[a,k2]]; suffix order follows a HashSet and is not
     * stable.
     */
    public void excludeSuffixKeywordsCombined(QueryPrepare prepare) {
        List<List<String>> synonymsReplaced = getSynonymsKeywordsCombined();
        String suffixMapConfigJson = getConfig().getConfigItem(SUFFIX_MAP_CONFIG, "{}");
        Gson gson = GsonEx.getGson();
        TypeToken<Map<String, List<String>>> typeToken = new TypeToken<Map<String, List<String>>>() {  };
        Map<String, List<String>> suffixMap = gson.fromJson(suffixMapConfigJson, typeToken.getType());
        Set<String> suffixesSet = new HashSet<>();

        // 逐条检查每个关键词列表是否包含后缀名词，收集对应后缀并从列表中移除该词
        for (List<String> synonymsReplacedEntry : synonymsReplaced) {
            // Matches are collected first and removed after the inner loop, because removing from
            // the list while the for-each iterates it would throw ConcurrentModificationException.
            List<String> replacedEntries = new ArrayList<>();
            for (String keyword : synonymsReplacedEntry) {
                if (suffixMap.containsKey(keyword)) {
                    suffixesSet.addAll(suffixMap.get(keyword));
                    replacedEntries.add(keyword);
                }
            }
            synonymsReplacedEntry.removeAll(replacedEntries);
        }

        // 仅在找到后缀时设置排除后缀后的关键词组合
        prepare.suffixes = new ArrayList<>(suffixesSet);
        // suffixes is always set, possibly to an empty list, while excludeSuffixKeywordsCombined
        // stays null when no suffix keyword was found, so readers must check it.
        if (!prepare.suffixes.isEmpty()) {
            prepare.excludeSuffixKeywordsCombined = synonymsReplaced;
        }
    }

    /**
     * Trace with the default count 1: keywords [马自达汽车, SUV] and the map SUV→[SUV, 城市越野车, 进口车] give
     * [[马自达汽车,SUV], [马自达汽车,SUV], [马自达汽车,城市越野车], [马自达汽车,进口车]]; the unreplaced list always comes
     * first.
     */
    public List<List<String>> getSynonymsKeywordsCombined() {
        // synonymMap: [进口车:[进口车,进口轿车],SUV:[SUV,城市越野车,进口车]]
        Map<String, List<String>> synonymMap = getSynonymsMapWords();
        // 原始的关键词列表 ["马自达汽车","SUV"]
        List<String> keywords = getKeywords();
        // 基于同义词策略将keywords替换掉
        return replaceSynonyms(keywords, synonymMap,
            getConfig().getConfigItem(REPLACE_SYNONYM_COUNT, 1));
    }

    /**
     * Starts from the recognized time entity, or from an entity with occur Or and no elements.
     * Each TIME mapping then contributes an element whose term is the mapping's original text and
     * whose values are point ranges (begin = end = each resolved string), tagged with the format
     * yyyy-MM-dd HH:mm:ss.
     */
    public Time getTimeEntity() {
        return Time.of(t -> {
            if (quResult.getEntities().getTime() != null) {
                t.occur(quResult.getEntities().getTime().getOccur());
                t.elements(quResult.getEntities().getTime().getElements());
            } else {
                t.occur(Operator.Or);
            }
            for (EntityMapping mapping : quResult.getEntityMappings()) {
                if (EntityMapping.Type.TIME.equals(mapping.getType())) {
                    List<Time.RangeValue> values = mapping.getResolves().stream()
                        .map(a -> new Time.RangeValue(a, a)).collect(
                            Collectors.toList());
                    t.elements(Time.Element.of(e -> e.format("yyyy-MM-dd HH:mm:ss")
                        .term(mapping.getOriginal()).values(values)));
                }
            }
            return t;
        });
    }

    // 包含occur以及location
    public Address getAddressEntity() {
        // Same shape as getTimeEntity: the recognized address or occur Or, plus one element per
        // resolve of each ADDRESS mapping, with the resolve as term and an empty Location, so
        // buildAddressEntityQuery matches on the term text alone.
        return Address.of(a -> {
            if (quResult.getEntities().getAddress() != null) {
                a.occur(quResult.getEntities().getAddress().getOccur());
                a.elements(quResult.getEntities().getAddress().getElements());
            } else {
                a.occur(Operator.Or);
            }
            for (EntityMapping mapping : quResult.getEntityMappings()) {
                if (EntityMapping.Type.ADDRESS.equals(mapping.getType())) {
                    for (String resolve : mapping.getResolves()) {
                        // 准备地址实体，location为空
                        a.elements(Address.Element.of(e -> e.term(resolve)
                            .value(Address.Location.of(l -> l))));
                    }
                }
            }
            return a;
        });
    }

    /**
     * Each resolve of a PEOPLE mapping becomes an element built from the mapping's original text
     * and that resolve; getPeopleQuery matches the element's term and adds a name clause only when
     * the name differs.
     */
    public People getPeopleEntity() {
        return People.of(p -> {
            if (quResult.getEntities().getPeople() != null) {
                p.occur(quResult.getEntities().getPeople().getOccur());
                p.elements(quResult.getEntities().getPeople().getElements());
            } else {
                p.occur(Operator.Or);
            }
            for (EntityMapping mapping : quResult.getEntityMappings()) {
                if (EntityMapping.Type.PEOPLE.equals(mapping.getType())) {
                    for (String resolve : mapping.getResolves()) {
                        // 准备人员实体
                        p.elements(new People.Element(mapping.getOriginal(), resolve));
                    }
                }
            }
            return p;
        });
    }

    /**
     * 使用同义词替换原来的关键词列表.
     * 比如，原来是["马自达汽车","SUV"]
     *
     * @param keywords 关键词列表
     * @param synonymsMap 同义词映射
     * @param replaceCount 替换次数
     * @return 原关键词列表及所有替换后的组合
     */
    private List<List<String>> replaceSynonyms(List<String> keywords,
        Map<String, List<String>> synonymsMap, int replaceCount) {
        // The caller's list itself is the first combination, not a copy; later in-place edits by
        // the callers therefore touch it too, which stays local because getKeywords builds a new
        // list on every call.
        List<List<String>> replacedCombined = new ArrayList<>();
        replacedCombined.add(keywords);
        recuReplaced(keywords, 0, synonymsMap, replacedCombined, replaceCount);
        return replacedCombined;
    }

    /**
     * Depth-first expansion: each position from replaced onward that has synonyms yields one copy
     * per synonym with that position replaced; the copy is recorded, then expanded from the next
     * position with one fewer replacement left. Positions only move forward, so each position
     * changes at most once per combination. Example: two keywords with two synonyms each and count
     * 2 give 1 + 2 + 2×2 + 2 = 9 combinations.
     */
    private void recuReplaced(List<String> keywords, int replaced, Map<String, List<String>> synonymsMap,
        List<List<String>> replacedCombined, int replaceCount) {
        // A count of 0 returns at once, so configuring 0 leaves only the original combination.
        if (replaceCount == 0) {
            return;
        }
        for (int i = replaced; i < keywords.size(); ++i) {
            String keyword = keywords.get(i);
            // 寻找同义词映射，例如，SUV ==》 城市越野车，进口车
            List<String> synonyms =  synonymsMap.get(keyword);
            if (synonyms == null) {
                continue;
            }
            // 每个同义词
            for (String synonym : synonyms) {
                // 复制原来的关键词列表
                List<String> newKeywords = new ArrayList<>(keywords);
                // 把同义词位置命中的关键词替换为synonym。比如，SUV替换为进口车。
                newKeywords.set(i, synonym);
                replacedCombined.add(newKeywords);
                recuReplaced(newKeywords, i + 1, synonymsMap, replacedCombined, replaceCount - 1);
            }
        }
    }

    /**
     * getEntityMapWords is rebuilt for every combination, and the resolve lists are appended in
     * that map's iteration order.
     */
    private void appendEntityMapWords(List<List<String>> replacedCombined) {
        for (List<String> entry : replacedCombined) {
            for (List<String> values : getEntityMapWords().values()) {
                entry.addAll(values);
            }
        }
    }

    private void removeEntityMapWords(List<List<String>> replacedCombined) {
        for (List<String> entry : replacedCombined) {
            for (Entry<String, List<String>> mapEntry : getEntityMapWords().entrySet()) {
                entry.remove(mapEntry.getKey());
                entry.removeAll(mapEntry.getValue());
            }
            if (quResult.getEntities().getTime() != null) {
                for (Time.Element element : quResult.getEntities().getTime().getElements()) {
                    entry.remove(element.getTerm());
                }
            }
            if (quResult.getEntities().getAddress() != null) {
                for (Address.Element element : quResult.getEntities().getAddress().getElements()) {
                    entry.remove(element.getTerm());
                }
            }
            if (quResult.getEntities().getPeople() != null) {
                for (People.Element element : quResult.getEntities().getPeople().getElements()) {
                    entry.remove(element.getTerm());
                }
            }
        }
    }

    // 关键词以“信息”结尾时，额外加入去掉该后缀的词
    private List<String> getKeywords() {
        List<String> keywords = new ArrayList<>();
        for (Keyword word : quResult.getKeyWords()) {
            if (word != null) {
                keywords.add(word.getKeyword());
                // Example: 快递信息 yields both 快递信息 and 快递, and the shorter form then takes part in
                // synonym replacement as its own keyword.
                if (word.getKeyword().endsWith("信息")) {
                    keywords.add(word.getKeyword().substring(0, word.getKeyword().length() - 2));
                }
            }
        }
        return keywords;
    }

    /**
     * Collectors.toMap throws IllegalStateException if two synonym entries share an original; an
     * empty synonym list yields an empty map, and then no replacement happens.
     */
    private Map<String, List<String>> getSynonymsMapWords() {
        return quResult.getSynonyms().stream().collect(
            Collectors.toMap(synonym -> synonym.getOriginal(), synonym -> synonym.getSyns()));
    }

    /**
     * Keyed by original text, so a duplicate original across entity mappings makes toMap throw
     * IllegalStateException.
     */
    private Map<String, List<String>> getEntityMapWords() {
        return quResult.getEntityMappings().stream().collect(
            Collectors.toMap(em -> em.getOriginal(), em -> em.getResolves()));
    }
}
