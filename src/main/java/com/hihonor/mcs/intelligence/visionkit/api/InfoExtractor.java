/*
 * Wraps three vision detectors behind one client that either extracts text, image and code regions
 * from a picture or labels it. The feature ids given to getClient decide which detectors the
 * constructor creates; open initializes them, extract and labelDetect run two of them in parallel
 * and merge their outputs, and close releases them. Each public call besides getAvailability
 * throws on the main thread. open, extract, labelDetect and close each hold the write lock for
 * their whole run, waiting on a two-count latch with a timeout while worker tasks on a cached pool
 * fill AtomicReferences or one-element arrays. Timings and result codes go into a shared report
 * context that is sent and cleared after each operation.
 */
package com.hihonor.mcs.intelligence.visionkit.api;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;

import com.hihonor.aipluginengine.vision.common.FeatureAbility;
import com.hihonor.mcs.intelligence.visionkit.data.VisionImage;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.data.imagelabel.LabelDetectInfo;
import com.hihonor.mcs.intelligence.visionkit.data.imagelabel.LabelResult;
import com.hihonor.mcs.intelligence.visionkit.data.infoExtractor.ExtractInfo;
import com.hihonor.mcs.intelligence.visionkit.data.infoExtractor.ImageInfoForExtract;
import com.hihonor.mcs.intelligence.visionkit.data.infoExtractor.InfoExtractConstants;
import com.hihonor.mcs.intelligence.visionkit.data.infoExtractor.InfoExtractReport;
import com.hihonor.mcs.intelligence.visionkit.data.infoExtractor.InfoExtractReportContext;
import com.hihonor.mcs.intelligence.visionkit.data.infoExtractor.Type;
import com.hihonor.mcs.intelligence.visionkit.data.preloadcode.PreLoadCodeInfo;
import com.hihonor.mcs.intelligence.visionkit.data.preloadcode.PreLoadCodeResults;
import com.hihonor.mcs.intelligence.visionkit.data.text.ImageInfo;
import com.hihonor.mcs.intelligence.visionkit.data.text.LayoutEnhance;
import com.hihonor.mcs.intelligence.visionkit.dfx.DFXContext;
import com.hihonor.mcs.intelligence.visionkit.dfx.DFXLog;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.utils.GsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * One instance serves one caller session: the session id, the DFX client id and the detector
 * clients are fixed when it is built and reused by every later call.
 */
public class InfoExtractor {
    /**
     * OCR engine types, tried in this order of preference
     */
    private static final String OCR_HIGH_PRECISION_LEVEL = "OCR_HIGH_PRECISION";

    /**
     * Fallback engine: chosen when neither high precision nor cloud reports SUPPORT, without its
     * own availability being checked.
     */
    private static final String OCR_GENERAL_PRECISION_LEVEL = "OCR_GENERAL_PRECISION";

    /**
     * Second choice, used only when high precision is not SUPPORT but cloud is.
     */
    private static final String OCR_CLOUD_LEVEL = "OCR_CLOUD";

    private static final String TAG = "InfoExtractor";

    /**
     * InfoExtractor extract task max await time
     */
    private static final int MAX_AWAIT_EXTRACTOR_IN_MILLI_SECOND = 3500;

    /**
     * Timeout for the two labelDetect tasks, shorter than the 2000 ms open wait and the 3500 ms
     * extract wait.
     */
    private static final int MAX_AWAIT_INTERVAL_IN_MILLI_SECOND = 1000;

    /**
     * InfoExtractor open task max await time
     */
    private static final int MAX_AWAIT_OPEN_IN_MILLI_SECOND = 2000;

    /**
     * confidence given to labels added from decoded codes
     */
    private static final float DEFAULT_CONFIDENCE_VALUE = 1.0F;

    /**
     * Created on the first submit and replaced with a new cached pool whenever it is found shut
     * down; detector tasks and report tasks share it.
     */
    private ExecutorService mExecutorCacheService;

    /**
     * Only the write lock is ever taken, so open, extract, labelDetect and close on one instance
     * exclude each other completely.
     */
    private ReadWriteLock rwl = new ReentrantReadWriteLock();

    /**
     * Holds the session id, context and business name for reports, plus cost-time and result maps
     * that worker tasks fill through setValue and that each report serializes and then clears.
     */
    private InfoExtractReportContext infoExtractReportContext = new InfoExtractReportContext();

    /**
     * Random per instance, so DFX logs from different clients can be told apart.
     */
    private String mDfxClientId = UUID.randomUUID().toString();

    private DFXContext mDfxContext = new DFXContext(mDfxClientId);

    /**
     * Created only when the feature list contains info_extract_feature; stays null otherwise, and
     * each task that uses it checks for null and reports code 101 instead.
     */
    private TextDetector textDetector;

    /**
     * Needed by both features; the null checks in the constructor make it a single client even
     * when both features are requested.
     */
    private PreloadCodeDetector preloadCodeDetector;

    /**
     * Created only for label_detect_feature.
     */
    private ImageLabelDetector imageLabelDetector;

    /**
     * These fields are set by the calling thread from the tasks' results after the latch, so a
     * task that finishes late cannot overwrite them.
     */
    private volatile VisionResult<LabelResult> imageLabelResult;

    private volatile VisionResult<LayoutEnhance> layoutEnhanceDetectResult;

    /**
     * Written by both extract and labelDetect, each while holding the write lock, and read by the
     * process and result-code helpers of whichever call wrote it last.
     */
    private volatile VisionResult<PreLoadCodeResults> preloadCodeDetectorResult;

    /**
     * The caller's list, stored as given; its size (1 or 2) controls how open combines the
     * per-feature result codes.
     */
    private List<String> usedFeature;

