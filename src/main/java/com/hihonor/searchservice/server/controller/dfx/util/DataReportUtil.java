/*
 * Builds telemetry records from search, indexing, content analysis, click and exposure activity,
 * and sends each one through its reportToCloud with one of the event ids declared below. Most
 * report methods queue their work on the shared reportThreadPoolExecutor, so the caller returns at
 * once and the record is built later on a pool thread. Search reports combine request fields,
 * execution variables read by getExecutionVar, and per-floor hit counts. Click and exposure paths
 * also write user-behavior rows and read back windowed counts through getFloorOperationRecords and
 * getItemOperationRecords. Content-analysis statistics build up per domain in
 * contentAnalysisMapAllDomain through contentAnalysisDataSave, and contentAnalysisReport sends and
 * then drops them.
 */
package com.hihonor.searchservice.server.controller.dfx.util;

import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;

import com.google.gson.JsonElement;
import com.hihonor.searchservice.basic.server.SearchServiceCore;
import com.hihonor.searchservice.basic.server.controller.tasker.IndexTaskItem;
import com.hihonor.searchservice.basic.server.controller.tasker.IndexTaskStatus;
import com.hihonor.searchservice.basic.server.engine.search.data.PhotoBean;
import com.hihonor.searchservice.basic.server.engine.search.queryu.MultimodalQueryContext;
import com.hihonor.searchservice.common.model.ClientInfo;
import com.hihonor.searchservice.common.queryu.QueryUnderstandResult;
import com.hihonor.searchservice.common.transport.IndexSchemaType;
import com.hihonor.searchservice.common.transport.SearchResponse;
import com.hihonor.searchservice.common.util.ConvertDataUtil;
import com.hihonor.searchservice.common.util.JsonUtil;
import com.hihonor.searchservice.common.util.TextUtils;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.logger.TracedExecutorService;
import com.hihonor.searchservice.server.controller.cloudsync.abtest.AbPolicyUtil;
import com.hihonor.searchservice.server.controller.cloudsync.abtest.data.AbReportEntity;
import com.hihonor.searchservice.server.controller.dfx.CapabilityCallData;
import com.hihonor.searchservice.server.controller.dfx.CapabilitySP;
import com.hihonor.searchservice.server.controller.dfx.ClickBusinessEvent;
import com.hihonor.searchservice.server.controller.dfx.ContentAnalysisData;
import com.hihonor.searchservice.server.controller.dfx.FloorFoldData;
import com.hihonor.searchservice.server.controller.dfx.FloorOperationData;
import com.hihonor.searchservice.server.controller.dfx.IndexStorageData;
import com.hihonor.searchservice.server.controller.dfx.ItemIndexData;
import com.hihonor.searchservice.server.controller.dfx.ItemOperationData;
import com.hihonor.searchservice.server.controller.dfx.PersonalSearchSpecificEvent;
import com.hihonor.searchservice.server.controller.dfx.ResourceUpdateData;
import com.hihonor.searchservice.server.controller.dfx.SearchBusinessEvent;
import com.hihonor.searchservice.server.controller.dfx.SearchCallData;
import com.hihonor.searchservice.server.controller.dfx.SearchSpecificEvent;
import com.hihonor.searchservice.server.controller.dfx.SearchTraceInfo;
import com.hihonor.searchservice.server.controller.dfx.db.manager.FeatureDataManager;
import com.hihonor.searchservice.server.controller.dfx.db.po.UserBehaviorItem;
import com.hihonor.searchservice.server.controller.dfx.response.GlobalSearchResponse;
import com.hihonor.searchservice.server.controller.dfx.response.GroupResult;
import com.hihonor.searchservice.server.controller.search.policy.personal.QueryPrepare;
import com.hihonor.searchservice.server.controller.tasker.util.IndexTaskUtils;
import com.hihonor.searchservice.server.engine.common.ability.clip.ClipManager;
import com.hihonor.searchservice.server.engine.gallery.dfx.SemanticSearchInfo;
import com.hihonor.searchservice.server.engine.videogenerate.dfx.VideoGenerateInfo;
import com.hihonor.searchservice.server.util.FileUtils;
import com.hihonor.searchservice.server.util.MigrateIndexInfo;
import com.hihonor.searchservice.server.util.PkgNameUtils;
import com.hihonor.searchservice.tools.EnvUtil;
import com.hihonor.smartsearch.dev.index.IndexData;
import com.hihonor.smartsearch.dev.index.Vector;
import com.hihonor.smartsearch.dev.querydsl.SearchRequest;
import com.hihonor.smartsearch.dev.response.Explanation;
import com.hihonor.smartsearch.dev.response.HitDoc;
import com.hihonor.smartsearch.dev.response.Response;
import com.hihonor.smartsearch.dev.response.TermInfo;
import com.hihonor.smartsearch.dev.response.aggregate.Aggregate;
import com.hihonor.smartsearch.dev.response.aggregate.TermsBucket;
import com.hihonor.smartsearch.utils.NamedThreadFactory;
import com.hihonor.smartsearch.utils.SearchResultErrorCode;
import com.hihonor.systemserver.searchservice.util.ChargingUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalLong;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.stream.Collectors;

/**
 * 数据上报工具类
 *
 */
public class DataReportUtil {
    /**
     * Event ids handed to reportToCloud. The two search-call reports use the search-call id.
     * floorOperationDataReport and pageExposureDataReport use the floor-exposure id, while
     * floorFoldDataReport uses the floor-operation id. Item operation and doc click reports use
     * the item-click id. The business and specific ids further down serve the business-event and
     * specific-event reports.
     */
    public static final int HIVIEW_SEARCH_CALL_ID = 991716001;

    public static final int HIVIEW_FLOOR_EXPOSURE_ID = 991716002;

    public static final int HIVIEW_ITEM_CLICK_ID = 991716003;

    public static final int HIVIEW_CONTENT_ANALYSIS_ID = 991716004;

    public static final int HIVIEW_ITEM_INDEX_ID = 991716005;

    public static final int HIVIEW_FLOOR_OPERATION_ID = 991716006;

    public static final int HIVIEW_RESOURCES_UPDATE_ID = 991716007;

    public static final int HIVIEW_STORAGE_MONITOR_ID = 991716008;

    public static final int HIVIEW_CAPABILITY_CALL_ID = 991691097;

    public static final String SEARCH_HA_FLOOR_OPERATION_ID = "801601010001";

    public static final String SEARCH_HA_ITEM_INDEX_ID = "801601010002";

    public static final int SEARCH_FAULT_REPORT_ID = 941007001;

    public static final int CONTENT_ANALYSIS_FAULT_REPORT_ID = 941007002;

    public static final int INDEX_FAULT_REPORT_ID = 941007003;

    public static final int BUSINESS_SEARCH_REPORT_ID = 1040200015;

    public static final int SEARCH_SPECIFIC_REPORT_ID = 1020200014;

    public static final int BUSINESS_CLICK_REPORT_ID = 1040200016;

    public static final int PERSONAL_SEARCH_SPECIFIC_REPORT_ID = 1020200032;

    private static final String TAG = "DataReportUtil";

    /**
     * One day in milliseconds, 86,400,000. The L suffix makes the product with a day count a long:
     * 30 days gives 2,592,000,000, which does not fit in an int.
     */
    private static final long DAY_TO_MILLS = 24 * 60 * 60 * 1000L;

    /**
     * Look-back windows in days for the history counts. The two record methods query one count per
     * entry in this order and then append an all-time count, so their lists always have four
     * entries when the data manager exists.
     */
    private static final List<Integer> DAY_INDEX = Arrays.asList(1, 7, 30);

    /**
     * Text fields whose string lengths are summed to measure indexed content size, both in
     * getContentAveSize and per content type in itemSqlDbIndexReport.
     */
    private static final String[] CONTENT_FIELD = {"content", "description", "title", "subTitle", "ocr_text"};

    /**
     * Vector fields checked in order by getHasVector. The first non-empty vector on a document, or
     * on one of its segments, marks that document as having a vector.
     */
    private static final String[] VECTOR_FIELD = {"media_vector", "media_vector_ft"};

    /**
     * Sentinel floor id and position used only by pageExposureDataReport, so that a page-level
     * exposure is recorded as a floor operation without touching a real floor.
     */
    private static final String PAGE_FLOORID = "-1";

    private static final String PAGE_POSITION = "-3";

    private static final String GALLERY_PKG_NAME = "com.hihonor.photos";

    private static final String MEDIA_PKG_NAME = "com.hihonor.mediaprocessor";

    /**
     * Per-domain accumulator shared by contentAnalysisDataSave, which merges batches into it, and
     * contentAnalysisReport, which serializes an entry and then removes it. A concurrent map is
     * used because saves and reports can run on different threads. Each remapping of one domain
     * key runs as a single atomic step.
     */
    private static Map<String, ContentAnalysisData.ContentAnaDataBean> contentAnalysisMapAllDomain =
        new ConcurrentHashMap<>();

    /**
     * Shared pool of ten core threads that runs most report tasks, wrapped for tracing. Work
     * queued here runs after the public method returns, so arguments are read later on a pool
     * thread, and several reports may run at the same time.
     */
    public static ExecutorService reportThreadPoolExecutor
        = new TracedExecutorService(new ScheduledThreadPoolExecutor(10, new NamedThreadFactory("report")));

    private DataReportUtil() {
    }

    /**
     * Fills per-floor counts, synonym-recall flags and QU-recall flags for a global-search
     * response. Every requested floor starts at count "0", synonym "1" and QU "1". A null response
     * leaves all three unset on searchCallData.
     */
    private static void buildSearchData(ClientInfo clientInfo, SearchCallData searchCallData, List<String> domains,
        GlobalSearchResponse globalSearchResponse) {
        if (globalSearchResponse == null) {
            DSLog.wt(TAG, "error, search response is null");
            return;
        }

        Map<String, String> floorCount = new HashMap<>();
        Map<String, String> synonymRecall = new HashMap<>();
        Map<String, String> quRecall = new HashMap<>();
        // Seeding every requested floor means floors with no group result still appear in the
        // report. For example, domains [A, B] with hits only in A give floorCount {A: n, B: "0"}.
        for (String domain : domains) {
            floorCount.put(domain, "0");
            synonymRecall.put(domain, "1");
            quRecall.put(domain, "1");
        }

        // qu召回状态上报
        searchCallData.setQURecall(quRecall);

        List<GroupResult> groupResults = globalSearchResponse.groupResults();
        for (GroupResult groupResult : groupResults) {
            // Group domains are turned into floor ids the same way getDomains turns requested
            // indexes, so the keys line up with the seeded maps. A floor that was not requested
            // still gets a floorCount entry here.
            String floorId = SearchInfoConvertUtil.convertPackageToFloorId(groupResult.domain());
            List<HitDoc> hits = groupResult.hits();
            floorCount.put(floorId, String.valueOf(groupResult.hits().size()));

            // 同义词召回状态上报
            for (HitDoc hit : hits) {
                if (hit.explanation() == null || hit.explanation().getFieldHitFlatten() == null) {
                    DSLog.wt(TAG, "explanation is null");
                    continue;
                }
                // The flag becomes "2" as soon as any hit field name contains "_synonym", but only
                // for floors seeded from the requested domains. Stray floors never get a synonym
                // entry.
                boolean containsSynonym =
                    hit.explanation().getFieldHitFlatten().keySet().stream().anyMatch(field -> {
                        if (field.contains("_synonym") && synonymRecall.containsKey(floorId)) {
                            synonymRecall.put(floorId, "2");
                            return true;
                        } else {
                            return false;
                        }
                    });
                // One synonym hit settles the floor's flag, so the rest of that group's hits are
                // not scanned.
                if (containsSynonym) {
                    break;
                }
            }
        }

        // The response total is a wider number and is narrowed with a plain cast. A total above
        // Integer.MAX_VALUE would wrap around.
        searchCallData.setTotalCount((int) globalSearchResponse.total());
        searchCallData.setFloorCount(floorCount);
        searchCallData.setSynonymRecall(synonymRecall);

        searchCallData.setBinaryCategoryVersion(
            (String) globalSearchResponse.getExecutionVar("binaryCategoryVersion"));
    }

