/*
 * Wraps the social_analysis_engine. A SocialAnalysisRequest is checked, turned into a Bundle and
 * sent through the inherited process call with a wait of DETECT_WAIT_TIME, and the reply is read
 * back as a SocialGroupResult. getClient caps keepAliveTime at MAX_KEEP_ALIVE_TIME and adds the
 * business name to the caller's map. open connects with PREPARE_WAIT_TIME and close releases the
 * client. getClient, open, startSocialAnalyze and close throw IllegalThreadStateException on the
 * main thread; the static getAvailability does not check.
 */
package com.hihonor.mcs.intelligence.visionkit.api;

import android.content.Context;
import android.os.Bundle;

import com.hihonor.mcs.intelligence.visionkit.core.EngineInfoUtil;
import com.hihonor.aipluginengine.vision.common.FeatureAbility;
import com.hihonor.mcs.intelligence.visionkit.core.VisionBinderClient;
import com.hihonor.mcs.intelligence.visionkit.data.ResourceInfo;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.data.socialanalysis.SocialAnalysisRequest;
import com.hihonor.mcs.intelligence.visionkit.data.socialanalysis.SocialAnalysisSupportType;
import com.hihonor.mcs.intelligence.visionkit.data.socialanalysis.SocialGroupResult;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

import java.util.Map;

public class SocialAnalyser extends VisionBinderClient {
    private static final String ENGINE_NAME = "social_analysis_engine";

    private static final String TAG = "SocialAnalyser";

    // 默认模型版本为空字符串
    private static final String DEFAULT_MODEL_VERSION = "";

    /**
     * Passed to process for each analysis; twelve times PREPARE_WAIT_TIME and far longer than the
     * SensitiveDetector wait.
     */
    private static final int DETECT_WAIT_TIME = 60000;
    private static final int MAX_KEEP_ALIVE_TIME = 300;
    private static final int PREPARE_WAIT_TIME = 5000;

    private SocialAnalyser(Context context, int keepAliveTime, Map<Object, Object> dissociativeParam) {
        super(context, ENGINE_NAME, keepAliveTime, dissociativeParam);
        // resource_info is keyed by engine name with the empty default model version, and is
        // stored once in the inherited baseBundle.
        this.baseBundle.putParcelable("resource_info", new ResourceInfo(ENGINE_NAME, DEFAULT_MODEL_VERSION));
    }

    /**
     * 获取SocialAnalyser
     *
     * @param context          上下文
     * @param keepAliveTime    存活时长
     * @param businessName     业务名
     * @param dissociativeParam 开放额外给第三方客户扩展更多的功能
     * @return SocialAnalyser
     */
    public static SocialAnalyser getClient(Context context, int keepAliveTime, String businessName,
            Map<Object, Object> dissociativeParam) {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // Only values above the cap change: 500 becomes 300, while 120 stays 120.
        keepAliveTime = (keepAliveTime > MAX_KEEP_ALIVE_TIME) ? MAX_KEEP_ALIVE_TIME : keepAliveTime;
        // Writes into the caller's map, so it must be non-null and accept puts; the same map then
        // goes to the superclass.
        dissociativeParam.put("businessName", businessName);
        return new SocialAnalyser(context, keepAliveTime, dissociativeParam);
    }

    /**
     * 检查引擎状态
     *
     * @param context context
     * @return 是否可用
     */
    public static FeatureAbility getAvailability(Context context) {
        // Static lookup by engine name; the status is logged and returned unchanged, and
        // StoryRecommender combines it with other engines.
        FeatureAbility status = EngineInfoUtil.getAvailability(context, ENGINE_NAME);
        VisionLog.info(TAG, "social analysis engine status: " + status);
        return status;
    }

    /**
     * 打开引擎
     *
     * @return 状态码
     */
    public int open() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        return super.open(new Bundle(), PREPARE_WAIT_TIME);
    }

    /**
     * 启动社交分析
     *
     * @param socialAnalysisRequest 社交分析请求 
     * @return 返回码与社交组结果
     */
    public VisionResult<SocialGroupResult> startSocialAnalyze(SocialAnalysisRequest socialAnalysisRequest) {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // Validation runs before any Bundle is built, so a rejected request never reaches the
        // engine.
        int checkRequestResult = checkRequest(socialAnalysisRequest);
        if (checkRequestResult != 0) {
            // Any non-zero check code is returned as it is, with null data.
            return new VisionResult<>(checkRequestResult, null);
        }
        // Conversion is left to the request object; this method adds no keys of its own.
        Bundle request = socialAnalysisRequest.convertToBundle();
        Bundle output = super.process(request, DETECT_WAIT_TIME);
        SocialGroupResult socialGroupResult = new SocialGroupResult();
        return socialGroupResult.convertToVisionResult(output);
    }

    /**
     * 关闭引擎
     */
    public void close() {
        if (isMainThread()) {
            VisionLog.warn(TAG, "don't call vision api in main thread");
            throw new IllegalThreadStateException();
        }
        super.close(new Bundle());
    }

    /**
     * Returns 0 when the request may be sent and 200 otherwise. The null checks come first so the
     * later SUPPORT_TYPES lookup never sees a null request or type.
     */
    private int checkRequest(SocialAnalysisRequest request) {
        if (request == null || request.getType() == null || request.getProfile() == null
                || request.getPersonGraph() == null) {
            // 输入不合法
            VisionLog.error(TAG, "input cannot be null");
            return 200;
        }
        // A non-null type missing from SocialAnalysisSupportType.SUPPORT_TYPES gets the same code
        // 200 as a null field, so the two cases differ only in the log message.
        if (!SocialAnalysisSupportType.SUPPORT_TYPES.contains(request.getType())) {
            // 不支持的类型
            VisionLog.error(TAG, "type not support");
            return 200;
        }
        return 0;
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
