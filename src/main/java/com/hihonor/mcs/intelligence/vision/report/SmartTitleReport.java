/*
 * Reports smart-title events, and is the only one of these report classes that also sets a module
 * name. The constructor puts service, module, solution id and the semicolon-separated attribute
 * names on the inherited state. reportToCloud turns the whole object into JSON with JsonUtil and
 * sends it through HiView under the caller's event id.
 */
package com.hihonor.mcs.intelligence.vision.report;

import android.content.Context;

import com.hihonor.aipluginengine.pdk.utils.log.RunLog;
import com.hihonor.aipluginengine.vision.visionkit.utils.JsonUtil;
import com.hihonor.android.app.HiView;

public class SmartTitleReport extends FirstReport implements BaseReport {
    private static final String TAG = "SmartTitleReport";

    private static final String ATTRIBUTE = "labelSize;photoSize;labelColor";

    public SmartTitleReport(Context context) {
        super(context);
        setServiceName("vision-processing");
        setModuleName("smartTitle");
        setSolutionId("F00014280");
        setAttribute(ATTRIBUTE);
    }

    @Override
    public void reportToCloud(Context context, int eventId) {
        String jsonString = JsonUtil.beanToJson(this);
        HiView.report(HiView.byJson(eventId, jsonString).putAppInfo(context));
        RunLog.i(TAG, "SmartTitle Report finish " + eventId + " all result return: " + jsonString);
    }
}