    /**
     * Overload for callers other than global search. It does no per-floor counting, and both a
     * null response and a null request leave the floor, synonym and QU maps unset.
     */
    private static void buildSearchData(ClientInfo clientInfo, SearchCallData searchCallData,
        SearchResponse response, SearchRequest searchRequest) {
        if (response == null) {
            DSLog.wt(TAG, "error, search response is null");
            return;
        }
        if (searchRequest == null) {
            DSLog.wt(TAG, "error, search request is null");
            return;
        }

        // For the media-processor caller, the floor counts come from the hit map collected by
        // VideoGenerateInfo. Every other caller reports empty maps.
        if (MEDIA_PKG_NAME.equals(clientInfo.getCallingPkg())) {
            searchCallData.setFloorCount(VideoGenerateInfo.getInstance().getHitMap());
            searchCallData.setSynonymRecall(new HashMap<>());
            searchCallData.setQURecall(new HashMap<>());
        } else {
            searchCallData.setFloorCount(new HashMap<>());
            searchCallData.setSynonymRecall(new HashMap<>());
            searchCallData.setQURecall(new HashMap<>());
        }

        searchCallData.setTotalCount((int) response.total());

        searchCallData.setBinaryCategoryVersion((String) response.getExecutionVar("binaryCategoryVersion"));
    }

    /**
     * Reads model version numbers through a cache supplier, so the index queries in
     * getClipVersionNumber run only when the cache builds a new ClipReportInfo, not on every
     * semantic search.
     */
    private static void buildClipVersionInfo(ClientInfo clientInfo, SearchCallData searchCallData) {
        ClipReportInfo clipReportInfo = ClipReportInfo.getClipReportInfoCache(() -> {
            ClipReportInfo newReportInfo = new ClipReportInfo();
            newReportInfo.modelVersion = ClipManager.getInstance().getModelVersion();
            newReportInfo.baseNumber = getClipVersionNumber(clientInfo, "model_version");
            newReportInfo.ftNumber = getClipVersionNumber(clientInfo, "model_version_ft");
            return newReportInfo;
        });
        // A nine-digit or longer version is split by digit position. For example, 123456789 gives
        // base "123" and ft "456", and a shorter value such as 12345 is reported whole as the base
        // with no ft version set.
        if (clipReportInfo.modelVersion < 100000000) {
            // 版本号不足9位时整体作为基础版本上报
            searchCallData.setClipBaseVersion(String.valueOf(clipReportInfo.modelVersion));
        } else {
            searchCallData.setClipBaseVersion(String.valueOf(clipReportInfo.modelVersion).substring(0, 3));
            searchCallData.setClipFtVersion(String.valueOf(clipReportInfo.modelVersion).substring(3, 6));
        }
        searchCallData.setClipBaseNumber(clipReportInfo.baseNumber);
        searchCallData.setClipFtNumber(clipReportInfo.ftNumber);
    }

    /**
     * Returns a JSON object with keys "photos" and "videos". Each value is itself a JSON string
     * mapping model version to item count for the gallery index of the calling user. "0" means no
     * versions were found.
     */
    private static String getClipVersionNumber(ClientInfo clientInfo, String type) {
        String[] domains = {GALLERY_PKG_NAME};
        String videoType = "segments" + "." + type;
        String currentAccount = String.valueOf(clientInfo.getUserId());
        Set<String> versions = IndexTaskUtils.getClipModelVersionFromIndex(domains, currentAccount, type);
        Set<String> videoVersions = IndexTaskUtils.getClipModelVersionFromIndex(domains, currentAccount, videoType);
        Map<String, String> dataMap = new HashMap<>();
        String photosBody = "0";
        if (versions.size() != 0) {
            photosBody = getEveryVersionNumber(versions, domains, currentAccount, type, false);
        }
        String videoBody = "0";
        // This guard tests versions, not videoVersions, so the video body stays "0" whenever the
        // photo index has no versions, whatever the video set holds. The video counts are looked
        // up with the plain type, not videoType.
        if (versions.size() != 0) {
            videoBody = getEveryVersionNumber(videoVersions, domains, currentAccount, type, true);
        }
        dataMap.put("photos", photosBody);
        dataMap.put("videos", videoBody);
        return JsonUtil.beanToJson(dataMap);
    }

    /**
     * Builds a version-to-count map. Photo counts and video-segment counts come from different
     * IndexTaskUtils lookups, and the result is serialized to a JSON string.
     */
    private static String getEveryVersionNumber(Set<String> versions, String[] domains,
        String currentAccount, String type, boolean isVideo) {
        Map<String, Object> versionNumMap = new HashMap<>();
        for (String version : versions) {
            if (!isVideo) {
                versionNumMap.put(version, IndexTaskUtils.getEveryVersionNumber(version, domains, currentAccount, type));
            } else {
                versionNumMap.put(version,
                    IndexTaskUtils.getEveryVersionNumberFromVideo(version, domains, currentAccount, type));
            }
        }
        return JsonUtil.beanToJson(versionNumMap);
    }

    /**
     * 全局检索请求上报
     *
     * @param clientInfo clientInfo
     * @param searchRequest searchRequest
     * @param response response
     */
    public static void searchCallDataReport(ClientInfo clientInfo, int e2eTime, SearchRequest searchRequest,
        SearchResponse response) {
        reportThreadPoolExecutor.execute(() -> {
            // Everything below runs on a pool thread. A null request is treated as an empty index
            // list, so the search range is empty.
            List<String> index = searchRequest == null ? new ArrayList<>() : searchRequest.index();

            List<String> domains = getDomains(index);

            SearchCallData searchCallData = new SearchCallData(clientInfo.getCallingPkg());

            String queryType = buildQueryType(searchRequest, response);
            // Results served from cache are not reported. buildQueryType adds "L0Cache" when the
            // response carries a true isCache flag, and a task name ending in "cache" also
            // matches. For example, "input_L0Cache" returns here.
            if (!TextUtils.isEmpty(queryType) && (queryType.endsWith("cache") || queryType.endsWith("L0Cache"))) {
                DSLog.it(TAG, "search from cache, not report");
                return;
            }

            searchCallData.setQueryLen(String.valueOf(getQueryLen(searchRequest, response)));
            searchCallData.setQueryType(queryType);
            searchCallData.setTraceId(searchRequest == null ? "" : searchRequest.getRequestId());
            searchCallData.setSessionId(clientInfo.getClientId());
            searchCallData.setE2eTime(String.valueOf(e2eTime));
            searchCallData.setSearchRange(domains);
            searchCallData.setIsInitSearch(false);

            // The execution variables are copied first. The buildSearchData calls below then set
            // the floor and recall maps and the total count, which this call does not touch.
            getExecutionVar(searchCallData, response);

            String indexVersion = "";
            if (searchRequest != null) {
                indexVersion = searchRequest.getIndexVersion();
            }
            searchCallData.setIndexVersion(indexVersion);

            // Requests from the global search package get per-floor counting. Any other non-empty
            // caller gets the simpler overload, and an empty package name gets neither.
            String packageName = clientInfo.getCallingPkg();
            if ("com.hihonor.search".equals(packageName)) {
                GlobalSearchResponse globalSearchResponse = GlobalSearchResponse.of(from -> from.from(response));
                buildSearchData(clientInfo, searchCallData, domains, globalSearchResponse);
            } else if (!TextUtils.isEmpty(packageName)) {
                buildSearchData(clientInfo, searchCallData, response, searchRequest);
            }

            // The model version fields are added only when the engine marked the search as
            // semantic through the semanticSearch execution variable.
            if (response != null && response.getExecutionVar("semanticSearch") != null) {
                DSLog.dt(TAG, "is semantic search");
                buildClipVersionInfo(clientInfo, searchCallData);
            }
            String indexInfo = SearchTraceInfo.getInstance().getIndexInfo(packageName, index);
            searchCallData.setIndexNums(indexInfo);

            // AB实验相关数据上报
            if ("com.hihonor.search".equals(packageName)) {
                AbReportEntity abReportEntity = AbPolicyUtil.getReportEntity();
                searchCallData.setAcCloud(abReportEntity.getAcCloud());
                searchCallData.setExpGroupId(abReportEntity.getGroupId());
                searchCallData.setPolicyId(abReportEntity.getPolicyId());
            }

            searchCallData.reportToCloud(HIVIEW_SEARCH_CALL_ID);
        });
    }

    /**
     * 个人检索QU全局检索请求上报
     *
     * @param clientInfo clientInfo
     * @param searchRequest searchRequest
     * @param response response
     */
    public static void personalSearchCallDataReport(ClientInfo clientInfo, int e2eTime, QueryUnderstandResult searchRequest,
        SearchResponse response, List<String> index) {
        reportThreadPoolExecutor.execute(() -> {
            // The null checks run on the pool thread, so a null argument simply drops the report
            // and does not throw in the caller.
            if (clientInfo == null || response == null || searchRequest == null) {
                return;
            }

            List<String> domains = getDomains(index);
            SearchCallData searchCallData = new SearchCallData(clientInfo.getCallingPkg());

            // The query length stays unset when the QU result has no original query, unlike
            // getQueryLen, which falls back to 0.
            if (searchRequest.getOriginalQuery() != null) {
                searchCallData.setQueryLen(String.valueOf(searchRequest.getOriginalQuery().length()));
            }
            searchCallData.setTraceId(searchRequest == null ? "" : searchRequest.getRequestId());
            searchCallData.setSessionId(clientInfo.getClientId());
            searchCallData.setQueryType("personalSearch_input");
            searchCallData.setE2eTime(String.valueOf(e2eTime));
            searchCallData.setSearchRange(domains);
            searchCallData.setIsInitSearch(false);
            getExecutionVar(searchCallData, response);

            String packageName = clientInfo.getCallingPkg();
            // Hits are grouped in the "personal_search" terms aggregation. Without it, nothing is
            // reported at all, even though the fields above were already filled.
            Aggregate pSearch = response.aggregations().get("personal_search");
            if (pSearch == null) {
                return;
            }

            Map<String, String> floorCount = new HashMap<>();
            int total = 0;
            // Each bucket key is a package name turned into a floor id. The total is the sum of
            // the bucket hit counts, not the response total. For example, buckets of 3 and 4 hits
            // give a total of 7.
            for (TermsBucket termsBucket : pSearch.terms().buckets().array()) {
                String floorId = SearchInfoConvertUtil.convertPackageToFloorId(termsBucket.keyAsString());
                int hitNum = termsBucket.hits().size();
                total += hitNum;
                floorCount.put(floorId, String.valueOf(hitNum));
            }

            searchCallData.setTotalCount(total);
            // An empty floor map is not stored, so the count field keeps whatever the record holds
            // by default.
            if (!floorCount.isEmpty()) {
                searchCallData.setFloorCount(floorCount);
            }
            if (response != null && response.getExecutionVar("semanticSearch") != null) {
                DSLog.dt(TAG, "is semantic search");
                buildClipVersionInfo(clientInfo, searchCallData);
            }

            String indexInfo = SearchTraceInfo.getInstance().getIndexInfo(packageName, index);
            searchCallData.setIndexNums(indexInfo);
            searchCallData.reportToCloud(HIVIEW_SEARCH_CALL_ID);
        });
    }

