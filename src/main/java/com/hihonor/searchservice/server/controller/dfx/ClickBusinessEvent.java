/*
 * Represents a click on a business search result, queued through BusinessEventReportUtil rather
 * than sent to Hiview. Callers fill the string fields with setters. reportToCloud then turns the
 * whole object into JSON, parses that back into a map, and appends it under the event id with
 * report version 2. The pkgName constructor takes the session and trace ids from SearchTraceInfo
 * and stamps the current time, while the no-argument constructor leaves every field null for
 * callers that set them all.
 */
package com.hihonor.searchservice.server.controller.dfx;

import com.hihonor.searchservice.common.util.JsonUtil;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.controller.dfx.util.BusinessEventReportUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 业务结果点击事件上报数据类.
 *
 */
public class ClickBusinessEvent implements ReportData {
    private static final String TAG = "ClickBusinessEvent";

    /**
     * Passed as the version argument of every appended click event.
     */
    public static final int BUSINESS_CLICK_REPORT_VERSION = 2;

    private String topTenApp;

    private String timeStamp;
    private String category;
    private String floorId;
    private String floorPosition;
    private String itemPosition;
    private String sessionId;
    private String traceId;
    private String isSynonymRecall;
    private String isQURecall;
    private String isExpanded;
    private String hitField;
    private String appPackageName;
    private String clickFrequenceList;
    private String clickTimeList;

    /**
     * 构造方法.
     */
    public ClickBusinessEvent(final String pkgName) {
        this.sessionId = SearchTraceInfo.getInstance().getSessionId(pkgName);
        this.traceId = SearchTraceInfo.getInstance().getTraceId(pkgName);
        this.timeStamp = String.valueOf(System.currentTimeMillis());
    }

    public ClickBusinessEvent() {
    }

    public void setTimeStamp(final String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setTraceId(final String traceId) {
        this.traceId = traceId;
    }

    public void setSessionId(final String sessionId) {
        this.sessionId = sessionId;
    }

    public void setFloorId(final String floorId) {
        this.floorId = floorId;
    }

    public void setFloorPosition(final String floorPosition) {
        this.floorPosition = floorPosition;
    }

    public void setItemPosition(final String itemPosition) {
        this.itemPosition = itemPosition;
    }

    public void setIsSynonymRecall(final String isSynonymRecall) {
        this.isSynonymRecall = isSynonymRecall;
    }

    public void setIsQURecall(final String isQURecall) {
        this.isQURecall = isQURecall;
    }

    /**
     * Stored as the text "true" or "false", to match the other string-typed fields.
     */
    public void setIsExpanded(final boolean isExpanded) {
        this.isExpanded = String.valueOf(isExpanded);
    }

    public void setHitField(final String hitField) {
        this.hitField = hitField;
    }

    public void setCategory(final String category) {
        this.category = category;
    }

    public void setAppPackageName(final String appPackageName) {
        this.appPackageName = appPackageName;
    }

    public void setClickFrequenceList(final String floorClick) {
        this.clickFrequenceList = floorClick;
    }

    public void setClickTimeList(final String clickRecord) {
        this.clickTimeList = clickRecord;
    }

    /**
     * Keeps the map's toString form, for example {com.a=0.8} for one entry; a null map becomes the
     * text "null".
     */
    public void setTopTenApp(final Map<String, Float> topTenApp) {
        this.topTenApp = String.valueOf(topTenApp);
    }

    public void setTopTenApp(final String topTenApp) {
        this.topTenApp = topTenApp;
    }

    @Override
    public void reportToCloud(final int eventId) {
        final String data = JsonUtil.beanToJson(this);

        // The JSON round trip turns the bean into the flat key-value map that the report utility
        // takes. The empty HashMap fills the utility's other map argument.
        final Map<String, String> clickInfo = JsonUtil.jsonToBean(data, Map.class);
        BusinessEventReportUtil.appendEvent(eventId,
                BUSINESS_CLICK_REPORT_VERSION,
                new HashMap<String, String>(),
                clickInfo);
        DSLog.it(TAG, "business data report: %d", eventId);
    }
}
