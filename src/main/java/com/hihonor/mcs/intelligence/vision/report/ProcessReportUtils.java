package com.hihonor.mcs.intelligence.vision.report;

import android.content.Context;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/**
 * Reported by the process module.
 *
 */
public class ProcessReportUtils {
    private static final String TAG = "ProcessReportUtils";

    /**
     * visionAnalysisSetAll
     *
     * @param context context
     * @param info info
     * @param sessionId sessionId
     * @param pluginVersion pluginVersion
     * @param versionNo versionNo
     * @param counts counts
     * @param moduleNmae moduleName
     * @param app app
     */
    public static void visionAnalysisSetAll(Context context, ReportInfoList info, String sessionId,
                                            String pluginVersion, String versionNo, int counts,
                                            String moduleNmae, String app) {
        // The value string is built from the list before anything else so the report carries every
        // entry held in info at call time; the list itself is left untouched here and clearing it
        // is up to the caller.
        String value = info.valueListToString(info.getValueList());
        VisionAnalysisReport report = new VisionAnalysisReport(context);
        report.setSessionId(sessionId);
        report.setModuleName(moduleNmae);
        // The api name is fixed to "process" because these batched reports only ever come from the
        // process path, even when the caller's own api name was "close".
        report.setApiName("process");
        report.setCounts(counts);
        report.setPluginVersion(pluginVersion);
        report.setKitVersion(versionNo);
        report.setValue(value);
        report.setAppPackageName(app);
        // The report is sent under the analysis event id, which must match the
        // VisionAnalysisReport type built above.
        report.reportToCloud(context, ReportIdConstant.VISION_ANALYSIS_ID);
    }

    /**
     * visionProcessSetAll
     *
     * @param context context
     * @param info info
     * @param feature feature
     * @param counts counts
     * @param sessionId sessionId
     * @param pluginVersion pluginVersion
     * @param versionNo versionNo
     * @param app app
     */
    public static void visionProcessSetAll(Context context, ReportInfoList info, String feature,
                                           int counts, String sessionId, String pluginVersion,
                                           String versionNo, String app) {
        // Same batching shape as the analysis variant; the feature string is written as the module
        // name.
        String value = info.valueListToString(info.getValueList());
        VisionProcessReport report = new VisionProcessReport(context);
        report.setSessionId(sessionId);
        report.setModuleName(feature);
        report.setApiName("process");
        report.setCounts(counts);
        report.setValue(value);
        report.setPluginVersion(pluginVersion);
        report.setKitVersion(versionNo);
        report.setAppPackageName(app);
        report.reportToCloud(context, ReportIdConstant.VISION_PROCESS_ID);
    }

    /**
     * visionGenerateSetAll
     *
     * @param context context
     * @param info info
     * @param feature feature
     * @param counts counts
     * @param sessionId sessionId
     * @param pluginVersion pluginVersion
     * @param versionNo versionNo
     * @param app app
     */
    public static void visionGenerateSetAll(Context context, ReportInfoList info, String feature,
                                            int counts, String sessionId, String pluginVersion,
                                            String versionNo, String app) {
        // Same batching shape as the process variant, sent under the generate event id.
        String value = info.valueListToString(info.getValueList());
        VisionGenerateReport report = new VisionGenerateReport(context);
        report.setSessionId(sessionId);
        report.setModuleName(feature);
        report.setApiName("process");
        report.setCounts(counts);
        report.setValue(value);
        report.setPluginVersion(pluginVersion);
        report.setKitVersion(versionNo);
        report.setAppPackageName(app);
        report.reportToCloud(context, ReportIdConstant.VISION_GENERATE_ID);
    }

    /**
     * vsionSmartSetAll
     *
     * @param context context
     * @param info info
     * @param module module
     * @param sessionId sessionId
     * @param pluginVersion pluginVersion
     * @param versionNo versionNo
     * @param counts counts
     * @param app app
     */
    public static void vsionSmartSetAll(Context context, ReportInfoList info, String module,
                                        String sessionId, String pluginVersion, String versionNo,
                                        int counts, String app) {
        // Here the module argument comes second, before sessionId, unlike the process and generate
        // variants, so callers must keep this argument order.
        String value = info.valueListToString(info.getValueList());
        VisionSmartReport report = new VisionSmartReport(context);
        report.setSessionId(sessionId);
        report.setModuleName(module);
        report.setApiName("process");
        report.setCounts(counts);
        report.setValue(value);
        report.setKitVersion(versionNo);
        report.setPluginVersion(pluginVersion);
        report.setAppPackageName(app);
        report.reportToCloud(context, ReportIdConstant.VISION_SMART_ID);
    }