    /**
     * Prefers the request's query string. If that is absent, it falls back to the original text of
     * a multimodal query held in the semanticQueryInfo execution variable, and it returns 0 when
     * neither exists.
     */
    private static int getQueryLen(SearchRequest searchRequest, SearchResponse response) {
        String query = "";
        if (searchRequest != null && !TextUtils.isEmpty(searchRequest.queryString())) {
            query = searchRequest.queryString();
        } else if (response != null) {
            MultimodalQueryContext queryInfo = (MultimodalQueryContext) response
                .getExecutionVar("semanticQueryInfo");
            if (queryInfo != null) {
                query = queryInfo.getOriginText();
            }
        }
        return query == null ? 0 : query.length();
    }

    /**
     * Copies timing, status and failure data from the response's execution variables into
     * searchCallData. A null response or record is skipped.
     */
    private static void getExecutionVar(SearchCallData searchCallData, SearchResponse response) {
        if (response == null || searchCallData == null) {
            return;
        }
        Map<String, String> moduleTimeMap = (Map<String, String>) response.getExecutionVar("moduleTime");
        if (moduleTimeMap == null) {
            moduleTimeMap = new HashMap<>();
        }
        // Each timeRecord value is a ";"-joined list of timings, and the largest one is reported.
        // The query-preprocess time is stored in the module-time map under "QU".
        Map<String, String> timeMap = (Map<String, String>) response.getExecutionVar("timeRecord");
        if (timeMap != null) {
            if (timeMap.containsKey("executeInternal")) {
                String recall = getMaxValue(timeMap.get("executeInternal"), ";");
                searchCallData.setRecallTime(recall);
            }
            if (timeMap.containsKey("rescore")) {
                String rescore = getMaxValue(timeMap.get("rescore"), ";");
                searchCallData.setRankTime(rescore);
            }
            if (timeMap.containsKey("query preProcess")) {
                String queryPreProcess = getMaxValue(timeMap.get("query preProcess"), ";");
                moduleTimeMap.put("QU", queryPreProcess);
            }
        }
        searchCallData.setModuleTime(moduleTimeMap);
        searchCallData.setIndexReaderStatus((Map<String, String>) response.getExecutionVar("indexReaderStatus"));
        searchCallData.setMultiRecall((Map<String, String>) response.getExecutionVar("multiStatus"));

        // server需要上报搜索结果状态
        Set<String> errorCodes = (Set<String>) response.getExecutionVar("errorCode");
        // Status priority: engine error codes joined by ";" plus inner_code or a non-zero response
        // code, then inner_code alone, then "0" on success, then the response code. For example,
        // error codes {"7"} with inner_code 12 give "7;12". The order of several codes follows the
        // set's iteration order.
        if (errorCodes != null && !errorCodes.isEmpty()) {
            String codeStr = String.join(";", errorCodes);
            if (response.getExecutionVar("inner_code") != null) {
                codeStr += (";" + String.valueOf((Object) response.getExecutionVar("inner_code")));
            } else if (response.code() != 0) {
                codeStr += (";" + response.code());
            }
            searchCallData.setSearchStatus(codeStr);
        } else if (response.getExecutionVar("inner_code") != null) {
            searchCallData.setSearchStatus(String.valueOf((Integer) response.getExecutionVar("inner_code")));
        } else if (response.successful()) {
            searchCallData.setSearchStatus("0");
        } else {
            searchCallData.setSearchStatus(String.valueOf(response.code()));
        }

        // Failures of called interfaces start from the interfaceCallFail map, or an empty one when
        // it is absent.
        Map<String, String> mapStatus = (Map<String, String>) response.getExecutionVar("interfaceCallFail");
        if (mapStatus == null) {
            mapStatus = new HashMap<>();
        }
        // 索引读取失败时不记录message
        if (!TextUtils.isEmpty(response.message())
            && (TextUtils.isEmpty(searchCallData.getSearchStatus())
            || !String.valueOf(SearchResultErrorCode.INDEX_READING_FAIL.getCode()).equals(searchCallData.getSearchStatus()))) {
            // The response message is added under the key "searchservice" unless the status equals
            // the index-reading-failure code, as the comment above says.
            mapStatus.put("searchservice", response.message());
        }
        searchCallData.setInterfaceCallFail(mapStatus);
    }

    /**
     * Splits the value on regex and returns the largest part as a string. For example, "12;40;7"
     * gives "40". Every part must parse as a long, otherwise Long.parseLong throws. A null value
     * is returned as is.
     */
    private static String getMaxValue(String value, String regex) {
        if (value != null) {
            OptionalLong max = Arrays.stream(value.split(regex)).mapToLong(Long::parseLong).max();
            if (max.isPresent()) {
                value = String.valueOf(max.getAsLong());
            }
        }
        return value;
    }

    /**
     * Turns index names into floor ids in the same order. The list must be non-null.
     */
    private static List<String> getDomains(List<String> index) {
        List<String> domains = new ArrayList<>();
        for (String domain : index) {
            String floorId = SearchInfoConvertUtil.convertPackageToFloorId(domain);
            domains.add(floorId);
        }
        return domains;
    }

    /**
     * 上报楼层折叠信息
     *
     * @param floorId 楼层标识
     * @param floorPosition 楼层位置
     * @param action 操作类型
     */
    public static void floorFoldDataReport(String floorId, String floorPosition,
        String action) {
        // Sends a floor fold or unfold action for the global search package with the
        // floor-operation id. It reads no behavior history.
        reportThreadPoolExecutor.execute(() -> {
            FloorFoldData floorFoldData = new FloorFoldData("com.hihonor.search");
            floorFoldData.setFloorId(floorId);
            floorFoldData.setFloorPosition(floorPosition);
            floorFoldData.setAction(action);
            floorFoldData.reportToCloud(HIVIEW_FLOOR_OPERATION_ID);
        });
    }

    /**
     * 资源更新信息上报
     *
     * @param resourceName 资源名
     * @param resourceVersion 资源版本
     * @param isSuccessful 是否成功更新资源
     */
    public static void resourcesUpDateReport(String resourceName, String resourceVersion, boolean isSuccessful) {
        // Builds the resource update record from its three arguments and sends it on the pool.
        reportThreadPoolExecutor.execute(() -> {
            ResourceUpdateData resourceUpdateData = new ResourceUpdateData(resourceName, resourceVersion, isSuccessful);
            resourceUpdateData.reportToCloud(HIVIEW_RESOURCES_UPDATE_ID);
        });
    }

    /**
     * 第三方检索调用上报
     *
     * @param clientInfo clientInfo
     */
    public static void capabilityCallReport(ClientInfo clientInfo) {
        // Aggregates third-party calls in the stored "call" record and sends the totals only when
        // that record's isReportedSatisfied check passes for the current time.
        reportThreadPoolExecutor.execute(() -> {
            if (clientInfo == null) {
                DSLog.wt(TAG, "capabilityCall: clientInfo is null!");
                return;
            }
            String callingPkgName = clientInfo.getCallingPkg();
            if (TextUtils.isEmpty(callingPkgName)) {
                DSLog.wt(TAG, "capabilityCall: callingPkg is null!");
                return;
            }
            long currentTime = System.currentTimeMillis();
            CapabilitySP capabilityCallSp = CapabilitySPUpdateUtil.getRecord("call");
            // When no record is stored, a new CapabilitySP is used and nothing is sent this time.
            // The updateRecord call below then counts the current call into it.
            if (capabilityCallSp == null) {
                capabilityCallSp = new CapabilitySP();
                DSLog.wt(TAG, "use default capabilityCallSp");
            } else {
                // After the totals are sent, the record is cleared and the cleared version is what
                // receives this call. This way the call that triggered the report starts the next
                // period.
                if (capabilityCallSp.isReportedSatisfied(currentTime)) {
                    CapabilityCallData capabilityCallData = new CapabilityCallData();
                    capabilityCallData.setBusinessNum(capabilityCallSp.getBusinessNum());
                    capabilityCallData.setCount(capabilityCallSp.getCount());
                    capabilityCallData.reportToCloud(HIVIEW_CAPABILITY_CALL_ID);
                    capabilityCallSp = CapabilitySPUpdateUtil.clearRecord("call");
                }
            }
            CapabilitySPUpdateUtil.updateRecord(callingPkgName, "call", capabilityCallSp);
        });
    }

    /**
     * 存储空间监控信息上报
     *
     * @param imageDomain path表与image表楼层
     * @param searchServiceCore searchServiceCore
     */
    public static void indexStorageMonitorReport(String imageDomain, SearchServiceCore searchServiceCore) {
        // Sizes are in KB: per-index folders, the model folder, the whole user index folder, and
        // free space on the data partition. The image info is serialized as JSON.
        reportThreadPoolExecutor.execute(() -> {
            IndexStorageData indexStorageData = new IndexStorageData();
            indexStorageData.setDomain(imageDomain);
            indexStorageData.setImagesInfo(JsonUtil.beanToJson(getDomainImageInfo(searchServiceCore)));
            indexStorageData.setIndexStorage(JsonUtil.beanToJson(getIndexStorageMap()));
            indexStorageData.setFreeStorage(String.valueOf(getAvailableRom()));
            indexStorageData.setModelStorage(String.valueOf(getFolderSizeForKB(
                new File(FileUtils.getCurUserIndexDirectoryPath() + File.separator + "model"))));
            indexStorageData.setFilesStorage(String.valueOf(getFolderSizeForKB(
                new File(FileUtils.getCurUserIndexDirectoryPath()))));
            indexStorageData.reportToCloud(HIVIEW_STORAGE_MONITOR_ID);
        });
    }

    /**
     * 获取楼层图片及路径数量
     *
     * @param searchServiceCore searchServiceCore
     * @return domainImageInfo
     */
    private static Map<String, Map<String, Integer>> getDomainImageInfo(SearchServiceCore searchServiceCore) {
        // Only the notepad domain is measured. It maps "image" to the number of files in its
        // local_file folder and "path" to the number of distinct paths in its pending file-parse
        // tasks.
        Map<String, Map<String, Integer>> domainImageInfo = new HashMap<>();
        for (String domain : Arrays.asList("com.hihonor.notepad")) {
            Map<String, Integer> imageInfo = new HashMap<>();
            imageInfo.put("image", getImageCount(domain));
            imageInfo.put("path", getFilePathCount(searchServiceCore, domain));
            domainImageInfo.put(domain, imageInfo);
        }
        return domainImageInfo;
    }

    /**
     * 获取全库索引文件存储占用空间大小(KB)
     *
     * @return indexStorageMap
     */
    private static HashMap<String, Long> getIndexStorageMap() {
        // One entry per child of the index folder, keyed by child name with its size in KB. A
        // missing or unreadable folder gives an empty map, because listFiles returns null.
        HashMap<String, Long> indexStorageMap = new HashMap<>();
        File[] files = new File(FileUtils.getCurUserIndexDirectoryPath() + File.separator
            + "index").listFiles();
        if (files != null) {
            for (File file : files) {
                String fileName = file.getName();
                indexStorageMap.put(fileName, getFolderSizeForKB(
                    new File(FileUtils.getCurUserIndexDirectoryPath() + File.separator
                        + "index" + File.separator + fileName)));
            }
        }
        return indexStorageMap;
    }

    /**
     * 获取不重复图片数量
     *
     * @param imageDomain 楼层
     * @return 图片数量
     */
    private static int getImageCount(String imageDomain) {
        // Counts the direct entries of the domain's local_file folder, including subfolders. It
        // returns 0 when the folder is missing, since listFiles then returns null.
        String filePath = FileUtils.getCurUserIndexDirectoryPath() + File.separator
            + "local_file" + File.separator + imageDomain;
        File imageFolder = new File(filePath);
        File[] files = imageFolder.listFiles();
        if (files == null) {
            return 0;
        }
        return files.length;
    }

