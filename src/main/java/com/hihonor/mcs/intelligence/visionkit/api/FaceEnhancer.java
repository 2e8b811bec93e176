/*
 * Client for a face-enhancement engine reached through VisionBinderClient, offering face quality
 * evaluation and face enhancement on a Bitmap. getClient caps the keep-alive time and builds an
 * instance; the constructor reads a FaceEnhanceConfig from extraInfo into two final flags that
 * decide which calls may run. After open(), qualityAnalyze and enhanceFace each check those flags
 * and the image, pack the image and parameters into a Bundle, make a blocking process call, and
 * turn the reply into a VisionResult. The list-taking overloads skip service-side detection and
 * fall back to the other overload when the list is null or empty; close() ends the session.
 */
package com.hihonor.mcs.intelligence.visionkit.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.hihonor.mcs.intelligence.visionkit.core.EngineInfoUtil;
import com.hihonor.aipluginengine.vision.common.FeatureAbility;
import com.hihonor.mcs.intelligence.visionkit.core.VisionBinderClient;
import com.hihonor.mcs.intelligence.visionkit.data.ClientInfo;
import com.hihonor.mcs.intelligence.visionkit.data.ResourceInfo;
import com.hihonor.mcs.intelligence.visionkit.data.VisionImage;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.data.faceenhance.FaceData;
import com.hihonor.mcs.intelligence.visionkit.data.faceenhance.FaceEnhanceConfig;
import com.hihonor.mcs.intelligence.visionkit.data.faceenhance.FaceEnhanceParameter;
import com.hihonor.mcs.intelligence.visionkit.data.faceenhance.FaceEnhanceResult;
import com.hihonor.mcs.intelligence.visionkit.data.faceenhance.FaceEvaluationResult;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 人脸增强算法的调用者
 */
public class FaceEnhancer extends VisionBinderClient {
    /**
     * 能力方向：增强整合
     */
    public static final String FACE_ENHANCE_SOLUTION_FEATURE = "face_enhance_solution_feature";

    /**
     * 能力方向：质量评估
     */
    public static final String FACE_QUALITY_FEATURE = "face_quality_feature";

    /**
     * 能力方向：人脸检测
     */
    public static final String FACE_DETECT_FEATURE = "face_detect_feature";

    /**
     * 能力方向：人脸增强
     */
    public static final String FACE_ENHANCE_FEATURE = "face_enhance_feature";

    /**
     * Used as the log tag and also returned from getTag for the superclass.
     */
    private static final String TAG = "FaceEnhancer";

    /**
     * Passed to the superclass constructor and used by getAvailability to look up the
     * solution-level feature.
     */
    private static final String ENGINE_NAME = "face_enhance_solution_engine";

    // 算法在服务端保持时间的上限
    private static final int MAX_KEEP_ALIVE_TIME = 60;

    /**
     * Wait passed to super.open in open().
     */
    private static final int PREPARE_WAIT_TIME = 5000;

    /**
     * Shared by both qualityAnalyze overloads and by enhanceFace without a face list;
     * ENHANCE_WAIT_TIME is used only by enhanceFace with a list.
     */
    private static final int DETECT_WAIT_TIME = 5000;

    private static final int ENHANCE_WAIT_TIME = 5000;

    /**
     * Fixed at construction from the config; when false, the qualityAnalyze and enhanceFace
     * overloads without a face list return early, since they ask the service to detect faces
     * itself.
     */
    private final boolean mIsNeedFaceDetect;

    /**
     * Feature bitmask from the config, tested through FaceEnhanceConfig.isNeedQualityDetect and
     * isNeedEnhance before each processing call.
     */
    private final int mProcessType;

    private FaceEnhancer(Context appContext, int keepAliveTime, Map<Object, Object> extraInfo) {
        super(appContext, ENGINE_NAME, keepAliveTime, extraInfo);
        // Reads the client_info parcelable from the inherited baseBundle; its client id later keys
        // the resource_info entry.
        ClientInfo clientInfo = baseBundle.getParcelable("client_info");
        Object enhanceConfigObj = extraInfo.get("face_enhance_config");
        // The instanceof test covers both a missing key (null) and a value of the wrong type;
        // either way the defaults below apply.
        if (enhanceConfigObj instanceof FaceEnhanceConfig) {
            FaceEnhanceConfig config = (FaceEnhanceConfig) enhanceConfigObj;
            mIsNeedFaceDetect = config.isNeedFaceDetect();
            mProcessType = config.getFeatureType();
        } else {
            VisionLog.error(TAG, "enhanceConfigObj is null");
            // With face detection off, both no-list processing methods return status 200 with a
            // null result.
            mIsNeedFaceDetect = false;
            mProcessType = 0;
        }
        // Unlike FaceFraudDetector, the resource is identified by the caller's client id rather
        // than the engine name.
        baseBundle.putParcelable("resource_info",
                new ResourceInfo(clientInfo.getClientId(), ""));
    }

