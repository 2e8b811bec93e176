/*
 * Report record for image-text matching. It builds on FirstReport's package name and city code,
 * then sets service "vision-generation-service", module "ImageTextMatch", its solution id and six
 * attribute names. reportToCloud turns the object into JSON with JsonUtil, passes it to HiView
 * under the caller's report type, and logs it.
 */
package com.hihonor.mcs.intelligence.vision.report;

import android.content.Context;

import com.hihonor.aipluginengine.pdk.utils.log.RunLog;
import com.hihonor.aipluginengine.vision.visionkit.utils.JsonUtil;
import com.hihonor.android.app.HiView;

/**
 * ImageTextReport
 */
public class ImageTextReport extends FirstReport implements BaseReport {
    private static final String TAG = "ImageTextReport";
    /**
     * Attribute names, separated by semicolons.
     */
    private static final String ATTRIBUTE = "content;sceneType;grade;tag;type;extraMap";

    /**
     * constructor
     *
     * @param context context
     */
    public ImageTextReport(Context context) {
        super(context);
        setServiceName("vision-generation-service");
        setModuleName("ImageTextMatch");
        // This solution id differs from the one used by the three vision-processing reports.
        setSolutionId("F00014279");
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
        RunLog.i(TAG, "ImageText Report" + " finish " + reportType + " all result return: " + revision4AllJson);
    }
}
