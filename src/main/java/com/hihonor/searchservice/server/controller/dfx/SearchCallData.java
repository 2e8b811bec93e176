/*
 * Builds the per-search record of timings, recall results, failures and versions that is reported
 * to Hiview as JSON. Callers fill the fields through setters, which turn maps into JSON strings
 * and numbers or booleans into plain strings, so every reported value is a string. The constructor
 * takes the package name and the city code held by SearchTraceInfo. reportToCloud always sends the
 * full record under the caller's ctrlId. It then sends a second copy under a fixed event id when
 * the search status or the failure fields call for one, after adding the app version and failure
 * details to the same object.
 */
package com.hihonor.searchservice.server.controller.dfx;

import com.google.gson.annotations.SerializedName;
import com.hihonor.searchservice.common.util.JsonUtil;
import com.hihonor.searchservice.common.util.TextUtils;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.controller.dfx.util.HiviewReportUtil;
import com.hihonor.searchservice.tools.DeviceUtil;
import com.hihonor.searchservice.tools.EnvUtil;

import java.util.List;
import java.util.Map;

public class SearchCallData implements ReportData {
    private static final String TAG = "SearchCallData";

    private String sessionId;
    private String traceId;
    /**
     * Reported with the rest of the payload; stays "searchservice" unless setBusiness replaces it.
     */
    private String business = "searchservice";
    private String packageName;
    /**
     * Filled at construction from SearchTraceInfo, so it reflects the city code known when this
     * record is created; setCityCode can replace it later.
     */
    private String cityCode;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getTraceId() {
        return traceId;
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

    public void setQueryType(String queryType) {
        this.queryType = queryType;
    }

    public void setSearchStatus(String searchStatus) {
        this.searchStatus = searchStatus;
    }

    public String getSearchStatus() {
        return searchStatus;
    }

    public void setE2eTime(String e2eTime) {
        this.e2eTime = e2eTime;
    }

    public void setIndexNums(String indexNums) {
        this.indexNums = indexNums;
    }

    public void setIndexVersion(String indexVersion) {
        this.indexVersion = indexVersion;
    }

    public void setClipBaseVersion(String clipBaseVersion) {
        this.clipBaseVersion = clipBaseVersion;
    }

    public void setClipFtVersion(String clipFtVersion) {
        this.clipFtVersion = clipFtVersion;
    }

    public void setBinaryCategoryVersion(String binaryCategoryVersion) {
        this.binaryCategoryVersion = binaryCategoryVersion;
    }

    public void setClipFtNumber(String clipFtNumber) {
        this.clipFtNumber = clipFtNumber;
    }

    public void setClipBaseNumber(String clipBaseNumber) {
        this.clipBaseNumber = clipBaseNumber;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setIndexReaderFailInfo(String indexReaderFailInfo) {
        this.indexReaderFailInfo = indexReaderFailInfo;
    }

    public void setInterfaceCallFailInfo(String interfaceCallFailInfo) {
        this.interfaceCallFailInfo = interfaceCallFailInfo;
    }

    public void setQueryLen(String queryLen) {
        this.queryLen = queryLen;
    }

    /**
     * Has no null or empty guard, unlike setMultiRecall, so whatever beanToJson gives for the map
     * always replaces the previous value.
     */
    public void setFloorCount(Map<String, String> floorCountMap) {
        floorCount = JsonUtil.beanToJson(floorCountMap);
    }

    /**
     * Stored as "true" or "false" so that the boolean is serialized as a string like the other
     * fields.
     */
    public void setIsInitSearch(boolean isInitSearch) {
        this.isInitSearch = String.valueOf(isInitSearch);
    }

    /**
     * A null or empty map leaves multiStatus as it was, so an earlier value is not cleared and a
     * record that never had one keeps null.
     */
    public void setMultiRecall(Map<String, String> multiStatusMap) {
        if (null != multiStatusMap && !multiStatusMap.isEmpty()) {
            multiStatus = JsonUtil.beanToJson(multiStatusMap);
        }
    }

    public void setModuleTime(Map<String, String> moduleTimeMap) {
        if (null != moduleTimeMap && !moduleTimeMap.isEmpty()) {
            moduleTime = JsonUtil.beanToJson(moduleTimeMap);
        }
    }

    /**
     * A non-empty map stored here is enough on its own to make reportToCloud send the second
     * report, whatever the search status.
     */
    public void setInterfaceCallFail(Map<String, String> interfaceCallFail) {
        if (null != interfaceCallFail && !interfaceCallFail.isEmpty()) {
            this.interfaceCallFail = JsonUtil.beanToJson(interfaceCallFail);
        }
    }

    public void setIndexReaderStatus(Map<String, String> indexReaderStatusMap) {
        if (null != indexReaderStatusMap && !indexReaderStatusMap.isEmpty()) {
            indexReaderStatus = JsonUtil.beanToJson(indexReaderStatusMap);
        }
    }

    /**
     * Serializes the map; the String overload further down stores a ready-made value instead, and
     * the later of the two calls wins.
     */
    public void setQURecall(Map<String, String> quRecallMap) {
        QURecall = JsonUtil.beanToJson(quRecallMap);
    }

    public void setRankTime(String rankTime) {
        this.rankTime = rankTime;
    }

    public void setRecallTime(String recallTime) {
        this.recallTime = recallTime;
    }

    /**
     * String.valueOf gives the list's toString form, e.g. ["a","b"] becomes "[a, b]", and a null
     * list becomes the text "null".
     */
    public void setSearchRange(List<String> searchRangeList) {
        searchRange = String.valueOf(searchRangeList);
    }

    public void setSynonymRecall(Map<String, String> synonymRecallMap) {
        synonymRecall = JsonUtil.beanToJson(synonymRecallMap);
    }

    public void setSynonymRecall(String synonymRecallStr) {
        this.synonymRecall = synonymRecallStr;
    }

    public void setQURecall(String quRecallStr) {
        QURecall = quRecallStr;
    }

    /**
     * Kept as a decimal string, e.g. 25 becomes "25".
     */
    public void setTotalCount(int totalCount) {
        this.totalCount = String.valueOf(totalCount);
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
    private String queryType;
    private String searchStatus;
    private String e2eTime;
    private String floorCount;
    private String indexNums;
    private String indexVersion;
    /**
     * Under Gson serialization this field is written with the key clipMixVersion, not
     * clipBaseVersion.
     */
    @SerializedName("clipMixVersion")
    private String clipBaseVersion;
    private String clipFtVersion;
    private String binaryCategoryVersion;
    private String clipFtNumber;
    private String clipBaseNumber;
    private String version;
    /**
     * Filled by reportToCloud from indexReaderStatus just before the second report, so the first
     * report only carries it if it was set earlier.
     */
    private String indexReaderFailInfo;
    private String interfaceCallFailInfo;
    private String queryLen;
    private String isInitSearch;
    private String multiStatus;
    private String indexReaderStatus;
    private String QURecall;
    private String synonymRecall;
    private String moduleTime;
    private String recallTime;
    private String searchRange;
    private String rankTime;
    private String totalCount;
    private String acCloud;
    private String policyId;
    private String expGroupId;
    private String interfaceCallFail;

    /**
     * Only packageName and cityCode are set here; business keeps its default and the rest stay
     * null until their setters run.
     */
    public SearchCallData(String pkg) {
        packageName = pkg;
        cityCode = SearchTraceInfo.getInstance().getCityCode();
    }

    @Override
    public void reportToCloud(int ctrlId) {
        // 全量上报一次行为数据
        HiviewReportUtil.report(ctrlId, JsonUtil.beanToJson(this), packageName);
        // Either test is enough on its own. For example, status "0" skips the first test, but a
        // non-empty interfaceCallFail still passes the second, so the extra report is still sent.
        if (isDfxReport() || isMultiStatusExp()) {
            // These setters change this object after the first report is built. If reportToCloud
            // is called again, its first report will also carry the version and the failure info.
            setVersion(DeviceUtil.getVersionName(EnvUtil.getInstance().getContext()));
            setIndexReaderFailInfo(indexReaderStatus);
            setInterfaceCallFailInfo(interfaceCallFail);
            // This call passes no package name, unlike the first report, and uses a fixed event id
            // instead of ctrlId.
            HiviewReportUtil.report(941007001, JsonUtil.beanToJson(this));
        }
        DSLog.dt(TAG, "hiview data report: %d, search status: %s", ctrlId, searchStatus);
    }

    /**
     * The "-1" test is a substring match on the multiStatus JSON text, so a key or value such as
     * "-1" or "-10" anywhere in it counts. A non-empty interfaceCallFail or indexReaderStatus also
     * makes this return true.
     */
    private boolean isMultiStatusExp() {
        return (!TextUtils.isEmpty(multiStatus) && multiStatus.contains("-1"))
                || !TextUtils.isEmpty(interfaceCallFail) || !TextUtils.isEmpty(indexReaderStatus);
    }

    private boolean isDfxReport() {
        // 检索状态为0或13100时不上报DFX事件
        if ("0".equalsIgnoreCase(searchStatus)) {
            return false;
        }
        // A null searchStatus fails both equality checks, so this returns true and a record with
        // no status set still gets the DFX report.
        return !"13100".equalsIgnoreCase(searchStatus);
    }
}
