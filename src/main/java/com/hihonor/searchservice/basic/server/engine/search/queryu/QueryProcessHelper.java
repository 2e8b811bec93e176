/*
 * Rewrites multimodal search query text for CLIP text encoding and collects values for semantic
 * template slots. The time, people and address processors remove recognized terms one at a time
 * through getNormalizedClipText, which marks each term with a keyTerm placeholder and keeps what
 * NormalizedClipParser extracts around it. getTimeQuery, getWhoQuery and getPoiQuery write slot
 * values into a caller-supplied map keyed by offset, and only when the value is missing from the
 * query. getPoiQuery also prefixes the POI, normalizes landmarks and, through poiWhitelistFilter,
 * may clear the where slot in the shared MultimodalQueryContext and MultimodalQuery. All methods
 * are static and read their lists from the Hyperparameter singleton and the component config.
 */
package com.hihonor.searchservice.basic.server.engine.search.queryu;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hihonor.searchservice.basic.server.engine.search.Hyperparameter;
import com.hihonor.searchservice.basic.server.engine.search.data.entity.AddressEntity;
import com.hihonor.searchservice.basic.server.engine.search.data.entity.PeopleEntity;
import com.hihonor.searchservice.basic.server.engine.search.data.entity.TimeEntity;
import com.hihonor.searchservice.basic.server.engine.search.queryu.textparser.ClipQueryParser;
import com.hihonor.searchservice.basic.server.engine.search.queryu.textparser.NormalizedClipParser;
import com.hihonor.searchservice.basic.server.engine.search.queryu.textparser.PreProcessParser;
import com.hihonor.searchservice.basic.server.framework.component.ComponentAware;
import com.hihonor.searchservice.common.util.TextUtils;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.dev.querydsl.MultimodalQuery;
import com.hihonor.smartsearch.dev.querydsl.info.MultiSemanticInfo;
import com.hihonor.smartsearch.dev.util.json.GsonEx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

public class QueryProcessHelper extends ComponentAware {
    private static final String TAG = "QueryProcessHelper";
    /**
     * Matches exactly eight ASCII letters or digits, e.g. "a1B2c3D4" matches while the
     * seven-character "a1B2c3D" and the nine-character "a1B2c3D4e" do not.
     */
    private static final Pattern INIT_SEARCH_PATTERN = Pattern.compile("^[A-Z0-9a-z]{8}$");

    private QueryProcessHelper() {
    }

    /**
     * 判断查询Query 是否是最近搜索
     *
     * @param query query
     * @return true 是， false 不是
     */
    public static boolean isInitSearchQuery(String query) {
        // matches() requires the whole string to fit, so an eight-character code inside longer
        // text returns false.
        return INIT_SEARCH_PATTERN.matcher(query).matches();
    }

    /**
     * 处理查询的时间, 将关键时间都去掉，只保留其他文案以符合clip模型搜索，替换为空
     *
     * @param query      query: 查询词
     * @param timeEntity timeEntity 时间信息对象
     */
    public static String timeQueryProcess(TimeEntity timeEntity, String query) {
        // Terms are removed in sequence, each call working on the previous call's output, so
        // spaces are already stripped and earlier terms already replaced when the next term is
        // looked for.
        for (String timeTerm : timeEntity.getSemanticsTerms()) {
            if (TextUtils.isEmpty(timeTerm)) {
                continue;
            }
            query = getNormalizedClipText(query, timeTerm);
        }
        DSLog.dt(TAG, "replaced time query:%s", query);
        return query;
    }

    /**
     * 获取属性模板标签之when的值
     *
     * @param query    query
     * @param info     info
     * @param semantic 语义值map
     */
    public static void getTimeQuery(String query, MultiSemanticInfo info,
            Map<Integer, String> semantic) {
        // Only the first when entry is used; a missing or empty list leaves the semantic map
        // untouched.
        if (info.getWhen() == null || info.getWhen().isEmpty()) {
            return;
        }

        MultiSemanticInfo.When when = info.getWhen().get(0);
        String timeTerm = when.getTimeTerm();
        // The term is recorded only when it is one of the configured time words, has an offset and
        // does not already appear in the query; a null query counts as not containing it. The
        // offset is the map key, so an existing value at that offset is overwritten.
        if (!TextUtils.isEmpty(timeTerm) && Hyperparameter.getInstance().getTimeWords()
                .contains(timeTerm) && when.getOffset() != null && (query == null || !query
                .contains(timeTerm))) {
            semantic.put(when.getOffset(), timeTerm);
        }
    }

