/*
 * Keeps one process-wide store of entity data for query processing: person names and relationship
 * words aggregated from the photo search index, an appellation and quantifier dictionary read from
 * assets, the user's home, company and hometown portrait, and a cache from person words to gallery
 * tag ids. getInstance builds the store on first use, and on every call it lets update() re-query
 * the index, at most once per three minutes. Portrait data is fetched lazily from user-profile
 * content providers and passed through PortraitEntityExtractor. It is then kept in
 * SharedPreferences as "millis_json" for one day. While these steps run, status codes, timings,
 * failure messages and NLU error codes collect in shared maps, which resetDfxStatus hands to
 * DfxReportUtil and then clears.
 */
package com.hihonor.searchservice.server.engine.common.pipeline.queryprocess.entity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.hihonor.searchservice.common.util.JsonUtil;
import com.hihonor.searchservice.common.util.TextUtils;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.controller.tasker.util.ParserUtils;
import com.hihonor.searchservice.server.engine.common.data.PersonalKnowledgeQueryResponse;
import com.hihonor.searchservice.server.engine.common.data.PersonalKnowledgeSelectionBean;
import com.hihonor.searchservice.server.engine.common.pipeline.queryprocess.entity.extractor.PortraitEntityExtractor;
import com.hihonor.searchservice.server.util.DfxReportUtil;
import com.hihonor.searchservice.server.util.EntityConstant;
import com.hihonor.searchservice.server.util.SharedPrefsUtils;
import com.hihonor.searchservice.server.util.UserUtils;
import com.hihonor.searchservice.tools.EnvUtil;
import com.hihonor.smartsearch.Smartsearch;
import com.hihonor.smartsearch.dev.querydsl.SearchRequest;
import com.hihonor.smartsearch.dev.response.SearchResponse;
import com.hihonor.smartsearch.dev.response.aggregate.TermsBucket;
import com.hihonor.smartsearch.dev.util.json.GsonEx;
import com.hihonor.smartsearch.search.query.QueryParseContext;
import com.hihonor.smartsearch.utils.LruCache;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * 实现与提示相关模块某些功能，主要包含上下文缓存结果，用户实体存储等功能
 */
public class EntityHelperInstance {
    private static final String TAG = "EntityHelperInstance";

    /**
     * Key of the single SharedPreferences string that holds the timestamped portrait JSON.
     */
    private static final String SP_KEY_PORTRAIT_INFO = "portrait_information";

    /**
     * Base of the merged-tag table that updateTagIdAndGroupId reads.
     */
    public static final Uri BASE_URI = Uri.parse("content://com.hihonor.medialibrary.provider/");
    // 合并标签表
    public static final String MERGE_TAG_RESULT = "merge/merge_tag";

    /**
     * Shared by every extTagId call and created with a size of 10. Keys are person words, and each
     * entry is stamped with its fill time, so entries older than UPDATE_SPAN are looked up again.
     */
    protected static final LruCache<String, TagIdBean> CACHE = new LruCache<>(10);

    public static final String COMPANY = "company";
    public static final String HOME = "home";

    public static final String AUTHORITY = "com.hihonor.medialibrary.provider";

    /**
     * Age limit for the portrait string in SharedPreferences, 86,400,000 ms.
     * isNeedUpdatePortraitInfo compares the stored 13-digit millisecond prefix against it.
     */
    private static final long PORTRAIT_INFO_UPDATE_TIME = 24 * 60 * 60 * 1000; // 1 day

    /**
     * SharedPreferences 文件名
     */
    private static final String SP_PORTRAIT_FILE_NAME = "portraitInfo";

    /**
     * 关系词
     */
    private List<String> galleryRelation;

    /**
     * Names and relationship words from the last successful index aggregation, without synonyms
     * and without the words in commonAppellation. update() rebuilds it in place.
     */
    private List<String> labeledAppellation;

    public List<String> getLabeledAppellation() {
        return labeledAppellation;
    }

    /**
     * Its null check in getInstance is the one-time initialisation flag, so volatile makes the
     * assignment in initEntityInfo visible to threads that skip the lock.
     */
    private volatile List<String> galleryNames;

    // 相册人物和关系词上次更新时间，用于数据缓存刷新
    private long lastUpdateTime = 0;

    // 3分钟同步一次用户相册
    private static final Integer UPDATE_SPAN = 3 * 60 * 1000;

    /**
     * Generic relationship words that update() strips from labeledAppellation, so that only
     * user-specific labels stay there.
     */
    private static List<String> commonAppellation = Arrays.asList("同事", "同学", "闺蜜", "朋友", "亲戚", "家人");

    /**
     * Guards the first initialisation, every update() issued by getInstance, and the
     * report-and-clear step in resetDfxStatus.
     */
    private static final Object lock = new Object();

    /**
     * 结果的临时持久状态：是否存在用户的家、公司 日期和标签值
     */
    private Map<String, String> multiStatus = new HashMap<>();

