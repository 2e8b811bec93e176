/*
 * Reports smart-picker results. It shares its service name and solution id with
 * VisionAnalysisReport but lists its own three attributes. The constructor sets these after
 * super(context). reportToCloud serializes the whole object with JsonUtil, sends it through HiView
 * under the caller's event id and logs the JSON at info level.
 */
package com.hihonor.mcs.intelligence.vision.report;

import android.content.Context;

import com.hihonor.aipluginengine.pdk.utils.log.RunLog;
import com.hihonor.aipluginengine.vision.visionkit.utils.JsonUtil;
import com.hihonor.android.app.HiView;

public class VisionSmartReport extends FirstReport implements BaseReport {
    private static final String TAG = "VisionSmartReport";

    /**
     * Attribute names, separated by semicolons.
     */
    private static final String ATTRIBUTE = "sensitiveContent;curationDim;photoNum";

    public VisionSmartReport(Context context) {
        super(context);
        setServiceName("vision-analytic-service");
        setSolutionId("F00014279");
        setAttribute(ATTRIBUTE);
    }

    @Override
    public void reportToCloud(Context context, int eventId) {
        String jsonString = JsonUtil.beanToJson(this);
        HiView.report(HiView.byJson(eventId, jsonString).putAppInfo(context));
        RunLog.i(TAG, "VisionSmartPiker Report finish " + eventId + " all result return: " + jsonString);
    }
}
