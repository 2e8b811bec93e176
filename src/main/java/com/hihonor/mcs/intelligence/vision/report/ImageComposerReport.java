/*
 * Report record for the image-composer module. It builds on FirstReport's package name and city
 * code, then sets service "vision-processing", module "imageComposer", its solution id, and an
 * attribute list of sizes before and after composing plus the result. reportToCloud turns the
 * object into JSON with JsonUtil, hands it to HiView under the caller's report type, and logs it.
 */
package com.hihonor.mcs.intelligence.vision.report;

import android.content.Context;

import com.hihonor.aipluginengine.pdk.utils.log.RunLog;
import com.hihonor.aipluginengine.vision.visionkit.utils.JsonUtil;
import com.hihonor.android.app.HiView;

/**
 * ImageComposerReport
 */
public class ImageComposerReport extends FirstReport implements BaseReport {
    private static final String TAG = "ImageComposerReport";
    private static final String ATTRIBUTE = "width;height;widthAfterComposer;heightAfterComposer;result";

    /**
     * constructor
     *
     * @param context context
     */
    public ImageComposerReport(Context context) {
        super(context);
        setServiceName("vision-processing");
        setModuleName("imageComposer");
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
        // The JSON is taken at call time, so setters called afterwards do not change the sent
        // record.
        String revision4AllJson = JsonUtil.beanToJson(this);
        HiView.report(HiView.byJson(reportType, revision4AllJson).putAppInfo(context));
        RunLog.i(TAG, "ImageComposer Report" + " finish " + reportType + " all result return: " + revision4AllJson);
    }
}