    /**
     * path表图片数量
     *
     * @param core searchServiceCore
     * @param imageDomain domain
     * @return 图片数量
     */
    private static int getFilePathCount(SearchServiceCore core, String imageDomain) {
        // Reads the first filePath from the first element of each task body. A body that is not
        // parsable at any step becomes "", so all such tasks together add at most one to the
        // distinct count.
        ArrayList<String> paths = new ArrayList<>();
        for (IndexTaskItem indexTaskItem : core.getTaskScheduler().getTasks("file_content_parse_task",
            imageDomain)) {
            paths.add(Optional.ofNullable(JsonUtil.getJsonArray(indexTaskItem.getTaskBody()))
                .map(t -> t.get(0))
                .map(JsonElement::getAsJsonObject)
                .map(t -> t.get("filePath"))
                .map(JsonElement::getAsJsonArray)
                .map(t -> t.get(0))
                .map(JsonElement::getAsString)
                .orElse(""));
        }
        return paths.stream().distinct().collect(Collectors.toList()).size();
    }

    /**
     * 获取文件夹大小，单位为KB
     *
     * @param file 文件夹路径的file对象
     * @return 文件大小KB
     */
    public static long getFolderSizeForKB(File file) {
        // Integer division drops the remainder. For example, 1536 bytes gives 1 KB, and anything
        // under 1024 bytes gives 0.
        return getFolderSize(file) / 1024;
    }

