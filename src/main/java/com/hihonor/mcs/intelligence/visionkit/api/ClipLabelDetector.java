/*
 * Client for a clip label detection engine. Static methods report engine availability and the
 * installed model versions. getClient creates an instance only when the requested version is one
 * of those versions, and it routes the instance to the feature-extract subservice. After open,
 * clipLabelDetect sends a list of detect-info parcels in one Bundle and reads back a list of label
 * results, with a wait that grows with the list size. getModelVersion, getClient and every
 * instance method throw IllegalThreadStateException on the main thread.
 */
package com.hihonor.mcs.intelligence.visionkit.api;

import android.content.Context;
import android.os.Bundle;

import com.hihonor.mcs.intelligence.visionkit.core.EngineInfoUtil;
import com.hihonor.aipluginengine.vision.common.FeatureAbility;
import com.hihonor.mcs.intelligence.visionkit.core.ServiceManager;
import com.hihonor.mcs.intelligence.visionkit.core.VisionBinderClient;
import com.hihonor.mcs.intelligence.visionkit.data.ResourceInfo;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.data.clipLabel.ClipLabelDetectInfo;
import com.hihonor.mcs.intelligence.visionkit.data.clipLabel.ClipLabelResult;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * clip标签检测功能类
 */
public class ClipLabelDetector extends VisionBinderClient {
    private static final String TAG = "ClipLabelDetector";
    private static final String ENGINE_NAME = "clip_label_detect_engine";
    /**
     * getClient clamps the keep-alive time to this value, so 90 becomes 60.
     */
    private static final int MAX_KEEP_ALIVE_TIME = 60;
    /**
     * Wait passed to open.
     */
    private static final int MAX_PREPARE_AWAIT_TIME = 5000;
    /**
     * Per-item wait; clipLabelDetect multiplies it by the list size.
     */
    private static final int MAX_DETECT_AWAIT_TIME = 100;
    /**
     * Lists longer than this are rejected with 200 before any remote call.
     */
    private static final int MAX_VECTORS_SIZE = 200;

    /**
     * constructor
     *
     * @param context context
     * @param aliveTime aliveTime
     * @param versionName versionName
     * @param infoMap infoMap
     */
    protected ClipLabelDetector(Context context, int aliveTime, String versionName,
        Map<Object, Object> infoMap) {
        // The resource info carries the chosen model version so the request names that model.
        super(context, ENGINE_NAME, aliveTime, infoMap);
        baseBundle.putParcelable("resource_info",
            new ResourceInfo(ENGINE_NAME, versionName));
    }

    /**
     * 判断端侧是否支持clip标签检测功能
     *
     * @param context context
     * @return 端侧对clip引擎所支持的能力，详情见{@link FeatureAbility}
     */
    public static FeatureAbility getAvailability(Context context) {
        FeatureAbility ability = EngineInfoUtil.getAvailability(context, ENGINE_NAME);
        VisionLog.info(TAG, "feature ability is " + ability);
        return ability;
    }

    /**
     * 获取Vision提供的端侧可用模型版本
     *
     * @param context context
     * @return 端侧可用模型版本
     */
    public static List<String> getModelVersion(Context context) {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // The string names the version query that EngineInfoUtil runs for this engine.
        List<String> versionList = EngineInfoUtil.getModelVersion(context, "getClipLabelModelVersion");
        VisionLog.info(TAG, "available versions: " + versionList);
        return versionList;
    }

    /**
     * create clip label detector
     *
     * @param context context
     * @param aliveTime    保活时间
     * @param versionName  版本名称
     * @param businessName businessName
     * @param infoMap      infoMap
     * @return clip标签识别功能类
     */
    public static ClipLabelDetector getClient(Context context, int aliveTime, String versionName,
        String businessName, Map<Object, Object> infoMap) {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        List<String> versionList = ClipLabelDetector.getModelVersion(context);
        VisionLog.info(TAG, "input model version: " + versionName);
        // An unknown version gives null rather than an exception, so callers must check for null
        // before calling open.
        if (!versionList.contains(versionName)) {
            return null;
        }
        if (aliveTime > MAX_KEEP_ALIVE_TIME) {
            aliveTime = MAX_KEEP_ALIVE_TIME;
        }
        // Both of these writes change the caller's map, so infoMap must be non-null.
        infoMap.put("serviceNameKey",
            ServiceManager.VisionSubService.VISION_FEATURE_EXTRACT_SERVICE);
        infoMap.put("businessName", businessName);
        return new ClipLabelDetector(context, aliveTime, versionName, infoMap);
    }

    /**
     * open clip label detector
     *
     * @return 调用结果码
     */
    public int open() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        return super.open(new Bundle(), MAX_PREPARE_AWAIT_TIME);
    }

    /**
     * clip标签检测方法
     *
     * @param clipLabelDetectInfoList 输入参数
     * @return clip识别结果列表
     */
    public VisionResult<List<ClipLabelResult>> clipLabelDetect(
        ArrayList<ClipLabelDetectInfo> clipLabelDetectInfoList) {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // A null list counts as size 0 and is still sent.
        int size = clipLabelDetectInfoList == null ? 0 : clipLabelDetectInfoList.size();
        VisionLog.info(TAG, "input size is " + size);
        if (size > MAX_VECTORS_SIZE) {
            return new VisionResult<>(200, null);
        }
        Bundle inBundle = new Bundle();
        inBundle.putParcelableArrayList("bundle_key_clip_detect_info", clipLabelDetectInfoList);
        //按输入个数计算等待时间
        Bundle outBundle = super.process(inBundle, size * MAX_DETECT_AWAIT_TIME);
        if (outBundle == null) {
            VisionLog.error(TAG, "result bundle is null.");
            return new VisionResult<>(101, null);
        }
        // The result list holds the library's own Parcelable type, so the bundle needs this class
        // loader to unparcel it.
        outBundle.setClassLoader(getClass().getClassLoader());
        // getInt defaults to 0 when the key is absent, which is the value treated as success
        // below.
        int resultCode = outBundle.getInt("resultCode");
        VisionLog.info(TAG, "detect result code is " + resultCode);
        // The result list is read only for code 0; any other code returns a null result.
        return resultCode == 0
            ? new VisionResult<>(resultCode,
            outBundle.getParcelableArrayList("bundle_key_clip_label_result"))
            : new VisionResult<>(resultCode, null);
    }

    /**
     * close clip label detector
     */
    public void close() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        super.close(new Bundle());
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
