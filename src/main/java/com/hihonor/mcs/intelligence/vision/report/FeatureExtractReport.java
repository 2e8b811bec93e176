/*
 * Report record for the feature-extract module. The constructor lets FirstReport fill in the
 * package name and city code, then fixes the service name, module name, solution id and the
 * attribute list "costTime;result". reportToCloud turns the object into JSON with JsonUtil, passes
 * it to HiView under the caller's report type, and logs it. Fields not set here, such as value or
 * counts, stay null unless set before the call.
 */
package com.hihonor.mcs.intelligence.vision.report;

import android.content.Context;

import com.hihonor.aipluginengine.pdk.utils.log.RunLog;
import com.hihonor.aipluginengine.vision.visionkit.utils.JsonUtil;
import com.hihonor.android.app.HiView;

/**
 * FeatureExtractReport
 */
public class FeatureExtractReport extends FirstReport implements BaseReport {
    private static final String TAG = "FeatureExtractReport";
    private static final String SERVICE_NAME = "vision-base-service";
    private static final String MODEL_NAME = "featureExtract";
    private static final String SOLUTION_ID = "133128";
    private static final String ATTRIBUTE = "costTime;result";

    /**
     * constructor
     *
     * @param context context
     */
    public FeatureExtractReport(Context context) {
        super(context);
        setServiceName(SERVICE_NAME);
        setModuleName(MODEL_NAME);
        setSolutionId(SOLUTION_ID);
        setAttribute(ATTRIBUTE);
    }

    /**
     * reportToCloud
     *
     * @param context    context
     * @param reportType reportType
     */
    @Override
    public void reportToCloud(Context context, int reportType) {
        String revision4AllJson = JsonUtil.beanToJson(this);
        HiView.report(HiView.byJson(reportType, revision4AllJson).putAppInfo(context));
        RunLog.i(TAG, "Report" + " finish " + reportType + " all result return: " + revision4AllJson);
    }
}