    /**
     * Builds detector clients per feature id; unknown ids are ignored, so an all-unknown list
     * leaves every detector null.
     */
    private InfoExtractor(Context context, int closeDelayTime, List<String> userFeature, String businessName,
            HashMap<Object, Object> packageNameAndSdkVersion) {
        usedFeature = userFeature;
        infoExtractReportContext.setSessionId(UUID.randomUUID().toString());
        infoExtractReportContext.setmContext(context);
        infoExtractReportContext.setBusinessName(businessName);

        for (String feature : usedFeature) {
            if ("info_extract_feature".equals(feature)) {
                VisionLog.info(TAG, "info_extract_feature getClient.");
                // The OCR engine is picked by preference: high precision if SUPPORT, else cloud if
                // SUPPORT, else general. For example, {OCR_HIGH_PRECISION: UN_SUPPORT, OCR_CLOUD:
                // SUPPORT} gives OCR_CLOUD; a map with neither key set gives
                // OCR_GENERAL_PRECISION.
                Map<String, FeatureAbility> totalAvailability = TextDetector.getTotalAvailability(context);
                String ocrEngineType = null;
                if (totalAvailability.get(OCR_HIGH_PRECISION_LEVEL) == FeatureAbility.SUPPORT) {
                    ocrEngineType = OCR_HIGH_PRECISION_LEVEL;
                } else if (totalAvailability.get(OCR_CLOUD_LEVEL) == FeatureAbility.SUPPORT) {
                    ocrEngineType = OCR_CLOUD_LEVEL;
                } else {
                    ocrEngineType = OCR_GENERAL_PRECISION_LEVEL;
                }
                // Written into the caller's map before any getClient call in this branch, so the
                // text and preload clients, and a label client created later in the loop, all
                // receive the chosen engine type.
                packageNameAndSdkVersion.put("OCR_ENGINE_TYPE", ocrEngineType);
                textDetector = TextDetector.getClient(context, closeDelayTime, businessName,
                        packageNameAndSdkVersion);
                // Skipped when an earlier label_detect_feature entry already created the preload
                // client.
                if (preloadCodeDetector == null) {
                    preloadCodeDetector = PreloadCodeDetector.getClient(context, closeDelayTime, businessName,
                            packageNameAndSdkVersion);
                }
            }
            if ("label_detect_feature".equals(feature)) {
                VisionLog.info(TAG, "label_detect_feature getClient.");
                if (preloadCodeDetector == null) {
                    preloadCodeDetector = PreloadCodeDetector.getClient(context, closeDelayTime, businessName,
                            packageNameAndSdkVersion);
                }
                imageLabelDetector = ImageLabelDetector.getClient(context, closeDelayTime, businessName,
                        packageNameAndSdkVersion);
            }
        }
    }

    /**
     * get availability of services/capabilities
     *
     * @param context context
     * @return feature ability map
     */
    public static Map<String, FeatureAbility> getAvailability(Context context) {
        Map<String, FeatureAbility> featureAbilityMap = new HashMap<>();
        FeatureAbility infoExtractorAbility = FeatureAbility.UN_SUPPORT;
        Map<String, FeatureAbility> infoMap = TextDetector.getTotalAvailability(context);
        for (Map.Entry<String, FeatureAbility> entry : infoMap.entrySet()) {
            if (entry.getValue() == FeatureAbility.SUPPORT) {
                infoExtractorAbility = FeatureAbility.SUPPORT;
                break;
            }
        }
        FeatureAbility featureAbility = ImageLabelDetector.getAvailability(context);
        String infoExtractorFeatureId = "info_extract_feature";
        String labelDetectFeatureId = "label_detect_feature";
        if (infoExtractorAbility.equals(FeatureAbility.SUPPORT)) {
            featureAbilityMap.put(infoExtractorFeatureId, FeatureAbility.SUPPORT);
        } else {
            featureAbilityMap.put(infoExtractorFeatureId, FeatureAbility.UN_SUPPORT);
        }

        if (featureAbility.equals(FeatureAbility.SUPPORT)) {
            featureAbilityMap.put(labelDetectFeatureId, FeatureAbility.SUPPORT);
        } else {
            featureAbilityMap.put(labelDetectFeatureId, FeatureAbility.UN_SUPPORT);
        }
        VisionLog.info(TAG, "InfoExtractor featureAbilityMap " + featureAbilityMap);
        return featureAbilityMap;
    }

    /**
     * @param context         application context
     * @param aliveTime       Cache time, capped at 60
     * @param businessName    business name
     * @param featureId       feature id
     * @param packageNameAndSdkVersion packageNameAndSdkVersion
     * @return InfoExtractor
     */
    public static InfoExtractor getClient(Context context, int aliveTime, String businessName, List<String> featureId,
            HashMap<Object, Object> packageNameAndSdkVersion) {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        int closeDelayTime = aliveTime;
        if (closeDelayTime > 60) {
            closeDelayTime = 60;
        }
        packageNameAndSdkVersion.put("businessName", businessName);
        return new InfoExtractor(context, closeDelayTime, featureId, businessName, packageNameAndSdkVersion);
    }

