/*
 * Client for a face anti-fraud engine reached through VisionBinderClient that scores a single-face
 * image. Static helpers report engine availability and preset model version info; getClient caps
 * keep-alive, fills in the business and sub-service names, and builds the client. After open(),
 * faceFraudDetect checks the image, packs the target bitmap and an optional copy of extraInfo into
 * a Bundle, makes one blocking process call, and returns the float score with the service's result
 * code; close() ends the session.
 */
package com.hihonor.mcs.intelligence.visionkit.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.hihonor.mcs.intelligence.visionkit.core.EngineInfoUtil;
import com.hihonor.aipluginengine.vision.common.FeatureAbility;
import com.hihonor.mcs.intelligence.visionkit.core.ServiceManager;
import com.hihonor.mcs.intelligence.visionkit.core.VisionBinderClient;
import com.hihonor.mcs.intelligence.visionkit.data.PresetModelVersionInfo;
import com.hihonor.mcs.intelligence.visionkit.data.ResourceInfo;
import com.hihonor.mcs.intelligence.visionkit.data.VisionImage;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.utils.BitmapUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 人脸防诈检测器
 */
public class FaceFraudDetector extends VisionBinderClient {
    private static final String TAG = "FaceFraudDetector";
    /**
     * Used for availability, model version lookup and, unlike FaceEnhancer, as the resource id in
     * resource_info.
     */
    private static final String ENGINE_NAME = "face_fraud_engine";
    // 算法在服务端保持时间的上限
    private static final int MAX_KEEP_ALIVE_TIME = 60;
    private static final int PREPARE_WAIT_TIME = 5000;
    /**
     * Detection waits 1000, a fifth of the 5000 given to open.
     */
    private static final int DETECT_WAIT_TIME = 1000;

    private FaceFraudDetector(Context appContext, int keepAliveTime, Map<Object, Object> extraInfo) {
        super(appContext, ENGINE_NAME, keepAliveTime, extraInfo);
        baseBundle.putParcelable("resource_info",
                new ResourceInfo(ENGINE_NAME, ""));
    }

    /**
     * 检验能力的可用性
     *
     * @param context 调用者上下文（例如Activity自身，或者Application实例）
     * @return 能力的可用性
     */
    public static FeatureAbility getAvailability(Context context) {
        // Has no main-thread check, unlike getPresetModelVersionInfo.
        FeatureAbility availability = EngineInfoUtil.getAvailability(context, ENGINE_NAME);
        VisionLog.info(TAG, "getAvailability,code = " + availability);
        return availability;
    }

    /**
     * 获取预置模型版本信息
     *
     * @param context 调用者上下文
     * @return 返回版本信息
     */
    public static PresetModelVersionInfo getPresetModelVersionInfo(Context context) {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // An empty Optional becomes null, so callers must handle a null return; "DFD" is passed to
        // the lookup as is.
        PresetModelVersionInfo versionInfo =
                EngineInfoUtil
                        .getPresetModelVersionInfo(context,
                        ENGINE_NAME, "DFD").orElse(null);
        VisionLog.info(TAG, "getPresetModelVersionInfo: " + versionInfo);
        return versionInfo;
    }

    /**
     * 创建算法调用者
     *
     * @param appContext    调用者上下文（例如Activity自身，或者Application实例）
     * @param keepAliveTime 整数值，算法在服务端的保持时间（最大60）
     * @param businessName  业务名称
     * @param extraInfo     其他配置信息
     * @return FaceFraudDetector 返回算法调用者
     */
    public static FaceFraudDetector getClient(Context appContext, int keepAliveTime, String businessName,
            Map<Object, Object> extraInfo) {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // Same cap as FaceEnhancer: 90 becomes 60, smaller values are kept.
        int aliveTime = keepAliveTime > MAX_KEEP_ALIVE_TIME ? MAX_KEEP_ALIVE_TIME : keepAliveTime;
        // Unlike FaceEnhancer.getClient, a null map is replaced so the puts below succeed.
        if (extraInfo == null) {
            extraInfo = new HashMap<>();
        }
        extraInfo.put("businessName", businessName);
        // Selects the face fraud sub-service for the superclass binding.
        extraInfo.put("serviceNameKey",
                ServiceManager.VisionSubService.VISION_FACE_FRAUD_SERVICE);
        return new FaceFraudDetector(appContext, aliveTime, extraInfo);
    }

    /**
     * 通知服务端开启引擎
     *
     * @return 返回整数状态码
     */
    public int open() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        return super.open(new Bundle(), PREPARE_WAIT_TIME);
    }

    /**
     * 通知服务端关闭算法
     */
    public void close() {
        if (isMainThread()) {
            VisionLog.warn(TAG, "don't call this method in main thread");
            throw new IllegalThreadStateException();
        }
        super.close(new Bundle());
    }

    /**
     * 输入单人脸图片，获取防诈检测分数
     *
     * @param image        输入的单人脸图
     * @param extraInfo    入参map集合
     * @return VisionResult&lt;Float&gt; 检测分数和结果码
     */
    public VisionResult<Float> faceFraudDetect(VisionImage image, Map<Object, Object> extraInfo) {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        if (!BitmapUtils.checkImageValid(image)) {
            // Status 200 with a null score marks a call rejected before reaching the service.
            return new VisionResult<>(200, null);
        }
        Bundle inputBundle = getBundle(image, extraInfo);
        if (inputBundle == null) {
            return new VisionResult<>(200, null);
        }
        // Blocking call waiting up to DETECT_WAIT_TIME.
        Bundle outputBundle = super.process(inputBundle, DETECT_WAIT_TIME);
        // Bundle.getFloat and getInt return 0 when a key is absent, so a reply lacking these keys
        // yields score 0.0 with result code 0.
        float faceFraudResult = outputBundle.getFloat("face_fraud_result");
        int resultCode = outputBundle.getInt("resultCode");
        return new VisionResult<>(resultCode, faceFraudResult);
    }

    /**
     * 构建Bundle数据结构
     *
     * @param image 待处理的图片
     * @param extraInfo 其他信息
     * @return Bundle 返回的Bundle格式数据
     */
    private Bundle getBundle(VisionImage image, Map<Object, Object> extraInfo) {
        Bundle bundle = new Bundle();
        Bitmap bitmap = getTargetBitmap(image);
        // A null target bitmap aborts, and faceFraudDetect then returns status 200 with a null
        // score.
        if (bitmap == null) {
            VisionLog.error(TAG, "TargetBitmap is null");
            return null;
        }
        bundle.putParcelable("input_image_key", bitmap);
        if (extraInfo != null) {
            // Copying into a HashMap makes the value Serializable whatever Map type the caller
            // passed; a null map just omits the key.
            bundle.putSerializable("face_fraud_extraInfo", new HashMap<>(extraInfo));
        }
        VisionLog.debug(TAG, "target bitmap is " + bitmap.getWidth() + " * " + bitmap.getHeight());
        return bundle;
    }

    /**
     * Supplies the class's log tag to VisionBinderClient.
     */
    @Override
    protected String getTag() {
        return TAG;
    }
}
