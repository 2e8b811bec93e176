/*
 * Builds analytics events for the vision features and sends them to the cloud through per-feature
 * report objects, each filled with session id, module or API name, a count, a value, plugin and
 * kit versions and the caller's package name. Each feature method takes a caller-owned
 * ReportInfoList: on "process" calls it flushes that list as a batch through ProcessReportUtils
 * once it holds ten entries (one for image segment), and on "close" it flushes any leftovers. A
 * batch goes out whole when its serialized bytes fit in MAXSIZE, otherwise as a random sample
 * built by randReport. The methods here never add entries to the list; they only read, flush and
 * replace it. Feature-extract events can instead be buffered per API name in a static map guarded
 * by a write lock and sent together once fifty values accumulate.
 */
package com.hihonor.mcs.intelligence.vision.report;

import android.content.Context;
import android.os.Binder;
import android.text.TextUtils;

import com.hihonor.aipluginengine.pdk.utils.log.RunLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * events reported to the cloud
 *
 */
public class ReportAllUtil {
    /**
     * Default maximum report capacity 1024
     */
    public static final int MAXSIZE = 1024;

    /**
     * Tag
     */
    public static final String TAG = "ReportAllUtil";

    /**
     * appPackageName
     */
    public static String APP_PACKAGE_NAME;

    /**
     * sessionId
     */
    public static String SESSION_ID = "";

    /**
     * cityCode
     */
    public static String CITY_CODE;

    /**
     * business
     */
    public static final String BUSINESS = "visionPlatform";

    /**
     * userType
     */
    public static final String USER_TYPE = DataPlatformUtil.getUserType();

    /**
     * batch data map
     */
    private static final Map<String, List<String>> BAT_CATCH_DATA = new HashMap<>();

    /**
     * lock
     */
    private static final ReentrantReadWriteLock LOCK = new ReentrantReadWriteLock();

    /**
     * Only static members are used, so the private constructor blocks instantiation.
     */
    private ReportAllUtil() {
    }

    /**
     * getCityCode
     *
     * @param context context
     * @param apiLevel apiLevel
     * @return city code
     */
    public static String getCityCode(Context context, String apiLevel) {
        // Pure delegation; apiLevel is passed through unchanged and any lookup or fallback happens
        // in DataPlatformUtil.
        return DataPlatformUtil.getCityCode(context,apiLevel);
    }

    /**
     * Resolves the package of the caller on whose behalf this code runs; a null context
     * short-circuits to the literal "unknown" instead of throwing.
     */
    public static String getAppPackageName(Context context) {
        if (context == null) {
            RunLog.e(TAG, "context is null.");
            return "unknown";
        }
        // Binder.getCallingUid gives the uid of the process whose IPC call is being handled, or
        // this process's own uid outside a binder transaction; PackageManager.getNameForUid
        // returns null when no package matches, and that null is returned as is.
        String pkgName = context.getPackageManager().getNameForUid(Binder.getCallingUid());
        RunLog.i(TAG, "uid" + Binder.getCallingUid());
        return pkgName;
    }

