/*
 * Builds one search business record and hands it to BusinessEventReportUtil. The package-based
 * constructor stamps the creation time, reads the current query for that package from
 * SearchTraceInfo, and stores its raw length and a processed form. Setters add counts, and the
 * result counts are stored as a JSON string. reportToCloud converts the bean into a Map and passes
 * it with version 3, a fresh empty part-data map and the isReport flag.
 */
package com.hihonor.searchservice.server.controller.dfx;

import com.google.gson.annotations.Expose;
import com.hihonor.searchservice.common.util.JsonUtil;
import com.hihonor.searchservice.common.util.TextUtils;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.controller.dfx.util.BusinessEventReportUtil;
import com.hihonor.searchservice.server.controller.dfx.util.SearchInfoConvertUtil;

import java.util.HashMap;
import java.util.Map;

public class SearchBusinessEvent implements ReportData {
    public static final int BUSINESS_SEARCH_REPORT_VERSION = 3;

    private static final String TAG = "SearchBusinessEvent";

    private String sessionId;

    private String traceId;

    private String queryType;

    private String timeStamp;

    private String query;

    private String queryLength;

    private String totalCount;

    private String resultCount;

    /**
     * Marked transient, so a Gson-based serializer skips it by default. It steers reportToCloud
     * without becoming part of the reported map.
     */
    @Expose(serialize = false, deserialize = false)
    private transient boolean isReport;

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void setQueryType(String queryType) {
        this.queryType = queryType;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setReport(boolean report) {
        this.isReport = report;
    }

    /**
     * Constructor
     *
     * @param pkgName pkgName
     */
    public SearchBusinessEvent(String pkgName) {
        // Wall-clock milliseconds at construction, stored as a string.
        this.timeStamp = String.valueOf(System.currentTimeMillis());
        String queryStr = SearchTraceInfo.getInstance().getQueryStr(pkgName);
        // A null or empty query gives "0". Otherwise the length is taken from the raw string
        // before processQuery, so "abc" gives "3" whatever the processed query becomes.
        if (TextUtils.isEmpty(queryStr)) {
            this.queryLength = "0";
        } else {
            this.queryLength = String.valueOf(queryStr.length());
        }
        this.query = SearchInfoConvertUtil.processQuery(queryStr);
    }

    /**
     * Leaves every field null and isReport false, so all values must come from setters.
     */
    public SearchBusinessEvent() {
    }

    public void setTotalCount(int count) {
        this.totalCount = String.valueOf(count);
    }

    public void setQueryLength(int length) {
        this.queryLength = String.valueOf(length);
    }

    /**
     * The map is stored as JSON text. In the reported map, resultCount appears as one string value
     * rather than as a nested map.
     */
    public void setResultCount(Map<String, String> resultCount) {
        this.resultCount = JsonUtil.beanToJson(resultCount);
    }


    @Override
    public void reportToCloud(int eventId) {
        // Serializing and parsing back turns the bean's fields into a map, which is the source
        // argument appendEvent takes.
        Map source = JsonUtil.jsonToBean(JsonUtil.beanToJson(this), Map.class);
        // A new empty map is created on each call, so no part data carries over between reports.
        Map<String, String> partDataMap = new HashMap<>();
        BusinessEventReportUtil.appendEvent(eventId, BUSINESS_SEARCH_REPORT_VERSION,
                partDataMap, source, isReport);
        DSLog.dt(TAG, "business data report: %d", eventId);
    }
}