    /**
     * Initialize the service or model
     *
     * @return Result code
     */
    public int open() {
        VisionLog.info(TAG, "InfoExtractor open");
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // Stays 101 when the list size is neither 1 nor 2, because no open task runs in that case.
        int result = 101;
        try {
            rwl.writeLock().lock();
            mDfxContext.sdkUpdateDFXContext("InfoExtractor", "prepare");
            DFXLog.p(mDfxContext, DFXLog.Stage.PREPARE, DFXLog.Status.E2ESTART);
            // Returns before any report is built; the finally block still releases the lock.
            if (usedFeature.size() == 0) {
                VisionLog.error(TAG, "featureMap size is 0.");
                return 101;
            }
            // Features open one after another in list order. With two features the label code
            // replaces the result only if the result is already 0, so the order matters: [info,
            // label] with info=0 and label=7 gives 7, with info=101 it stays 101; [label, info]
            // leaves the label code unused because result is still 101 when it is checked, and
            // info's code is returned.
            if (usedFeature.size() == 1 || usedFeature.size() == 2) {
                VisionLog.info(TAG, "featureMap size is not empty. " + GsonUtil.toJson(usedFeature));
                for (String feature : usedFeature) {
                    if ("info_extract_feature".equals(feature)) {
                        long startAll = System.currentTimeMillis();
                        result = infoExtractOpenTask();
                        setValue(System.currentTimeMillis() - startAll, result, "infoExtractOpenTime",
                                "infoExtractOpenResult");
                    }
                    if ("label_detect_feature".equals(feature)) {
                        long startAll = System.currentTimeMillis();
                        int code = labelDetectOpenTask();
                        if (usedFeature.size() == 1 || (usedFeature.size() == 2 && result == 0)) {
                            result = code;
                        }
                        // Records the combined result variable, not the label task's own code.
                        setValue(System.currentTimeMillis() - startAll, result, "labelDetectOpenTime",
                                "labelDetectOpenResult");
                    }
                }
            }
            // One report covers every feature opened in this call; clearing the maps afterwards
            // keeps the next operation's report from repeating these entries.
            InfoExtractReport infoExtractReport = new InfoExtractReport(
                    infoExtractReportContext.getBusinessName(),
                    infoExtractReportContext.getmContext().getPackageName(),
                    infoExtractReportContext.getSessionId(), "open",
                    GsonUtil.toJson(infoExtractReportContext.getResultMap()),
                    GsonUtil.toJson(infoExtractReportContext.getCostTimeMap()));
            infoExtractReport.reportToCloud(infoExtractReportContext.getmContext(),
                    InfoExtractReportContext.getReportId());
            infoExtractReportContext.clearMap();
            VisionLog.info(TAG, "openResult code: " + result);
        } finally {
            rwl.writeLock().unlock();
        }
        return result;
    }

    /**
     * Opens the text and preload detectors in parallel. Every task path counts the latch down
     * exactly once, including the null-detector path, so two count-downs always end the wait
     * unless a task throws. Only the text detector's code is returned; the preload code is logged
     * and recorded. A timeout returns 101; an interrupt falls through and returns whatever the
     * array holds, 101 if the task had not finished.
     */
    private int infoExtractOpenTask() {
        CountDownLatch endLatch = new CountDownLatch(2);
        // One-element arrays let the lambdas write their codes, since captured locals must be
        // effectively final.
        int[] textDetectorOpenCode = new int[] {101};
        int[] preloadCodeOpenCode = new int[] {101};
        submit("tag_text_detector_open", () -> {
            long textDetectOpenStart = System.currentTimeMillis();
            if (textDetector == null) {
                VisionLog.info(TAG, "infoExtractOpenTask textDetector is null ");
                textDetectorOpenCode[0] = 101;
                endLatch.countDown();
                return;
            } else {
                textDetectorOpenCode[0] = textDetector.open();
            }
            setValue(System.currentTimeMillis() - textDetectOpenStart, textDetectorOpenCode[0],
                    "textDetectOpenTime",
                    "textDetectOpenResult");
            endLatch.countDown();
        });
        submit("tag_preload_code_detector_open", () -> {
            long preloadCodeDetectOpenStart = System.currentTimeMillis();
            if (preloadCodeDetector == null) {
                VisionLog.info(TAG, "infoExtractOpenTask preloadCodeDetector is null ");
                preloadCodeOpenCode[0] = 101;
                endLatch.countDown();
                return;
            } else {
                preloadCodeOpenCode[0] = preloadCodeDetector.open();
            }
            setValue(System.currentTimeMillis() - preloadCodeDetectOpenStart, preloadCodeOpenCode[0],
                    "extractPreloadCodeOpenTime", "extractPreloadCodeOpenResult");
            endLatch.countDown();
        });
        try {
            boolean inTime = endLatch.await(MAX_AWAIT_OPEN_IN_MILLI_SECOND, TimeUnit.MILLISECONDS);
            if (!inTime) {
                VisionLog.error(TAG, "infoExtractOpenTask wait timed out.");
                return 101;
            }
        } catch (InterruptedException e) {
            VisionLog.error(TAG, "infoExtractOpenTask interruptedException: " + e);
        }
        VisionLog.info(TAG, "infoExtractOpenTask end. " + "textDetectorOpenCode = " + textDetectorOpenCode[0]
                + "; preloadCodeOpenCode = " + preloadCodeOpenCode[0]);
        return textDetectorOpenCode[0];
    }

    /**
     * Same pattern as infoExtractOpenTask for the preload and label detectors, but the returned
     * code is the label detector's; the preload code is only logged and recorded.
     */
    private int labelDetectOpenTask() {
        CountDownLatch endLatch = new CountDownLatch(2);
        int[] labelOpenCode = new int[] {101};
        int[] preloadCodeOpenCode = new int[] {101};
        submit("tag_preload_code_detector_open", () -> {
            long preloadCodeDetectOpenStart = System.currentTimeMillis();
            if (preloadCodeDetector == null) {
                VisionLog.info(TAG, "labelDetectOpenTask preloadCodeDetector is null ");
                preloadCodeOpenCode[0] = 101;
                endLatch.countDown();
                return;
            } else {
                preloadCodeOpenCode[0] = preloadCodeDetector.open();
            }
            setValue(System.currentTimeMillis() - preloadCodeDetectOpenStart, preloadCodeOpenCode[0],
                    "labelPreloadCodeOpenTime", "labelPreloadCodeOpenResult");
            endLatch.countDown();
        });
        submit("tag_image_label_detector_open", () -> {
            long imageLabelDetectOpenStart = System.currentTimeMillis();
            if (imageLabelDetector == null) {
                VisionLog.info(TAG, "labelDetectOpenTask imageLabelDetector is null ");
                labelOpenCode[0] = 101;
                endLatch.countDown();
                return;
            } else {
                labelOpenCode[0] = imageLabelDetector.open();
            }
            setValue(System.currentTimeMillis() - imageLabelDetectOpenStart, labelOpenCode[0],
                    "imageLabelDetectOpenTime", "imageLabelDetectOpenResult");
            endLatch.countDown();
        });
        try {
            boolean inTime = endLatch.await(MAX_AWAIT_OPEN_IN_MILLI_SECOND, TimeUnit.MILLISECONDS);
            if (!inTime) {
                VisionLog.error(TAG, "labelDetectOpenTask wait timed out.");
                return 101;
            }
        } catch (InterruptedException e) {
            VisionLog.error(TAG, "labelDetectOpenTask interruptedException: " + e);
        }
        VisionLog.info(TAG, "labelDetectOpenTask end. " + "LabelOpenCode = " + labelOpenCode[0]
                + " preloadCodeOpenCode = " + preloadCodeOpenCode[0]);
        return labelOpenCode[0];
    }