    /**
     * visionAnalysis
     *
     * @param context context
     * @param error e
     * @param apiName apiName
     * @param moduleName feature
     * @param info info
     * @param sessionId sessionId
     * @param pluginVersion pluginVersion
     * @param kitVersion versionNo
     * @param appPackageName appPackageName
     */
    public static void visionAnalysisReport(Context context, String error, String apiName,
        String moduleName, ReportInfoList info, String sessionId, String pluginVersion,
                                            String kitVersion, String appPackageName) {
        // The single event is prepared before branching with counts fixed at 1 and the error
        // string as its value; in the "process" branch it is never sent, so only the batch leaves
        // on those calls.
        VisionAnalysisReport report = new VisionAnalysisReport(context);
        report.setSessionId(sessionId);
        report.setModuleName(moduleName);
        report.setApiName(apiName);
        report.setCounts(1);
        report.setPluginVersion(pluginVersion);
        report.setKitVersion(kitVersion);
        report.setValue(error);
        report.setAppPackageName(appPackageName);
        // TextUtils.equals is null-safe, so a null apiName falls through to the final branch and
        // sends the single event.
        if (TextUtils.equals(apiName, "process")) {
            // Report once every 10 entries.
            if (info.getValueList().size() == 10) {
                // Report all entries if they fit in 1K, otherwise a random sample; then clear the list.
                if (info.valueListToString(info.getValueList()).getBytes().length <= MAXSIZE) {
                    // The count is hard-coded to 10 because this branch is reached only when the
                    // list size is exactly 10. Example: ten entries serializing to 900 bytes are
                    // sent whole with counts 10.
                    ProcessReportUtils.visionAnalysisSetAll(context, info,
                            sessionId, pluginVersion, kitVersion,
                            10, moduleName, appPackageName);
                } else {
                    // Reached when the ten entries serialize to more than MAXSIZE bytes, for
                    // example 1500 bytes; randReport then draws entries at random, repeats
                    // allowed, until its sample serializes to just over 1024 bytes, and reports
                    // the sample size as the count.
                    ProcessReportUtils.randReport(info, context, sessionId,
                            "visionAnalysis", pluginVersion,
                            kitVersion, moduleName, appPackageName);
                }
                // Resetting is what keeps batching going: the check above is for exactly 10, so a
                // list left at 10 would grow to 11 and never flush again on later "process" calls.
                info.setValueList(new ArrayList<>());
            }
        } else if (TextUtils.equals(apiName, "close")
                && info.getValueList().size() != 0) {
            // On "close" the leftover entries are flushed with their real count, e.g. four pending
            // entries give counts 4; the list is not reset in this branch.
            if (info.valueListToString(info.getValueList()).getBytes().length <= MAXSIZE) {
                ProcessReportUtils.visionAnalysisSetAll(context, info,
                        sessionId, pluginVersion, kitVersion,
                        info.getValueList().size(), moduleName, appPackageName);
            } else {
                ProcessReportUtils.randReport(info, context, sessionId,
                        "visionAnalysis",
                        pluginVersion, kitVersion, moduleName, appPackageName);
            }
            // After the leftover batch, the close event itself is sent as a single event with
            // counts 1.
            report.reportToCloud(context, ReportIdConstant.VISION_ANALYSIS_ID);
        } else {
            // Any other apiName, or "close" with an empty list, sends just the single event.
            report.reportToCloud(context, ReportIdConstant.VISION_ANALYSIS_ID);
        }
    }

    /**
     * visionProcess
     *
     * @param context context
     * @param sessionId sessionId
     * @param apiName apiName
     * @param feature feature
     * @param info info
     * @param filePath filePath
     * @param pluginVersion pluginVersion
     * @param kitVersion versionNo
     * @param appPackageName appPackageName
     */
    public static void visionProcessReport(Context context, String sessionId, String apiName,
        String feature, ReportInfoList info, String filePath, String pluginVersion,
                                           String kitVersion, String appPackageName) {
        // Same batching scheme as visionAnalysisReport, with the file path as the single event's
        // value and the feature as module name.
        VisionProcessReport visionProcessReport = new VisionProcessReport(context);
        visionProcessReport.setModuleName(feature);
        visionProcessReport.setSessionId(sessionId);
        visionProcessReport.setApiName(apiName);
        visionProcessReport.setCounts(1);
        visionProcessReport.setValue(filePath);
        visionProcessReport.setPluginVersion(pluginVersion);
        visionProcessReport.setKitVersion(kitVersion);
        visionProcessReport.setAppPackageName(appPackageName);
        if (TextUtils.equals(apiName, "process")) {
            // Report once every 10 entries.
            if (info.getValueList().size() == 10) {
                // Report all entries if they fit in 1K, otherwise a random sample; then clear the list.
                if (info.valueListToString(info.getValueList()).getBytes().length <= MAXSIZE) {
                    // Size is exactly 10 here, hence the fixed count; the feature string becomes
                    // the module name of the batch event.
                    ProcessReportUtils.visionProcessSetAll(context, info,
                            feature, 10,
                        sessionId, pluginVersion, kitVersion, appPackageName);
                } else {
                    // The sampled batch carries the feature as module name, matching the
                    // whole-batch call above.
                    ProcessReportUtils.randReport(info, context, sessionId,
                            "visionProcess", pluginVersion,
                            kitVersion, feature, appPackageName);
                }
                // Reset so the next ten "process" entries form a fresh batch; without it the
                // equality check above would never match again.
                info.setValueList(new ArrayList<>());
            }
        } else if (TextUtils.equals(apiName, "close")
                && info.getValueList().size() != 0) {
            // Leftover entries on "close" are reported with their actual count, e.g. 3 entries
            // give counts 3.
            if (info.valueListToString(info.getValueList()).getBytes().length <= MAXSIZE) {
                ProcessReportUtils.visionProcessSetAll(context, info,
                        feature, info.getValueList().size(),
                        sessionId, pluginVersion, kitVersion, appPackageName);
            } else {
                // On this close path randReport receives an empty module name, so a sampled close
                // batch is reported with module "" rather than the feature.
                ProcessReportUtils.randReport(info, context, sessionId,
                        "visionProcess", pluginVersion, kitVersion,
                        "", appPackageName);
            }
            // The close event follows its leftover batch as a separate single event.
            visionProcessReport.reportToCloud(context, ReportIdConstant.VISION_PROCESS_ID);
        } else {
            // Non-process calls, and "close" with nothing pending, send only the single event.
            visionProcessReport.reportToCloud(context, ReportIdConstant.VISION_PROCESS_ID);
        }
    }

