/*
 * Combines CLIP feature extraction, CLIP fine-tuning and CLIP label detection behind one client.
 * The set of usable tasks is fixed at construction by OR-ing the feature bits of the keys in a
 * task-to-model-version map. When that mask holds only CLIP and/or CLIP_FINE_TUNE bits, open,
 * inference and close go to an inner ImageFeatureExtractor; otherwise they go to this client's own
 * package engine through the inherited open, process and close. clipPackage checks the requested
 * mask against the opened mask and validates the input before it picks a path. Static helpers
 * report each task's model versions and engine abilities, and they match label versions to the
 * newest CLIP version.
 */
package com.hihonor.mcs.intelligence.visionkit.api;

import android.content.Context;
import android.os.Bundle;

import com.hihonor.mcs.intelligence.visionkit.core.EngineInfoUtil;
import com.hihonor.aipluginengine.vision.common.FeatureAbility;
import com.hihonor.mcs.intelligence.visionkit.core.ServiceManager;
import com.hihonor.mcs.intelligence.visionkit.core.VisionBinderClient;
import com.hihonor.mcs.intelligence.visionkit.data.ImageFeatureVector;
import com.hihonor.mcs.intelligence.visionkit.data.ResourceInfo;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.data.clippackager.ClipPackageParam;
import com.hihonor.mcs.intelligence.visionkit.data.clippackager.ClipPackageResult;
import com.hihonor.mcs.intelligence.visionkit.data.clippackager.ClipPackageTask;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * hnvision clip包，支持clip系列能力
 */
public class ClipPackager extends VisionBinderClient {
    private static final String TAG = "ClipPackager";
    private static final String ENGINE_NAME = "clip_package_engine";
    private static final int MAX_KEEP_ALIVE_TIME = 60;
    private static final int PREPARE_WAIT_TIME = 5000;
    private static final int DETECT_WAIT_TIME = 5000;

    /**
     * Fixed at construction; it selects the extractor path or the package-engine path in open,
     * clipPackage and close.
     */
    private final boolean isOnlyNeedClip;
    /**
     * Bit mask of the tasks that clipPackage may request; setOpenedFeature builds it once in the
     * constructor.
     */
    private long openedFeature = 0;
    /**
     * Created only in the CLIP-only mode and set to null by close, so open after close returns 101
     * in that mode.
     */
    private ImageFeatureExtractor imageFeatureExtractor;

    /**
     * constructor
     *
     * @param context context
     * @param aliveTime aliveTime
     * @param businessName businessName
     * @param featureMap featureMap
     * @param messageMap messageMap
     */
    protected ClipPackager(Context context, int aliveTime, String businessName,
        HashMap<ClipPackageTask, String> featureMap, Map<Object, Object> messageMap) {
        super(context, ENGINE_NAME, aliveTime, messageMap);
        //初始化需要已经打开的模型
        setOpenedFeature(featureMap);
        VisionLog.info(TAG, "need opened feature is " + openedFeature);
        //如果仅需要CLIP系列算法，只需要打开ImageFeatureExtractor功能类
        isOnlyNeedClip = isOnlyNeedClip(openedFeature);
        if (isOnlyNeedClip) {
            // The inner client gets only the CLIP version and a fresh empty map, so entries in
            // this instance's infoMap are not passed to it. The version is null when the map has
            // only a CLIP_FINE_TUNE key.
            imageFeatureExtractor = ImageFeatureExtractor.getClient(context, aliveTime,
                featureMap.get(ClipPackageTask.CLIP), businessName, new HashMap<>());
        }
        baseBundle.putParcelable("resource_info",
            new ResourceInfo(ENGINE_NAME, ""));
    }

    /**
     * 获取clip包所支持的所有模型版本
     *
     * @param context context
     * @return 模型名称到其可用版本列表的映射
     */
    public static Map<ClipPackageTask, List<String>> getModelVersions(Context context) {
        // ClipLabelDetector.getModelVersion throws on the main thread, so this method does as
        // well.
        List<String> availableClipVersions = ImageFeatureExtractor.getModelVersion(context);
        List<String> availableClipLabelVersions = ClipLabelDetector.getModelVersion(context);
        final List<String> labelVersionResult = new ArrayList<>();
        // If either list is null or no CLIP version exists, the label list stays empty, while the
        // CLIP entry still holds whatever came back, possibly null.
        if (availableClipVersions != null
            && availableClipLabelVersions != null && !availableClipVersions.isEmpty()) {
            // Sorts the returned list in place, so the CLIP entry in the result map is sorted too.
            // The last element in string order counts as the newest.
            Collections.sort(availableClipVersions);
            final String clipVersion = availableClipVersions.get(availableClipVersions.size() - 1);
            // Only a 9-character CLIP version enables matching. A label version is kept when it
            // also has 9 characters and shares the first 6: with CLIP "abcdef002", the label
            // "abcdef010" is kept and "abcxyz001" is dropped.
            if (clipVersion.length() == 9) {
                availableClipLabelVersions.forEach(
                    labelVersion -> {
                        if (labelVersion.length() == 9
                            && clipVersion.regionMatches(0, labelVersion, 0, 6)) {
                            labelVersionResult.add(labelVersion);
                        }
                    });
            }
        }
        Map<ClipPackageTask, List<String>> resultMap = new HashMap<>();
        resultMap.put(ClipPackageTask.CLIP, availableClipVersions);
        resultMap.put(ClipPackageTask.CLIP_LABEL, labelVersionResult);
        return resultMap;
    }