    /**
     * extract text, image and code regions from an image
     *
     * @param image  input image
     * @param config layout enhance bundle parameter
     * @return extracted info
     */
    public VisionResult<ExtractInfo> extract(VisionImage image, Bundle config) {
        VisionLog.info(TAG, "start run extract");
        long extractStart = System.currentTimeMillis();
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        int preCheckResult = inputCheck(image);
        if (0 != preCheckResult) {
            return new VisionResult<>(200, new ExtractInfo());
        }
        // If the wait is interrupted this object is returned with its initial code 200 and empty
        // contents.
        VisionResult<ExtractInfo> resultProcess = new VisionResult<>(200, new ExtractInfo());
        ExtractInfo result = resultProcess.getResult();
        try {
            rwl.writeLock().lock();
            mDfxContext.sdkUpdateDFXContext("InfoExtractor", "process(extract)");
            DFXLog.p(mDfxContext, DFXLog.Stage.PROCESS, DFXLog.Status.E2ESTART);
            CountDownLatch endLatch = new CountDownLatch(2);
            // AtomicReferences carry each worker's result across threads to the caller, which
            // reads them only after the latch completes.
            AtomicReference<VisionResult<LayoutEnhance>> layoutRef = new AtomicReference<>();
            AtomicReference<VisionResult<PreLoadCodeResults>> extractPreloadRef = new AtomicReference<>();
            submit("tag_text_detector", () -> {
                long textDetectProcessStart = System.currentTimeMillis();
                if (textDetector == null) {
                    VisionLog.info(TAG, "extract textDetector is null ");
                    // A missing detector yields a null result, which processExtractResult treats
                    // the same as a detector that found nothing.
                    layoutRef.set(new VisionResult<>(101, null));
                    endLatch.countDown();
                    return;
                } else {
                    layoutRef.set(textDetector.layoutEnhanceDetect(image, config));
                }
                setValue(System.currentTimeMillis() - textDetectProcessStart, layoutRef.get().getResultCode(),
                        "textDetectProcessTime", "textDetectProcessResult");
                endLatch.countDown();
            });
            submit("tag_preload_code_detector", () -> {
                long preloadCodeDectetorProcessStart = System.currentTimeMillis();
                if (preloadCodeDetector == null) {
                    VisionLog.info(TAG, "extract preloadCodeDetector is null ");
                    extractPreloadRef.set(new VisionResult<>(101, null));
                    endLatch.countDown();
                    return;
                } else {
                    extractPreloadRef.set(preloadCodeDetector.preloadDecode(image));
                }
                setValue(System.currentTimeMillis() - preloadCodeDectetorProcessStart,
                        extractPreloadRef.get().getResultCode(), "extractPreloadCodeProcessTime",
                        "extractPreloadCodeProcessResult");

                endLatch.countDown();
            });
            try {
                // The extract wait is 3500 ms, longer than label detection's 1000 ms. On timeout
                // the tasks keep running, but their results are not stored in the shared fields.
                boolean inTime = endLatch.await(MAX_AWAIT_EXTRACTOR_IN_MILLI_SECOND, TimeUnit.MILLISECONDS);
                if (!inTime) {
                    VisionLog.error(TAG, "extract wait timed out");
                    setValueAndToCloud(System.currentTimeMillis() - extractStart,
                            200, "infoExtractProcessTime",
                            "infoExtractProcessResult", "infoExtractProcess");
                    return new VisionResult<>(102, new ExtractInfo());
                }
                // Copied into the shared fields only now, because processExtractResult and
                // getExtractResultCode read the fields rather than the references.
                layoutEnhanceDetectResult = layoutRef.get();
                preloadCodeDetectorResult = extractPreloadRef.get();
                resultProcess = processExtractResult(extractStart, resultProcess, result);
            } catch (InterruptedException e) {
                VisionLog.error(TAG, "extract interruptedException: " + e);
                return resultProcess;
            }
            VisionLog.info(TAG, "extract end!");
            // The one-sided branches of processExtractResult already submitted a report with the
            // same keys, so those paths submit two reports.
            setValueAndToCloud(System.currentTimeMillis() - extractStart,
                    resultProcess.getResultCode(), "infoExtractProcessTime",
                    "infoExtractProcessResult", "infoExtractProcess");
        } finally {
            rwl.writeLock().unlock();
        }
        return resultProcess;
    }

    /**
     * Four cases: neither result present gives a fresh 210 result; only layout fills text and
     * general images; only codes fill code boxes; both fill text and general images first, then
     * appends code boxes to the same image list.
     */
    private VisionResult<ExtractInfo> processExtractResult(long extractStart,
            VisionResult<ExtractInfo> resultProcess, ExtractInfo result) {
        // The branch is chosen by which detector produced a non-null result. It relies on both
        // fields holding this call's results, which the caller assigns only after both tasks
        // finished.
        if ((layoutEnhanceDetectResult.getResult() == null)
                && (preloadCodeDetectorResult.getResult() == null)) {
            VisionLog.error(TAG, "preloadCodeDetectorResult and layoutEnhanceDetectResult is null.");
            setValueAndToCloud(System.currentTimeMillis() - extractStart, 200,
                    "infoExtractProcessTime", "infoExtractProcessResult", "infoExtractProcess");
            return new VisionResult<>(210, new ExtractInfo());
        } else if ((layoutEnhanceDetectResult.getResult() != null)
                && (preloadCodeDetectorResult.getResult() == null)) {
            VisionLog.info(TAG, "preloadCodeDetectorResult is null.");
            resultProcess.setResultCode(getExtractResultCode());
            processLayoutEnhanceDetectResult(result);
            setValueAndToCloud(System.currentTimeMillis() - extractStart, resultProcess.getResultCode(),
                    "infoExtractProcessTime", "infoExtractProcessResult", "infoExtractProcess");
            return resultProcess;
        } else if ((layoutEnhanceDetectResult.getResult() == null)
                && (preloadCodeDetectorResult.getResult() != null)) {
            VisionLog.info(TAG, "layoutEnhanceDetectResult is null.");
            resultProcess.setResultCode(getExtractResultCode());
            processPreloadCodeDetectorResult(result);
            setValueAndToCloud(System.currentTimeMillis() - extractStart, resultProcess.getResultCode(),
                    "infoExtractProcessTime", "infoExtractProcessResult", "infoExtractProcess");
            return resultProcess;
        } else {
            VisionLog.info(TAG, "start preloadCodeDetectorResult and layoutEnhanceDetectResult merge. ");
            resultProcess.setResultCode(getExtractResultCode());
            processLayoutEnhanceDetectResult(result);
            processPreloadCodeDetectorResult(result);
        }
        return resultProcess;
    }

