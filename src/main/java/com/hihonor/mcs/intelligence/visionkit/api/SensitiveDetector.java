/*
 * Wraps the sensitive_detect_engine for checking text. getClient checks the thread, caps
 * keepAliveTime and records the business name. open connects with a wait of PREPARE_WAIT_TIME.
 * sensitiveWordDetect sends the text through the inherited process call and turns the reply into a
 * VisionResult, and close releases the client. getClient, open, sensitiveWordDetect and close
 * throw IllegalThreadStateException when isMainThread() reports the main thread, while the static
 * getAvailability works without an instance.
 */
package com.hihonor.mcs.intelligence.visionkit.api;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.hihonor.mcs.intelligence.visionkit.core.EngineInfoUtil;
import com.hihonor.aipluginengine.vision.common.FeatureAbility;
import com.hihonor.mcs.intelligence.visionkit.core.VisionBinderClient;
import com.hihonor.mcs.intelligence.visionkit.data.ResourceInfo;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.data.sensitivedetect.SensitiveInfo;
import com.hihonor.mcs.intelligence.visionkit.data.sensitivedetect.SensitiveWordMatchType;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

import java.util.Map;

/**
 * 敏感信息检测类，检查出文本中的敏感内容。
 */
public class SensitiveDetector extends VisionBinderClient {
    // engine name
    private static final String ENGINE_NAME = "sensitive_detect_engine";
    private static final String TAG = "SensitiveInfoDetector";
    /**
     * Wait passed to process for one detection; shorter than PREPARE_WAIT_TIME, which open uses.
     */
    private static final int DETECT_WAIT_TIME = 1000;
    // client 最大存活时长
    private static final int MAX_KEEP_ALIVE_TIME = 60;
    private static final int PREPARE_WAIT_TIME = 5000;

    private SensitiveDetector(Context context, int keepAliveTime, Map<Object, Object> dissociativeParam) {
        super(context, ENGINE_NAME, keepAliveTime, dissociativeParam);
        // Stores resource_info once in the inherited baseBundle, naming this engine with an empty
        // model version.
        baseBundle.putParcelable("resource_info", new ResourceInfo(ENGINE_NAME, ""));
    }

    /**
     * getClient
     * 获取敏感信息检测client实例
     *
     * @param context          context上下文
     * @param keepAliveTime    存活时长
     * @param businessName     业务名
     * @param dissociativeParam 开放额外给第三方客户扩展更多的功能
     * @return SensitiveDetector
     */
    public static SensitiveDetector getClient(Context context, int keepAliveTime, String businessName,
                                              Map<Object, Object> dissociativeParam) {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // Clamps only from above: a request for 120 becomes 60, while 30 or any lower value passes
        // unchanged.
        keepAliveTime = (keepAliveTime > MAX_KEEP_ALIVE_TIME) ? MAX_KEEP_ALIVE_TIME : keepAliveTime;
        // The caller's map is changed in place, gaining a businessName entry before it goes to the
        // superclass, so it must be non-null and accept puts.
        dissociativeParam.put("businessName", businessName);
        return new SensitiveDetector(context, keepAliveTime, dissociativeParam);
    }

    /**
     * open
     * 打开client实例。
     *
     * @return 调用结果错误码
     */
    public int open() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        return super.open(new Bundle(), PREPARE_WAIT_TIME);
    }

    /**
     * sensitiveWordDetect
     * 文本敏感信息检测
     *
     * @param type          敏感词匹配类型
     * @param sensitiveText 待识别的文本内容
     * @return VisionResult<SensitiveInfo> 敏感信息
     */
    public VisionResult<SensitiveInfo> sensitiveWordDetect(SensitiveWordMatchType type, String sensitiveText) {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // Null or empty text returns code 200 with no data, without reaching the engine.
        if (TextUtils.isEmpty(sensitiveText)) {
            return new VisionResult<>(200, null);
        }
        Bundle requestBundle = new Bundle();
        // With a null type the sensitive_match_type key is left out rather than sent with a
        // default.
        if (type != null) {
            requestBundle.putInt("sensitive_match_type", type.getWordMatchType());
        }
        requestBundle.putString("sensitive_text_value", sensitiveText);
        // Waits up to DETECT_WAIT_TIME; SensitiveInfo.convertToVisionResult then builds the
        // returned VisionResult from the response Bundle.
        Bundle responseBundle = super.process(requestBundle, DETECT_WAIT_TIME);
        SensitiveInfo sensitiveInfo = new SensitiveInfo();
        return sensitiveInfo.convertToVisionResult(responseBundle);
    }

    /**
     * getAvailability
     * 获取引擎可用性
     *
     * @param context context
     * @return 引擎是否可用信息
     */
    public static FeatureAbility getAvailability(Context context) {
        // Static lookup by engine name; needs no open client and does no main-thread check of its
        // own.
        FeatureAbility result = EngineInfoUtil.getAvailability(context, ENGINE_NAME);
        VisionLog.info(TAG, "getAvailability,code = " + result);
        return result;
    }

    /**
     * close
     * 关闭client实例。
     */
    public void close() {
        if (isMainThread()) {
            VisionLog.warn(TAG, "don't call this method in main thread");
            throw new IllegalThreadStateException();
        }
        // Closing sends an empty Bundle and, unlike StoryRecommender, issues no cancel first.
        super.close(new Bundle());
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
