/*
 * Carries one resource update's name, version and success flag, and reports them. reportToCloud
 * turns the whole object into JSON and hands it to HiviewReportUtil under the caller's event id,
 * then logs the event id and the resource name.
 */
package com.hihonor.searchservice.server.controller.dfx;

import com.hihonor.searchservice.common.util.JsonUtil;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.controller.dfx.util.HiviewReportUtil;

/**
 * Outcome of one resource update; the field names are the reported keys.
 */
public class ResourceUpdateData implements ReportData {
    private static final String TAG = "ResourceUpdateData";

    private String resourceName;

    private String resourceVersion;

    private boolean isSuccessful;

    public ResourceUpdateData(String resourceName, String resourceVersion, boolean isSuccessful) {
        this.resourceName = resourceName;
        this.resourceVersion = resourceVersion;
        this.isSuccessful = isSuccessful;
    }

    @Override
    public void reportToCloud(int eventId) {
        HiviewReportUtil.report(eventId, JsonUtil.beanToJson(this));
        // Only the event id and the resource name are logged; the version and the outcome reach
        // only the report.
        DSLog.it(TAG, "hiview data report:%d, resource: %s", eventId, resourceName);
    }
}