    /**
     * visionProcessForImageSegment
     *
     * @param context context
     * @param sessionId sessionId
     * @param apiName apiName
     * @param feature feature
     * @param filePath filePath
     * @param pluginVersion pluginVersion
     * @param kitVersion versionNo
     * @param appPackageName appPackageName
     */
    public static void visionProcessForImageSegmentReport(Context context, String sessionId,
                String apiName, String feature, String filePath, String pluginVersion,
                String kitVersion, String appPackageName) {
        // Sends one event per call with counts 1 and the file path as value; there is no
        // ReportInfoList and no batching, so every call reaches the cloud immediately.
        VisionProcessReport visionProcessReport = new VisionProcessReport(context);
        visionProcessReport.setModuleName(feature);
        visionProcessReport.setSessionId(sessionId);
        visionProcessReport.setApiName(apiName);
        visionProcessReport.setCounts(1);
        visionProcessReport.setValue(filePath);
        visionProcessReport.setPluginVersion(pluginVersion);
        visionProcessReport.setKitVersion(kitVersion);
        visionProcessReport.setAppPackageName(appPackageName);
        visionProcessReport.reportToCloud(context, ReportIdConstant.VISION_PROCESS_ID);
    }

    /**
     * visionGenerate
     *
     * @param context context
     * @param apiName apiName
     * @param feature feature
     * @param sessionId sessionId
     * @param info info
     * @param filePath filePath
     * @param pluginVersion pluginVersion
     * @param kitVersion versionNo
     * @param appPackageName appPackageName
     */
    public static void visionGenerateReport(Context context, String apiName, String feature, String sessionId,
        ReportInfoList info, String filePath, String pluginVersion, String kitVersion, String appPackageName) {
        // Same pattern as visionProcessReport, using the generate report type and event id;
        // feature fills the module name.
        VisionGenerateReport visionGenerateReport = new VisionGenerateReport(context);
        visionGenerateReport.setSessionId(sessionId);
        visionGenerateReport.setModuleName(feature);
        visionGenerateReport.setApiName(apiName);
        visionGenerateReport.setCounts(1);
        visionGenerateReport.setValue(filePath);
        visionGenerateReport.setPluginVersion(pluginVersion);
        visionGenerateReport.setKitVersion(kitVersion);
        visionGenerateReport.setAppPackageName(appPackageName);
        if (TextUtils.equals(apiName, "process")) {
            // Report once every 10 entries.
            if (info.getValueList().size() == 10) {
                // Report all entries if they fit in 1K, otherwise a random sample; then clear the list.
                if (info.valueListToString(info.getValueList()).getBytes().length <= MAXSIZE) {
                    // Whole-batch path for exactly ten entries that serialize to at most MAXSIZE
                    // bytes.
                    ProcessReportUtils.visionGenerateSetAll(context, info, feature,
                            10,
                        sessionId, pluginVersion, kitVersion, appPackageName);
                } else {
                    // Oversized ten-entry batches are sampled; the feature is forwarded as module
                    // name.
                    ProcessReportUtils.randReport(info, context, sessionId,
                            "visionGenerate",
                            pluginVersion, kitVersion, feature, appPackageName);
                }
                // Clearing after the flush restarts counting from zero for the next batch.
                info.setValueList(new ArrayList<>());
            }
        } else if (TextUtils.equals(apiName, "close") && info.getValueList().size() != 0) {
            // Close with pending entries flushes them using their real count.
            if (info.valueListToString(info.getValueList()).getBytes().length <= MAXSIZE) {
                ProcessReportUtils.visionGenerateSetAll(context, info, feature,
                        info.getValueList().size(),
                    sessionId, pluginVersion, kitVersion, appPackageName);
            } else {
                // The sampled close batch carries an empty module name.
                ProcessReportUtils.randReport(info, context,
                        sessionId, "visionGenerate",
                        pluginVersion, kitVersion, "", appPackageName);
            }
            // The close event is sent after its leftover batch.
            visionGenerateReport.reportToCloud(context, ReportIdConstant.VISION_GENERATE_ID);
        } else {
            // All other cases send only the single event.
            visionGenerateReport.reportToCloud(context, ReportIdConstant.VISION_GENERATE_ID);
        }
    }