    /**
     * clip包支持的名称到其对应的引擎对端侧可用能力的映射
     *
     * @param context context
     * @return 引擎对端侧可用能力详情见{@link FeatureAbility}
     */
    public static Map<ClipPackageTask, FeatureAbility> getAvailability(Context context) {
        FeatureAbility clipPackageAbility = EngineInfoUtil.getAvailability(context, ENGINE_NAME);
        FeatureAbility clipAbility = EngineInfoUtil.getAvailability(context,
            "image_feature_extract_engine");
        FeatureAbility clipLabelAbility = EngineInfoUtil.getAvailability(context,
            "clip_label_detect_engine");
        // clip包引擎不支持时，clip标签能力视为不支持
        FeatureAbility labelAbility = clipLabelAbility == FeatureAbility.SUPPORT
            && clipPackageAbility != FeatureAbility.SUPPORT ? FeatureAbility.UN_SUPPORT
            : clipLabelAbility;
        VisionLog.info(TAG, "clipPackageAbility:" + clipPackageAbility + "clipAbility:"
            + clipAbility + ",clipLabelAbility:" + clipLabelAbility);
        Map<ClipPackageTask, FeatureAbility> resultMap = new HashMap<>();
        // The CLIP entry reports the feature-extract engine's ability directly, and the package
        // engine's own ability is not put in the map.
        resultMap.put(ClipPackageTask.CLIP, clipAbility);
        resultMap.put(ClipPackageTask.CLIP_LABEL, labelAbility);
        return resultMap;
    }

    /**
     * create clip package 实例
     *
     * @param context context
     * @param aliveTime 保活时间
     * @param businessName businessName
     * @param featureModelMap 需要使用的模型列表
     * @param infoMap infoMap
     * @return clip包实例
     */
    public static ClipPackager getClient(Context context, int aliveTime, String businessName,
        HashMap<ClipPackageTask, String> featureModelMap, Map<Object, Object> infoMap) {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // The constructor iterates featureModelMap, so both maps are checked here first.
        if (featureModelMap == null || infoMap == null) {
            VisionLog.error(TAG, "clip package feature model map is null");
            return null;
        }
        if (aliveTime > MAX_KEEP_ALIVE_TIME) {
            aliveTime = MAX_KEEP_ALIVE_TIME;
        }
        infoMap.put("serviceNameKey", ServiceManager.VisionSubService.VISION_FEATURE_EXTRACT_SERVICE);
        // Stores the whole task-to-version map in the info map given to the base client.
        infoMap.put("clip_package_feature_model_map", featureModelMap);
        infoMap.put("businessName", businessName);
        // businessName is also passed separately because the inner extractor client gets its own
        // empty map.
        return new ClipPackager(context, aliveTime, businessName, featureModelMap, infoMap);
    }

