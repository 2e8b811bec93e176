/*
 * Records one floor-level user action for a package and reports it. The constructor pre-fills
 * session, trace and city from the SearchTraceInfo singleton, and setters fill the rest before
 * reportToCloud is called. reportToCloud first sends the whole bean as JSON to HiviewReportUtil
 * under the caller's event id. After that, it sends a smaller ordered map to HiAnalyticsManager
 * under a fixed event id, but only when isHaReport accepts the current field values.
 */
package com.hihonor.searchservice.server.controller.dfx;

import com.hihonor.searchservice.common.util.ConvertDataUtil;
import com.hihonor.searchservice.common.util.JsonUtil;
import com.hihonor.searchservice.common.util.TextUtils;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.controller.dfx.util.HiAnalyticsManager;
import com.hihonor.searchservice.server.controller.dfx.util.HiviewReportUtil;
import com.hihonor.searchservice.server.controller.dfx.util.ServiceSwitchUtil;

import java.util.LinkedHashMap;

public class FloorOperationData implements ReportData {
    private static final String TAG = "FloorOperationData";

    private String sessionId;

    private String traceId;

    /**
     * Defaults to "searchservice" and goes into both payloads, so setBusiness is only needed to
     * override it.
     */
    private String business = "searchservice";

    private String cityCode;

    private String packageName;

    private String action;

    private String floorId;

    private String floorPosition;

    private String historyClks;

    private String historyExops;

    private String isItemFolded;

    private String policyId;

    private String expGroupId;

    private String acCloud;

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public void setBusiness(String business) {
        this.business = business;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setFloorId(String floorId) {
        this.floorId = floorId;
    }

    public void setFloorPosition(String floorPosition) {
        this.floorPosition = floorPosition;
    }

    public void setHistoryClks(String historyClks) {
        this.historyClks = historyClks;
    }

    public void setHistoryExops(String historyExops) {
        this.historyExops = historyExops;
    }

    /**
     * Session and trace ids are looked up per package, and city code globally, at construction
     * time. Later changes in SearchTraceInfo are not picked up unless the matching setter is
     * called.
     */
    public FloorOperationData(String pkgName, String action) {
        this.packageName = pkgName;
        this.action = action;
        this.sessionId = SearchTraceInfo.getInstance().getSessionId(pkgName);
        this.traceId = SearchTraceInfo.getInstance().getTraceId(pkgName);
        this.cityCode = SearchTraceInfo.getInstance().getCityCode();
    }

    /**
     * Stored as the string "true" or "false". It stays null until this setter is called.
     */
    public void setIsItemFolded(boolean isItemFolded) {
        this.isItemFolded = String.valueOf(isItemFolded);
    }

    public void setAcCloud(String acCloud) {
        this.acCloud = acCloud;
    }

    public void setPolicyId(String policyId) {
        this.policyId = policyId;
    }

    public void setExpGroupId(String expGroupId) {
        this.expGroupId = expGroupId;
    }

    @Override
    public void reportToCloud(int eventId) {
        // The Hiview report runs first and unconditionally, so it is sent even when the analytics
        // gate below rejects the data.
        HiviewReportUtil.report(eventId, JsonUtil.beanToJson(this));
        if (isHaReport()) {
            HiAnalyticsManager.getInstance().onEvent("801601010001", getHaContent());
        }
        DSLog.dt(FloorOperationData.TAG, "hiview data report: %d", eventId);
    }

    /**
     * Every check must pass. Policy and experiment-group ids must be non-empty, the service switch
     * must be on, and the package must match one fixed search package. floorPosition must convert
     * to a non-negative integer, with -1 passed as the default, and floorId must not be the string
     * "-1". For example, position "2" with floor "7" passes, while position "-1" or floor "-1"
     * fails.
     */
    private boolean isHaReport() {
        if (TextUtils.isEmpty(policyId) || TextUtils.isEmpty(expGroupId)) {
            return false;
        }
        if (!ServiceSwitchUtil.getServiceSwitchStatus()) {
            return false;
        }
        if (!"com.hihonor.search".equals(packageName)) {
            return false;
        }
        if (ConvertDataUtil.convertToInteger(floorPosition, -1) < 0) {
            return false;
        }
        if ("-1".equals(floorId)) {
            return false;
        }
        return true;
    }

    /**
     * The LinkedHashMap keeps keys in insertion order. event_type is "1" only for an exact "click"
     * action, so "Click" or null both give "0".
     */
    private LinkedHashMap getHaContent() {
        LinkedHashMap<String, String> haMap = new LinkedHashMap<>();
        haMap.put("sessionId", sessionId);
        haMap.put("traceId", traceId);
        haMap.put("business", business);
        haMap.put("event_type",
            "click".equals(action) ? "1" : "0");
        haMap.put("floorId", floorId);
        haMap.put("floorPosition", floorPosition);
        haMap.put("ac_cloud", acCloud);
        haMap.put("policy_id", policyId);
        haMap.put("exp_group_id", expGroupId);
        return haMap;
    }
}