    /**
     * 获取属性模板标签之who的值
     *
     * @param query    query
     * @param info     info
     * @param semantic 语义值map
     */
    public static void getWhoQuery(String query, MultiSemanticInfo info,
            Map<Integer, String> semantic) {
        List<MultiSemanticInfo.Who> whoList;
        // A non-empty and-who list (compound query) takes precedence over the plain who list; the
        // two are never merged.
        boolean isCompoundQuery = info.getAndWho() != null && !info.getAndWho().isEmpty();
        if (isCompoundQuery) {
            whoList = info.getAndWho();
        } else {
            whoList = info.getWho();
        }

        if (whoList == null || whoList.isEmpty()) {
            return;
        }

        for (MultiSemanticInfo.Who who : whoList) {
            String peopleName = who.getPeopleName();
            String relationship = who.getRelationship();
            // A person name wins over a relationship on the same entry; the relationship is only
            // tried when the name is empty.
            if (!TextUtils.isEmpty(peopleName)) {
                String name = whoWhitelistFilter(peopleName);
                if (!TextUtils.isEmpty(name) && who.getOffset() != null && (query == null
                        || !query.contains(name))) {
                    // Entries are written in list order, so a later who with the same offset
                    // overwrites an earlier one.
                    semantic.put(who.getOffset(), name);
                }
            } else if (!TextUtils.isEmpty(relationship)) {
                String relation = whoWhitelistFilter(relationship);
                if (!TextUtils.isEmpty(relation) && who.getOffset() != null && (query == null
                        || !query.contains(relation))) {
                    semantic.put(who.getOffset(), relation);
                }
            }
        }
    }

    /**
     * 构建who过滤条件
     *
     * @param who who
     * @return String
     */
    private static String whoWhitelistFilter(String who) {
        if (TextUtils.isEmpty(who)) {
            return who;
        }

        Gson gson = GsonEx.getGson();
        // The whitelist is read from the relationShips config item and parsed as a JSON string
        // array on every call; if that list is missing or empty, every value fails the filter.
        String relationShipsJson = getConfig().getConfigItem("relationShips", "");
        List<String> config = gson.fromJson(relationShipsJson, new TypeToken<List<String>>() {
        }.getType());
        if (config == null || config.isEmpty()) {
            return "";
        }

        // 去掉称谓里面的“我”
        if (who.contains("我") && who.length() > 1) {
            who = who.replace(String.valueOf('我'), "");
        }

        // Membership is an exact match against the configured list; anything else returns an empty
        // string, which callers treat as not found.
        if (config.contains(who)) {
            return who;
        }
        return "";
    }

    /**
     * 获取属性模板标签之where(POI)的值
     *
     * @param query                 query
     * @param multiSemanticInfo     multiSemanticInfo
     * @param semantic              语义值map
     * @param mmQueryContext        mmQueryContext
     * @param multimodalQuery       multimodalQuery
     * @param keywordTemplateEntity keywordTemplateEntity
     * @return String 将poi拼接到doc中作为完整查询语句进行CLIP文本编码.
     */
    public static String getPoiQuery(String query, MultiSemanticInfo multiSemanticInfo,
            Map<Integer, String> semantic, MultimodalQueryContext mmQueryContext,
            MultimodalQuery multimodalQuery,
            MultiSemanticInfo.Event keywordTemplateEntity) {

        // Only the first where entry is considered; without one, no POI prefix is added, but
        // landmark normalization and the whitelist filter below still run.
        if (multiSemanticInfo.getWhere() != null && !multiSemanticInfo.getWhere().isEmpty()) {
            MultiSemanticInfo.Where where = multiSemanticInfo.getWhere().get(0);
            String poi = "";
            AtomicReference<String> poiAtomicReference = new AtomicReference<>(poi);
            if (where.getPoi() != null && !where.getPoi().isEmpty()) {
                List<String> poiList = where.getPoi();
                // The last POI that is not already in the query wins, e.g. POIs [A, B] with query
                // "xA" skip A and keep B; if every POI is present, the value stays empty.
                for (String poiName : poiList) {
                    if (query != null && query.contains(poiName)) {
                        continue;
                    }
                    poiAtomicReference.set(poiName);
                }
            }

            // toString() on the reference yields the held string. The POI goes into the semantic
            // map only when a keyword template entity is given, the where has an offset and the
            // POI is non-empty and absent from the query.
            if (keywordTemplateEntity != null && where.getOffset() != null && !TextUtils.isEmpty(
                    poiAtomicReference.toString()) && (query == null || !query
                    .contains(poiAtomicReference.toString()))) {
                semantic.put(where.getOffset(), poiAtomicReference.toString());
            }

            String poiQuery = poiAtomicReference.toString() + query;
            // An empty query with a found POI, e.g. "" plus B giving "B", marks the context as
            // fuzzy non-similarity; a non-empty query sets the flag to false.
            boolean isFuzzyNonSimilarity = TextUtils.isEmpty(query) && !TextUtils.isEmpty(poiQuery);
            mmQueryContext.setFuzzyNonSimilarity(isFuzzyNonSimilarity);
            DSLog.it(TAG, "isFuzzyNonSimilarity:%s, add poi to CLIP text.", isFuzzyNonSimilarity);
            query = poiQuery;
        }
        // Normalization runs after the prefix, so a POI-only query equal to a listed landmark
        // synonym becomes its canonical name.
        query = getLandmarkNormQuery(query);
        poiWhitelistFilter(mmQueryContext, query, multimodalQuery, multiSemanticInfo);
        return query;
    }

