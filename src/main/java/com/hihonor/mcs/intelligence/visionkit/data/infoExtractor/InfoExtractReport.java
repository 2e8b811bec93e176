/*
 * Carries the fields of one information-extraction API call and sends them as a JSON event through
 * HiView. The caller fills every field except moduleName in the constructor, then calls
 * reportToCloud with a report id.
 */
package com.hihonor.mcs.intelligence.visionkit.data.infoExtractor;

import android.content.Context;

import com.hihonor.android.app.HiView;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.utils.GsonUtil;

public class InfoExtractReport {
    public static final String TAG = "infoExtractReport";

    public static final String MODULE_NAME = "InfoExtractor";

    /**
     * Each instance starts with MODULE_NAME, and no member changes it.
     */
    private String moduleName = MODULE_NAME;
    private String business;
    private String appPackageName;
    private String sessionId;
    private String apiName;
    private String result;
    private String costTime;
    // Number of core threads
    private static final int CORE_POOL_SIZE = 1;
    // Maximum number of threads
    private static final int MAX_XI_MUM_POOL_SIZE = 1;
    // Thread idle time
    private static final long KEEP_ALIVE_TIME = 60;
    // Task queue capacity of thread pool
    private static final int WORK_QUEUE_CAPACITY = 8;

    public InfoExtractReport(String business, String appPackageName, String sessionId,
                             String apiName, String result, String costTime) {
        this.business = business;
        this.appPackageName = appPackageName;
        this.sessionId = sessionId;
        this.apiName = apiName;
        this.result = result;
        this.costTime = costTime;
    }

    /**
     * Send Report Data
     *
     * @param context Calling the Context of interface
     * @param reportId Report id
     */
    public void reportToCloud(Context context, int reportId) {
        // The JSON is built from this object's fields as they are at call time.
        String content = GsonUtil.toJson(this);
        // The event is tagged with reportId and with app info taken from the given context.
        HiView.report(HiView.byJson(reportId, content).putAppInfo(context));
        // Logs the full JSON content after the report call returns.
        VisionLog.debug(TAG, "Report finish " + reportId + " all result return: " + content);
    }
}