    /**
     * Returns 0 to accept and 200 to reject. A null bitmap is rejected; a bitmap is rejected only
     * when both sides are at most 150, so 150x150 fails but 100x400 passes.
     */
    private int inputCheck(VisionImage image) {
        if (image.getBitmap() != null) {
            int visionImageWidth = image.getBitmap().getWidth();
            int visionImageHeight = image.getBitmap().getHeight();
            if (visionImageWidth <= 150 && visionImageHeight <= 150) {
                VisionLog.error(TAG, "input is illegal. ");
                return 200;
            }
            return 0;
        }
        return 200;
    }

    /**
     * Gives 0 when at least one detector returned 0 and 101 only when both returned nonzero, e.g.
     * layout 0 with preload 101 gives 0.
     */
    private int getExtractResultCode() {
        if ((layoutEnhanceDetectResult.getResultCode() != 0)
                && (preloadCodeDetectorResult.getResultCode() != 0)) {
            return 101;
        } else {
            return 0;
        }
    }

    /**
     * Copies the recognized text as is and turns each image region into a GENERAL_IMAGE entry
     * appended to the result's image list; the layout result's image list must not be null.
     */
    private void processLayoutEnhanceDetectResult(ExtractInfo result) {
        LayoutEnhance layoutEnhanceResult = layoutEnhanceDetectResult.getResult();
        com.hihonor.mcs.intelligence.visionkit.data.text.Text text = layoutEnhanceResult.getText();
        result.setText(text);
        List<ImageInfo> imageInfoList = layoutEnhanceResult.getImageInfoList();
        if (imageInfoList.size() != 0) {
            VisionLog.info(TAG, "imageInfoListFocusOcr size" + imageInfoList.size());
            for (ImageInfo imageInfo : imageInfoList) {
                ImageInfoForExtract imageInfoForExtract = new ImageInfoForExtract();
                imageInfoForExtract.setType(Type.GENERAL_IMAGE);
                imageInfoForExtract.setImageRect(imageInfo.getImageRect());
                result.getImageList().add(imageInfoForExtract);
            }
        }
    }

    /**
     * Only codes with a non-empty decoded string become entries. Code type 0 maps to QR_CODE and 5
     * to BAR_CODE; any other type leaves the entry's type unset.
     */
    private void processPreloadCodeDetectorResult(ExtractInfo result) {
        List<PreLoadCodeInfo> preLoadCodeInfos = preloadCodeDetectorResult.getResult()
                .getPreloadCodeInfoArrayList();
        if (preLoadCodeInfos != null) {
            if (preLoadCodeInfos.size() != 0) {
                VisionLog.info(TAG, "preLoadCodeInfos size" + preLoadCodeInfos.size());
                for (PreLoadCodeInfo preloadCode : preLoadCodeInfos) {
                    if (!preloadCode.getDecodeStr().isEmpty()) {
                        ImageInfoForExtract imageInfoForExtract = new ImageInfoForExtract();
                        if (preloadCode.getCodeType() == 0) {
                            imageInfoForExtract.setType(Type.QR_CODE);
                        }
                        if (preloadCode.getCodeType() == 5) {
                            imageInfoForExtract.setType(Type.BAR_CODE);
                        }
                        Point topLeft = preloadCode.getMTopLeft();
                        Point topRight = preloadCode.getMTopRight();
                        Point bottomLeft = preloadCode.getMBottomLeft();
                        // Builds an axis-aligned box from three corners, ignoring bottom-right:
                        // topLeft (10,20), topRight (110,22), bottomLeft (12,120) give Rect(10,
                        // 20, 110, 120).
                        Rect rect = new Rect(topLeft.x, topLeft.y, topRight.x, bottomLeft.y);
                        imageInfoForExtract.setImageRect(rect);
                        result.getImageList().add(imageInfoForExtract);
                    }
                }
            }
        }
    }