    /**
     * 各模块访问耗时，如用户画像和nlu
     */
    private Map<String, String> moduleTime = new HashMap<>();

    /**
     * 接口调用失败时异常信息
     */
    private Map<String, String> interfaceCallFail = new HashMap<>();

    /**
     * nlu模型异常类型
     */
    private Set<String> errorCode = new HashSet<>();

    /**
     * tagId和groupId存储
     */
    private Map<String, String> tagIdAndGroupId = new HashMap<>();

    /**
     * Returns the live map. Values are status codes such as "0", "1" or "-1", and the home entry
     * holds the combined "home,hometown" pair written by getProfilePOI.
     */
    public Map<String, String> getMultiStatus() {
        return multiStatus;
    }

    public Map<String, String> getModuleTime() {
        return moduleTime;
    }

    public Map<String, String> getInterfaceCallFail() {
        return interfaceCallFail;
    }

    public Set<String> getErrorCode() {
        return errorCode;
    }

    /**
     * Built only by updateTagIdAndGroupId during initialisation. parseTagIds uses it to turn tag
     * ids into group ids.
     */
    public Map<String, String> getTagIdAndGroupId() {
        return tagIdAndGroupId;
    }

    /**
     * 称呼字典数据
     */
    private Map<String, List<String>> appellationMap;

    /**
     * 量词字典数据
     */
    private Map<String, List<String>> quantifierMap;

    /**
     * 用户画像数据
     */
    private Map<String, List<String>> portraitInfo;

    /**
     * Private, so SingletonHolder is the only place that creates an instance.
     */
    private EntityHelperInstance() {
    }

    /**
     * The JVM creates INSTANCE when getInstance first touches this holder, so construction happens
     * once without explicit locking.
     */
    private static class SingletonHolder {
        private static final EntityHelperInstance INSTANCE = new EntityHelperInstance();
    }

    /**
     * getInstance
     *
     * @return EntityHelperInstance
     */
    public static EntityHelperInstance getInstance() {
        EntityHelperInstance instance = EntityHelperInstance.SingletonHolder.INSTANCE;
        // Double-checked: initEntityInfo runs only while galleryNames is still null. The second
        // check under lock keeps two first callers from both loading the dictionary.
        if (instance.galleryNames == null) {
            synchronized (lock) {
                if (instance.galleryNames == null) {
                    instance.initEntityInfo();
                }
            }
        }
        // Runs on every call, but update() returns at once unless more than UPDATE_SPAN (180,000
        // ms) has passed since the last successful index query.
        synchronized (lock) {
            instance.update();
        }
        return instance;
    }

    /**
     * 初始化字典、相册人物和标签信息
     */
    public void initEntityInfo() {
        // Order matters here. The dictionary loads first, and the three lists must exist before
        // update() clears and fills them. The tag-to-group map is built only here.
        this.loadSynonymDict("appellation.json");

        galleryNames = galleryNames == null ? new ArrayList<>() : galleryNames;
        galleryRelation = galleryRelation == null ? new ArrayList<>() : galleryRelation;
        labeledAppellation = labeledAppellation == null ? new ArrayList<>() : labeledAppellation;

        // On the first run lastUpdateTime is still 0, so this does query the index. If it
        // succeeds, the update() that getInstance makes right afterwards returns early.
        update();
        updateTagIdAndGroupId();
    }