    /**
     * poi白名单过滤
     *
     * @param mmQueryContext        mmQueryContext
     * @param query                 query
     * @param multimodalQuery       multimodalQuery
     * @param multiSemanticInfo     multiSemanticInfo
     */
    public static void poiWhitelistFilter(MultimodalQueryContext mmQueryContext, String query,
            MultimodalQuery multimodalQuery, MultiSemanticInfo multiSemanticInfo) {
        String queryType = "";
        boolean isFtClipQuery = false;
        // The parser map is walked fully, and the key and first value of the last entry are kept,
        // so with several entries the result depends on the map's iteration order.
        Map<String, List<String>> parserRes = ClipQueryParser.getInstance().parserQuery(query);
        DSLog.dt(TAG, () -> "clip-parser res:" + parserRes.toString());
        List<String> matchResList;
        String clipQueryText = "";
        if (!parserRes.isEmpty()) {
            for (Entry<String, List<String>> item : parserRes.entrySet()) {
                matchResList = item.getValue();
                queryType = item.getKey();
                clipQueryText = !matchResList.isEmpty() && matchResList.get(0) != null
                        ? matchResList.get(0) : "";
            }

            // Without parsed text the ftClip flag in the context keeps its previous value and no
            // semantic data is changed here.
            if (!TextUtils.isEmpty(clipQueryText)) {
                isFtClipQuery = !TextUtils.isEmpty(queryType) && queryType.equals("ftClip");
                DSLog.it(TAG, "clip-query type:%s, isFtClipQuery:%s", queryType, isFtClipQuery);
                mmQueryContext.setFtClipQuery(isFtClipQuery);

                // 只保留poi主体的场景，清掉where语义模板，用CLIP的doc相似度搜索增强poi主体的召回率
                if (isOnlyPoi(multiSemanticInfo)) {
                    // The where slot is cleared in place on the passed info, the context gets an
                    // empty address entity, and the query's semantic info is set to a one-element
                    // list holding this info.
                    AddressEntity emptyAddressEntity = new AddressEntity.Builder().build();
                    mmQueryContext.setAddressEntity(emptyAddressEntity);
                    multiSemanticInfo.setWhere(null);
                    List<MultiSemanticInfo> multiSemanticInfoList = Collections
                            .singletonList(multiSemanticInfo);
                    multimodalQuery.setSemanticInfo(multiSemanticInfoList);
                    mmQueryContext.setMultimodalQuery(multimodalQuery);
                }
            }
        }
    }

    /**
     * True only for a where that has POIs and an address term but no country, admin area, locality
     * or sub-locality; a null POI list gives false.
     */
    private static boolean isOnlyPoi(MultiSemanticInfo multiSemanticInfo) {
        if (multiSemanticInfo.getWhere() == null || multiSemanticInfo.getWhere().isEmpty()) {
            return false;
        }
        MultiSemanticInfo.Where where = multiSemanticInfo.getWhere().get(0);
        return where.getPoi() != null && where.getPoi().size() > 0 && TextUtils.isEmpty(where.getCountry()) && TextUtils
                .isEmpty(where.getAdminArea()) && TextUtils.isEmpty(where.getLocality()) &&
                TextUtils.isEmpty(where.getSubLocality()) && !TextUtils
                .isEmpty(where.getAddressTerm());
    }