    /**
     * visionSmartPicker
     *
     * @param context context
     * @param apiName apiName
     * @param feature feature
     * @param errorCode errorCode
     * @param info info
     * @param sessionId sessionId
     * @param pluginVersion pluginVersion
     * @param kitVersion versionNo
     * @param appPackageName appPackageName
     */
    public static void visionSmartPickerReport(Context context, String apiName,
            String feature, String errorCode, ReportInfoList info,
            String sessionId, String pluginVersion, String kitVersion, String appPackageName) {
        // Same batching scheme as the other vision reports, with the error code as the single
        // event's value.
        VisionSmartReport visionSmartReport = new VisionSmartReport(context);
        visionSmartReport.setSessionId(sessionId);
        visionSmartReport.setModuleName(feature);
        visionSmartReport.setApiName(apiName);
        visionSmartReport.setCounts(1);
        visionSmartReport.setValue(errorCode);
        visionSmartReport.setKitVersion(kitVersion);
        visionSmartReport.setPluginVersion(pluginVersion);
        visionSmartReport.setAppPackageName(appPackageName);
        if (TextUtils.equals(apiName, "process")) {
            if (info.getValueList().size() == 10) {
                // Report all entries if they fit in 1K, otherwise a random sample; then clear the list.
                if (info.valueListToString(info.getValueList()).getBytes().length <= MAXSIZE) {
                    // Whole-batch path; vsionSmartSetAll takes its count after the versions, so 10
                    // is in that position.
                    ProcessReportUtils.vsionSmartSetAll(context, info,
                            feature, sessionId,
                        pluginVersion, kitVersion, 10, appPackageName);
                } else {
                    // Batches above MAXSIZE bytes are replaced by randReport's random sample,
                    // dispatched through its "visionSmart" case.
                    ProcessReportUtils.randReport(info, context, sessionId,
                            "visionSmart",
                            pluginVersion, kitVersion, feature, appPackageName);
                }
                // Reset keeps the exact-ten check matching on later calls.
                info.setValueList(new ArrayList<>());
            }
        } else if (TextUtils.equals(apiName, "close") && info.getValueList().size() != 0) {
            // Leftovers on close are reported with their actual size as the count.
            if (info.valueListToString(info.getValueList()).getBytes().length <= MAXSIZE) {
                ProcessReportUtils.vsionSmartSetAll(context, info,
                        feature, sessionId,
                    pluginVersion, kitVersion, info.getValueList().size(), appPackageName);
            } else {
                // Sampled close batches get an empty module name.
                ProcessReportUtils.randReport(info, context, sessionId,
                        "visionSmart",
                        pluginVersion, kitVersion, "", appPackageName);
            }
            // The close event follows the leftover batch.
            visionSmartReport.reportToCloud(context, ReportIdConstant.VISION_SMART_ID);
        } else {
            // Other apiName values, or close with an empty list, send only the single event.
            visionSmartReport.reportToCloud(context, ReportIdConstant.VISION_SMART_ID);
        }
    }