    /**
     * 检验能力的可用性
     *
     * @param context 调用者上下文（例如Activity自身，或者Application实例）
     * @return 键值对，每个能力方向对应其可用性
     */
    public static Map<String, FeatureAbility> getAvailability(Context context) {
        // Collects four independent availability lookups, one per feature constant; unlike the
        // other public methods it has no main-thread check.
        Map<String, FeatureAbility> resultMap = new HashMap<>();

        FeatureAbility availability = EngineInfoUtil.getAvailability(context,
                ENGINE_NAME);
        VisionLog.info(TAG, "get solution featureAvailability, ability = " + availability);
        resultMap.put(FACE_ENHANCE_SOLUTION_FEATURE, availability);

        // Only the FACE_DETECT_FEATURE entry of the returned map is kept; if that key is absent,
        // null is stored for it.
        FeatureAbility faceDetectAbility = FaceDetector.getAbility(context).get(FACE_DETECT_FEATURE);
        VisionLog.info(TAG, "get faceDetectAbility = " + faceDetectAbility);
        resultMap.put(FACE_DETECT_FEATURE, faceDetectAbility);

        FeatureAbility faceQualityAbility = FaceQualityDetector.getAvailability(context);
        VisionLog.info(TAG, "get faceQualityAbility = " + faceQualityAbility);
        resultMap.put(FACE_QUALITY_FEATURE, faceQualityAbility);

        FeatureAbility faceEnhanceAbility = FaceEnhanceDetector.getAvailability(context);
        VisionLog.info(TAG, "get faceEnhanceAbility= " + faceEnhanceAbility);
        resultMap.put(FACE_ENHANCE_FEATURE, faceEnhanceAbility);

        return resultMap;
    }

    /**
     * 创建算法调用者
     *
     * @param appContext    调用者上下文（例如Activity自身，或者Application实例）
     * @param keepAliveTime 整数值，算法在服务端的保持时间（最大60）
     * @param businessName  业务名称
     * @param extraInfo     其他配置信息
     * @return FaceEnhancer 返回算法调用者
     */
    public static FaceEnhancer getClient(Context appContext, int keepAliveTime, String businessName,
            Map<Object, Object> extraInfo) {
        // All client-side calls block on the service, so they are refused on the main thread.
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // Caps the value at 60, for example 90 becomes 60 and 30 stays 30; values below the cap,
        // negatives included, pass through unchanged.
        int aliveTime = keepAliveTime > MAX_KEEP_ALIVE_TIME ? MAX_KEEP_ALIVE_TIME : keepAliveTime;
        // Writes into the caller's map, so extraInfo must be non-null and mutable.
        extraInfo.put("businessName", businessName);
        return new FaceEnhancer(appContext, aliveTime, extraInfo);
    }