    /**
     * perform image label detect
     *
     * @param image input image
     * @return label result
     */
    public VisionResult<LabelResult> labelDetect(VisionImage image) {
        VisionLog.info(TAG, "start run labelDetect");
        long labelDetectStart = System.currentTimeMillis();
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        try {
            rwl.writeLock().lock();
            mDfxContext.sdkUpdateDFXContext("InfoExtractor", "process(labelDetect)");
            DFXLog.p(mDfxContext, DFXLog.Stage.PROCESS, DFXLog.Status.E2ESTART);
            CountDownLatch endLatch = new CountDownLatch(2);
            AtomicReference<VisionResult<PreLoadCodeResults>> labelPreloadRef = new AtomicReference<>();
            AtomicReference<VisionResult<LabelResult>> labelRef = new AtomicReference<>();
            submit("tag_preload_code_detector", () -> {
                long preloadCodeDectetorProcessStart = System.currentTimeMillis();
                if (preloadCodeDetector == null) {
                    VisionLog.info(TAG, "labelDetect preloadCodeDetector is null ");
                    labelPreloadRef.set(new VisionResult<>(101, null));
                    endLatch.countDown();
                    return;
                } else {
                    labelPreloadRef.set(preloadCodeDetector.preloadDecode(image));
                }
                setValue(System.currentTimeMillis() - preloadCodeDectetorProcessStart,
                        labelPreloadRef.get().getResultCode(), "labelPreloadCodeProcessTime",
                        "labelPreloadCodeProcessResult");
                endLatch.countDown();
            });
            submit("tag_image_label_detector", () -> {
                long imageLabelDectetorProcessStart = System.currentTimeMillis();
                if (imageLabelDetector == null) {
                    VisionLog.info(TAG, "labelDetect imageLabelDetector is null ");
                    labelRef.set(new VisionResult<>(101, null));
                    endLatch.countDown();
                    return;
                } else {
                    labelRef.set(imageLabelDetector.recognizeProduct(image));
                }
                setValue(System.currentTimeMillis() - imageLabelDectetorProcessStart, labelRef.get().getResultCode(),
                        "imageLabelDetectProcessTime", "imageLabelDetectProcessResult");
                endLatch.countDown();
            });
            try {
                boolean inTime = endLatch.await(MAX_AWAIT_INTERVAL_IN_MILLI_SECOND, TimeUnit.MILLISECONDS);
                if (!inTime) {
                    VisionLog.error(TAG, "labelDetect wait timed out");
                    // On timeout the reported code comes from the field's earlier value, 200 if no
                    // earlier call stored one.
                    setValueAndToCloud(System.currentTimeMillis() - labelDetectStart,
                            imageLabelResult == null ? 200 : imageLabelResult.getResultCode(),
                            "labelDetectProcessTime", "labelDetectProcessResult",
                            "labelProcess");
                    return new VisionResult<>(200, new LabelResult());
                }
                // The raw results must be stored before processLabelResult runs, since it and
                // getLabelResultCode read these fields; the processed result then replaces
                // imageLabelResult.
                imageLabelResult = labelRef.get();
                preloadCodeDetectorResult = labelPreloadRef.get();
                imageLabelResult = processLabelResult(labelDetectStart);
            } catch (InterruptedException e) {
                VisionLog.error(TAG, "labelDetectOpenTask interruptedException: " + e);
                // Returns whatever imageLabelResult held from an earlier call, or null if none.
                return imageLabelResult;
            }
            VisionLog.info(TAG, "labelDetect and preloadCodeDetect is end");
            setValueAndToCloud(System.currentTimeMillis() - labelDetectStart,
                    imageLabelResult.getResultCode(), "labelDetectProcessTime",
                    "labelDetectProcessResult", "labelProcess");
        } finally {
            rwl.writeLock().unlock();
        }
        return imageLabelResult;
    }

    /**
     * Chooses among four cases by which detector produced a non-null result and returns the label
     * result to store.
     */
    private VisionResult<LabelResult> processLabelResult(long labelDetectStart) {
        if ((imageLabelResult.getResult() == null)
                && (preloadCodeDetectorResult.getResult() == null)) {
            VisionLog.info(TAG, "imageLabelResult and preloadCodeDetectorResult is null.");
            setValueAndToCloud(System.currentTimeMillis() - labelDetectStart,
                    imageLabelResult.getResultCode(), "labelDetectProcessTime", "labelDetectProcessResult",
                    "labelProcess");
            return new VisionResult<>(200, new LabelResult());
        } else if ((imageLabelResult.getResult() == null)
                && (preloadCodeDetectorResult.getResult() != null)) {
            // Labels come only from decoded codes: a decoded type 0 code adds 1336 and 1310, a
            // decoded type 5 code adds 1337 and 1310. With both types present the list is [1336,
            // 1310, 1337, 1310], because this branch does not remove duplicates.
            VisionLog.info(TAG, "imageLabelResult is null.");
            LabelResult labelResult = new LabelResult();
            List<PreLoadCodeInfo> preLoadCodeInfos = preloadCodeDetectorResult.getResult()
                    .getPreloadCodeInfoArrayList();
            List<LabelDetectInfo> labelDetectInfoResult = new ArrayList<>();
            labelResult.setLabelContent(labelDetectInfoResult);
            // Raw VisionResult type; the cast on the next line recovers the LabelResult just
            // stored in it.
            VisionResult visionResult = new VisionResult<>(getLabelResultCode(), labelResult);
            List<LabelDetectInfo> labelResultInfo = ((LabelResult) visionResult.getResult()).getLabelContent();
            if (preLoadeCodeResultIsContainsCode(preLoadCodeInfos, 0)) {
                setQrCodeToLabelResult(labelResultInfo);
            }
            if (preLoadeCodeResultIsContainsCode(preLoadCodeInfos, 5)) {
                setReserveCodeToLabelResult(labelResultInfo);
            }
            setValueAndToCloud(System.currentTimeMillis() - labelDetectStart,
                    imageLabelResult.getResultCode(), "labelDetectProcessTime",
                    "labelDetectProcessResult", "labelProcess");
            return visionResult;
        } else if ((imageLabelResult.getResult() != null)
                && (preloadCodeDetectorResult.getResult() == null)) {
            // Labels only: if labelResultProcess counts no known id, an empty 200 result is
            // returned after an inline report; otherwise duplicates are removed in place and the
            // code is recomputed from both detectors.
            VisionLog.info(TAG, "preloadCodeDetectorResult is null.");
            List<LabelDetectInfo> labelResultInfo = imageLabelResult.getResult().getLabelContent();
            int count = labelResultProcess(labelResultInfo);
            if (count == 0) {
                long labelDetectProcessTime = System.currentTimeMillis() - labelDetectStart;
                infoExtractReportContext.getCostTimeMap().put("labelDetectProcessTime",
                        String.valueOf(labelDetectProcessTime));
                infoExtractReportContext.getResultMap().put("labelDetectProcessResult",
                        String.valueOf(imageLabelResult.getResultCode()));
                InfoExtractReport infoExtractReport = new InfoExtractReport(
                        infoExtractReportContext.getBusinessName(),
                        infoExtractReportContext.getmContext().getPackageName(),
                        infoExtractReportContext.getSessionId(), "labelProcess",
                        GsonUtil.toJson(infoExtractReportContext.getResultMap()),
                        GsonUtil.toJson(infoExtractReportContext.getCostTimeMap()));
                infoExtractReport.reportToCloud(infoExtractReportContext.getmContext(),
                        InfoExtractReportContext.getReportId());
                return new VisionResult<>(200, new LabelResult());
            }
            duplicateResult(labelResultInfo);
            long labelDetectProcessTime = System.currentTimeMillis() - labelDetectStart;
            imageLabelResult.setResultCode(getLabelResultCode());
            setValueAndToCloud(labelDetectProcessTime, imageLabelResult.getResultCode(),
                    "labelDetectProcessTime", "labelDetectProcessResult", "labelProcess");
            return imageLabelResult;
        } else {
            // Merge: when no known id is found, the label list is replaced by an empty one;
            // otherwise entries are kept, unknown ids included, because labelResultProcess counts
            // but never removes. Code labels are then reconciled with decoded codes and duplicates
            // removed.
            VisionLog.info(TAG, "start labelDetect and preloadCodeDetect merge.");
            List<PreLoadCodeInfo> preLoadCodeInfos = preloadCodeDetectorResult.getResult()
                    .getPreloadCodeInfoArrayList();
            List<LabelDetectInfo> labelResultInfoList = imageLabelResult.getResult().getLabelContent();
            int count = labelResultProcess(labelResultInfoList);
            if (count == 0) {
                VisionLog.info(TAG, "labelDetect result is empty.");
                labelResultInfoList = new ArrayList<>();
            }
            modifyLabelResult(preLoadCodeInfos, labelResultInfoList);
            duplicateResult(labelResultInfoList);
            LabelResult labelResult = new LabelResult();
            labelResult.setLabelContent(labelResultInfoList);
            imageLabelResult.setResult(labelResult);
            imageLabelResult.setResultCode(getLabelResultCode());
            return imageLabelResult;
        }
    }