    /**
     * imageText
     *
     * @param context context
     * @param apiName apiName
     * @param sessionId sessionId
     * @param info info
     * @param errorCode errorCode
     * @param pluginVersion pluginVersion
     * @param kitVersion versionNo
     * @param appPackageName appPackageName
     */
    public static void imageTextReport(Context context, String apiName,
            String sessionId, ReportInfoList info,
            String errorCode, String pluginVersion, String kitVersion, String appPackageName) {
        // The event holds the error code as value and no module name; image text events carry no
        // module.
        ImageTextReport imageTextReport = new ImageTextReport(context);
        imageTextReport.setSessionId(sessionId);
        imageTextReport.setApiName(apiName);
        imageTextReport.setValue(errorCode);
        imageTextReport.setCounts(1);
        imageTextReport.setPluginVersion(pluginVersion);
        imageTextReport.setKitVersion(kitVersion);
        imageTextReport.setAppPackageName(appPackageName);
        // On "process" with exactly ten pending entries, the list is flushed whole or sampled and
        // then replaced with an empty list.
        if (TextUtils.equals(apiName, "process")) {
            // Report once every 10 entries.
            if (info.getValueList().size() == 10) {
                // Report all entries if they fit in 1K, otherwise a random sample; then clear the list.
                if (info.valueListToString(info.getValueList()).getBytes().length <= MAXSIZE) {
                    // The two log lines record which of the two flush paths was taken.
                    RunLog.i(TAG, "all simple");
                    ProcessReportUtils.imageTextSetAll(context,
                        info, sessionId, pluginVersion, kitVersion, 10, appPackageName);
                } else {
                    RunLog.i(TAG, "randon sample");
                    // Image text batches carry no module, so randReport gets an empty module name
                    // on both paths.
                    ProcessReportUtils.randReport(info, context, sessionId,
                        "imageText", pluginVersion, kitVersion, "", appPackageName);
                }
                // Reset so the next ten entries form a new batch.
                info.setValueList(new ArrayList<>());
            }
        } else if (TextUtils.equals(apiName, "close") && info.getValueList().size() != 0) {
            // On "close" the pending entries are flushed with their real count; other apiName
            // values leave info untouched.
            if (info.valueListToString(info.getValueList()).getBytes().length <= MAXSIZE) {
                ProcessReportUtils.imageTextSetAll(context,
                    info, sessionId, pluginVersion, kitVersion, info.getValueList().size(), appPackageName);
            } else {
                ProcessReportUtils.randReport(info, context, sessionId,
                    "imageText", pluginVersion, kitVersion, "", appPackageName);
            }
        }
    }

