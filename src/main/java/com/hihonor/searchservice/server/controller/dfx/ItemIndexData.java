/*
 * Captures the outcome of one indexing run as strings: counts, average size, cost time, status,
 * scene, domain, error code and phone status. reportToCloud always sends the bean to
 * HiviewReportUtil under the caller's event id. For failed runs it stamps the installed app
 * version and sends the same bean again under a second fixed event id.
 */
package com.hihonor.searchservice.server.controller.dfx;

import android.text.TextUtils;

import com.hihonor.searchservice.basic.server.controller.tasker.IndexTaskStatus;
import com.hihonor.searchservice.common.util.JsonUtil;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.controller.dfx.util.HiviewReportUtil;
import com.hihonor.searchservice.tools.DeviceUtil;
import com.hihonor.searchservice.tools.EnvUtil;

public class ItemIndexData implements ReportData {
    private static final String TAG = "ItemIndexData";

    private String contentCount;

    private String contentAveSize;

    private String costTime;

    private String status;

    private String version;

    private String contentType;

    private String failReason;

    private String migrateIndexInfo;

    private String indexingScene;

    private String domain;

    private String hasVector;

    private String errorCode;

    private String phoneStatus;

    public void setPhoneStatus(String phoneStatus) {
        this.phoneStatus = phoneStatus;
    }

    public void setHasVector(String hasVector) {
        this.hasVector = hasVector;
    }

    public void setIndexingScene(String indexingScene) {
        this.indexingScene = indexingScene;
    }

    public void setFailReason(String failReason) {
        this.failReason = failReason;
    }

    public void setCostTime(String costTime) {
        this.costTime = costTime;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setContentCount(String contentCount) {
        this.contentCount = contentCount;
    }

    public String getContentCount() {
        return contentCount;
    }

    public void setContentAveSize(String contentAveSize) {
        this.contentAveSize = contentAveSize;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setMigrateIndexInfo(String migrateIndexInfo) {
        this.migrateIndexInfo = migrateIndexInfo;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public void reportToCloud(int eventId) {
        HiviewReportUtil.report(eventId, JsonUtil.beanToJson(this));
        // A failure is a status matching IndexTaskStatus.FAILED ignoring case, so "failed" also
        // counts. A non-empty errorCode also counts, even when the status is not failed. Android
        // TextUtils.isEmpty treats both null and "" as empty.
        if (IndexTaskStatus.FAILED.name().equalsIgnoreCase(status) || !TextUtils.isEmpty(errorCode)) {
            // This overwrites any version set by the caller. The first report carries the caller's
            // value and the second carries the app's version name, and the object keeps the new
            // value after the call.
            setVersion(DeviceUtil.getVersionName(EnvUtil.getInstance().getContext()));
            HiviewReportUtil.report(941007003, JsonUtil.beanToJson(this));
        }
        // The status is logged as well, so failed runs can be told apart in the log.
        DSLog.it(ItemIndexData.TAG, "hiview data report: %d, status: %s", eventId, status);
    }
}