    /**
     * Gives 0 only when both detectors returned 0; any other pair gives 101.
     */
    private int getLabelResultCode() {
        if ((imageLabelResult.getResultCode() == 0)
                && (preloadCodeDetectorResult.getResultCode() == 0)) {
            return 0;
        } else {
            return 101;
        }
    }

    /**
     * Removes later entries whose id was already seen, keeping the first of each in place: [1336,
     * 1310, 1337, 1310] becomes [1336, 1310, 1337].
     */
    private void duplicateResult(List<LabelDetectInfo> labelResultInfo) {
        if (labelResultInfo == null) {
            return;
        }
        List<Integer> uniqueLabelContent = new ArrayList<>();
        Iterator<LabelDetectInfo> iterator = labelResultInfo.iterator();
        while (iterator.hasNext()) {
            LabelDetectInfo labelDetectInfo = iterator.next();
            int identification = labelDetectInfo.getIdentification();
            if (uniqueLabelContent.contains(identification)) {
                iterator.remove();
            } else {
                uniqueLabelContent.add(identification);
            }
        }
    }

    /**
     * Counts entries whose id is in NEW_LABEL_ID_LIST or is 1310, 1336 or 1337, and rewrites the
     * other counted ids in place to their old ids. Every listed id except 10006 needs an entry in
     * NEW_TO_OLD_LABEL_MAP, because the int unboxing of a missing mapping throws.
     */
    private int labelResultProcess(List<LabelDetectInfo> labelResultInfo) {
        if (labelResultInfo == null) {
            return 0;
        }
        int count = 0;
        for (LabelDetectInfo labelInfo : labelResultInfo) {
            if (InfoExtractConstants.NEW_LABEL_ID_LIST.contains(labelInfo.getIdentification())
                    || labelInfo.getIdentification() == 1310
                    || labelInfo.getIdentification() == 1336
                    || labelInfo.getIdentification() == 1337) {
                // map new label ids back to the old ids, except the code labels
                if (labelInfo.getIdentification() != 10006
                        && labelInfo.getIdentification() != 1310
                        && labelInfo.getIdentification() != 1336
                        && labelInfo.getIdentification() != 1337) {
                    int defaultLabelId = InfoExtractConstants.NEW_TO_OLD_LABEL_MAP.get(labelInfo.getIdentification());
                    labelInfo.setIdentification(defaultLabelId);
                }
                count += 1;
            }
        }
        return count;
    }

    /**
     * Appends id 1336 and id 1310, both with confidence 1.0, to the given list.
     */
    private void setQrCodeToLabelResult(List<LabelDetectInfo> labelResult) {
        if (labelResult == null) {
            labelResult = new ArrayList<>();
        }
        LabelDetectInfo labelDetectInfo = new LabelDetectInfo();
        labelDetectInfo.setIdentification(1336);
        labelDetectInfo.setConfidence(DEFAULT_CONFIDENCE_VALUE);
        labelResult.add(labelDetectInfo);
        LabelDetectInfo labelDetectInfo2 = new LabelDetectInfo();
        labelDetectInfo2.setIdentification(1310);
        labelDetectInfo2.setConfidence(DEFAULT_CONFIDENCE_VALUE);
        labelResult.add(labelDetectInfo2);
    }

    /**
     * Appends id 1337 and id 1310, both with confidence 1.0.
     */
    private void setReserveCodeToLabelResult(List<LabelDetectInfo> labelResult) {
        if (labelResult == null) {
            labelResult = new ArrayList<>();
        }
        LabelDetectInfo labelDetectInfo = new LabelDetectInfo();
        labelDetectInfo.setIdentification(1337);
        labelDetectInfo.setConfidence(DEFAULT_CONFIDENCE_VALUE);
        labelResult.add(labelDetectInfo);
        LabelDetectInfo labelDetectInfo2 = new LabelDetectInfo();
        labelDetectInfo2.setIdentification(1310);
        labelDetectInfo2.setConfidence(DEFAULT_CONFIDENCE_VALUE);
        labelResult.add(labelDetectInfo2);
    }