    /**
     * 实时同步相册查询
     */
    private void update() {
        long time = System.currentTimeMillis();
        List<String> searchNames = new ArrayList<>();
        List<String> searchRelation = new ArrayList<>();
        // Example: with lastUpdateTime 0 the check passes. After a success at time t, calls before
        // t + 180,000 ms skip the whole body, including the list resets.
        if (time - lastUpdateTime > UPDATE_SPAN ) {
            // One aggregation request over the photo index, scoped to the current user id.
            // matchAll lets every document of that user feed the people_name and relationship term
            // buckets.
            try (Smartsearch smartSearch = new Smartsearch()) {
                // 人物和关系词
                SearchResponse resp =
                        smartSearch.search(
                                SearchRequest.of(
                                        searchBuilder ->
                                                searchBuilder
                                                        .index("com.hihonor.photos")
                                                        .query(query -> query.matchAll())
                                                        .aggregations(
                                                                "people_name",
                                                                aggregation ->
                                                                        aggregation.terms(
                                                                                terms -> terms.field("people_name").topHit(false)))
                                                        .aggregations(
                                                                "relationship",
                                                                aggregation ->
                                                                        aggregation.terms(
                                                                                terms -> terms.field("relationship").topHit(false)))),
                                String.valueOf(UserUtils.getUserId()));
                // When the response is not successful, both lists stay empty and lastUpdateTime
                // does not move. The resetGalleryName calls below then empty the gallery lists,
                // and the next getInstance queries again.
                if (resp.successful()) {
                    // 待搜索人物
                    searchNames = resp
                            .aggregations()
                            .get("people_name")
                            .terms()
                            .buckets()
                            .array()
                            .stream()
                            .map(TermsBucket::keyAsString)
                            .collect(Collectors.toList());
                    // 待搜索关系词
                    searchRelation = resp
                            .aggregations()
                            .get("relationship")
                            .terms()
                            .buckets()
                            .array()
                            .stream()
                            .map(TermsBucket::keyAsString)
                            .collect(Collectors.toList());
                    // Fetches the synonym sets of both fields. They are added to the search lists
                    // only after labeledAppellation is built, so synonyms reach galleryNames and
                    // galleryRelation but not labeledAppellation.
                    Map<String, Set<String>> synonym =
                            smartSearch.searchTerms(
                                    SearchRequest.of(searchBuilder ->
                                            searchBuilder.index("com.hihonor.photos")),
                                    String.valueOf(UserUtils.getUserId()),
                                    Arrays.asList("people_name_synonym", "relationship_synonym"));
                    List<String> tempNames = new ArrayList<>(searchNames);
                    List<String> tempRelation = new ArrayList<>(searchRelation);
                    labeledAppellation.clear();
                    if (!tempNames.isEmpty()) {
                        labeledAppellation.addAll(tempNames);
                    }
                    if (!tempRelation.isEmpty()) {
                        // A relationship word that is also a name is removed from the names part
                        // before the relationship list is appended, so it ends up in relationship
                        // position.
                        tempRelation.forEach(item -> labeledAppellation.remove(item));
                        labeledAppellation.addAll(tempRelation);
                    }
                    commonAppellation.forEach(item -> labeledAppellation.remove(item));

                    searchNames.addAll(synonym.getOrDefault("people_name_synonym", new HashSet<>()));
                    searchRelation.addAll(synonym.getOrDefault("relationship_synonym", new HashSet<>()));
                    // Only a successful response advances the timestamp.
                    lastUpdateTime = time;
                }
            }
            // 用户相册待检索关系词和人名
            resetGalleryName(searchNames, galleryNames);
            // Both lists are refilled in place, so references already handed out by
            // getGalleryPeopleNames and getGalleryRelation see the new contents.
            resetGalleryName(searchRelation, galleryRelation);
            DSLog.it(TAG, "update success! gallery names:%s, relation:%s", galleryNames.size(), galleryRelation.size());
        }
    }

    /**
     * Builds a fresh map and assigns it to tagIdAndGroupId at the end, instead of filling the
     * field in place. A RuntimeException while reading keeps the pairs read before it.
     */
    private void updateTagIdAndGroupId() {
        Uri mergeTagUri = Uri.withAppendedPath(BASE_URI, MERGE_TAG_RESULT);
        ContentResolver resolver = EnvUtil.getInstance().getContext().getContentResolver();
        Map<String, String> tagIdGroupId = new HashMap<>();
        Cursor mergeTag = resolver.query(mergeTagUri, new String[]{"tag_id", "group_tag"}, null, null);
        try {
            if (mergeTag != null) {
                while (mergeTag.moveToNext()) {
                    String tagId = mergeTag.getString(0);
                    String groupId = mergeTag.getString(1);
                    if (TextUtils.isEmpty(tagId) || TextUtils.isEmpty(groupId)) {
                        continue;
                    }
                    // Each row holds parallel pipe-separated lists. Example: tag_id "t1|t2" with
                    // group_tag "g1|g2" yields t1→g1 and t2→g2, while "t1|t2" with "g1" skips the
                    // whole row. A tag id repeated in a later row overwrites the earlier group.
                    String[] tagIds = tagId.split("\\|");
                    String[] groupIds = groupId.split("\\|");
                    if (tagIds.length != groupIds.length) {
                        continue;
                    }
                    for (int i = 0; i < tagIds.length; i++) {
                        if (!TextUtils.isEmpty(tagIds[i]) && !TextUtils.isEmpty(groupIds[i])) {
                            tagIdGroupId.put(tagIds[i], groupIds[i]);
                        }
                    }
                }
            }
        } catch (RuntimeException e) {
            DSLog.et(TAG, "updateTagIdAndGroupId has RuntimeException:" + e.getMessage());
        } finally {
            ParserUtils.close(mergeTag);
        }
        DSLog.it(TAG, "tagIdAndGroupId from database: %s", tagIdGroupId.size());
        tagIdAndGroupId = tagIdGroupId;
    }

    /**
     * reset galleryNames from search
     * @param sourceResult searchResult
     * @param target target
     */
    private void resetGalleryName(List<String> sourceResult, List<String> target) {
        // Example: sources ["x", "y z", "x"] give target ["x", "y", "z"]. "y z" is split, any
        // earlier copies of its parts are removed before the parts are appended, and the plain
        // repeat of "x" is skipped.
        target.clear();
        for (String item : sourceResult) {
            if (TextUtils.isEmpty(item)) {
                continue;
            }
            // Spaces and pipes both act as separators. Spaces become pipes only so that either one
            // is detected, then all pipes turn back into spaces for the split.
            String inputItem = item.replace(" ", "|");
            if (inputItem.contains("|")) {
                List<String> items = Arrays.asList(inputItem.replace("|", " ").split(" "));
                if (!target.isEmpty()) {
                    target.removeAll(items);
                }
                target.addAll(items);
            } else {
                if (!target.contains(inputItem)) {
                    target.add(inputItem);
                }
            }
        }
        // Two adjacent separators leave an empty part. List.remove drops the first empty string
        // left in the list.
        target.remove("");
    }