    /**
     * 处理查询的人名， 将关键人物都去掉，以符合clip模型搜索，替换为空
     *
     * @param query      query: 查询词
     * @param peopleEntity peopleEntity 关键人名分析排除对象
     */
    public static String peopleQueryProcess(PeopleEntity peopleEntity, String query) {
        List<String> appellations = Hyperparameter.getInstance().getAppellations();
        // Names and relations found in the configured appellations list stay in the text; every
        // other one is replaced, names first, then relations.
        for (String peopleName : peopleEntity.getNames()) {
            if (!appellations.contains(peopleName)){
                query = getNormalizedClipText(query, peopleName);
            }
        }
        for(String relation : peopleEntity.getRelations()){
            if (!appellations.contains(relation)){
                query = getNormalizedClipText(query, relation);
            }
        }
        DSLog.dt(TAG, "replaced people query:%s", query);
        return query;
    }

    /**
     * 处理查询的地址， 将关键字都去掉，以符合clip模型搜索
     *
     * @param query      query: 查询词
     * @param addressEntity addressEntity 地址信息对象
     */
    public static String addressQueryProcess(AddressEntity addressEntity, String query) {
        // Parts are removed from broad to narrow (country, admin area, locality, sub-locality),
        // each on the result of the previous removal.
        String country = addressEntity.getCountry();
        if(!TextUtils.isEmpty(country)){
            query = getNormalizedClipText(query, country);
        }
        String adminArea = addressEntity.getAdminArea();
        if(!TextUtils.isEmpty(adminArea)){
            query = getNormalizedClipText(query, adminArea);
        }
        String locality = addressEntity.getLocality();
        String addressTerm = addressEntity.getAddressTerm();
        // When the address term mentions 老家, that word is removed instead of the locality, so the
        // locality name itself stays in the query.
        if (!TextUtils.isEmpty(locality) && !TextUtils.isEmpty(addressTerm) && addressTerm.contains("老家")){
            query = getNormalizedClipText(query, "老家");
        } else if(!TextUtils.isEmpty(locality)){
            query = getNormalizedClipText(query, locality);
        }
        String subLocality = addressEntity.getSubLocality();
        if(!TextUtils.isEmpty(subLocality)){
            query = getNormalizedClipText(query, subLocality);
        }
        DSLog.dt(TAG, "replaced address query:%s", query);
        return query;
    }

    /**
     * 用占位词替换掉查询文本里的关键字，返回剩余有意义的查询文本，并归一化处理
     *
     * @param srcQuery srcQuery: 查询词
     * @return String
     */
    public static String getNormalizedClipText(String srcQuery, String replaceWord) {
        // A null or empty query is returned unchanged without parsing.
        if (TextUtils.isEmpty(srcQuery)) {
            return srcQuery;
        }
        // Every occurrence of the word becomes the keyTerm marker, so the parser sees where the
        // term stood.
        srcQuery = srcQuery.replace(replaceWord, "keyTerm");
        String res = "";
        // 去除空格
        String recognitionOutput = srcQuery.replace(" ", "");
        Map<String, List<String>> resMap = NormalizedClipParser.getInstance()
                .parserQuery(recognitionOutput);
        DSLog.dt(TAG, () -> "normalized clipText res:" + resMap.toString());

        // When there is no parse result or no wildcard:15 match, the marker is simply deleted,
        // e.g. "去年的海边" with 去年 gives "的海边".
        if (resMap.isEmpty()) {
            return recognitionOutput.replace("keyTerm", "");
        }
        List<String> queryText = resMap.computeIfAbsent("wildcard:15", k -> new ArrayList<>());

        if (queryText.isEmpty()) {
            return recognitionOutput.replace("keyTerm", "");
        }

        // All wildcard:15 matches are concatenated in list order, and the rest of the marked text
        // is dropped.
        for(String word: queryText){
            res += word;
        }
        return res;
    }