    /**
     * imageSegment
     *
     * @param context context
     * @param apiName apiName
     * @param errorCode errorCode
     * @param sessionId sessionId
     * @param info info
     * @param pluginVersion pluginVersion
     * @param kitVersion versionNo
     */
    public static void imageSegmentReport(Context context, String apiName,
            String errorCode, String sessionId, ReportInfoList info,
            String pluginVersion, String kitVersion, String appPackageName) {
        // Same pattern as imageTextReport, with image segment report types and event id.
        ImageSegmentReport imageSegmentReport = new ImageSegmentReport(context);
        imageSegmentReport.setSessionId(sessionId);
        imageSegmentReport.setApiName(apiName);
        imageSegmentReport.setValue(errorCode);
        imageSegmentReport.setCounts(1);
        imageSegmentReport.setPluginVersion(pluginVersion);
        imageSegmentReport.setKitVersion(kitVersion);
        imageSegmentReport.setAppPackageName(appPackageName);
        if (TextUtils.equals(apiName, "process")) {
            // The threshold here is one entry, so every "process" call that finds one pending
            // entry flushes it straight away.
            if (info.getValueList().size() == 1) {
                // Report all entries if they fit in 1K, otherwise a random sample; then clear the list.
                if (info.valueListToString(info.getValueList()).getBytes().length <= MAXSIZE) {
                    // imageSegmentSetAll sets counts from the list size after the passed value, so
                    // the reported count is the list size.
                    ProcessReportUtils.imageSegmentSetAll(context,
                        info, sessionId, 1, pluginVersion, kitVersion, appPackageName);
                } else {
                    // With a single entry longer than MAXSIZE bytes, randReport adds that entry
                    // once, the sample already exceeds 1024 bytes, and the loop stops with a
                    // sample of one.
                    ProcessReportUtils.randReport(info, context, sessionId,
                        "imageSegment", pluginVersion, kitVersion, "", appPackageName);
                }
                // Reset so the next entry is again flushed on its own.
                info.setValueList(new ArrayList<>());
            }
        } else if (TextUtils.equals(apiName, "close") && info.getValueList().size() != 0) {
            // Close flushes whatever is pending with its actual size.
            if (info.valueListToString(info.getValueList()).getBytes().length <= MAXSIZE) {
                ProcessReportUtils.imageSegmentSetAll(context,
                    info, sessionId, info.getValueList().size(), pluginVersion, kitVersion, appPackageName);
            } else {
                ProcessReportUtils.randReport(info, context, sessionId,
                    "imageSegment", pluginVersion, kitVersion, "", appPackageName);
            }
        }
    }

    /**
     * imageEraser
     *
     * @param context context
     * @param apiName apiName
     * @param errorCode errorCode
     * @param sessionId sessionId
     * @param info ReportInfoList
     * @param pluginVersion pluginVersion
     * @param kitVersion versionNo
     */
    public static void imageEraserReport(Context context, String apiName,
            String errorCode, String sessionId, ReportInfoList info,
            String pluginVersion, String kitVersion, String appPackageName) {
        // Same batching scheme as imageTextReport, using the image eraser report type and event
        // id.
        ImageEraserReport imageEraserReport = new ImageEraserReport(context);
        imageEraserReport.setApiName(apiName);
        imageEraserReport.setValue(errorCode);
        imageEraserReport.setSessionId(sessionId);
        imageEraserReport.setPluginVersion(pluginVersion);
        imageEraserReport.setKitVersion(kitVersion);
        imageEraserReport.setCounts(1);
        imageEraserReport.setAppPackageName(appPackageName);
        if (TextUtils.equals(apiName, "process")) {
            // Report once every 10 entries.
            if (info.getValueList().size() == 10) {
                // Report all entries if they fit in 1K, otherwise a random sample; then clear the list.
                if (info.valueListToString(info.getValueList()).getBytes().length <= MAXSIZE) {
                    // Exactly ten entries within MAXSIZE bytes go out whole with counts 10.
                    ProcessReportUtils.imageEraserSetAll(context,
                        info, sessionId, 10, pluginVersion, kitVersion, appPackageName);
                } else {
                    // Larger ten-entry batches are sampled by randReport through its "imageEraser"
                    // case.
                    ProcessReportUtils.randReport(info, context, sessionId,
                        "imageEraser", pluginVersion, kitVersion, "", appPackageName);
                }
                // Clearing restarts the count of ten for the next batch.
                info.setValueList(new ArrayList<>());
            }
        } else if (TextUtils.equals(apiName, "close") && info.getValueList().size() != 0) {
            // Close flushes the pending entries, counted by their actual number.
            if (info.valueListToString(info.getValueList()).getBytes().length <= MAXSIZE) {
                ProcessReportUtils.imageEraserSetAll(context,
                    info, sessionId, info.getValueList().size(), pluginVersion, kitVersion, appPackageName);
            } else {
                ProcessReportUtils.randReport(info, context, sessionId,
                    "imageEraser", pluginVersion, kitVersion, "", appPackageName);
            }
        }
    }