    /**
     * open clip package
     *
     * @return 调用结果码
     */
    public int open() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // In CLIP-only mode the package engine is never opened; 101 comes back when the inner
        // client is null, either because it was not created or because close already ran.
        if (isOnlyNeedClip) {
            if (imageFeatureExtractor != null) {
                return imageFeatureExtractor.open();
            }
            VisionLog.info(TAG, "imageFeatureExtractor client is null.");
            return 101;
        }
        int result = super.open(new Bundle(), PREPARE_WAIT_TIME);
        VisionLog.info(TAG, "open cope is " + result);
        return result;
    }

    /**
     * do clip package 检测
     *
     * @param input 输入参数
     * @param neededFeature 需要检测的feature
     * @return clip包推理结果
     */
    public VisionResult<ClipPackageResult> clipPackage(ClipPackageParam input, long neededFeature) {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        VisionLog.info(TAG, "opened feature is " + openedFeature
            + ", needed feature is " + neededFeature);
        //如果想要推理的任务id小于等于0，直接返回传参错误
        if (neededFeature <= 0) {
            return new VisionResult<>(200,
                null);
        }
        // Requesting any task outside the mask fixed at construction gives 602.
        if (!ClipPackageTask.isAllModelsOpenedBefore(openedFeature, neededFeature)) {
            return new VisionResult<>(602, null);
        }
        if (!ClipPackageParam.isParamValid(input, neededFeature)) {
            VisionLog.error(TAG, "clip package param is not valid");
            return new VisionResult<>(200,
                null);
        }
        if (isOnlyNeedClip) {
            return featureExtract(input, neededFeature);
        }
        Bundle inputBundle = input.convertToBundle();
        // The engine receives the requested mask alongside the converted input.
        inputBundle.putLong("input_detect_feature", neededFeature);
        Bundle resultBundle = super.process(inputBundle, DETECT_WAIT_TIME);
        if (resultBundle == null) {
            // A missing reply gives 101; otherwise the code and results are decoded from the reply
            // bundle.
            return new VisionResult<>(101, null);
        }
        return new ClipPackageResult().convertToVisionResult(resultBundle);
    }

    /**
     * CLIP extraction is tried first, and a non-null reply from it returns at once, so fine-tuning
     * runs only when CLIP is not requested or the extraction call returned null. Either path wraps
     * the vectors in a ClipPackageResult whose other two parts are null.
     */
    private VisionResult<ClipPackageResult> featureExtract(ClipPackageParam input, long neededFeature) {
        if (ClipPackageTask.isTaskNeeded(neededFeature, ClipPackageTask.CLIP)
            && imageFeatureExtractor != null) {
            VisionResult<ImageFeatureVector> extractResult =
                imageFeatureExtractor.imageFeatureExtract(input.getImage());
            if (extractResult != null) {
                if (extractResult.getResult() != null) {
                    ArrayList<ImageFeatureVector> imageFeatureVectorList = new ArrayList<>();
                    imageFeatureVectorList.add(extractResult.getResult());
                    return new VisionResult<>(extractResult.getResultCode(),
                        new ClipPackageResult(imageFeatureVectorList, null, null));
                } else {
                    return new VisionResult<>(extractResult.getResultCode(), null);
                }
            }
        }
        if (ClipPackageTask.isTaskNeeded(neededFeature, ClipPackageTask.CLIP_FINE_TUNE)
            && imageFeatureExtractor != null) {
            //校验输入参数是否正确，如果不正常直接返回请求参数错误
            if (!ClipPackageParam.isVectorValid(input.getImageFeatureVectorList())) {
                return new VisionResult<>(200,
                    null);
            }
            VisionResult<List<ImageFeatureVector>> fineTuneResult =
                imageFeatureExtractor.updateImageFeature(
                    input.getImageFeatureVectorList());
            if (fineTuneResult != null) {
                if (fineTuneResult.getResult() != null) {
                    ArrayList<ImageFeatureVector> imageFeatureVectorList = new ArrayList<>();
                    // Copies the returned vectors into a new list owned by the result.
                    imageFeatureVectorList.addAll(fineTuneResult.getResult());
                    return new VisionResult<>(fineTuneResult.getResultCode(),
                        new ClipPackageResult(imageFeatureVectorList, null, null));
                } else {
                    return new VisionResult<>(fineTuneResult.getResultCode(), null);
                }
            }
        }
        // Reached when no requested task could run, when the inner client is null, or when both
        // calls returned null.
        return new VisionResult<>(101, null);
    }

    /**
     * close clip package
     */
    public void close() {
        if (isMainThread()) {
            VisionLog.warn(TAG, "don't call this method in main thread");
            throw new IllegalThreadStateException();
        }
        // In CLIP-only mode only the inner client is closed and then set to null; a second close
        // then falls through to super.close.
        if (isOnlyNeedClip && imageFeatureExtractor != null) {
            imageFeatureExtractor.close();
            imageFeatureExtractor = null;
            return;
        }
        super.close(new Bundle());
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * True only when the mask equals CLIP, CLIP_FINE_TUNE or both; any extra bit, such as
     * CLIP_LABEL, sends work to the package engine.
     */
    private boolean isOnlyNeedClip(long feature) {
        return feature == ClipPackageTask.CLIP.getFeature()
            || feature == ClipPackageTask.CLIP_FINE_TUNE.getFeature()
            || feature == (ClipPackageTask.CLIP.getFeature()
            | ClipPackageTask.CLIP_FINE_TUNE.getFeature());
    }

    private void setOpenedFeature(HashMap<ClipPackageTask, String> featureMap) {
        // Null keys are skipped, and duplicate bits merge under OR.
        featureMap.keySet().forEach(task -> {
            if (task != null) {
                openedFeature |= task.getFeature();
            }
        });
        // Opening CLIP also permits CLIP_FINE_TUNE requests, so a map with only a CLIP key allows
        // both tasks.
        if (ClipPackageTask.isTaskNeeded(openedFeature, ClipPackageTask.CLIP)) {
            openedFeature |= ClipPackageTask.CLIP_FINE_TUNE.getFeature();
        }
    }
}