    /**
     * 获取文件夹大小，单位为Byte
     *
     * @param file 文件夹路径的file对象
     * @return 文件大小byte
     */
    public static long getFolderSize(File file) {
        // Returns the length of a file or, for a folder, the recursive sum of its children. A
        // missing path, or a folder whose listing fails, counts as 0.
        if (!file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        File[] files = file.listFiles();
        if (files == null) {
            return 0;
        }
        return Arrays.stream(files).collect(Collectors.summingLong(DataReportUtil::getFolderSize));
    }

    /**
     * Free space available to the app on the data partition, in KB. For example, 1000 blocks of
     * 4096 bytes is 4,096,000 bytes, which gives 4000.
     */
    private static long getAvailableRom() {
        File file = Environment.getDataDirectory();
        StatFs stat = new StatFs(file.getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        return (availableBlocks * blockSize) / 1024;
    }

    /**
     * 数据分析报告收集统计处理
     *
     * @param bean 数据分析结果
     */
    public static void contentAnalysisDataSave(ContentAnalysisData.ContentAnaDataBean bean, long costTime,
        String domain) {
        // Creating the entry first guarantees that computeIfPresent below finds it. The merge then
        // runs as one atomic remapping for that domain, so concurrent saves for the same domain do
        // not lose counts.
        contentAnalysisMapAllDomain.computeIfAbsent(domain, k -> new ContentAnalysisData.ContentAnaDataBean());
        // Each map of the incoming bean is added key by key into the stored bean's maps, which are
        // changed in place. Missing keys start from zero.
        contentAnalysisMapAllDomain.computeIfPresent(domain, (k, v) -> {
            // contentCount
            Map<String, Integer> contentCount = v.getContentCount();
            bean.getContentCount().forEach((key, value) -> {
                int preCount = Optional.ofNullable(contentCount.get(key)).orElse(0);
                contentCount.put(key, preCount + value);
            });
            v.setContentCount(contentCount);

            // contentType
            Map<String, Integer> contentType = v.getContentType();
            bean.getContentType().forEach((key, value) -> {
                int preVal = Optional.ofNullable(contentType.get(key)).orElse(0);
                contentType.put(key, preVal + value);
            });
            v.setContentType(contentType);

            // contentAveSize
            Map<String, Double> contentAveSize = v.getContentAveSize();
            // Average sizes are summed here, not averaged. getRealContentAveSize later divides the
            // sum by the summed content count.
            bean.getContentAveSize().forEach((key, value) -> {
                double preVal = Optional.ofNullable(contentAveSize.get(key)).orElse(0.0);
                contentAveSize.put(key, preVal + value);
            });
            v.setContentAveSize(contentAveSize);

            Map<String, Integer> reasonMap = v.getFailReason();
            bean.getFailReason().forEach((key, value) -> {
                // Empty fail-reason and error-code keys are skipped, so they never show up in the
                // report.
                if (!TextUtils.isEmpty(key)) {
                    int preVal = Optional.ofNullable(reasonMap.get(key)).orElse(0);
                    reasonMap.put(key, preVal + value);
                }
            });
            v.setFailReason(reasonMap);

            Map<String, Integer> errorCode = v.getErrorCode();
            bean.getErrorCode().forEach((key, value) -> {
                if (!TextUtils.isEmpty(key)) {
                    int preVal = Optional.ofNullable(errorCode.get(key)).orElse(0);
                    errorCode.put(key, preVal + value);
                }
            });
            v.setErrorCode(errorCode);

            Map<String, Integer> status = v.getStatus();
            bean.getStatus().forEach((key, value) -> {
                int preVal = Optional.ofNullable(status.get(key)).orElse(0);
                status.put(key, preVal + value);
            });
            v.setStatus(status);

            Map<String, Long> contentCostTime = v.getContentCostTime();
            bean.getContentCostTime().forEach((key, value) -> {
                long preVal = Optional.ofNullable(contentCostTime.get(key)).orElse(0L);
                contentCostTime.put(key, preVal + value);
            });
            v.setContentCostTime(contentCostTime);

            // Batch cost times build up as a running total that the report sends as the domain's
            // cost.
            v.setCostTime(v.getCostTime() + costTime);

            return v;
        });
    }

    /**
     * 数据分析批量上报HA数据
     *
     * @param bean 数据分析结果
     * @param costTime 耗时
     */
    public static void contentAnalysisReport(ContentAnalysisData.ContentAnaDataBean bean, String costTime) {
        // Both arguments are ignored. It reports the accumulator kept under the empty domain key,
        // with start and end times of 0.
        contentAnalysisReport(0L, 0L, "");
    }

    /**
     * 数据分析批量上报HA数据
     *
     * @param startTime 任务开始时间
     * @param endTime 任务结束时间
     */
    public static void contentAnalysisReport(long startTime, long endTime, String domain) {
        // computeIfAbsent means a report for a domain with no saved data still builds a record
        // from an empty bean.
        final ContentAnalysisData.ContentAnaDataBean bean = contentAnalysisMapAllDomain.computeIfAbsent(domain,
            k -> new ContentAnalysisData.ContentAnaDataBean());
        ContentAnalysisData contentAnalysisData = new ContentAnalysisData();
        contentAnalysisData.setContentCount(JsonUtil.beanToJson(bean.getContentCount()));
        contentAnalysisData.setContentType(JsonUtil.beanToJson(bean.getContentType()));
        contentAnalysisData.setContentAveSize(JsonUtil.beanToJson(
            getRealContentAveSize(bean.getContentCount(), bean.getContentAveSize()))
        );
        contentAnalysisData.setFailReason(JsonUtil.beanToJson(bean.getFailReason()));
        contentAnalysisData.setErrorCode(JsonUtil.beanToJson(bean.getErrorCode()));
        contentAnalysisData.setStatus(JsonUtil.beanToJson(bean.getStatus()));
        contentAnalysisData.setContentCostTime(JsonUtil.beanToJson(bean.getContentCostTime()));
        contentAnalysisData.setStartTime(String.valueOf(startTime));
        contentAnalysisData.setEndTime(String.valueOf(endTime));
        contentAnalysisData.setCostTime(String.valueOf(bean.getCostTime()));
        // contentCount或contentType为空时不上报
        if (!TextUtils.isEmpty(contentAnalysisData.getContentCount())
            && !TextUtils.isEmpty(contentAnalysisData.getContentType())) {
            contentAnalysisData.reportToCloud(HIVIEW_CONTENT_ANALYSIS_ID);
        }
        // The domain's accumulator is dropped whether or not it was sent, so the next save starts
        // from zero.
        contentAnalysisMapAllDomain.remove(domain);
    }

    /**
     * Divides each summed average by that key's total count and rounds. For example, a sum of
     * 300.0 over a count of 3 gives 100. A key with no count is divided by 1.
     */
    private static Map<String, Long> getRealContentAveSize(Map<String, Integer> contentCount,
        Map<String, Double> contentAveSize) {
        Map<String, Long> realContentAveSize = new HashMap<>();
        contentAveSize.forEach((key, value) -> {
            Integer count = contentCount.getOrDefault(key, 1);
            realContentAveSize.put(key, Math.round(value / count));
        });
        return realContentAveSize;
    }

    /**
     * Same as the full overload with a null domain. With a null domain, getHasVector always
     * reports "0".
     */
    public static void itemIndexReport(String indexingScene, String contentType, List<IndexData> indexData,
        Response response) {
        itemIndexReport(indexingScene, contentType, null, indexData, response);
    }

    /**
     * 上报索引条目HA数据
     *
     * @param indexingScene 索引场景
     * @param contentType 内容类型
     * @param indexData indexData
     * @param response response
     */
    public static void itemIndexReport(String indexingScene, String contentType, String domain,
        List<IndexData> indexData, Response response) {
        // Migration details come from the migrateIndexInfo execution variable when the response
        // has execution variables.
        MigrateIndexInfo migrateIndexInfo = response != null && response.executionVars() != null
            ? (MigrateIndexInfo) response.executionVars().get("migrateIndexInfo") : null;
        // Reports are skipped on the caller's thread when there is nothing to describe: a
        // non-delete scene with no index data and no migration info. A delete always passes this
        // check.
        if ((!"delete".equals(indexingScene) && (indexData == null || indexData.size() == 0))
            && migrateIndexInfo == null) {
            DSLog.wt(TAG, "index data is null and migrate index info is null, not report");
            return;
        }
        reportThreadPoolExecutor.execute(() -> {
            ItemIndexData itemIndexData = new ItemIndexData();
            itemIndexData.setIndexingScene(indexingScene);
            // A null response is reported as the failed task status, with a null cost time.
            String status = Optional.ofNullable(response)
                .map(t -> IndexTaskUtils.responseResults(t).toString())
                .orElse(IndexTaskStatus.FAILED.toString());
            itemIndexData.setStatus(status);
            String costTime = Optional.ofNullable(response)
                .map(t -> String.valueOf(t.took()))
                .orElse(null);
            itemIndexData.setCostTime(costTime);
            // 上报失败原因FailReason以及具体的错误码
            setErrInfo(itemIndexData, response);
            itemIndexData.setContentType(contentType);

            // The domain field is first the index name for the package. A migration replaces it
            // with the migration's own domain and adds the old and new index versions as JSON.
            itemIndexData.setDomain(PkgNameUtils.getIndexNameByPkgName(domain));
            if (migrateIndexInfo != null) {
                itemIndexData.setDomain(migrateIndexInfo.getDomain());
                Map<String, String> migrateIndexInfoMap = new HashMap<>();
                migrateIndexInfoMap.put("oldVersion", migrateIndexInfo.getOldIndexVersion());
                migrateIndexInfoMap.put("newVersion", migrateIndexInfo.getNewIndexVersion());
                itemIndexData.setMigrateIndexInfo(JsonUtil.beanToJson(migrateIndexInfoMap));
            }
            itemIndexData.setPhoneStatus(getPhoneStatus());
            // Phone status and the vector flag are computed on the pool thread at send time, not
            // when indexing happened.
            itemIndexData.setHasVector(getHasVector(indexData, domain));

            // SqlDBIndexContent与document_photo在上报时需要分别统计，其余的不需要再做单独的统计
            if (contentType.equals("SqlDBIndexContent")
                || contentType.equals(IndexSchemaType.DOCUMENT.getSchemaType() + "_" + IndexSchemaType.PHOTO.getSchemaType())) {
                itemSqlDbIndexReport(itemIndexData, indexData);
            } else {
                Map<String, Integer> contentCountMap = new HashMap<>();
                Map<String, Long> contentAveSizeMap = new HashMap<>();
                // The count map holds the batch size under the content type. The average size is
                // attached only when it is non-zero, so it is absent for batches without text.
                if (!TextUtils.isEmpty(contentType) && indexData != null) {
                    contentCountMap.put(contentType, indexData.size());
                    if (getContentAveSize(indexData) != 0) {
                        contentAveSizeMap.put(contentType, getContentAveSize(indexData));
                        itemIndexData.setContentAveSize(JsonUtil.beanToJson(contentAveSizeMap));
                    }
                }
                itemIndexData.setContentCount(JsonUtil.beanToJson(contentCountMap));
                itemIndexData.reportToCloud(HIVIEW_ITEM_INDEX_ID);
            }
        });
    }

    /**
     * Returns JSON with isCharging 1 or 0, and isScreenOff 1 when the screen is not interactive, 0
     * when it is, and -1 when no PowerManager is available.
     */
    private static String getPhoneStatus() {
        PowerManager powerManager = EnvUtil.getInstance().getContext().getSystemService(PowerManager.class);
        boolean isChargingEx = ChargingUtils.isChargingEx();
        int isCharging = isChargingEx ? 1 : 0;
        int isScreenOff = powerManager != null ? (powerManager.isInteractive() ? 0 : 1) : -1;
        Map<String, Integer> phoneStatus = new HashMap<>();
        phoneStatus.put("isCharging", isCharging);
        phoneStatus.put("isScreenOff", isScreenOff);
        return JsonUtil.beanToJson(phoneStatus);
    }

    /**
     * Returns "1" when any document in a gallery batch has a non-empty vector in either vector
     * field, on itself or in its first segment that has one. Other domains and empty batches give
     * "0".
     */
    private static String getHasVector(List<IndexData> indexData, String domain) {
        int hasVector = 0;
        if (indexData != null && !indexData.isEmpty() && GALLERY_PKG_NAME.equals(domain)) {
            for (IndexData indexDatum : indexData) {
                for (String vectorField : VECTOR_FIELD) {
                    Vector vector = indexDatum.getAsVector(vectorField);
                    if (vector != null && vector.getArray().length > 0) {
                        hasVector++;
                        break;
                    }
                }

                // Segments are checked even after the document's own vectors matched, and the
                // counter can grow past 1, but only hasVector > 0 matters for the result.
                IndexData[] indexDataArray = indexDatum.getIndexData("segments");
                if (indexDataArray != null) {
                    boolean vectorFound = false;
                    for (int i = 0; i < indexDataArray.length; i++) {
                        if (indexDataArray[i] != null) {
                            for (String vectorField : VECTOR_FIELD) {
                                Vector vector = indexDataArray[i].getAsVector(vectorField);
                                if (vector != null && vector.getArray().length > 0) {
                                    hasVector++;
                                    vectorFound = true;
                                    break;
                                }
                            }
                        }
                        if (vectorFound) {
                            break;
                        }
                    }
                }
            }
            return hasVector > 0 ? "1" : "0";
        } else {
            return "0";
        }
    }

    /**
     * Fill the failure reason and error code. Inner values from the execution variables take
     * priority over the response's own message and code.
     */
    private static void setErrInfo(ItemIndexData itemIndexData, Response response) {
        if (response == null) {
            return;
        }
        String failReason = response.executionVars() == null ? null
            : (String) response.executionVars().get("inner_message");
        if (failReason != null) {
            itemIndexData.setFailReason(failReason);
        } else {
            String failReasonRaw = response.message();
            if (failReasonRaw != null) {
                // The index base path and the relative "index" folder path are cut out of the raw
                // message, so the reported reason carries no device file paths.
                failReasonRaw = failReasonRaw.replace(FileUtils.getIndexBasePath(), "");
                String basePath = File.separator + FileUtils.getIndexFilePath() + File.separator + "index";
                failReasonRaw = failReasonRaw.replace(basePath, "");
            }
            itemIndexData.setFailReason(failReasonRaw);
        }

        // Without an inner code, a zero response code is reported as an empty string.
        Integer errCode = response.executionVars() == null ? null
            : (Integer) response.executionVars().get("inner_code");
        if (errCode != null) {
            itemIndexData.setErrorCode(errCode.toString());
        } else {
            itemIndexData.setErrorCode(response.code() != 0 ? "" + response.code() : "");
        }
    }

    /**
     * 根据索引内容计算平均长度
     *
     * @param indexDataList indexDataList
     * @return 平均长度
     */
    private static long getContentAveSize(List<IndexData> indexDataList) {
        // Average text length per item: the lengths of all CONTENT_FIELD strings, summed over the
        // list and divided by the item count. It returns 0 for a null list, an empty list or no
        // text.
        if (indexDataList == null || indexDataList.isEmpty()) {
            DSLog.wt(TAG, "indexData is null or empty and return");
            return 0;
        }
        int contentSize = 0;
        for (IndexData indexData : indexDataList) {
            for (String field : CONTENT_FIELD) {
                String content = indexData.getAsString(field);
                if (!TextUtils.isEmpty(content)) {
                    contentSize += content.length();
                }
            }
        }
        if (contentSize == 0) {
            return 0;
        }
        // For example, items with text lengths 10 + 5 and 6 give 21 / 2 = 10.5, which Math.round
        // turns into 11.
        return Math.round((float) contentSize / indexDataList.size());
    }

    /**
     * For mixed-type batches, counts items and averages text lengths per embedded contentType
     * field. Items with an empty or "null" type are left out of both counts and lengths.
     */
    private static void itemSqlDbIndexReport(ItemIndexData itemIndexData, List<IndexData> indexDataList) {
        Map<String, Integer> contentCount = new HashMap<>();
        Map<String, List<Integer>> contentLengths = new HashMap<>();
        Map<String, Long> contentAveSizeInt = new HashMap<>();
        // A null list is still reported, with only the fields already set and no counts.
        if (indexDataList == null) {
            itemIndexData.reportToCloud(HIVIEW_ITEM_INDEX_ID);
            return;
        }
        for (IndexData indexData : indexDataList) {
            // The literal string "null" is treated as a missing type.
            String embededType = indexData.getAsString("contentType");
            if (!TextUtils.isEmpty(embededType) && !embededType.equals("null")) {
                if (contentCount.containsKey(embededType)) {
                    int preVal = Optional.ofNullable(contentCount.get(embededType)).orElse(1);
                    contentCount.put(embededType, preVal + 1);
                } else {
                    contentCount.put(embededType, 1);
                }
            }
            // Every non-empty content field adds its own length sample. For example, a "photo"
            // item with a 20-char title and a 10-char description adds two samples, 20 and 10.
            for (String field : CONTENT_FIELD) {
                String content = indexData.getAsString(field);
                if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(embededType) && !"null".equals(embededType)) {
                    if (contentLengths.containsKey(embededType)) {
                        contentLengths.getOrDefault(embededType, new ArrayList<>()).add(content.length());
                    } else {
                        List<Integer> lengths = new ArrayList<Integer>() {
                            private static final long serialVersionUID = -8055837245062500584L;

                            {
                                add(content.length());
                            }
                        };
                        contentLengths.put(embededType, lengths);
                    }
                }
            }
        }

        // Calculate average content length by type
        contentLengths.forEach((key, lengths) -> {
            // Per-type mean of the samples, rounded. For example, samples 20 and 10 give 15.
            double aveSize = lengths.stream().collect(Collectors.averagingDouble(e -> e));
            contentAveSizeInt.put(key, Math.round(aveSize));
        });
        // 无富媒体成功索引不上报
        if (contentCount.size() != 0) {
            itemIndexData.setContentCount(JsonUtil.beanToJson(contentCount));
            itemIndexData.setContentAveSize(JsonUtil.beanToJson(contentAveSizeInt));
            itemIndexData.reportToCloud(HIVIEW_ITEM_INDEX_ID);
        } else {
            DSLog.wt(TAG, "contentCount is null; not report and update IndexNum");
        }
    }

    /**
     * 图标点击上报接口
     *
     * @param floorId 楼层标识
     * @param floorPosition 卡片位置
     * @param itemPosition 当前item位置
     */
    public static void clickDataReport(String floorId, String floorPosition, String itemPosition,
        HitDoc hitDoc) {
        // Records the click as a user-behavior row, then sends item and floor operation reports
        // for the global search package.
        reportThreadPoolExecutor.execute(() -> {
            FeatureDataManager featureDataManager =
                FeatureDataManager.getInstance(EnvUtil.getInstance().getContext());
            // Unparsable positions are stored as -1.
            int currentPosition = ConvertDataUtil.convertToInteger(floorPosition, -1);
            String timeStamp = String.valueOf(System.currentTimeMillis());
            String itemId = SearchInfoConvertUtil.convertItemId(hitDoc);
            UserBehaviorItem userBehaviorItem = new UserBehaviorItem();
            userBehaviorItem.identifier = itemId;
            userBehaviorItem.floorId = floorId;
            userBehaviorItem.floorPosition = currentPosition;
            userBehaviorItem.operation = "click";
            userBehaviorItem.itemPosition = ConvertDataUtil.convertToInteger(itemPosition, -1);
            userBehaviorItem.timeStamp = timeStamp;
            String query = SearchTraceInfo.getInstance().getQueryStr("com.hihonor.search");
            userBehaviorItem.query = query;
            // The row is inserted before the reports below query click history, so those counts
            // can include this click.
            featureDataManager.getUserBehaviorItemDao().insert(userBehaviorItem);

            // 上报itemOperation.
            itemOperationDataReport(floorId, floorPosition, itemPosition, hitDoc, itemId, "click");

            // 上报floorOperation.
            floorOperationDataReport(floorId, floorPosition,  "click");
        });
    }

    /**
     * 卡片或图标曝光上报接口
     *
     * @param mode 曝光模式，floorExposure为卡片曝光，其余为图标曝光
     * @param floorId 楼层标识
     */
    public static void exposureDataReport(String floorId, String mode) {
        // Exposure of one floor. Floor mode records the leading items and sends a floor operation,
        // while icon mode records the items after them. Floor ids without a local floor position
        // are ignored.
        reportThreadPoolExecutor.execute(() -> {
            String floorPositionStr = SearchInfoConvertUtil.convertFloorPosition(floorId);
            if (TextUtils.isEmpty(floorPositionStr)) {
                DSLog.wt(TAG, "floorId:%s is not local result!", floorId);
                return;
            }
            // The floor is marked exposed before any report, and this happens even when the stored
            // response check below later ends the task.
            SearchTraceInfo.getInstance().getGlobalSearchStatus().updateFloorExposureStatus(floorId);
            if (mode.equalsIgnoreCase("floorExposure")) {
                // 上报floorOperation.
                floorOperationDataReport(floorId, floorPositionStr, "expo");
            }

            int floorPosition = ConvertDataUtil.convertToInteger(floorPositionStr, -1);
            GlobalSearchResponse globalSearchResponse =
                SearchTraceInfo.getInstance().getGlobalSearchResponse();
            // The floor position must index into the groups of the last stored global response,
            // otherwise nothing is recorded.
            if (globalSearchResponse == null || floorPosition < 0
                || globalSearchResponse.groupResults() == null
                || floorPosition >= globalSearchResponse.groupResults().size()) {
                DSLog.dt(TAG, "floorIndex: %d invalid", floorPosition);
                return;
            }
            GroupResult groupResult = globalSearchResponse.groupResults().get(floorPosition);
            int to = groupResult.hits().size();
            int from = 0;
            // For example, floor "18" with 8 hits: floor mode covers items 0 to 4, and icon mode
            // covers items 5 to 7. Other floors split at 3.
            if (mode.equalsIgnoreCase("floorExposure")) {
                // 卡片曝光记录前3个图标(楼层18为前5个)
                to = floorId.equalsIgnoreCase("18") ? Math.min(to, 5) : Math.min(to, 3);
            } else if (!mode.equalsIgnoreCase("floorExposure")) {
                // 图标曝光从第4个图标(楼层18为第6个)开始记录
                from = floorId.equalsIgnoreCase("18") ? 5 : 3;
            }

            FeatureDataManager featureDataManager =
                FeatureDataManager.getInstance(EnvUtil.getInstance().getContext());
            List<UserBehaviorItem> userBehaviorItems = new ArrayList<>();
            String timeStamp = String.valueOf(System.currentTimeMillis());
            // Items without an id are skipped, and their position is not reused.
            for (int i = from; i < to; i++) {
                if (i >= groupResult.hits().size()) {
                    continue;
                }
                HitDoc hitDoc = groupResult.hits().get(i);
                String itemId = SearchInfoConvertUtil.convertItemId(hitDoc);
                if (TextUtils.isEmpty(itemId)) {
                    continue;
                }
                UserBehaviorItem userBehaviorItem = new UserBehaviorItem();
                userBehaviorItem.identifier = itemId;
                userBehaviorItem.floorId = floorId;
                userBehaviorItem.floorPosition = floorPosition;
                userBehaviorItem.operation = "expo";
                userBehaviorItem.itemPosition = i;
                userBehaviorItem.timeStamp = timeStamp;
                String query = SearchTraceInfo.getInstance().getQueryStr("com.hihonor.search");
                userBehaviorItem.query = query;
                userBehaviorItems.add(userBehaviorItem);

                // Only positions 0 to 2 also get an item operation report. In icon mode, which
                // starts at 3 or 5, none are sent.
                if (i < 3) {
                    // 上报itemOperation.
                    itemOperationDataReport(floorId, floorPositionStr, String.valueOf(i), hitDoc, itemId, "expo");
                }
            }

            // All exposure rows of this call are inserted in one batch after the loop, so the item
            // reports above do not count them.
            featureDataManager.getUserBehaviorItemDao().insert(userBehaviorItems);
            DSLog.dt(TAG, "item(%d-%d) exposure record has been updated.", from + 1, to);
        });
    }

    /**
     * Floor operation report with the fold state, the 1-, 7-, 30-day and all-time click and
     * exposure counts from getFloorOperationRecords, and A/B fields.
     */
    private static void floorOperationDataReport(String floorId, String floorPosition, String action) {
        FloorOperationData floorOperationData = new FloorOperationData("com.hihonor.search", action);
        floorOperationData.setFloorId(floorId);
        floorOperationData.setFloorPosition(floorPosition);
        boolean isFloorOperated = SearchTraceInfo.getInstance().getGlobalSearchStatus().isFloorOperated(floorId);
        floorOperationData.setIsItemFolded(isFloorOperated);
        // Each history list is serialized as JSON. An unavailable data manager gives an empty
        // list.
        List<Integer> historyClks = getFloorOperationRecords(floorId, "click");
        floorOperationData.setHistoryClks(JsonUtil.beanToJson(historyClks));
        List<Integer> historyExpos = getFloorOperationRecords(floorId, "expo");
        floorOperationData.setHistoryExops(JsonUtil.beanToJson(historyExpos));

        // AB实验相关数据上报
        AbReportEntity abReportEntity = AbPolicyUtil.getReportEntity();
        floorOperationData.setAcCloud(abReportEntity.getAcCloud());
        floorOperationData.setExpGroupId(abReportEntity.getGroupId());
        floorOperationData.setPolicyId(abReportEntity.getPolicyId());

        floorOperationData.reportToCloud(HIVIEW_FLOOR_EXPOSURE_ID);
    }

    /**
     * Copies category, synonym-recall flag, recall type and hit fields from a hit. A missing
     * explanation leaves the recall fields unset.
     */
    private static void buildOperationItemData(ItemOperationData itemOperationData, HitDoc itemData) {
        if (itemData == null) {
            return;
        }
        Object category = itemData.doc().get("category");
        if (category instanceof String) {
            itemOperationData.setCategory((String) category);
        }
        if (itemData.explanation() == null ||itemData.explanation().getFieldHitFlatten() == null) {
            DSLog.wt(TAG,"explanation is null");
            return;
        }
        Set<String> hitFields = itemData.explanation().getFieldHitFlatten().keySet();
        if (hitFields.contains("_index_name")) {
            hitFields.remove("_index_name");
        }
        // The flag is "true" if any non-empty hit field name contains "_synonym".
        itemOperationData.setIsSynonymRecall("false");
        for (String field : hitFields) {
            if (TextUtils.isEmpty(field)) {
                continue;
            }
            if (field.contains("_synonym")) {
                itemOperationData.setIsSynonymRecall("true");
            }
        }
        itemOperationData.setRecallType(itemData.explanation().getFromQueries());
        itemOperationData.setHitField(String.valueOf(hitFields));
    }

    /**
     * Finds a hit in the caller's last stored response, first by docId string and then by a String
     * "identifier" field. The first match wins, and it returns null when nothing matches.
     */
    public static HitDoc getHitDoc(String callingPkg, String itemId) {
        SearchResponse searchResponse = SearchTraceInfo.getInstance().getSearchResponse(callingPkg);
        if (searchResponse == null) {
            DSLog.wt(TAG, "search response is null.");
            return null;
        } else if (searchResponse.hits() == null) {
            DSLog.wt(TAG, "search response hits is null.");
            return null;
        }

        for (HitDoc hit : searchResponse.hits()) {
            if (itemId.equals(String.valueOf(hit.docId()))) {
                return hit;
            }
            Object identifier = hit.doc().get("identifier");
            if (identifier instanceof String && itemId.equals(identifier)) {
                return hit;
            }
        }
        return null;
    }

    /**
     * Finds a hit by floor and item position in the last stored global response. A negative floor
     * position means the item lives in the launcher group, which only floor ids "2" and "0" reach.
     */
    public static HitDoc getHitDoc(String floorId, String floorPosition, String itemPosition) {
        GlobalSearchResponse globalSearchResponse =
            SearchTraceInfo.getInstance().getGlobalSearchResponse();
        if (globalSearchResponse == null) {
            DSLog.wt(TAG, "search response is null.");
            return null;
        }
        int realFloorPos = ConvertDataUtil.convertToInteger(floorPosition, -1);
        int realItemPos = ConvertDataUtil.convertToInteger(itemPosition, -1);
        List<GroupResult> groupResults = globalSearchResponse.groupResults();
        // This checks only the upper bound. A negative floor position falls through to the
        // launcher branch or returns null.
        if (realFloorPos >= groupResults.size()) {
            DSLog.wt(TAG, "floorPos(%s) is bigger than the size of floorRes(%s).",
                realFloorPos, groupResults.size());
            return null;
        }
        HitDoc hitDoc = null;
        if (realFloorPos >= 0) {
            GroupResult groupResult = groupResults.get(realFloorPos);
            if (realItemPos >= groupResult.hits().size()) {
                DSLog.wt(TAG, "itemPos(%s) is bigger than the size of hits.", realItemPos);
                return null;
            } else if (realItemPos < 0) {
                DSLog.wt(TAG, "itemPos(%s) is negative.", realItemPos);
                return null;
            }
            hitDoc = groupResult.hits().get(realItemPos);
        } else if (floorId.equalsIgnoreCase("2") || "0".equalsIgnoreCase(floorId)) {
            for (GroupResult groupResult : groupResults) {
                if (groupResult.domain().equalsIgnoreCase("com.hihonor.android.launcher")) {
                    if (realItemPos >= groupResult.hits().size()) {
                        DSLog.wt(TAG, "error, itemPos is bigger than the size of hits.");
                        return null;
                    }
                    if (realItemPos < 0) {
                        DSLog.wt(TAG, "itemPos(%s) is negative.", realItemPos);
                        return null;
                    }
                    hitDoc = groupResult.hits().get(realItemPos);
                    break;
                }
            }
        }
        return hitDoc;
    }

    /**
     * Item operation report for the global search package. It combines hit details, floor
     * expansion, first-screen state, score, term type, the item's click and exposure history, and
     * A/B fields.
     */
    private static void itemOperationDataReport(String floorId, String floorPosition, String itemPosition,
        HitDoc hitDoc, String itemId, String action) {
        ItemOperationData itemOperationData = new ItemOperationData("com.hihonor.search", action);
        buildOperationItemData(itemOperationData, hitDoc);
        itemOperationData.setFloorId(floorId);
        itemOperationData.setFloorPosition(floorPosition);
        itemOperationData.setItemPosition(itemPosition);

        boolean isFloorExpanded = SearchTraceInfo.getInstance().getGlobalSearchStatus().getFloorExpandStatus(floorId);
        itemOperationData.setIsExpanded(isFloorExpanded);
        boolean isFirstScreen = SearchInfoConvertUtil.convertIsFirstScreen(floorId, floorPosition, itemPosition);
        itemOperationData.setIsFirstScreen(isFirstScreen);

        // The score is set only when hitDoc is non-null; the next lines and buildOperationItemData
        // also allow null.
        if (hitDoc != null) {
            itemOperationData.setItemScore(String.valueOf(hitDoc.score()));
        }
        // The term type is "" when any link from hit to explanation to term is null.
        itemOperationData.setTermType(Optional.ofNullable(hitDoc)
            .map(HitDoc::explanation)
            .map(Explanation::getTerm)
            .map(TermInfo::getTermType)
            .orElse(""));
        itemOperationData.setIsQURecall("false");
        // The history is looked up by itemId, so the counts include rows written by
        // clickDataReport and exposureDataReport under the same identifier.
        List<Integer> operationCount = getItemOperationRecords(itemId, "click");
        itemOperationData.setHistoryClks(JsonUtil.beanToJson(operationCount));
        List<Integer> exposureCount = getItemOperationRecords(itemId, "expo");
        itemOperationData.setHistoryExops(JsonUtil.beanToJson(exposureCount));

        // AB实验相关数据上报
        AbReportEntity abReportEntity = AbPolicyUtil.getReportEntity();
        itemOperationData.setAcCloud(abReportEntity.getAcCloud());
        itemOperationData.setExpGroupId(abReportEntity.getGroupId());
        itemOperationData.setPolicyId(abReportEntity.getPolicyId());

        itemOperationData.reportToCloud(HIVIEW_ITEM_CLICK_ID);
    }

    /**
     * Click report for non-global callers. The floor id is the calling package, the floor position
     * is "0", and the item counts as first screen. No behavior rows are written or read.
     */
    public static void docClickDataReport(String callingPkg, String itemPosition, HitDoc hitDoc) {
        reportThreadPoolExecutor.execute(() -> {
            ItemOperationData itemOperationData = new ItemOperationData(callingPkg, "click");
            if (hitDoc != null) {
                Object category = hitDoc.doc().get("category");
                if (category instanceof String) {
                    itemOperationData.setCategory((String) category);
                }

                if (hitDoc.explanation() == null ||hitDoc.explanation().getFieldHitFlatten() == null) {
                    DSLog.wt(TAG,"explanation is null");
                } else {
                    Set<String> hitFields = hitDoc.explanation().getFieldHitFlatten().keySet();
                    if (hitFields.contains("_index_name")) {
                        hitFields.remove("_index_name");
                    }
                    itemOperationData.setIsSynonymRecall("false");
                    for (String field : hitFields) {
                        if (TextUtils.isEmpty(field)) {
                            continue;
                        }
                        if (field.contains("_synonym")) {
                            itemOperationData.setIsSynonymRecall("true");
                        }
                    }
                    itemOperationData.setRecallType(hitDoc.explanation().getFromQueries());
                    itemOperationData.setHitField(String.valueOf(hitFields));
                }
            }
            itemOperationData.setFloorId(callingPkg);
            itemOperationData.setFloorPosition("0");
            itemOperationData.setItemPosition(itemPosition);
            itemOperationData.setIsExpanded(false);
            itemOperationData.setIsFirstScreen(true);
            itemOperationData.setIsQURecall("false");
            // AB实验相关数据上报
            if ("com.hihonor.search".equals(callingPkg)) {
                AbReportEntity abReportEntity = AbPolicyUtil.getReportEntity();
                itemOperationData.setAcCloud(abReportEntity.getAcCloud());
                itemOperationData.setExpGroupId(abReportEntity.getGroupId());
                itemOperationData.setPolicyId(abReportEntity.getPolicyId());
            }
            itemOperationData.reportToCloud(HIVIEW_ITEM_CLICK_ID);
        });
    }

    /**
     * 全局检索 业务事件请求上报
     *
     * @param clientInfo clientInfo
     * @param searchRequest searchRequest
     * @param response response
     */
    public static void searchBusinessEventReport(ClientInfo clientInfo, SearchRequest searchRequest,
        SearchResponse response) {
        // Business search event. Floor counts and the total are summed from the group results of a
        // global response built from the search response. The request and clientInfo must be
        // non-null, since they are read before any check.
        reportThreadPoolExecutor.execute(() -> {
            SearchBusinessEvent searchBusinessEvent = new SearchBusinessEvent("com.hihonor.search");
            String queryType = buildQueryType(searchRequest, response);
            searchBusinessEvent.setQueryType(queryType);
            searchBusinessEvent.setTraceId(searchRequest.getRequestId());
            searchBusinessEvent.setSessionId(clientInfo.getClientId());

            // A null response stops the report after the query type and ids were already set.
            GlobalSearchResponse globalSearchResponse = response == null ? null
                : GlobalSearchResponse.of(from -> from.from(response));
            if (globalSearchResponse == null) {
                DSLog.wt(TAG, "error, search response is null");
                return;
            }

            Map<String, String> floorCount = new HashMap<>();
            int total = 0;
            List<GroupResult> groupResults = globalSearchResponse.groupResults();
            for (GroupResult groupResult : groupResults) {
                String floorId = SearchInfoConvertUtil.convertPackageToFloorId(groupResult.domain());
                int size = groupResult.hits().size();
                total += size;
                floorCount.put(floorId, String.valueOf(size));
            }
            searchBusinessEvent.setTotalCount(total);
            searchBusinessEvent.setResultCount(floorCount);
            searchBusinessEvent.reportToCloud(BUSINESS_SEARCH_REPORT_ID);
        });
    }

    /**
     * 上报语义检索业务事件
     *
     * @param traceId traceId
     * @param sessionId sessionId
     */
    public static void semanticSearchBusinessEventReport(String traceId, String sessionId) {
        // Sends at most once per SemanticSearchInfo state. The reported flag is set only after a
        // send, and something outside this method must clear it.
        reportThreadPoolExecutor.execute(() -> {
            if (SemanticSearchInfo.getInstance().isBusinessReported()) {
                return;
            }
            SearchBusinessEvent searchBusinessEvent = new SearchBusinessEvent();
            searchBusinessEvent.setSessionId(sessionId);
            searchBusinessEvent.setTraceId(traceId);

            searchBusinessEvent.setQueryType(SemanticSearchInfo.getInstance().getQueryInfo());
            searchBusinessEvent.setTimeStamp(String.valueOf(System.currentTimeMillis()));
            searchBusinessEvent.setQuery(SemanticSearchInfo.getInstance().getReportQueryStr());
            searchBusinessEvent.setQueryLength(SemanticSearchInfo.getInstance().getQueryLength());
            searchBusinessEvent.setTotalCount(SemanticSearchInfo.getInstance().getTotalCount());
            searchBusinessEvent.setResultCount(SemanticSearchInfo.getInstance().getHitMap());
            searchBusinessEvent.reportToCloud(BUSINESS_SEARCH_REPORT_ID);
            SemanticSearchInfo.getInstance().setBusinessReported(true);
        });
    }

    public static void personalSearchBusinessEventReport(ClientInfo clientInfo, List<String> index,
        QueryUnderstandResult qu, SearchResponse response) {
        // Business event for personal search. The query is masked by processQuery, and counts come
        // from the "personal_search" buckets as in personalSearchCallDataReport.
        reportThreadPoolExecutor.execute(() -> {
            if (clientInfo == null || qu == null || response == null) {
                return;
            }
            SearchBusinessEvent searchBusinessEvent = new SearchBusinessEvent();

            searchBusinessEvent.setSessionId(clientInfo.getClientId());
            searchBusinessEvent.setTraceId(qu.getRequestId());
            searchBusinessEvent.setQueryType("personalSearch_input");
            searchBusinessEvent.setTimeStamp(String.valueOf(System.currentTimeMillis()));
            searchBusinessEvent.setReport(true);
            String query = qu.getOriginalQuery();
            // The query length is taken from the unmasked query, and masking keeps the length the
            // same.
            searchBusinessEvent.setQuery(processQuery(query));
            if (query != null) {
                searchBusinessEvent.setQueryLength(query.length());
            }

            Map<String, String> floorCount = new HashMap<>();
            int total = 0;
            Aggregate pSearch = response.aggregations().get("personal_search");
            if (pSearch == null) {
                return;
            }

            for (TermsBucket termsBucket : pSearch.terms().buckets().array()) {
                String floorId = SearchInfoConvertUtil.convertPackageToFloorId(termsBucket.keyAsString());
                int size = termsBucket.hits().size();
                total += size;
                floorCount.put(floorId, String.valueOf(size));
            }

            searchBusinessEvent.setTotalCount(total);
            searchBusinessEvent.setResultCount(floorCount);
            searchBusinessEvent.reportToCloud(BUSINESS_SEARCH_REPORT_ID);
        });
    }

    /**
     * Replaces each ASCII digit with "*" and keeps every other character. For example, "room 42"
     * gives "room **". A null or empty query gives "".
     */
    public static String processQuery(String query) {
        if (TextUtils.isEmpty(query)) {
            return "";
        }

        // 数字替换为*
        String processedQuery = "";
        for (int i = 0; i < query.length(); i++) {
            String word = query.substring(i, i + 1);
            if (word.matches("[0-9]")) {
                processedQuery += "*";
            } else {
                processedQuery += word;
            }
        }

        return processedQuery;
    }


    /**
     * Click on a semantic gallery result. The gallery package is the floor, the query string is
     * the category, and photo descriptions make up the list sent with the click.
     */
    public static void semanticClickBusinessEventReport(String itemPosition, String sessionId, String traceId,
        HitDoc hitDoc) {
        reportThreadPoolExecutor.execute(() -> {
            ClickBusinessEvent clickBusinessEvent = new ClickBusinessEvent();
            clickBusinessEvent.setSessionId(sessionId);
            clickBusinessEvent.setTraceId(traceId);
            clickBusinessEvent.setTimeStamp(String.valueOf(System.currentTimeMillis()));
            clickBusinessEvent.setFloorId(GALLERY_PKG_NAME);
            clickBusinessEvent.setFloorPosition("");
            clickBusinessEvent.setItemPosition(itemPosition);

            // 富媒体楼层默认展开
            clickBusinessEvent.setIsExpanded(true);
            clickBusinessEvent.setIsQURecall("false");
            clickBusinessEvent.setIsSynonymRecall("false");

            clickBusinessEvent.setCategory(SemanticSearchInfo.getInstance().getReportQueryStr());
            clickBusinessEvent.setClickTimeList("");
            clickBusinessEvent.setClickFrequenceList("");
            Map<String, Float> appInfoMap = new HashMap<>();
            clickBusinessEvent.setTopTenApp(appInfoMap);
            clickBusinessEvent.setAppPackageName("");
            List<PhotoBean> allPhotos = SemanticSearchInfo.getInstance().getImages();
            List<String> photoInfos = new ArrayList<>();
            PhotoBean clickPhoto = null;
            // Photos are collected until there are at least 10 and the clicked photo has been
            // found. If the click is deep, the list grows past 10.
            for (PhotoBean photoBean : allPhotos) {
                photoInfos.add(photoBean.toString());
                if (photoBean.getDocId() == hitDoc.docId()) {
                    clickPhoto = photoBean;
                }
                if (photoInfos.size() >= 10 && clickPhoto != null) {
                    break;
                }
            }
            clickBusinessEvent.setTopTenApp(JsonUtil.beanToJson(photoInfos));

            // The hit field is the clicked photo's description, or "" when no photo matched the
            // hit's docId.
            clickBusinessEvent.setHitField(Optional.ofNullable(clickPhoto).map(PhotoBean::toString).orElse(""));
            clickBusinessEvent.reportToCloud(BUSINESS_CLICK_REPORT_ID);
        });
    }

    /**
     * Specific event for a search action. Its fields are built from the response by the
     * SearchSpecificEvent constructor, with an empty action index.
     */
    public static void searchSpecificEventReport(String traceId, String sessionId, SearchResponse response) {
        reportThreadPoolExecutor.execute(() -> {
            SearchSpecificEvent searchSpecificEvent = new SearchSpecificEvent(response);
            searchSpecificEvent.setSessionId(sessionId);
            searchSpecificEvent.setTraceId(traceId);
            searchSpecificEvent.setActionType("search");
            searchSpecificEvent.setActionIndex("");
            searchSpecificEvent.reportToCloud(SEARCH_SPECIFIC_REPORT_ID);
        });
    }

    /**
     * Click specific event whose index has the form floor-item. For example, floor "7" and item
     * "2" give "7-2".
     */
    public static void searchSpecificEventReport(String floorId, String itemPosition, String traceId, String sessionId) {
        reportThreadPoolExecutor.execute(() -> {
            SearchSpecificEvent searchSpecificEvent = new SearchSpecificEvent("com.hihonor.search");
            searchSpecificEvent.setActionType("click");
            searchSpecificEvent.setTraceId(traceId);
            searchSpecificEvent.setSessionId(sessionId);
            // 格式：楼层-图标位置
            searchSpecificEvent.setActionIndex(floorId + "-" + itemPosition);
            searchSpecificEvent.reportToCloud(SEARCH_SPECIFIC_REPORT_ID);
        });
    }

    /**
     * Floor action specific event. For example, the action "click" becomes the action type
     * "floor-click", with the floor id as the index.
     */
    public static void searchSpecificEventReport(String floorId, String floorPosition, String action, String traceId, String sessionId) {
        reportThreadPoolExecutor.execute(() -> {
            SearchSpecificEvent searchSpecificEvent = new SearchSpecificEvent("com.hihonor.search");
            searchSpecificEvent.setActionType("floor-" + action);
            searchSpecificEvent.setActionIndex(floorId);
            searchSpecificEvent.setTraceId(traceId);
            searchSpecificEvent.setSessionId(sessionId);
            searchSpecificEvent.reportToCloud(SEARCH_SPECIFIC_REPORT_ID);
        });
    }

    /**
     * Joins the request name, the response task and an "L0Cache" marker with "_". For example,
     * name "input", task "suggest" and a cached response give "input_suggest_L0Cache". "init" is
     * returned as is, and a null request gives "".
     */
    public static String buildQueryType(SearchRequest searchRequest, SearchResponse searchResponse) {
        if (searchRequest == null){
            return "";
        }
        String queryType = searchRequest.name();
        if (!TextUtils.isEmpty(queryType) && queryType.equals("init")){
            return queryType;
        }
        boolean isL0Cache = false;
        if (searchResponse != null){
            String task = searchResponse.task();
            if (!TextUtils.isEmpty(task)){
                if (TextUtils.isEmpty(queryType)){
                    queryType = task;
                }else {
                    queryType = queryType + "_" + task;
                }
            }
            // A non-null response must have non-null execution variables here. Only a Boolean true
            // counts as a cache hit.
            if (searchResponse.executionVars().containsKey("isCache")){
                Object isCache = searchResponse.executionVars().get("isCache");
                if (isCache instanceof Boolean && isCache != null && (Boolean) isCache) {
                    isL0Cache = true;
                }
            }
        }
        if (isL0Cache){
            if (TextUtils.isEmpty(queryType)){
                queryType = "L0Cache";
            }else {
                queryType = queryType + "_" + "L0Cache";
            }
        }
        return queryType;
    }

    /**
     * Fills category and hit fields on a click event. The title becomes the category only for the
     * listed floor ids.
     */
    private static void buildClickBusinessEvent(ClickBusinessEvent clickBusinessEvent, HitDoc hitDoc,
        String floorId) {
        if (hitDoc == null) {
            return;
        }
        if (floorId.equalsIgnoreCase("13") ||
            floorId.equalsIgnoreCase("17") ||
            floorId.equalsIgnoreCase("16") ||
            floorId.equalsIgnoreCase("2") ||
            floorId.equalsIgnoreCase("7")) {
            Object title = hitDoc.doc().get("title");
            if (title instanceof String) {
                clickBusinessEvent.setCategory((String) title);
            }
        }
        if (hitDoc.explanation() == null ||hitDoc.explanation().getFieldHitFlatten() == null) {
            DSLog.wt(TAG,"explanation is null");
            return;
        }
        Set<String> hitFields = hitDoc.explanation().getFieldHitFlatten().keySet();
        if (hitFields.contains("_index_name")) {
            hitFields.remove("_index_name");
        }
        clickBusinessEvent.setIsSynonymRecall("false");
        for (String field : hitFields) {
            if (TextUtils.isEmpty(field)) {
                continue;
            }
            if (field.contains("_synonym")) {
                clickBusinessEvent.setIsSynonymRecall("true");
            }
        }
        clickBusinessEvent.setHitField(String.valueOf(hitFields));
    }

    /**
     * Business click event for the global search package. Hit details come from
     * buildClickBusinessEvent, expansion from the global search status, and the calling package is
     * stored as the app package name.
     */
    public static void clickBusinessEventReport(String callingPkg, String floorId, String floorPosition,
        String itemPosition, HitDoc hitDoc) {
        reportThreadPoolExecutor.execute(() -> {
            ClickBusinessEvent clickBusinessEvent = new ClickBusinessEvent("com.hihonor.search");

            clickBusinessEvent.setFloorId(floorId);
            clickBusinessEvent.setFloorPosition(floorPosition);
            clickBusinessEvent.setItemPosition(itemPosition);
            buildClickBusinessEvent(clickBusinessEvent, hitDoc, floorId);
            boolean isFloorExpanded =
                SearchTraceInfo.getInstance().getGlobalSearchStatus().getFloorExpandStatus(floorId);
            clickBusinessEvent.setIsExpanded(isFloorExpanded);

            clickBusinessEvent.setAppPackageName(callingPkg);
            clickBusinessEvent.setClickTimeList("");
            clickBusinessEvent.setClickFrequenceList("");
            clickBusinessEvent.setIsQURecall("false");
            clickBusinessEvent.setTopTenApp(new HashMap<>());
            clickBusinessEvent.reportToCloud(BUSINESS_CLICK_REPORT_ID);
        });
    }

    /**
     * Page-level exposure sent as a floor operation on the sentinel floor, with fold state and A/B
     * fields but no history counts.
     */
    public static void pageExposureDataReport() {
        reportThreadPoolExecutor.execute(() -> {
            FloorOperationData floorOperationData = new FloorOperationData("com.hihonor.search", "expo");
            floorOperationData.setFloorId(PAGE_FLOORID);
            floorOperationData.setFloorPosition(PAGE_POSITION);
            boolean isFloorOperated = SearchTraceInfo.getInstance().getGlobalSearchStatus().isFloorOperated(PAGE_FLOORID);
            floorOperationData.setIsItemFolded(isFloorOperated);
            // AB实验相关数据上报
            AbReportEntity reportEntity = AbPolicyUtil.getReportEntity();
            floorOperationData.setAcCloud(reportEntity.getAcCloud());
            floorOperationData.setExpGroupId(reportEntity.getGroupId());
            floorOperationData.setPolicyId(reportEntity.getPolicyId());
            floorOperationData.reportToCloud(HIVIEW_FLOOR_EXPOSURE_ID);
        });
    }

    /**
     * Returns exposure or click counts for a floor over the last 1, 7 and 30 days plus all time.
     * For example, [2, 5, 9, 14] means 2 today and 14 ever.
     */
    public static List<Integer> getFloorOperationRecords(String floorId, String operation) {
        List<Integer> counts = new ArrayList<>();
        FeatureDataManager featureDataManager = FeatureDataManager.getInstance(EnvUtil.getInstance().getContext());
        if (featureDataManager == null) {
            DSLog.et(TAG, "get floor records, dataManager is null.");
            return Collections.emptyList();
        }
        // 到了清理时刻则删除180天前的记录
        if (SearchTraceInfo.getInstance().isTimeToDel()) {
            // 15552000000 is 180 × 86,400,000 ms. The deletion time is saved and the flag is
            // cleared, so pruning happens once until the flag is set again.
            long current = System.currentTimeMillis();
            featureDataManager.getUserBehaviorItemDao().deleteDataByTime(String.valueOf(current - 15552000000L));
            CapabilitySPUpdateUtil.updateDelTime(current);
            SearchTraceInfo.getInstance().setTimeToDel(false);
        }
        for (int day : DAY_INDEX) {
            int count = featureDataManager.getUserBehaviorItemDao()
                .queryCountByFloorId(floorId, operation,
                    String.valueOf(System.currentTimeMillis() - (day * DAY_TO_MILLS)));
            counts.add(count);
        }
        // 总次数
        int totalCount = featureDataManager.getUserBehaviorItemDao().queryCountByFloorId(floorId, operation);
        // The all-time count is appended last, so it sits after the three windowed counts.
        counts.add(totalCount);
        return counts;
    }

    /**
     * Same as getFloorOperationRecords but keyed by item identifier. It shares the pruning flag,
     * so whichever method runs first does the deletion.
     */
    public static List<Integer> getItemOperationRecords(String identifier, String operation) {
        List<Integer> counts = new ArrayList<>();
        FeatureDataManager featureDataManager = FeatureDataManager.getInstance(EnvUtil.getInstance().getContext());
        if (featureDataManager == null) {
            DSLog.et(TAG, "get item records, dataManager is null.");
            return Collections.emptyList();
        }
        if (SearchTraceInfo.getInstance().isTimeToDel()) {
            long current = System.currentTimeMillis();
            featureDataManager.getUserBehaviorItemDao().deleteDataByTime(String.valueOf(current - 15552000000L));
            CapabilitySPUpdateUtil.updateDelTime(current);
            SearchTraceInfo.getInstance().setTimeToDel(false);
        }
        for (int day : DAY_INDEX) {
            int count = featureDataManager.getUserBehaviorItemDao()
                .queryCountByIdentifier(identifier, operation,
                    String.valueOf(System.currentTimeMillis() - (day * DAY_TO_MILLS)));
            counts.add(count);
        }
        int totalCount = featureDataManager.getUserBehaviorItemDao().queryCountByIdentifier(identifier, operation);
        counts.add(totalCount);
        return counts;
    }

    /**
     * Personal-search feature report. It covers query length, tokens, keywords, intent data types,
     * and per-hit features from the "personal_search" buckets. Any exception is logged, not
     * thrown.
     */
    public static void personalSearchSpecificReport(ClientInfo clientInfo, List<String> index,
        QueryUnderstandResult queryUnderstandResult, SearchResponse response) {
        reportThreadPoolExecutor.execute(() -> {
            if (clientInfo == null || queryUnderstandResult == null || response == null
                || TextUtils.isEmpty(queryUnderstandResult.getOriginalQuery())) {
                return;
            }
            try {
                PersonalSearchSpecificEvent reportEvent = new PersonalSearchSpecificEvent(clientInfo.getCallingPkg(),
                    queryUnderstandResult.getRequestId(), clientInfo.getClientId());
                QueryUnderstandFeature feature = new QueryUnderstandFeature(queryUnderstandResult);
                reportEvent.setBusiness(clientInfo.getCallingPkg());
                reportEvent.setSessionId(clientInfo.getClientId());
                reportEvent.setTraceId(queryUnderstandResult.getRequestId());
                reportEvent.setQueryLen(String.valueOf(feature.getQuery().length()));
                reportEvent.setQueryTokenNum(String.valueOf(feature.getTokens().size()));
                reportEvent.setQueryKeywordNum(String.valueOf(feature.getKeywords().size()));
                // Keyword share of the query length, with two decimals. For example, 3 keywords in
                // a 12-character query give "0.25". The query is non-empty here, so the division
                // never divides by zero.
                reportEvent.setKeywordPercent(String.format("%.2f",
                    (float) feature.getKeywords().size() / feature.getQuery().length()));
                QueryPrepare qp = (QueryPrepare) response.getExecutionVar("queryPrepare");
                reportEvent.setDataTypeInQueryIntent(getDataTypeInQuery(qp));

                reportEvent.setQueryWordFreq(JsonUtil.beanToJson(feature.getWordFreq()));
                reportEvent.setQueryWordPosition(JsonUtil.beanToJson(feature.getWordPosition()));

                Aggregate pSearch = response.aggregations().get("personal_search");
                List<PersonalSearchSpecificEvent.DocFeature> features = new ArrayList<>();
                if (pSearch != null) {
                    pSearch.terms().buckets().array().forEach(termsBucket -> termsBucket.hits().forEach(d -> {
                        PersonalSearchSpecificEvent.DocFeature docFeature =
                            new PersonalSearchSpecificEvent.DocFeature();
                        docFeature.setDocScore(feature.getDocScore(d));
                        feature.getDocWordFreqAndOffest(d, docFeature);
                        // The hit path lists the scored fields joined by ",", and it stays unset
                        // when the hit has no score map.
                        if (docFeature.getDocScore() != null) {
                            docFeature.setDocHitPath(String.join(",", docFeature.getDocScore().keySet()));
                        }
                        docFeature.setDocDomain(termsBucket.keyAsString());
                        docFeature.setDocSize(d.doc().getAsString("size"));
                        Long modifyDate = d.doc().getAsLong("modify_date");
                        if (modifyDate != null) {
                            // Age of the document in ms at report time, set only when modify_date
                            // is present.
                            docFeature.setDocTimeInterval(String.valueOf(System.currentTimeMillis() - modifyDate));
                        }
                        docFeature.setDocFileType(d.doc().getAsString("suffix"));
                        features.add(docFeature);
                    }));
                }

                if (!features.isEmpty()) {
                    reportEvent.setDocFeatures(features);
                }
                reportEvent.reportToCloud(PERSONAL_SEARCH_SPECIFIC_REPORT_ID);
            } catch (Exception e) {
                DSLog.et(TAG, "personalSearch specific report:" + e.getMessage());
            }
        });
    }

    /**
     * Joins query suffixes and domain-boost packages with their prefixes stripped. For example,
     * suffixes ["pdf"] and boost key "com.android.mms" give "pdf,mms". A null input gives null.
     */
    private static String getDataTypeInQuery(QueryPrepare qp) {
        if (qp == null) {
            return null;
        }
        List<String> data = new ArrayList<>();
        if (qp.getSuffixes() != null) {
            data.addAll(qp.getSuffixes());
        }
        if (qp.getDomainBoost() != null) {
            // The replace calls remove these parts anywhere in the name, not only at its start.
            for (String d : qp.getDomainBoost().keySet()) {
                // 去掉包名前缀
                String pName = d.replace("com.", "")
                    .replace("hihonor.", "")
                    .replace("android.", "")
                    .replace("searchservice.", "");
                data.add(pName);
            }
        }
        return String.join(",", data);
    }
}
