/*
 * Report record for the image-segment module. It builds on FirstReport's package name and city
 * code, then sets service "vision-processing", module "imageSegment", the same solution id as the
 * composer and eraser reports, and the attributes "type;detailType;label". reportToCloud turns the
 * object into JSON with JsonUtil, hands it to HiView under the caller's report type, and logs it.
 */
package com.hihonor.mcs.intelligence.vision.report;

import android.content.Context;

import com.hihonor.aipluginengine.pdk.utils.log.RunLog;
import com.hihonor.aipluginengine.vision.visionkit.utils.JsonUtil;
import com.hihonor.android.app.HiView;

/**
 * ImageSegmentReport
 */
public class ImageSegmentReport extends FirstReport implements BaseReport {
    private static final String TAG = "ImageSegmentReport";
    private static final String ATTRIBUTE = "type;detailType;label";

    /**
     * constructor
     *
     * @param context context
     */
    public ImageSegmentReport(Context context) {
        super(context);
        setServiceName("vision-processing");
        setModuleName("imageSegment");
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
        // The JSON is taken at call time, so later setters do not change the sent record.
        String revision4AllJson = JsonUtil.beanToJson(this);
        HiView.report(HiView.byJson(reportType, revision4AllJson).putAppInfo(context));
        RunLog.i(TAG, "ImageSegment Report" + " finish " + reportType + " all result return: " + revision4AllJson);
    }
}