    /**
     * imageTextSetAll
     *
     * @param context context
     * @param info info
     * @param sessionId sessionId
     * @param pluginVersion pluginVersion
     * @param versionNo versionNo
     * @param counts counts
     * @param app app
     */
    public static void imageTextSetAll(Context context, ReportInfoList info, String sessionId,
                                       String pluginVersion, String versionNo, int counts,
                                       String app) {
        // Image text reports set no module name; only the session, counts, versions, value and
        // package are filled in.
        String value = info.valueListToString(info.getValueList());
        ImageTextReport report = new ImageTextReport(context);
        report.setSessionId(sessionId);
        report.setApiName("process");
        report.setCounts(counts);
        report.setPluginVersion(pluginVersion);
        report.setKitVersion(versionNo);
        report.setValue(value);
        report.setAppPackageName(app);
        report.reportToCloud(context, ReportIdConstant.IMAGE_TEXT_ID);
    }

    /**
     * imageSegmentSetAll
     *
     * @param context context
     * @param info info
     * @param sessionId sessionId
     * @param counts counts
     * @param pluginVersion pluginVersion
     * @param versionNo versionNo
     * @param app app
     */
    public static void imageSegmentSetAll(Context context, ReportInfoList info, String sessionId,
                                          int counts, String pluginVersion, String versionNo,
                                          String app) {
        String value = info.valueListToString(info.getValueList());
        ImageSegmentReport report = new ImageSegmentReport(context);
        report.setSessionId(sessionId);
        report.setValue(value);
        report.setApiName("process");
        report.setCounts(counts);
        // The counts argument is overwritten by the current list size, so the reported count
        // always equals the number of entries sent, whatever the caller passed.
        report.setCounts(info.getValueList().size());
        report.setPluginVersion(pluginVersion);
        report.setKitVersion(versionNo);
        report.setAppPackageName(app);
        report.reportToCloud(context, ReportIdConstant.IMAGE_SEGMENT_ID);
    }

    /**
     * imageEraserSetAll
     *
     * @param context context
     * @param info info
     * @param sessionId sessionId
     * @param counts counts
     * @param pluginVersion pluginVersion
     * @param versionNo versionNo
     * @param app app
     */
    public static void imageEraserSetAll(Context context, ReportInfoList info, String sessionId,
                                         int counts, String pluginVersion, String versionNo,
                                         String app) {
        // Same batching shape as the other image reports, sent under the eraser event id.
        String value = info.valueListToString(info.getValueList());
        ImageEraserReport report = new ImageEraserReport(context);
        report.setSessionId(sessionId);
        report.setValue(value);
        report.setApiName("process");
        report.setCounts(counts);
        report.setPluginVersion(pluginVersion);
        report.setKitVersion(versionNo);
        report.setAppPackageName(app);
        report.reportToCloud(context, ReportIdConstant.IMAGE_ERASER_ID);
    }

    /**
     * imageComposerSetAll
     *
     * @param context context
     * @param info info
     * @param sessionId sessionId
     * @param counts counts
     * @param pluginVersion pluginVersion
     * @param versionNo versionNo
     * @param app app
     */
    public static void imageComposerSetAll(Context context, ReportInfoList info, String sessionId,
                                           int counts, String pluginVersion, String versionNo,
                                           String app) {
        // Same batching shape as the other image reports, sent under the composer event id.
        String value = info.valueListToString(info.getValueList());
        ImageComposerReport report = new ImageComposerReport(context);
        report.setSessionId(sessionId);
        report.setValue(value);
        report.setApiName("process");
        report.setCounts(counts);
        report.setPluginVersion(pluginVersion);
        report.setKitVersion(versionNo);
        report.setAppPackageName(app);
        report.reportToCloud(context, ReportIdConstant.IMAGE_COMPOSER_ID);
    }

