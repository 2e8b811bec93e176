/*
 * Reports generation events. After super(context), the constructor sets the generate service name,
 * the id equal to BoardConstant.GENERATION_SERVICE_SOLUTION_ID and the attributes costTime;result.
 * reportToCloud serializes the whole object with JsonUtil, sends it through HiView under the given
 * event id and logs the JSON.
 */
package com.hihonor.mcs.intelligence.vision.report;

import android.content.Context;

import com.hihonor.aipluginengine.pdk.utils.log.RunLog;
import com.hihonor.aipluginengine.vision.visionkit.utils.JsonUtil;
import com.hihonor.android.app.HiView;

public class VisionGenerateReport extends FirstReport implements BaseReport {
    private static final String TAG = "VisionGenerateReport";

    private static final String ATTRIBUTE = "costTime;result";

    public VisionGenerateReport(Context context) {
        super(context);
        setServiceName("vision-generate-service");
        setSolutionId("F00014281");
        setAttribute(ATTRIBUTE);
    }

    @Override
    public void reportToCloud(Context context, int eventId) {
        String jsonString = JsonUtil.beanToJson(this);
        HiView.report(HiView.byJson(eventId, jsonString).putAppInfo(context));
        RunLog.i(TAG, "VisionGenerate Report finish " + eventId + " all result return: " + jsonString);
    }
}