    /**
     * True when any non-null entry carries the given id; a null list gives false.
     */
    private boolean labelResultIsContainsCode(List<LabelDetectInfo> labelResult, int codeType) {
        if (labelResult == null) {
            return false;
        }
        return (labelResult.stream().anyMatch(r -> r != null && r.getIdentification() == codeType));
    }

    /**
     * Only codes with a non-empty decoded string count, so a detected but undecoded code of type 0
     * returns false.
     */
    private boolean preLoadeCodeResultIsContainsCode(List<PreLoadCodeInfo> preLoadCodes, int type) {
        if (preLoadCodes == null) {
            return false;
        }
        return (preLoadCodes.stream().anyMatch(r -> r != null && r.getCodeType() == type && !r.getDecodeStr()
                .isEmpty()));
    }

    /**
     * Makes the code labels agree with the decoder: a decoded code of a type adds its label pair
     * when the label is missing, and a label whose code type was not decoded is removed. Example:
     * labels [1336, 1310] with no decoded type 0 code become [1310]; 1310 itself is never removed
     * here.
     */
    private void modifyLabelResult(List<PreLoadCodeInfo> preLoadCodeInfos,
            List<LabelDetectInfo> labelResultInfoList) {
        if (preLoadeCodeResultIsContainsCode(preLoadCodeInfos, 0)
                && !labelResultIsContainsCode(labelResultInfoList, 1336)) {
            setQrCodeToLabelResult(labelResultInfoList);
        }
        if (preLoadeCodeResultIsContainsCode(preLoadCodeInfos, 5)
                && !labelResultIsContainsCode(labelResultInfoList, 1337)) {
            setReserveCodeToLabelResult(labelResultInfoList);
        }
        if (!preLoadeCodeResultIsContainsCode(preLoadCodeInfos, 0)
                && labelResultIsContainsCode(labelResultInfoList, 1336)) {
            Iterator<LabelDetectInfo> it = labelResultInfoList.iterator();
            while (it.hasNext()) {
                LabelDetectInfo p = it.next();
                if (p.getIdentification() == 1336) {
                    it.remove();
                }
            }
        }
        if (!preLoadeCodeResultIsContainsCode(preLoadCodeInfos, 5)
                && labelResultIsContainsCode(labelResultInfoList, 1337)) {
            Iterator<LabelDetectInfo> it = labelResultInfoList.iterator();
            while (it.hasNext()) {
                LabelDetectInfo p = it.next();
                if (p.getIdentification() == 1337) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Runs on the executor, so the maps are filled, reported and cleared after this method
     * returns, possibly after the lock has been released.
     */
    private void setValueAndToCloud(long costTime, int resultCode, String timeKey, String resultKey, String api) {
        submit(api + "Report", () -> {
            infoExtractReportContext.getCostTimeMap().put(timeKey, String.valueOf(costTime));
            infoExtractReportContext.getResultMap().put(resultKey, String.valueOf(resultCode));
            InfoExtractReport infoExtractReport = new InfoExtractReport(
                    infoExtractReportContext.getBusinessName(),
                    infoExtractReportContext.getmContext().getPackageName(),
                    infoExtractReportContext.getSessionId(),
                    api,
                    GsonUtil.toJson(infoExtractReportContext.getResultMap()),
                    GsonUtil.toJson(infoExtractReportContext.getCostTimeMap()));
            infoExtractReport.reportToCloud(infoExtractReportContext.getmContext(),
                    InfoExtractReportContext.getReportId());
            infoExtractReportContext.clearMap();
        });
    }

    /**
     * Only records entries; they are sent with the next report built from the context.
     */
    private void setValue(long costTime, int resultCode, String timeKey, String resultKey) {
        infoExtractReportContext.getCostTimeMap().put(timeKey, String.valueOf(costTime));
        infoExtractReportContext.getResultMap().put(resultKey,
                String.valueOf(resultCode));
    }

    /**
     * close the detectors and release their resources
     */
    public void close() {
        VisionLog.info(TAG, "InfoExtractor close");
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        long preClose = System.currentTimeMillis();
        try {
            rwl.writeLock().lock();
            mDfxContext.sdkUpdateDFXContext("InfoExtractor", "release");
            DFXLog.p(mDfxContext, DFXLog.Stage.RELEASE, DFXLog.Status.E2ESTART);
            VisionLog.info(TAG, "InfoExtractor start close");
            if (textDetector != null) {
                textDetector.close();
            }
            if (preloadCodeDetector != null) {
                preloadCodeDetector.close();
            }
            if (imageLabelDetector != null) {
                imageLabelDetector.close();
            }
            long closeTime = System.currentTimeMillis() - preClose;
            infoExtractReportContext.getCostTimeMap().put("closeTime", String.valueOf(closeTime));
            infoExtractReportContext.getResultMap().put("closeResult", String.valueOf(0));
            InfoExtractReport infoExtractReport = new InfoExtractReport(
                    infoExtractReportContext.getBusinessName(),
                    infoExtractReportContext.getmContext().getPackageName(),
                    infoExtractReportContext.getSessionId(), "close",
                    GsonUtil.toJson(infoExtractReportContext.getResultMap()),
                    GsonUtil.toJson(infoExtractReportContext.getCostTimeMap()));
            infoExtractReport.reportToCloud(infoExtractReportContext.getmContext(),
                    InfoExtractReportContext.getReportId());
            infoExtractReportContext.clearMap();
        } finally {
            rwl.writeLock().unlock();
        }
    }

    /**
     * Compares thread ids of the main looper's thread and the current thread.
     */
    private static boolean isMainThread() {
        return Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId();
    }

    /**
     * Uses ExecutorService.submit, so an exception thrown in a task is held in the returned Future
     * and never rethrown; a detector task that throws before counting down leaves its latch
     * waiting until the timeout.
     */
    private void submit(String tag, Runnable runnable) {
        if (mExecutorCacheService == null || mExecutorCacheService.isShutdown()) {
            mExecutorCacheService = Executors.newCachedThreadPool();
        }
        VisionLog.info(TAG, "methodTag=" + tag + " ,future=" + mExecutorCacheService.submit(runnable));
    }
}