    /**
     * smartTitleSetAll
     *
     * @param context context
     * @param info info
     * @param sessionId sessionId
     * @param counts counts
     * @param pluginVersion pluginVersion
     * @param versionNo versionNo
     * @param app app
     */
    public static void smartTitleSetAll(Context context, ReportInfoList info, String sessionId,
                                        int counts, String pluginVersion, String versionNo,
                                        String app) {
        // Sent under the smart title event id.
        String value = info.valueListToString(info.getValueList());
        SmartTitleReport report = new SmartTitleReport(context);
        report.setSessionId(sessionId);
        report.setValue(value);
        report.setApiName("process");
        report.setCounts(counts);
        report.setPluginVersion(pluginVersion);
        report.setKitVersion(versionNo);
        report.setAppPackageName(app);
        report.reportToCloud(context, ReportIdConstant.IMAGE_SMART_TITLT_ID);
    }

    /**
     * clear list
     *
     * @param info info
     */
    public static void clearReportInfoList(ReportInfoList info) {
        // Clear the list once it holds 10 entries.
        if (info.getValueList().size() == 10) {
            // A fresh list replaces the old one rather than clearing it in place, so anyone still
            // holding the old list keeps its contents.
            info.setValueList(new ArrayList<String>());
        }
    }

    /**
     * Data larger than 1K is not reported whole; entries are picked at random
     * until the sample just exceeds 1K, and the sample is reported.
     *
     * @param info The data reported to the cloud
     * @param context context
     * @param sessionId sessionId
     * @param feature feature
     * @param pluginVersion pluginVersion
     * @param kitVersion kitVersion
     * @param moduleName moduleName
     * @param appPackageName appPackageName
     */
    public static void randReport(ReportInfoList info, Context context, String sessionId,
                                  String feature, String pluginVersion, String kitVersion,
                                  String moduleName, String appPackageName) {
        // The sample is drawn with replacement, so one entry may appear more than once and counts
        // can exceed the source list size.
        List<String> valueList = info.getValueList();
        List<String> newValueList = new ArrayList<>();
        ReportInfoList reportInfo = new ReportInfoList();
        // The loop stops on the first sample whose joined string is over 1024 bytes, so the result
        // is always just above 1K and never at or under it; it relies on valueList being
        // non-empty, since nextInt(0) throws.
        while (info.valueListToString(newValueList).getBytes().length
                <= 1024) {
            // A new SecureRandom is made on each pick; only uniform index choice in [0, size) is
            // needed.
            newValueList.add(valueList.get(new SecureRandom().nextInt(valueList.size())));
        }
        reportInfo.setValueList(newValueList);
        // Counts is the sample size, not the original list size; for example 10 source entries of
        // about 300 bytes each give a sample of 4 picks once the joined string passes 1024 bytes.
        int counts = newValueList.size();
        // Feature must match one of these exact strings; any other value falls to default and
        // sends nothing.
        switch (feature) {
            case "visionProcess": {
                visionProcessSetAll(context, reportInfo, moduleName, counts,
                        sessionId, pluginVersion, kitVersion, appPackageName);
                break;
            }
            case "visionAnalysis": {
                visionAnalysisSetAll(context, reportInfo, sessionId,
                        pluginVersion, kitVersion, counts, moduleName, appPackageName);
                break;
            }
            case "visionGenerate": {
                visionGenerateSetAll(context, reportInfo, moduleName, counts,
                        sessionId, pluginVersion, kitVersion, appPackageName);
                break;
            }
            case "imageEraser": {
                imageEraserSetAll(context, reportInfo, sessionId, counts,
                        pluginVersion, kitVersion, appPackageName);
                break;
            }
            case "imageSegment": {
                imageSegmentSetAll(context, reportInfo, sessionId, counts,
                        pluginVersion, kitVersion, appPackageName);
                break;
            }
            case "imageText": {
                imageTextSetAll(context, reportInfo, sessionId,
                        pluginVersion, kitVersion, counts, appPackageName);
                break;
            }
            case "imageComposer": {
                imageComposerSetAll(context, reportInfo, sessionId, counts,
                        pluginVersion, kitVersion, appPackageName);
                break;
            }
            case "smartTitle": {
                smartTitleSetAll(context, reportInfo, sessionId, counts,
                        pluginVersion, kitVersion, appPackageName);
                break;
            }
            case "visionSmart":
                vsionSmartSetAll(context, reportInfo, moduleName, sessionId,
                        pluginVersion, kitVersion, counts, appPackageName);
                break;
            default:
                break;
        }
    }
}
