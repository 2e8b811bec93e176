/*
 * Builds a snapshot of a displayed search result and sends it as a specific event: the result
 * floors in display order, the hits in each floor, and the query. Floors come from a
 * GlobalSearchResponse, taken either from SearchTraceInfo or converted from a SearchResponse. Each
 * floor gets its expand and operated state from GlobalSearchStatus and its click and exposure
 * records from DataReportUtil. Each hit becomes an ItemInfo with its score, position, title and
 * recall fields. reportToCloud serializes the whole object, reads it back into a LinkedHashMap and
 * passes it to SpecificEventReportUtil with a fixed report version.
 */
package com.hihonor.searchservice.server.controller.dfx;

import com.hihonor.searchservice.common.transport.SearchResponse;
import com.hihonor.searchservice.common.util.JsonUtil;
import com.hihonor.searchservice.common.util.TextUtils;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.controller.dfx.response.GlobalSearchResponse;
import com.hihonor.searchservice.server.controller.dfx.response.GroupResult;
import com.hihonor.searchservice.server.controller.dfx.status.GlobalSearchStatus;
import com.hihonor.searchservice.server.controller.dfx.util.DataReportUtil;
import com.hihonor.searchservice.server.controller.dfx.util.SearchInfoConvertUtil;
import com.hihonor.searchservice.server.controller.dfx.util.SpecificEventReportUtil;
import com.hihonor.smartsearch.dev.response.HitDoc;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * 特定事件行为数据
 */
public class SearchSpecificEvent implements ReportData {
    private static final String TAG = "SearchSpecificEvent";

    private String actionType;
    private String actionIndex;
    private String actionTime;

    private String sessionId;
    private String traceId;
    private String cityCode;

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public void setActionIndex(String actionIndex) {
        this.actionIndex = actionIndex;
    }

