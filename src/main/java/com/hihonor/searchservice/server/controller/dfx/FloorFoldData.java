/*
 * Reports a fold or expand action on a search result floor, sent to Hiview as JSON built from the
 * whole object.
 */
package com.hihonor.searchservice.server.controller.dfx;

import com.hihonor.searchservice.common.util.JsonUtil;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.controller.dfx.util.HiviewReportUtil;

/**
 * 楼层搜索结果折叠率/展开率结果上报数据类.
 *
 */
public class FloorFoldData implements ReportData {
    private static final String TAG = "FloorFoldData";

    private String business;
    private String floorId;
    private String floorPosition;
    private String action;
    private String cityCode;

    private String packageName;

    private String sessionId;
    private String traceId;

    /**
     * 构造方法.
     */
    public FloorFoldData(final String pkgName) {
        // Presets business to "searchservice" and takes the session id, trace id and city code
        // from SearchTraceInfo for the given package. The setters below can overwrite any of these
        // before reporting.
        this.business = "searchservice";
        this.packageName = pkgName;

        this.sessionId = SearchTraceInfo.getInstance().getSessionId(pkgName);
        this.traceId = SearchTraceInfo.getInstance().getTraceId(pkgName);
        this.cityCode = SearchTraceInfo.getInstance().getCityCode();
    }

    public void setCityCode(final String cityCode) {
        this.cityCode = cityCode;
    }

    public void setSessionId(final String sessionId) {
        this.sessionId = sessionId;
    }

    public void setTraceId(final String traceId) {
        this.traceId = traceId;
    }

    public void setBusiness(final String business) {
        this.business = business;
    }

    public void setPackageName(final String packageName) {
        this.packageName = packageName;
    }

    public void setFloorPosition(final String floorPosition) {
        this.floorPosition = floorPosition;
    }

    public void setFloorId(final String floorId) {
        this.floorId = floorId;
    }

    public void setAction(final String action) {
        this.action = action;
    }

    @Override
    public void reportToCloud(final int eventId) {
        // floorId, floorPosition and action have no default and stay null unless set before this
        // call.
        final String data = JsonUtil.beanToJson(this);
        HiviewReportUtil.report(eventId, data);
        DSLog.it(TAG, "hiview data report: %d", eventId);
    }
}