    /**
     * 读取字典数据
     * json 文件由如下字段 appellation number
     */
    private void loadSynonymDict(String jsonFile) {
        Context context = EnvUtil.getInstance().getContext();
        // The asset is read line by line and joined without line breaks. On IOException the text
        // stays partial or empty and is still parsed below.
        StringBuilder jsonInString = new StringBuilder();
        AssetManager manager = context.getAssets();
        try (BufferedReader bufferedReader =
            new BufferedReader(new InputStreamReader(manager.open(jsonFile), "utf-8"))) {
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                jsonInString.append(line);
            }
        } catch (IOException ioException) {
            DSLog.et(TAG, "load dict failed: %s", ioException.getMessage());
        }
        // Top-level keys "appellation" and "number" become appellationMap and quantifierMap. A
        // null parse leaves both maps at their previous values, which are null on the first load.
        Map map = JsonUtil.jsonToBean(jsonInString.toString(), Map.class);
        if (map != null) {
            appellationMap = (Map<String, List<String>>) map.get("appellation");
            quantifierMap = (Map<String, List<String>>) map.get("number");
        }
    }

    /**
     * getQuantifier
     *
     * @param key key
     * @return List<String>
     */
    public List<String> getQuantifierEntity(String key) {
        // An empty list covers both a missing dictionary and an unknown key. A known key returns
        // the list held in quantifierMap.
        List<String> result = new ArrayList<>();
        if (quantifierMap == null || quantifierMap.size() == 0) {
            DSLog.wt(TAG, "quantifier dict is null");
        } else {
            if (quantifierMap.containsKey(key)) {
                result = quantifierMap.get(key);
            }
        }
        return result;
    }

    /**
     * getPortraitInfo
     *
     * @return Map<String, List<String>>
     */
    public synchronized Map<String, List<String>> getPortraitInfo() {
        // The empty map is assigned before loading, so the portrait loads at most once per
        // instance even if every source fails. Later calls return whatever this first load
        // produced, and synchronized stops two callers from loading it at the same time.
        if (portraitInfo == null) {
            portraitInfo = new HashMap<>();
            updateProfilePOI();
        }
        return portraitInfo;
    }

    /**
     * getAppellation
     *
     * @param key key
     * @return List<String>
     */
    public List<String> getAppellationEntity(String key) {
        // Same lookup as getQuantifierEntity, but over appellationMap.
        List<String> result = new ArrayList<>();
        if (appellationMap == null || appellationMap.size() == 0) {
            DSLog.wt(TAG, "appellation dict is null");
        } else {
            if (appellationMap.containsKey(key)) {
                result = appellationMap.get(key);
            }
        }
        return result;
    }

    /**
     * judgmentAppellation
     *
     * @param value value
     * @return boolean
     */
    public boolean isAppellation(String value) {
        if (appellationMap == null || appellationMap.size() == 0) {
            DSLog.wt(TAG, "Appellation dict is null");
        } else {
            // A value counts as an appellation if it is a dictionary key, a gallery person name or
            // a relationship word. While the dictionary is missing or empty the gallery lists are
            // not consulted and the result is false.
            return appellationMap.containsKey(value) || galleryNames.contains(value)
                    || galleryRelation.contains(value);
        }
        return false;
    }

    public List<String> getGalleryPeopleNames() {
        return galleryNames;
    }

    /**
     * A list given here must be mutable, because update() calls clear and add on it.
     */
    public void setGalleryNames(List<String> galleryNames) {
        this.galleryNames = galleryNames;
    }

    public List<String> getGalleryRelation() {
        return galleryRelation;
    }

    public void setGalleryRelation(List<String> relation) {
        this.galleryRelation = relation;
    }

    private void updateProfilePOI() {
        Context context = EnvUtil.getInstance().getContext();
        // The stored value has the form "<millis>_<json>". An empty value or one older than a day
        // triggers a fresh provider fetch; otherwise the JSON after the first underscore is
        // parsed.
        String portraitInfoFromSp =
                SharedPrefsUtils.getStringPreference(context, SP_PORTRAIT_FILE_NAME, SP_KEY_PORTRAIT_INFO, "");
        if (TextUtils.isEmpty(portraitInfoFromSp) || isNeedUpdatePortraitInfo(portraitInfoFromSp)) {
            getProfilePOI(context);
            DSLog.it(TAG, "update portraitInfo success : " + portraitInfo.keySet());
        } else {
            // sp中，数据格式为: 更新时间_实际数据
            String portraitInfoJson = portraitInfoFromSp.substring(portraitInfoFromSp.indexOf("_") + 1);
            Map<String, List<String>> portraitInfoLists = GsonEx.getGson().fromJson(portraitInfoJson,
                    new TypeToken<Map<String, List<String>>>() {
                    }.getType());
            // A null or empty parse keeps the empty map set by getPortraitInfo, and no fetch is
            // attempted in its place.
            if (portraitInfoLists != null && !portraitInfoLists.isEmpty()) {
                portraitInfo = portraitInfoLists;
                DSLog.it(TAG, "get portraitInfo from sp success : " + portraitInfo.keySet());
            }
        }
    }

    /**
     * Company and home values arrive as JSON arrays and are stored as lists. Hometown is a single
     * string wrapped in a one-element list. Empty values leave any existing entry untouched.
     */
    private void addPortraitInfo(Map<String, String> newInfo) {
        if (newInfo.size() > 0) {
            if (newInfo.containsKey("DynamicSwitchCompany")) {
                List<String> companyInfo = JsonUtil.jsonToBean(newInfo.get("DynamicSwitchCompany"), List.class);
                if (!companyInfo.isEmpty()) {
                    portraitInfo.put("DynamicSwitchCompany", companyInfo);
                }
            }
            if (newInfo.containsKey("DynamicSwitchHome")) {
                List<String> homeInfo = JsonUtil.jsonToBean(newInfo.get("DynamicSwitchHome"), List.class);
                if (!homeInfo.isEmpty()) {
                    portraitInfo.put("DynamicSwitchHome", homeInfo);
                }
            }
            if (newInfo.containsKey("DynamicSwitchHometown")) {
                String hometown = newInfo.get("DynamicSwitchHometown");
                if (!TextUtils.isEmpty(hometown)) {
                    portraitInfo.put("DynamicSwitchHometown", Collections.singletonList(hometown));
                }
            }
        }
    }

    /**
     * Example: a prefix written 23 hours ago gives 82,800,000 ms, which is below 86,400,000, so
     * the result is false. A prefix that is not 13 characters long or not a number counts as stale
     * and returns true.
     */
    private boolean isNeedUpdatePortraitInfo(String portraitInfoFromSp) {
        if (!TextUtils.isEmpty(portraitInfoFromSp)) {
            // 从sp中拿更新时间
            String lastUpdateTimeStr = portraitInfoFromSp.substring(0, portraitInfoFromSp.indexOf("_"));
            if (lastUpdateTimeStr.length() == 13) {
                try {
                    long lastUpdateTime = Long.parseLong(lastUpdateTimeStr);
                    if (System.currentTimeMillis() - lastUpdateTime < PORTRAIT_INFO_UPDATE_TIME) {
                        return false;
                    }
                } catch (NumberFormatException e) {
                    DSLog.et(TAG, "portrait sp update time is error");
                }
            }
        }
        return true;
    }

    private void getProfilePOI(Context context) {
        // Each target starts at "1", meaning no row or column was found. getProfile and
        // getProfileHometown overwrite it with "0" when a value is read, or "-1" on a caught
        // provider exception.
        multiStatus.put(HOME, "1");
        multiStatus.put(COMPANY, "1");
        multiStatus.put("hometown", "1");
        Map<String, String> newPortraitInfo = new HashMap<>();
        long beforeGetProfile = System.currentTimeMillis();
        // 获取家的地址信息
        getProfile(context, newPortraitInfo, HOME, "DynamicSwitchHome");
        long afterGetHome = System.currentTimeMillis();
        // 获取公司信息
        getProfile(context, newPortraitInfo, COMPANY, "DynamicSwitchCompany");
        long afterGetCompany = System.currentTimeMillis();
        //获取籍贯信息
        getProfileHometown(context, newPortraitInfo);
        // The hometown status is folded into the home entry, so home "0" and hometown "-1" give
        // home "0,-1". The separate hometown key is then dropped.
        multiStatus.put(HOME, multiStatus.get(HOME) + "," + multiStatus.get("hometown"));
        multiStatus.remove("hometown");
        long afterGetHometown = System.currentTimeMillis();
        // Three durations in milliseconds, joined by semicolons in home;company;hometown order,
        // for example "12;30;8".
        moduleTime.put("userProfile",
                (afterGetHome - beforeGetProfile) + ";" + (afterGetCompany - afterGetHome) + ";" + (afterGetHometown
                        - afterGetCompany));
        // With no provider data nothing is extracted and nothing is written to SharedPreferences,
        // so the next portrait load fetches again.
        if (newPortraitInfo.isEmpty()) {
            return;
        }
        // The raw provider results go to the extractor as one JSON object keyed by
        // DynamicSwitchHome, DynamicSwitchCompany and DynamicSwitchHometown.
        extPortraitInfo(JsonUtil.beanToJson(newPortraitInfo));
        // The stored string is prefixed with the current millisecond time, which
        // isNeedUpdatePortraitInfo checks on later loads.
        if (!portraitInfo.isEmpty()) {
            String portraitInfoJson = JsonUtil.beanToJson(portraitInfo);
            // 更新sp文件，数据格式为：更新时间_数据
            SharedPrefsUtils.setStringPreference(context, SP_PORTRAIT_FILE_NAME, SP_KEY_PORTRAIT_INFO,
                    System.currentTimeMillis() + "_" + portraitInfoJson);
        }
    }

    /**
     * 获取家和公司地址信息
     *
     * @param context context
     * @param portMap map
     * @param target HOME   COMPANY
     * @param resultKey DynamicSwitchHome  DynamicSwitchCompany
     */
    private void getProfile(Context context, Map<String, String> portMap, String target, String resultKey) {
        // The query parameters are passed through to the user-profile provider. target selects
        // home or company, and target also names the status key in multiStatus.
        Uri uri = new Uri.Builder()
                .scheme("content")
                .authority("com.hihonor.brain.provider.UserProfileProvider")
                .appendEncodedPath("ResidentHomeCompany")
                .appendQueryParameter("targetSemantics", target)
                .appendQueryParameter("residentCityLabel", "ResidentCity60")
                .appendQueryParameter("recentDays", "60")
                .appendQueryParameter("recallRate", "0.8")
                .appendQueryParameter("minRecallDays", "7")
                .appendQueryParameter("topK", "0")
                .build();
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // Only the ResidentHomeCompany column of the first row is read. A missing column
                // leaves the status at "1".
                int columnIndex = cursor.getColumnIndex("ResidentHomeCompany");
                if (columnIndex != -1) {
                    String result = cursor.getString(columnIndex);
                    DSLog.dt(TAG,  target + " result: %s", result);
                    portMap.put(resultKey, result);
                    multiStatus.put(target, "0");
                }
            }
        } catch (SecurityException | IllegalArgumentException exception) {
            // Only SecurityException and IllegalArgumentException are caught here. The message is
            // stored under "userProfile", so a later hometown failure overwrites a home or company
            // one.
            DSLog.et(TAG, "access up content provider exception %s", exception);
            multiStatus.put(target, "-1");
            interfaceCallFail.put("userProfile", exception.getMessage());
        }
    }

    /**
     * 获取籍贯信息
     *
     * @param context context
     * @param portMap map
     */
    private void getProfileHometown(Context context, Map<String, String> portMap) {
        // Builds one selection asking the personal-knowledge provider for the user's hometown. It
        // is serialised to JSON and passed as the selection argument.
        Uri uri = Uri.withAppendedPath(EntityConstant.UP_URI, "PersonalKnowledge");
        PersonalKnowledgeSelectionBean.SelectionQuery query = new PersonalKnowledgeSelectionBean.SelectionQuery(
                "地点", Collections.singletonList("老家"), Collections.singletonList("我"), "", "我老家在哪里");

        String input = JsonUtil.beanToJson(Collections.singletonList(new PersonalKnowledgeSelectionBean(query)));
        try (Cursor cursor = context.getContentResolver().query(uri, null, input, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex("PersonalKnowledge");
                if (columnIndex != -1) {
                    String result = cursor.getString(columnIndex);
                    DSLog.dt(TAG, "hometown result: %s", result);
                    portMap.put("DynamicSwitchHometown", result);
                    multiStatus.put("hometown", "0");
                }
            }
        } catch (SecurityException | IllegalArgumentException exception) {
            DSLog.et(TAG, "access up content provider exception %s", exception);
            multiStatus.put("hometown", "-1");
            interfaceCallFail.put("userProfile", exception.getMessage());
        }
    }

    // 提取称呼作为user portrait info
    private void extPortraitInfo(String portraitStr) {
        // The extractor result mixes portrait values, read by addPortraitInfo, with diagnostic
        // keys. These are the portrait status, the NLU error message, the NLU cost time and a
        // semicolon-separated list of NLU error codes.
        PortraitEntityExtractor portraitExtractor = new PortraitEntityExtractor();
        Map<String, String> portraitResult = portraitExtractor.extract(portraitStr, null);
        addPortraitInfo(portraitResult);
        // 更新画像访问状态
        if (portraitResult.containsKey("portrait")) {
            multiStatus.put("portrait", portraitResult.get("portrait"));
        }
        if (portraitResult.containsKey("nlu_errorMessage")) {
            interfaceCallFail.put("nlu", portraitResult.get("nlu_errorMessage"));
        }
        if (portraitResult.containsKey("nlu_costTime")) {
            moduleTime.put("nlu", portraitResult.get("nlu_costTime"));
        }
        if (portraitResult.containsKey("nlu_errorCode") && portraitResult.get("nlu_errorCode") != null) {
            errorCode.addAll(Arrays.asList(portraitResult.get("nlu_errorCode").split(";")));
        }
    }

    /**
     * Precondition: names must be mutable. Names answered from the cache are removed from it, so
     * the caller's list is left holding only the names that went to the provider.
     */
    public String extTagId(List<String> names, Context context, QueryParseContext queryParseContext) {
        List<String> tagIds = new ArrayList<>();
        if (names == null || names.isEmpty()) {
            DSLog.it(TAG, "names input is null");
            return "";
        }
        List<String> newKey = new ArrayList<>();
        List<String> oldKey = new ArrayList<>();
        // A cache entry younger than UPDATE_SPAN answers its name even when its tag id is empty,
        // which stops repeated lookups of unknown names. newKey only counts entries that have a
        // tag id, for the log line.
        names.forEach( name -> {
            TagIdBean tagIdFromCache = CACHE.get(name);
            if (tagIdFromCache != null) {
                long lastCacheTime = tagIdFromCache.getLastCacheTime();
                if (System.currentTimeMillis() - lastCacheTime < UPDATE_SPAN) {
                    oldKey.add(name);
                    String tagId = tagIdFromCache.getTagId();
                    if (!TextUtils.isEmpty(tagId)) {
                        if (!tagIds.contains(tagId)) {
                            tagIds.add(tagId);
                        }
                        newKey.add(name);
                    }
                }
            }
        });
        int length = names.size();
        // Example: names [a, b] with a fresh cache entry a→"g1" leave names as [b], so only b is
        // sent to the provider.
        names.removeAll(oldKey);
        if (!names.isEmpty()) {
            String tagIdsJson = getTagJson(names, context, queryParseContext);
            if (!TextUtils.isEmpty(tagIdsJson)) {
                Map<String, String> tagIdsFromPerKnowledge = parseTagIds(tagIdsJson);
                if (!tagIdsFromPerKnowledge.isEmpty()) {
                    for (Map.Entry<String, String> entry : tagIdsFromPerKnowledge.entrySet()) {
                        // Every returned word is cached, even with an empty tag id. The key is the
                        // subject word the provider echoes, so a name missing from the response is
                        // not cached and will be queried again.
                        TagIdBean tagIdBean = new TagIdBean(System.currentTimeMillis());
                        tagIdBean.setTagId(entry.getValue());
                        CACHE.put(entry.getKey(), tagIdBean);
                        if (!TextUtils.isEmpty(entry.getValue())) {
                            if (!tagIds.contains(entry.getValue())) {
                                tagIds.add(entry.getValue());
                            }
                        }
                    }
                }
            }
            DSLog.it(TAG, "names input: %s, tagId from PersonalKnowledge success: %s " +
                    "(from cache: %s,(from cache not null: %s)", length, tagIds.toString(), oldKey.size(), newKey.size());
        } else {
            DSLog.it(TAG, "get tagId from cache.");
        }
        if (tagIds.isEmpty()) {
            return "";
        }

        // Each element may itself be a comma list from parseTagIds, and distinct compares whole
        // elements. For example, ["g1", "g2,g3"] becomes "g1,g2,g3".
        return tagIds.stream().distinct().collect(Collectors.joining(","));
    }

    /**
     * Sends one batched query with one selection per name. It returns the raw JSON from the first
     * row's PersonalKnowledge column, or "" when there is no row, no column or a RuntimeException
     * while reading.
     */
    private static String getTagJson(List<String> relation, Context context, QueryParseContext queryParseContext) {
        Uri uri = Uri.withAppendedPath(EntityConstant.UP_URI, "PersonalKnowledge");
        List<PersonalKnowledgeSelectionBean> beans = new ArrayList<>();
        for (String entry : relation) {
            PersonalKnowledgeSelectionBean.SelectionQuery query = new PersonalKnowledgeSelectionBean.SelectionQuery(
                    "人物", Collections.singletonList("相貌"), Collections.singletonList(entry), "", "相貌是什么");
            PersonalKnowledgeSelectionBean personalKnowledgeSelectionBean = new PersonalKnowledgeSelectionBean(query);
            beans.add(personalKnowledgeSelectionBean);
        }
        String input = JsonUtil.beanToJson(beans);
        String tagJson = "";
        long start = System.currentTimeMillis();
        String status = null;
        String errorMessage = null;
        Cursor cursor = context.getContentResolver().query(uri, null, input, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                int indexColumn = cursor.getColumnIndex("PersonalKnowledge");
                if (indexColumn != -1) {
                    tagJson = cursor.getString(indexColumn);
                    DSLog.it(TAG, "get tagId result success");
                }
                // Status "0" means a row came back, "1" means no row and "-1" means an exception.
                // Together with the elapsed milliseconds it is reported through setDfxStatus.
                status = "0";
            } else {
                status = "1";
            }
        } catch (RuntimeException e) {
            DSLog.et(TAG, "access up content provider exception %s", e);
            status = "-1";
            errorMessage = e.getMessage();
        } finally {
            ParserUtils.close(cursor);
        }
        setDfxStatus(queryParseContext, status, errorMessage, String.valueOf(System.currentTimeMillis() - start));
        return tagJson;
    }


    /**
     * query PersonalKnowledge  return tagId
     * @param tagIdsStr tagIdsStr
     * @return tagIds
     */
    private Map<String, String> parseTagIds(String tagIdsStr) {
        // Maps each response's first subject word to a comma list of ids. Example: answers with
        // tag ids t1 and t2, both mapped to g1 in tagIdAndGroupId, give "g1"; with an empty map
        // the raw ids give "t1,t2".
        Map<String, String> queryMap = new HashMap<>();
        if (TextUtils.isEmpty(tagIdsStr)) {
            return queryMap;
        }
        List<PersonalKnowledgeQueryResponse> personalKnowledgeQueryResponses = GsonEx.getGson().fromJson(tagIdsStr,
                new TypeToken<List<PersonalKnowledgeQueryResponse>>() {
                }.getType());
        if (personalKnowledgeQueryResponses == null || personalKnowledgeQueryResponses.isEmpty()) {
            return queryMap;
        }
        for (PersonalKnowledgeQueryResponse personalKnowledgeQueryResponse : personalKnowledgeQueryResponses) {
            String tagIds = "";
            if (personalKnowledgeQueryResponse != null) {
                List<PersonalKnowledgeQueryResponse.Answer> anList = personalKnowledgeQueryResponse.getAnswer();
                if (anList != null && !anList.isEmpty()) {
                    StringBuilder realTagId = new StringBuilder();
                    for (PersonalKnowledgeQueryResponse.Answer an : anList) {
                        if (an != null) {
                            JsonObject detail = an.getDetail();
                            if (detail != null) {
                                String tagId = detail.get("tagId").getAsString();
                                if (!TextUtils.isEmpty(tagId)) {
                                    if (tagIdAndGroupId == null || tagIdAndGroupId.isEmpty()) {
                                        realTagId.append(tagId).append(",");
                                        continue;
                                    }
                                    // When the map is filled, tag ids without a group are dropped,
                                    // and a group id already contained in the string built so far
                                    // is skipped.
                                    String groupId = tagIdAndGroupId.getOrDefault(tagId, "");
                                    if (!TextUtils.isEmpty(groupId) && !realTagId.toString().contains(groupId)) {
                                        realTagId.append(groupId).append(",");
                                    }

                                }
                            }
                        }
                    }
                    // Drops the trailing comma. With no usable ids the value stays "", and an
                    // empty value is still put into the map.
                    if (!TextUtils.isEmpty(realTagId.toString())) {
                        tagIds = realTagId.substring(0, realTagId.length() - 1);
                    }
                }
                String word = "";
                PersonalKnowledgeQueryResponse.Query query = personalKnowledgeQueryResponse.getQuery();
                if (query != null) {
                    List<String> relationList = query.getSubjectWords();
                    if (relationList != null && !relationList.isEmpty()) {
                        String tmpWord = relationList.get(0);
                        if (!TextUtils.isEmpty(tmpWord)) {
                            word = tmpWord;
                        }
                    }
                }
                // Responses without a subject word are skipped. A word repeated across responses
                // keeps the ids of the last one.
                if (!TextUtils.isEmpty(word)) {
                    queryMap.put(word, tagIds);
                }
            }
        }
        return queryMap;
    }

    /**
     * Does nothing without a context. Each non-empty value is forwarded: the status under the
     * company key, and the error message and cost time under userProfile.
     */
    private static void setDfxStatus(QueryParseContext queryParseContext, String status,
                                     String errorMessage, String costTime) {
        if (queryParseContext == null) {
            return;
        }
        if (!TextUtils.isEmpty(status)) {
            DfxReportUtil.getInstance().setMultiStatus(queryParseContext, COMPANY, status);
        }
        if (!TextUtils.isEmpty(errorMessage)) {
            DfxReportUtil.getInstance().setFailStatus(queryParseContext, "userProfile", errorMessage);
        }
        if (!TextUtils.isEmpty(costTime)) {
            DfxReportUtil.getInstance().setCostTime(queryParseContext, "userProfile", costTime);
        }
    }

    /**
     * Hands the accumulated status, failure, timing and error-code collections to DfxReportUtil,
     * then empties them under lock so the next report starts from nothing.
     */
    public void resetDfxStatus(QueryParseContext queryParseContext) {
        synchronized (lock) {
            DfxReportUtil.getInstance().setDfxStatus(queryParseContext,
                    multiStatus, interfaceCallFail, moduleTime, errorCode);
            interfaceCallFail.clear();
            moduleTime.clear();
            multiStatus.clear();
            errorCode.clear();
        }
    }

    /**
     * Cache entry holding the time it was filled and the tag id string. The tag id may be empty
     * for a name the provider returned without usable ids.
     */
    private static class TagIdBean {
        private long lastCacheTime;

        private String tagId;

        public long getLastCacheTime() {
            return lastCacheTime;
        }

        public void setLastCacheTime(long lastCacheTime) {
            this.lastCacheTime = lastCacheTime;
        }

        public String getTagId() {
            return tagId;
        }

        public void setTagId(String tagId) {
            this.tagId = tagId;
        }

        private TagIdBean(long lastCacheTime) {
            this.lastCacheTime = lastCacheTime;
        }
    }
}