    public void setActionTime(String actionTime) {
        this.actionTime = actionTime;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    /**
     * Set once in a constructor; it is an empty list when no global response was available.
     */
    private List<FloorInfo> floor;
    private QueryInfo query;

    /**
     * Passed to SpecificEventReportUtil with every event appended by reportToCloud.
     */
    public static final int SPECIFIC_SEARCH_REPORT_VERSION = 1;

    /**
     * Reads floors from the global response already held by SearchTraceInfo. actionTime is the
     * creation time in epoch milliseconds.
     */
    public SearchSpecificEvent(String pkg) {
        floor = getFloorInfoRes();
        query = new QueryInfo();
        actionTime = String.valueOf(System.currentTimeMillis());
        cityCode = SearchTraceInfo.getInstance().getCityCode();
    }

    /**
     * A null searchResponse skips the conversion and reaches the null branch of getFloorInfoRes,
     * which gives an empty floor list. Otherwise the response is converted through
     * GlobalSearchResponse.of before the floors are built.
     */
    public SearchSpecificEvent(SearchResponse searchResponse) {
        floor = getFloorInfoRes(searchResponse == null ? null :
                GlobalSearchResponse.of(response -> response.from(searchResponse)));
        query = new QueryInfo();
        actionTime = String.valueOf(System.currentTimeMillis());
        cityCode = SearchTraceInfo.getInstance().getCityCode();
    }

    /**
     * Walks the floors in the same way as the overload below, but takes the response from
     * SearchTraceInfo.
     */
    public List<FloorInfo> getFloorInfoRes() {
        List<FloorInfo> floorInfos = new ArrayList<>();
        GlobalSearchResponse globalResp = SearchTraceInfo.getInstance().getGlobalSearchResponse();
        if (null == globalResp) {
            DSLog.wt(TAG, "global response is null.");
            // Returns a new empty list, so callers never get null.
            return new ArrayList<>();
        }
        List<GroupResult> floors = globalResp.groupResults();
        for (int i = 0; i < floors.size(); i++) {
            GroupResult floor = floors.get(i);
            // The converted value is a floor id string such as "13", not a package name; later
            // checks compare it to ids.
            String floorId = SearchInfoConvertUtil.convertPackageToFloorId(floor.domain());
            // The floor position is its index in groupResults, e.g. the third group gets
            // floorPosition "2".
            FloorInfo floorInfo = getFloorInfo(i, floorId);
            List<HitDoc> hits = floor.hits();
            for (int j = 0; j < hits.size(); j++) {
                // Items are added in hit order, with positions counted from 0 within each floor,
                // and each item gets the floor id so that title extraction can depend on the
                // floor.
                floorInfo.insetItem(getItemInfo(hits.get(j), j, floorId));
            }
            floorInfos.add(floorInfo);
        }

        return floorInfos;
    }

    /**
     * Same traversal as the no-argument version, for a response given by the caller; null gives an
     * empty list.
     */
    public List<FloorInfo> getFloorInfoRes(GlobalSearchResponse globalResp) {
        List<FloorInfo> floorInfos = new ArrayList<>();
        if (null == globalResp) {
            DSLog.wt(TAG, "global response is null.");
            return new ArrayList<>();
        }
        List<GroupResult> floors = globalResp.groupResults();
        for (int i = 0; i < floors.size(); i++) {
            GroupResult floor = floors.get(i);
            String floorId = SearchInfoConvertUtil.convertPackageToFloorId(floor.domain());
            FloorInfo floorInfo = getFloorInfo(i, floorId);
            List<HitDoc> hits = floor.hits();
            for (int j = 0; j < hits.size(); j++) {
                floorInfo.insetItem(getItemInfo(hits.get(j), j, floorId));
            }
            floorInfos.add(floorInfo);
        }

        return floorInfos;
    }

    /**
     * Reads GlobalSearchStatus from SearchTraceInfo and uses its result directly, so a status must
     * already be there. Expand state, operated flag and the click and exposure records are all
     * looked up by floorId. The record lists are stored as JSON strings.
     */
    private FloorInfo getFloorInfo(int position, String floorId) {
        FloorInfo floorInfo = new FloorInfo();
        floorInfo.setFloorId(floorId);
        floorInfo.setFloorPosition(String.valueOf(position));
        GlobalSearchStatus status = SearchTraceInfo.getInstance().getGlobalSearchStatus();
        floorInfo.setExpandStatus(status.getFloorExpandStatus(floorId));
        floorInfo.setOperated(status.isFloorOperated(floorId));
        floorInfo.setClickRecord(JsonUtil.beanToJson(DataReportUtil.getFloorOperationRecords(
                floorId, "click")));
        floorInfo.setExpoRecord(JsonUtil.beanToJson(DataReportUtil.getFloorOperationRecords(
                floorId, "expo")));
        return floorInfo;
    }

    /**
     * When the explanation has no field-hit map, only the score, the position and the QU flag are
     * set, and every other field keeps the empty default from the ItemInfo constructor.
     */
    private ItemInfo getItemInfo(HitDoc hitDoc, int position, String floorId) {
        ItemInfo itemInfo = new ItemInfo();
        itemInfo.setTotalScore(hitDoc.score());
        itemInfo.setItemPosition(String.valueOf(position));
        if (null == hitDoc.explanation().getFieldHitFlatten()) {
            DSLog.wt(TAG, "explanation is null");
        } else {
            // APP, RECOVER_APP, LAUNCHER1, LAUNCHER2, SETTINGS field name is TITLE
            if ((floorId.equalsIgnoreCase("13") || floorId.equalsIgnoreCase("17") ||
                    floorId.equalsIgnoreCase("16") || floorId.equalsIgnoreCase("2") ||
                    floorId.equalsIgnoreCase("7"))) {
                // The title is copied only if the doc holds a String under "title"; otherwise it
                // stays "".
                Object title = hitDoc.doc().get("title");
                if (title instanceof String) {
                    itemInfo.setTitle((String) title);
                }
            }

            Set<String> recallType = hitDoc.explanation().getFieldHitFlatten().keySet();
            // "_index_name" is removed so that it is not reported as a recall type or a hit field.
            if (recallType.contains("_index_name")) {
                recallType.remove("_index_name");
            }
            itemInfo.setSynonymRecall(false);
            Set<String> hitFields = new HashSet<>();
            // Each key adds the part before its first underscore to hitFields, and any key
            // containing "_synonym" marks the item as a synonym recall. For example, the keys
            // "title_synonym", "pinyin" and "content_ngram" give isSynonymRecall true and
            // hitFields {title, pinyin, content}.
            for (String hitField : recallType) {
                if (!TextUtils.isEmpty(hitField) && hitField.contains("_synonym")) {
                    itemInfo.setSynonymRecall(true);
                }
                if (!TextUtils.isEmpty(hitField) && hitField.contains("_")) {
                    hitFields.add(hitField.split("_")[0]);
                } else {
                    if (!TextUtils.isEmpty(hitField)) {
                        hitFields.add(hitField);
                    }
                }
            }
            itemInfo.setRecallType(recallType);
            itemInfo.setHitField(hitFields);
            SearchInfoConvertUtil.convertItemId(hitDoc);
            itemInfo.setClickRecord("");
            itemInfo.setExpoRecord("");
        }
        // Set for every item on both branches, so isQURecall is always reported as false.
        itemInfo.setQURecall(false);

        return itemInfo;
    }

    @Override
    public void reportToCloud(int ctrlId) {
        // The JSON round trip turns this object into a LinkedHashMap whose keys keep their
        // serialized order, and that map is what gets appended.
        SpecificEventReportUtil.appendSpecificEvent(ctrlId, SPECIFIC_SEARCH_REPORT_VERSION,
                JsonUtil.jsonToBean(JsonUtil.beanToJson(this), LinkedHashMap.class));
        DSLog.dt(TAG, "specific event report: %d", ctrlId);
    }

    /**
     * The defaults are empty strings and false, so fields that were never set still serialize as
     * empty values. items starts empty and grows only through insetItem.
     */
    public static class FloorInfo {
        private String floorId = "";
        private String floorPosition = "";
        private boolean expandedStatus = false;
        private boolean isOperated = false;
        private String clickRecord = "";
        private String expoRecord = "";
        private List<ItemInfo> items;

        public void setFloorId(String floorId) {
            this.floorId = floorId;
        }

        public void setFloorPosition(String floorPosition) {
            this.floorPosition = floorPosition;
        }

        public void setOperated(boolean operated) {
            isOperated = operated;
        }

        public void setClickRecord(String clickRecord) {
            this.clickRecord = clickRecord;
        }

        public void setExpoRecord(String expoRecord) {
            this.expoRecord = expoRecord;
        }

        public void setExpandStatus(boolean expandStatus) {
            this.expandedStatus = expandStatus;
        }

        public FloorInfo() {
            items = new ArrayList<>();
        }

        public void insetItem(ItemInfo item) {
            items.add(item);
        }
    }

    /**
     * The constructor sets every field to an empty or zero value, so items built without an
     * explanation still report blank recall data and a score of 0.0 unless one is set.
     */
    public static class ItemInfo {
        private String itemPosition;
        private Set<String> recallType;
        private boolean isQURecall;
        private boolean isSynonymRecall;
        private Set<String> hitField;
        private String title;
        private String clickRecord;
        private String expoRecord;
        private String detailScore;
        private double totalScore;

        public void setItemPosition(String itemPosition) {
            this.itemPosition = itemPosition;
        }

        public void setRecallType(Set<String> recallType) {
            this.recallType = recallType;
        }

        public void setQURecall(boolean QURecall) {
            isQURecall = QURecall;
        }

        public void setSynonymRecall(boolean synonymRecall) {
            isSynonymRecall = synonymRecall;
        }

        public void setHitField(Set<String> hitField) {
            this.hitField = hitField;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setClickRecord(String clickRecord) {
            this.clickRecord = clickRecord;
        }

        public void setExpoRecord(String expoRecord) {
            this.expoRecord = expoRecord;
        }

        public void setDetailScore(String detailScore) {
            this.detailScore = detailScore;
        }

        public void setTotalScore(double totalScore) {
            this.totalScore = totalScore;
        }

        public ItemInfo() {
            itemPosition = "";
            recallType = new HashSet<>();
            isQURecall = false;
            isSynonymRecall = false;
            hitField = new HashSet<>();
            title = "";
            clickRecord = "";
            expoRecord = "";
            detailScore = "";
            totalScore = 0.0;
        }
    }

    /**
     * The constructor reads the query type and the query string stored under "com.hihonor.search"
     * in SearchTraceInfo, passing the string through processQuery. Tokens, homonyms, pinyin and
     * the corrected text stay empty until their setters are called.
     */
    public static class QueryInfo {
        private String queryType;
        private String queryText;
        private List<String> analyzeToken;
        private List<String> homonym;
        private String pinyin;
        private String corrected;

        public void setQueryType(String queryType) {
            this.queryType = queryType;
        }

        public void setAnalyzeToken(List<String> analyzeToken) {
            this.analyzeToken = analyzeToken;
        }

        public void setCorrected(String corrected) {
            this.corrected = corrected;
        }

        public void setHomonym(List<String> homonym) {
            this.homonym = homonym;
        }

        public void setPinyin(String pinyin) {
            this.pinyin = pinyin;
        }

        public void setQueryText(String queryText) {
            this.queryText = queryText;
        }

        public QueryInfo() {
            queryType = SearchTraceInfo.getInstance().getQueryType("com.hihonor.search");
            queryText = SearchInfoConvertUtil.processQuery(SearchTraceInfo.getInstance()
                    .getQueryStr("com.hihonor.search"));
            analyzeToken = new ArrayList<>();
            homonym = new ArrayList<>();
            pinyin = "";
            corrected = "";
        }
    }
}