    /**
     * imageComposer
     *
     * @param context context
     * @param apiName apiName
     * @param errorCode errorCode
     * @param sessionId sessionId
     * @param info info
     * @param pluginVersion pluginVersion
     * @param kitVersion versionNo
     */
    public static void imageComposerReport(Context context, String apiName,
            String errorCode, String sessionId, ReportInfoList info,
            String pluginVersion, String kitVersion, String appPackageName) {
        // Same batching scheme as imageTextReport, using the image composer report type and event
        // id.
        ImageComposerReport imageComposerReport = new ImageComposerReport(context);
        imageComposerReport.setApiName(apiName);
        imageComposerReport.setValue(errorCode);
        imageComposerReport.setSessionId(sessionId);
        imageComposerReport.setPluginVersion(pluginVersion);
        imageComposerReport.setKitVersion(kitVersion);
        imageComposerReport.setCounts(1);
        imageComposerReport.setAppPackageName(appPackageName);
        if (TextUtils.equals(apiName, "process")) {
            // Flush happens only when exactly ten entries are pending.
            if (info.getValueList().size() == 10) {
                // Report all entries if they fit in 1K, otherwise a random sample; then clear the list.
                if (info.valueListToString(info.getValueList()).getBytes().length <= MAXSIZE) {
                    // Whole-batch path with a fixed count of 10.
                    ProcessReportUtils.imageComposerSetAll(context,
                        info, sessionId, 10, pluginVersion, kitVersion, appPackageName);
                } else {
                    // Oversized batches are sampled instead of sent whole.
                    ProcessReportUtils.randReport(info, context, sessionId,
                        "imageComposer", pluginVersion, kitVersion, "", appPackageName);
                }
                // The reset keeps the exact-ten test reachable for the next batch.
                info.setValueList(new ArrayList<>());
            }
        } else if (TextUtils.equals(apiName, "close")
                && info.getValueList().size() != 0) {
            // Close flushes leftovers with their real count.
            if (info.valueListToString(info.getValueList()).getBytes().length <= MAXSIZE) {
                ProcessReportUtils.imageComposerSetAll(context,
                    info, sessionId, info.getValueList().size(), pluginVersion, kitVersion, appPackageName);
            } else {
                ProcessReportUtils.randReport(info, context, sessionId,
                    "imageComposer", pluginVersion, kitVersion, "", appPackageName);
            }
        }
    }

    /**
     * smartTitle
     *
     * @param context context
     * @param apiName apiName
     * @param errorCode errorCode
     * @param sessionId sessionId
     * @param info info
     * @param pluginVersion pluginVersion
     * @param kitVersion versionNo
     */
    public static void smartTitleReport(Context context, String apiName,
            String errorCode, String sessionId,
                                        ReportInfoList info, String pluginVersion, String kitVersion, String appPackageName) {
        // Same batching scheme as imageTextReport, using the smart title report type and event id.
        SmartTitleReport smartTitleReport = new SmartTitleReport(context);
        smartTitleReport.setApiName(apiName);
        smartTitleReport.setValue(errorCode);
        smartTitleReport.setSessionId(sessionId);
        smartTitleReport.setPluginVersion(pluginVersion);
        smartTitleReport.setKitVersion(kitVersion);
        smartTitleReport.setCounts(1);
        smartTitleReport.setAppPackageName(appPackageName);
        if (TextUtils.equals(apiName, "process")) {
            // Flush happens only when exactly ten entries are pending.
            if (info.getValueList().size() == 10) {
                // Report all entries if they fit in 1K, otherwise a random sample; then clear the list.
                if (info.valueListToString(info.getValueList()).getBytes().length <= MAXSIZE) {
                    // Whole-batch path with a fixed count of 10.
                    ProcessReportUtils.smartTitleSetAll(context,
                        info, sessionId, 10, pluginVersion, kitVersion, appPackageName);
                } else {
                    // Oversized batches go through randReport's "smartTitle" case.
                    ProcessReportUtils.randReport(info, context, sessionId,
                        "smartTitle", pluginVersion, kitVersion, "", appPackageName);
                }
                // Reset so later "process" calls can match the count of ten again.
                info.setValueList(new ArrayList<>());
            }
        } else if (TextUtils.equals(apiName, "close")
                && info.getValueList().size() != 0) {
            // Close flushes any leftovers with their real count.
            if (info.valueListToString(info.getValueList()).getBytes().length <= MAXSIZE) {
                ProcessReportUtils.smartTitleSetAll(context,
                    info, sessionId, info.getValueList().size(), pluginVersion, kitVersion, appPackageName);
            } else {
                ProcessReportUtils.randReport(info, context, sessionId,
                    "smartTitle", pluginVersion, kitVersion, "", appPackageName);
            }
        }
    }