    /**
     * 获取query的文本类型
     *
     * @param query query
     * @return queryType
     */
    public static String parseQueryTextType(String query){
        // Uses the same selection as poiWhitelistFilter: the key of the last parsed entry is
        // returned, or an empty string when the parser finds nothing; the matched text is only
        // logged.
        Map<String, List<String>> parserRes = ClipQueryParser.getInstance().parserQuery(query);
        DSLog.dt(TAG, () -> "clip-parser res:" + parserRes.toString());
        List<String> matchResList;
        String clipQueryText = "";
        String queryType = "";
        if (!parserRes.isEmpty()) {
            for (Entry<String, List<String>> item : parserRes.entrySet()) {
                matchResList = item.getValue();
                queryType = item.getKey();
                clipQueryText = !matchResList.isEmpty() && matchResList.get(0) != null
                        ? matchResList.get(0) : "";
            }

            if (!TextUtils.isEmpty(clipQueryText)) {
                DSLog.it(TAG, "clip-query type:%s", queryType);
            }
        }
        return queryType;
    }

    /**
     * 获取去掉前后缀后的query（包括地标名称归一）
     *
     * @param query query
     * @return 预处理后的query
     */
    public static String getPreprocessedQuery(String query){
        Map<String, List<String>> parserRes = PreProcessParser.getInstance().parserQuery(query);
        DSLog.dt(TAG, () -> "prefix postfix res:" + parserRes.toString());
        if (!parserRes.isEmpty()) {
            List<String> matchResList = parserRes.computeIfAbsent("wildcard:15", k -> new ArrayList<>());
            List<String> postfixRes = parserRes.computeIfAbsent("postfix", k -> new ArrayList<>());
            // The first wildcard:15 match is the base text; without one, the full query is used so
            // that postfixes can be replaced inside it.
            StringBuilder queryStringBuilder = new StringBuilder(matchResList.isEmpty() ? query : matchResList.get(0));
            if (!postfixRes.isEmpty()) {
                // 配置后缀词库包含后缀则替换为后缀词库抽象词或者清除
                Map<String, List<String>> abstractMap = Hyperparameter.getInstance().getAbstractMap();
                for (String postfix : postfixRes) {
                    if (TextUtils.isEmpty(postfix)) {
                        continue;
                    }
                    for (Entry<String, List<String>> item : abstractMap.entrySet()) {
                        List<String> values = new ArrayList<>(item.getValue());
                        // For each postfix every abstract entry is checked: a matching entry adds
                        // or swaps in its key, and every other entry removes the postfix from the
                        // text, unless there is no wildcard match and another entry swaps it.
                        if (values.contains(postfix) && !matchResList.isEmpty()) {
                            queryStringBuilder.append(item.getKey());
                            DSLog.it(TAG, "append abstract word:%s", item.getKey());
                        } else if (values.contains(postfix)) {
                            // Without a wildcard match, the postfix is swapped in place, e.g. with
                            // an abstract entry 图片 holding 照片, 故宫照片 becomes 故宫图片.
                            queryStringBuilder = new StringBuilder(queryStringBuilder.toString().replace(postfix, item.getKey()));
                            DSLog.it(TAG, "replace abstract word:%s", item.getKey());
                        } else if (!matchResList.isEmpty()
                                || abstractMap.values().stream().noneMatch(v -> v.contains(postfix))) {
                            queryStringBuilder = new StringBuilder(queryStringBuilder.toString().replace(postfix,  ""));
                        }
                    }
                }
            }
            // An empty rebuilt text falls back to the original query.
            if (!TextUtils.isEmpty(queryStringBuilder.toString())) {
                query = queryStringBuilder.toString();
            }
        }
        // Landmark normalization runs whether or not the parser matched.
        return getLandmarkNormQuery(query);
    }

    private static String getLandmarkNormQuery(String query){
        if(TextUtils.isEmpty(query)){
            return query;
        }
        Map<String, List<String>> landmarkSynonymMap = Hyperparameter.getInstance().getLandmarkSynonymMap();
        for (Entry<String, List<String>> item : landmarkSynonymMap.entrySet()) {
            // Only an exact whole-query match against a synonym list counts, and the first
            // matching entry in map iteration order gives the canonical key, e.g. with 故宫 holding
            // 紫禁城, 紫禁城 becomes 故宫 but 紫禁城门口 stays.
            if(item.getValue().contains(query)){
                return item.getKey();
            }
        }
        return query;
    }
}