    /**
     * 通知服务端开启算法
     *
     * @return 返回整数状态码
     */
    public int open() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // Sends an empty Bundle; the superclass supplies the shared baseBundle data.
        return super.open(new Bundle(), PREPARE_WAIT_TIME);
    }

    /**
     * 人脸检测并获取人脸评估结果信息（耗时接口）
     *
     * @param visionImage            输入的图片（图片太大会降低检测速度，消耗更高的内存）
     * @param faceEnhanceParameters 输入检测的其他参数
     * @return VisionResult&lt;FaceEnhanceResult&gt; 检测的结果和检测状态的信息
     */
    public VisionResult<FaceEnhanceResult> qualityAnalyze(VisionImage visionImage,
        FaceEnhanceParameter faceEnhanceParameters) {
        VisionLog.info(TAG, "start faceEnhance detect no faceInfo");
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        boolean needQualityDetect = FaceEnhanceConfig.isNeedQualityDetect(mProcessType);
        // This path needs both detection and quality evaluation, because no faces are supplied.
        if (!mIsNeedFaceDetect || !needQualityDetect) {
            VisionLog.error(TAG, "init no faceDetect or no quality detect " + mIsNeedFaceDetect + "; " +
                    needQualityDetect);
            // Status 200 with a null result marks a call rejected before reaching the service,
            // both for config gating and for an invalid image.
            return new VisionResult<>(200, null);
        }
        if (!BitmapUtils.checkImageValid(visionImage)) {
            VisionLog.error(TAG, "visionImage is null");
            return new VisionResult<>(200, null);
        }
        Bitmap inputImg = visionImage.getBitmap();
        FaceEnhanceParameter inputParams = faceEnhanceParameters;
        // A null parameter object is replaced by defaults rather than rejected.
        if (inputParams == null) {
            VisionLog.warn(TAG, "inputParams is null and use default params");
            inputParams = new FaceEnhanceParameter();
        }
        Bundle inputBundle = inputParams.convertToBundle();
        inputBundle.putParcelable("face_enhance_bitmap", inputImg);
        // True makes the service run its own face detection; process type 2 is the same value the
        // list overload sends.
        inputBundle.putBoolean("is_need_face_detect", true);
        inputBundle.putInt("face_enhance_process_type", 2);
        // Blocking call that waits up to DETECT_WAIT_TIME; the reply Bundle is decoded by
        // FaceEnhanceResult.
        Bundle outputBundle = super.process(inputBundle, DETECT_WAIT_TIME);
        return new FaceEnhanceResult().convertToVisionResult(outputBundle);
    }

    /**
     * 根据已有人脸信息获取人脸评估结果信息（耗时接口）
     *
     * @param visionImage            输入的图片（图片太大会降低检测速度，消耗更高的内存）
     * @param faceInfo              已经检测到的人脸信息，为空时先做人脸检测
     * @param faceEnhanceParameters 输入检测的其他参数
     * @return VisionResult&lt;FaceEnhanceResult&gt; 检测的结果和检测状态的信息
     */
    public VisionResult<FaceEnhanceResult> qualityAnalyze(VisionImage visionImage, List<FaceData> faceInfo,
        FaceEnhanceParameter faceEnhanceParameters) {
        VisionLog.info(TAG, "start faceEnhance detect have faceInfo");
        // A null or empty list delegates to the no-list overload, which then also requires
        // mIsNeedFaceDetect; the main-thread check runs there.
        if (faceInfo == null || faceInfo.isEmpty()) {
            VisionLog.info(TAG, "faceInfo is null!");
            return qualityAnalyze(visionImage, faceEnhanceParameters);
        }
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        boolean needQualityDetect = FaceEnhanceConfig.isNeedQualityDetect(mProcessType);
        // Faces are already supplied, so only the quality flag is required here.
        if (!needQualityDetect) {
            VisionLog.error(TAG, "init no quality detect");
            return new VisionResult<>(200, null);
        }
        if (!BitmapUtils.checkImageValid(visionImage)) {
            VisionLog.error(TAG, "visionImage is null");
            return new VisionResult<>(200, null);
        }
        Bitmap inputImg = visionImage.getBitmap();
        FaceEnhanceParameter inputParams = faceEnhanceParameters;
        if (inputParams == null) {
            VisionLog.warn(TAG, "inputParams is null and use default params");
            inputParams = new FaceEnhanceParameter();
        }
        Bundle inputBundle = inputParams.convertToBundle();
        // The list is copied into an ArrayList, so any List implementation is accepted, for example
        // a List.of or Arrays.asList result.
        inputBundle.putParcelableArrayList("face_data_list", new ArrayList<>(faceInfo));
        inputBundle.putParcelable("face_enhance_bitmap", inputImg);
        // False because detection results come from faceInfo.
        inputBundle.putBoolean("is_need_face_detect", false);
        inputBundle.putInt("face_enhance_process_type", 2);
        Bundle outputBundle = super.process(inputBundle, DETECT_WAIT_TIME);
        return new FaceEnhanceResult().convertToVisionResult(outputBundle);
    }

    /**
     * 人脸增强（耗时接口）
     *
     * @param visionImage           输入的图片（图片太大会降低检测速度，消耗更高的内存）
     * @param faceEnhanceParameter 输入检测的其他参数
     * @return VisionResult&lt;FaceEnhanceResult&gt; 检测的结果和检测状态的信息
     */
    public VisionResult<FaceEnhanceResult> enhanceFace(VisionImage visionImage,
        FaceEnhanceParameter faceEnhanceParameter) {
        VisionLog.info(TAG, "start enhanceFace no faceInfo");
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        boolean needQualityDetect = FaceEnhanceConfig.isNeedQualityDetect(mProcessType);
        boolean needEnhance = FaceEnhanceConfig.isNeedEnhance(mProcessType);
        // The full path needs all three flags: detection, quality evaluation and enhancement.
        if (!mIsNeedFaceDetect || !needQualityDetect || !needEnhance) {
            VisionLog.error(TAG, "init no faceDetect or or no quality detect or no enhance detect "
                    + mIsNeedFaceDetect + "; " + needQualityDetect + "; " + needEnhance);
            return new VisionResult<>(200, null);
        }
        if (!BitmapUtils.checkImageValid(visionImage)) {
            VisionLog.error(TAG, "visionImage is null");
            return new VisionResult<>(200, null);
        }
        Bitmap inputImg = visionImage.getBitmap();
        FaceEnhanceParameter inputParams = faceEnhanceParameter;
        if (inputParams == null) {
            VisionLog.warn(TAG, "inputParams is null and use default params");
            inputParams = new FaceEnhanceParameter();
        }
        Bundle inputBundle = inputParams.convertToBundle();
        inputBundle.putParcelable("face_enhance_bitmap", inputImg);
        inputBundle.putBoolean("is_need_face_detect", true);
        // Process type 6 differs from the 2 used by qualityAnalyze and the 4 used by the list
        // overload.
        inputBundle.putInt("face_enhance_process_type", 6);
        Bundle outputBundle = super.process(inputBundle, DETECT_WAIT_TIME);
        return new FaceEnhanceResult().convertToVisionResult(outputBundle);
    }

    /**
     * 根据已有人脸评估结果做人脸增强（耗时接口）
     *
     * @param visionImage           输入的图片（图片太大会降低检测速度，消耗更高的内存）
     * @param faceList             已经得到的人脸评估结果信息，为空时先做检测和评估
     * @param faceEnhanceParameter 输入检测的其他参数
     * @return VisionResult&lt;FaceEnhanceResult&gt; 检测的结果和检测状态的信息
     */
    public VisionResult<FaceEnhanceResult> enhanceFace(VisionImage visionImage, List<FaceEvaluationResult> faceList,
        FaceEnhanceParameter faceEnhanceParameter) {
        VisionLog.info(TAG, "start enhanceFace have faceInfo");
        // Without evaluation results, falls back to the full detect, evaluate and enhance path,
        // with its stricter flag checks.
        if (faceList == null || faceList.isEmpty()) {
            VisionLog.info(TAG, "faceInfo is null!");
            return enhanceFace(visionImage, faceEnhanceParameter);
        }
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // Evaluation results are already supplied, so only the enhancement flag is checked.
        boolean needEnhance = FaceEnhanceConfig.isNeedEnhance(mProcessType);
        if (!needEnhance) {
            VisionLog.error(TAG, "init no enhance detect");
            return new VisionResult<>(200, null);
        }
        if (!BitmapUtils.checkImageValid(visionImage)) {
            VisionLog.error(TAG, "visionImage is null");
            return new VisionResult<>(200, null);
        }
        Bitmap inputImg = visionImage.getBitmap();
        FaceEnhanceParameter inputParams = faceEnhanceParameter;
        if (inputParams == null) {
            VisionLog.warn(TAG, "inputParams is null and use default params");
            inputParams = new FaceEnhanceParameter();
        }
        Bundle inputBundle = inputParams.convertToBundle();
        // As with face_data_list, the list is copied into an ArrayList before it is stored.
        inputBundle.putParcelableArrayList("face_evaluation_result_list",
                new ArrayList<>(faceList));
        inputBundle.putParcelable("face_enhance_bitmap", inputImg);
        inputBundle.putBoolean("is_need_face_detect", false);
        // Sends process type 4 and, unlike the other three calls, waits ENHANCE_WAIT_TIME.
        inputBundle.putInt("face_enhance_process_type", 4);
        Bundle outputBundle = super.process(inputBundle, ENHANCE_WAIT_TIME);
        return new FaceEnhanceResult().convertToVisionResult(outputBundle);
    }

    /**
     * 通知服务端关闭算法
     */
    public void close() {
        // Unlike the other guards, it logs a warning and throws without a message.
        if (isMainThread()) {
            VisionLog.warn(TAG, "don't call this method in main thread");
            throw new IllegalThreadStateException();
        }
        super.close(new Bundle());
    }

    /**
     * Supplies the class's log tag to VisionBinderClient.
     */
    @Override
    protected String getTag() {
        return TAG;
    }
}
