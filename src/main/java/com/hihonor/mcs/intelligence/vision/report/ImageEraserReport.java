/*
 * Report record for the image-eraser module. It builds on FirstReport's package name and city
 * code, then sets service "vision-processing", module "imageEraser", the same solution id as the
 * composer and segment reports, and the single attribute "type". reportToCloud turns the object
 * into JSON with JsonUtil, passes it to HiView under the caller's report type, and logs it.
 */
package com.hihonor.mcs.intelligence.vision.report;

import android.content.Context;

import com.hihonor.aipluginengine.pdk.utils.log.RunLog;
import com.hihonor.aipluginengine.vision.visionkit.utils.JsonUtil;
import com.hihonor.android.app.HiView;

/**
 * ImageEraserReport
 */
public class ImageEraserReport extends FirstReport implements BaseReport {
    private static final String TAG = "ImageEraserReport";
    private static final String ATTRIBUTE = "type";

    /**
     * constructor
     *
     * @param context context
     */
    public ImageEraserReport(Context context) {
        super(context);
        setServiceName("vision-processing");
        setModuleName("imageEraser");
        setSolutionId("F00014280");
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
        RunLog.i(TAG, "ImageEraser Report" + " finish " + reportType + " all result return: " + revision4AllJson);
    }
}
