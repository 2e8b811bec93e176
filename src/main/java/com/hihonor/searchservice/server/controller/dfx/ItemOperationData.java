/*
 * Records one item-level user action inside a floor and reports it. The constructor pre-fills
 * session, trace, city and query type from SearchTraceInfo, and gives flags and text fields
 * non-null defaults. Setters add the floor, item and experiment details. reportToCloud always
 * sends the whole bean to HiviewReportUtil under the caller's id. It then sends a reduced ordered
 * map to HiAnalyticsManager under a fixed event id only when isHaReport passes, using the same
 * gate as the floor-level class.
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
import java.util.Set;

public class ItemOperationData implements ReportData {
    private static final String TAG = "ItemOperationData";

    private String sessionId;

    private String traceId;

    private String business;

    private String cityCode;

    private String queryType;

    private String packageName;

    private String action;

    private String floorId;

    private String floorPosition;

    private String isExpanded;

    private String recallType;

    private String itemPosition;

    private String itemScore;

    private String termType;

    private String historyClks;

    private String historyExops;

    /**
     * setIsFirstScreen writes this field. The analytics map key uses the same spelling, so the
     * field and that key must be changed together.
     */
    private String isFisrtScreen;

    private String isQURecall;

    private String isSynonymRecall;

    private String category;

    private String hitField;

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

    public void setFloorId(String floorId) {
        this.floorId = floorId;
    }

    public void setFloorPosition(String floorPosition) {
        this.floorPosition = floorPosition;
    }

    public void setItemPosition(String itemPosition) {
        this.itemPosition = itemPosition;
    }

    public void setQueryType(String queryType) {
        this.queryType = queryType;
    }

    public void setIsQURecall(String isQURecall) {
        this.isQURecall = isQURecall;
    }

    public void setIsSynonymRecall(String isSynonymRecall) {
        this.isSynonymRecall = isSynonymRecall;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setHitField(String hitField) {
        this.hitField = hitField;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setItemScore(String itemScore) {
        this.itemScore = itemScore;
    }

    public void setTermType(String termType) {
        this.termType = termType;
    }

    public void setHistoryClks(String historyClks) {
        this.historyClks = historyClks;
    }

    public void setHistoryExops(String historyExops) {
        this.historyExops = historyExops;
    }

    /**
     * ItemOperationData init
     *
     * @param pkgName pkgName
     * @param action action
     */
    public ItemOperationData(String pkgName, String action) {
        // Session, trace and query type are looked up per package at construction time, so the
        // object reflects the trace state at that moment.
        this.sessionId = SearchTraceInfo.getInstance().getSessionId(pkgName);
        this.traceId = SearchTraceInfo.getInstance().getTraceId(pkgName);
        this.cityCode = SearchTraceInfo.getInstance().getCityCode();
        this.queryType = SearchTraceInfo.getInstance().getQueryType(pkgName);
        this.action = action;
        this.business = "searchservice";
        this.packageName = pkgName;
        // Flags start as "false" and text fields as "" rather than null. policyId, expGroupId,
        // acCloud and the floor and item fields stay null until set, and null policy or group ids
        // make isHaReport fail.
        this.isFisrtScreen = "false";
        this.isExpanded = "false";
        this.recallType = "";
        this.isQURecall = "false";
        this.isSynonymRecall = "false";
        this.category = "";
        this.hitField = "";
    }

    public void setIsExpanded(boolean isExpanded) {
        this.isExpanded = String.valueOf(isExpanded);
    }

    public void setIsFirstScreen(boolean isFirstScreen) {
        this.isFisrtScreen = String.valueOf(isFirstScreen);
    }

    /**
     * String.valueOf on a Set gives its bracketed form in the set's iteration order. For example,
     * a set holding "a" and "b" can become "[a, b]", and a null set becomes the text "null".
     */
    public void setRecallType(Set<String> recallType) {
        this.recallType = String.valueOf(recallType);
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
        // The Hiview report does not depend on the gate below, so it is sent for every call.
        HiviewReportUtil.report(eventId, JsonUtil.beanToJson(this));
        if (isHaReport()) {
            HiAnalyticsManager.getInstance().onEvent("801601010002", getHaContent());
        }
        DSLog.dt(ItemOperationData.TAG, "hiview data report: %d", eventId);
    }

    /**
     * Uses the same five conditions as the floor-level class, all required. For example, policy
     * "p", group "g", switch on, the fixed package, position "0" and floor "5" pass. Position "x"
     * falls back to -1 and fails.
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
     * Only a subset of fields is sent, in insertion order. itemPosition is included without any
     * check, so it may be null.
     */
    private LinkedHashMap getHaContent() {
        LinkedHashMap<String, String> haMap = new LinkedHashMap<>();
        haMap.put("sessionId", sessionId);
        haMap.put("traceId", traceId);
        haMap.put("isFisrtScreen", isFisrtScreen);
        haMap.put("business", business);
        haMap.put("floorId", floorId);
        haMap.put("floorPosition", floorPosition);
        haMap.put("itemPosition", itemPosition);
        // Only the exact string "click" maps to "1"; every other action, including null, maps to
        // "0".
        haMap.put("event_type",
            "click".equals(action) ? "1" : "0");
        haMap.put("ac_cloud", acCloud);
        haMap.put("policy_id", policyId);
        haMap.put("exp_group_id", expGroupId);
        return haMap;
    }
}