    /**
     * 特征提取事件上报接口
     *
     * @param context context
     * @param report FeatureExtractReport
     * @param isCacheData whether to batch the data before reporting
     */
    public static void reportFeatureExtract(Context context, FeatureExtractReport report, boolean isCacheData) {
        // A null report is logged and ignored rather than throwing.
        if (report == null) {
            RunLog.w(TAG, "report feature data is null");
            return;
        }
        // In cache mode values are grouped by API name; the event sent on the fiftieth value keeps
        // the other fields of the report passed on that call, with only its value replaced by all
        // buffered values. Example: forty-nine calls only buffer, and the fiftieth sends one event
        // holding fifty values.
        if (isCacheData) {
            // The write lock serializes every read and change of the shared static map, which is a
            // plain HashMap.
            LOCK.writeLock().lock();
            try {
                addCacheData(report.getApiName(), report.getValue());
                List<String> cacheData = getCacheData(report.getApiName());
                if (cacheData != null && cacheData.size() >= 50) {
                    // The threshold test is >= rather than ==, so a list that somehow passed fifty
                    // would still flush on the next call.
                    report.setValue(ReportUtils.valueListToString(cacheData));
                    report.reportToCloud(context, ReportIdConstant.FEATURE_EXTRACT_ID);
                    // Removing the key after sending means the next value for this API name starts
                    // a new list.
                    clearCacheData(report.getApiName());
                }
            } catch (Throwable e) {
                // Any exception or error inside the critical section releases the lock here and is
                // rethrown unchanged, so the lock is released exactly once on each path.
                LOCK.writeLock().unlock();
                throw e;
            }
            // Normal-path release; it is outside the try so it does not run a second time after
            // the catch has already unlocked.
            LOCK.writeLock().unlock();
        } else {
            // Without caching each report is sent at once under the same event id and no lock is
            // taken.
            report.reportToCloud(context, ReportIdConstant.FEATURE_EXTRACT_ID);
        }
    }

    /**
     * Callers must hold the write lock, since the map and its lists are not thread-safe; the first
     * value for a name creates that name's list.
     */
    private static void addCacheData(String featureName, String featureValue) {
        List<String> features = BAT_CATCH_DATA.get(featureName);
        if (features == null) {
            features = new ArrayList<>();
            features.add(featureValue);
            BAT_CATCH_DATA.put(featureName, features);
        } else {
            features.add(featureValue);
        }
    }

    /**
     * Returns the live list stored in the map, not a copy, so it must only be read while the lock
     * is still held.
     */
    private static List<String> getCacheData(String featureName) {
        return BAT_CATCH_DATA.get(featureName);
    }

    /**
     * Dropping the key, rather than clearing the list, also releases the list object itself.
     */
    private static void clearCacheData(String featureName) {
        BAT_CATCH_DATA.remove(featureName);
    }

    /**
     * 返回格式化的耗时数据
     *
     * @param timeout time cost
     * @param value value
     * @return cost and value joined by ';'
     */
    public static String getFormattedValueOfCost(long timeout, String value) {
        // Prefixes the value with the cost and a semicolon, e.g. 120 and "ok" give "120;ok"; a
        // null value gives "120;null" by string concatenation.
        return timeout + ";" + value;
    }
}
