/*
 * Gives an app access to a face-fill engine reached through the VisionBinderClient base class,
 * plus one cloud check for risky images. getClient builds an instance, and open binds the engine.
 * The other calls follow, and close releases it. expandFaceRect only computes rectangles locally.
 * getGenerateFaceType reads pose ranges from the engine's ability bundle and sorts reference faces
 * by those ranges. generateFace packs ids, face data, type and session id into a Bundle and waits
 * on the base process call; the returned images then take on the alpha and color space of the
 * client's input bitmaps. getPictureRiskType goes through FaceGenerateCloudTool: it authenticates,
 * uploads the bitmap and parses the JSON reply.
 */
package com.hihonor.mcs.intelligence.visionkit.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorSpace;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.hihonor.intellianalytics.unifiedaccess.access.IntelligentAccessResponse;
import com.hihonor.intellianalytics.unifiedaccess.auth.IntelligentAccessAuthResp;
import com.hihonor.mcs.intelligence.visionkit.core.EngineInfoUtil;
import com.hihonor.aipluginengine.vision.common.FeatureAbility;
import com.hihonor.mcs.intelligence.visionkit.core.VisionBinderClient;
import com.hihonor.mcs.intelligence.visionkit.data.ResourceInfo;
import com.hihonor.mcs.intelligence.visionkit.data.VisionImage;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.data.facegenerate.FaceExpandInput;
import com.hihonor.mcs.intelligence.visionkit.data.facegenerate.FaceExpandResult;
import com.hihonor.mcs.intelligence.visionkit.data.facegenerate.FaceGenInputData;
import com.hihonor.mcs.intelligence.visionkit.data.facegenerate.FaceGenerateData;
import com.hihonor.mcs.intelligence.visionkit.data.facegenerate.FaceGenerateType;
import com.hihonor.mcs.intelligence.visionkit.data.facegenerate.FacePoseThreshold;
import com.hihonor.mcs.intelligence.visionkit.data.facegenerate.FaceRiskControlResult;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.tool.FaceGenerateCloudTool;
import com.hihonor.mcs.intelligence.visionkit.tool.UpLoadFileParams;
import com.hihonor.mcs.intelligence.visionkit.utils.GsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 补脸Client类
 * <br> userCase:用户可通过{@link #getAvailability(Context)}查询能力的可用性，
 * 可使用{@link #getClient(Context, int, String, Map)}生成本类实例。
 * 通过调用本类的{@link #open()}方法来打开服务。
 * 之后，用户可调用{@link #expandFaceRect}、{@link #getGenerateFaceType},{@link #generateFace}、
 * {@link #getPictureRiskType}方法。
 * 处理完成后，用户可调用{@link #close()}方法来关闭服务。
 */
public class FaceGenerator extends VisionBinderClient {
    /**
     * 补脸引擎名称
     */
    private static final String ENGINE_NAME = "face_generate_engine";
    private static final String TAG = "FaceGenerator";

    /**
     * 补脸绑定服务的最大存活时长
     */
    private static final int MAX_KEEP_ALIVE_TIME = 60;
    /**
     * Timeout handed to the base open call. generateFace passes the twelve-times-larger
     * GENERATE_WAIT_TIME to the base process call instead.
     */
    private static final int PREPARE_WAIT_TIME = 5000;

    /**
     * Timeout for one blocking generateFace run, passed to super.process.
     */
    private static final int GENERATE_WAIT_TIME = 60000;

    /**
     * 补脸引擎构造方法，请通过{@link #getClient(Context, int, String, Map)}方法获取对象
     *
     * @param appContext      应用程序Context
     * @param keepAliveTime   绑定服务的存活时长
     * @param isAuthorization 是否已授权
     * @param extra           扩展信息
     */
    private FaceGenerator(Context appContext, int keepAliveTime, boolean isAuthorization, Map<Object, Object> extra) {
        super(appContext, ENGINE_NAME, keepAliveTime, extra);
        // Both values go into baseBundle, inherited from VisionBinderClient, rather than into the
        // Bundle built for each call.
        this.baseBundle.putBoolean("isAuthorization", isAuthorization);
        this.baseBundle.putParcelable("resource_info", new ResourceInfo(ENGINE_NAME, ""));
    }

    /**
     * 获取当前引擎对应设备可用性
     *
     * @param context 应用程序Context
     * @return {@link FeatureAbility}
     */
    public static FeatureAbility getAvailability(Context context) {
        // Static, so it can be asked before any client exists or the engine is bound; the answer
        // comes from EngineInfoUtil keyed by the engine name.
        FeatureAbility code = EngineInfoUtil.getAvailability(context, ENGINE_NAME);
        VisionLog.info(TAG, "getAvailability,code = " + code);
        return code;
    }

    /**
     * 获取补脸配置信息。用户可从中可以获取人脸姿态角范围{@link FacePoseThreshold}
     *
     * @return 返回补脸配置信息
     */
    public Bundle getGenerateConfig() {
        // The same ability bundle that getFacePoseThreshold parses, so the pose ranges a caller
        // reads here are the ones getGenerateFaceType applies.
        return getEngineAbility();
    }

    /**
     * 获取补脸引擎的Client对象
     * <br><h3>注意：请不要申请过多的Client对象，以免占用过多资源。</h3>
     * <br>
     *
     * @param appContext    应用程序Context
     * @param keepAliveTime 绑定服务的存活时长，大于60时按60处理
     * @param businessName  业务名称
     * @param extra         扩展信息，可包含key:"isAuthorization",value:Boolean
     * @return returns an object of FaceGenerator
     * @throws IllegalThreadStateException when called in main thread.
     */
    public static FaceGenerator getClient(Context appContext, int keepAliveTime,
            String businessName, Map<Object, Object> extra) {
        // The thread check comes before any argument handling, so a main-thread call fails even
        // with valid input.
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // Only the upper bound is clamped. For example 120 becomes 60, while 30, 0 or a negative
        // value passes unchanged.
        if (keepAliveTime > MAX_KEEP_ALIVE_TIME) {
            keepAliveTime = MAX_KEEP_ALIVE_TIME;
        }
        boolean isAuthorization = false;
        // Only a real Boolean value is honored. A string "true" or any other type leaves
        // isAuthorization false, and so does a missing key.
        if (extra != null && extra.containsKey("isAuthorization")) {
            Object isAuth = extra.getOrDefault("isAuthorization", false);
            if (isAuth instanceof Boolean) {
                isAuthorization = (boolean) isAuth;
            }
        }
        // A null extra gets a fresh map. Otherwise the caller's own map gains the businessName
        // key, and any value already under it is overwritten.
        if (extra == null) {
            extra = new HashMap<>();
        }
        extra.put("businessName", businessName);
        return new FaceGenerator(appContext, keepAliveTime, isAuthorization, extra);
    }

    /**
     * 打开补脸服务。
     * 调用 {@link #getClient(Context, int, String, Map)}成功生成本类实例后，需要调用本方法。
     *
     * @return 返回错误码
     */
    public int open() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // Opens with an empty per-call Bundle and returns the base class's code unchanged; the
        // other engine calls expect this to have succeeded.
        return super.open(new Bundle(), PREPARE_WAIT_TIME);
    }


    /**
     * 根据输入人脸框计算修复后的人脸框与扩图裁剪区域。输入人脸框为Map，key为人脸id，value为人脸框，
     * 输出中各Map的key与输入相同。
     *
     * @param faceExpandInput 包含扩脸需要的图片宽高、人脸框列表以及扩图比例
     * @return 返回扩脸结果
     */
    public VisionResult<FaceExpandResult> expandFaceRect(FaceExpandInput faceExpandInput) {
        // Validation is delegated to FaceExpandInput; 2107 is the illegal-input code used
        // throughout this class.
        if (!FaceExpandInput.judgeFaceExpandInput(faceExpandInput)) {
            VisionLog.error(TAG, "faceExpandInput is illegal");
            return new VisionResult<>(2107, null);
        }

        int srcWidth = faceExpandInput.getSrcWidth();
        int srcHeight = faceExpandInput.getSrcHeight();
        Map<String, Rect> srcFaceRectMap = faceExpandInput.getSrcFaceRectMap();
        float expandRatio = faceExpandInput.getExpandRatio();

        HashMap<String, Rect> visionFaceExpandImgRectMap = new HashMap<>();
        HashMap<String, Rect> expandFaceRectMap = new HashMap<>();
        HashMap<String, Rect> srcFaceRectMapOut = new HashMap<>();

        // A null rect is skipped, so its id is missing from all three output maps. Every id that
        // is present appears in all three.
        for (Map.Entry<String, Rect> stringRectEntry : srcFaceRectMap.entrySet()) {
            String faceId = stringRectEntry.getKey();
            Rect srcFaceRect = stringRectEntry.getValue();
            if (srcFaceRect == null) {
                continue;
            }
            buildCropImgFaceRect(faceId, srcFaceRect, srcWidth, srcHeight, expandRatio,
                    expandFaceRectMap, srcFaceRectMapOut, visionFaceExpandImgRectMap);
        }

        // The result code is 0 whenever the input passed validation, even if every rect was null
        // and all maps are empty.
        FaceExpandResult faceExpandResult = new FaceExpandResult();
        faceExpandResult.setExpandImgRectMap(visionFaceExpandImgRectMap);
        faceExpandResult.setExpandFaceRectMap(expandFaceRectMap);
        faceExpandResult.setSrcFaceRectMap(srcFaceRectMapOut);
        return new VisionResult<>(0, faceExpandResult);
    }

    /**
     * 根据人脸框信息修复之后返回输出：人脸坐标和扩脸坐标，一一对应，key相同。
     *
     * @param faceId                人脸id
     * @param srcFaceRect           原始人脸框
     * @param srcWidth              原始图片宽度
     * @param srcHeight             原始图片高度
     * @param expandRatio           扩充比例
     * @param cropFaceRectMap       修复后的人脸框
     * @param srcFaceRectMap        原始人脸框
     * @param visionFaceExpandRect  扩充后的裁剪区域
     */
    private void buildCropImgFaceRect(String faceId, Rect srcFaceRect, int srcWidth, int srcHeight,
            float expandRatio, Map<String, Rect> cropFaceRectMap, Map<String, Rect> srcFaceRectMap,
            Map<String, Rect> visionFaceExpandRect) {
        // The output source map holds the caller's Rect object itself, unmodified.
        srcFaceRectMap.put(faceId, srcFaceRect);
        int faceX = srcFaceRect.left, faceY = srcFaceRect.top;

        int srcFaceW = srcFaceRect.width();
        int srcFaceH = srcFaceRect.height();
        VisionLog.debug(TAG, "repair srcFaceRect xywh: " + srcFaceRect.left + "_" + srcFaceRect.top
                + "_" + srcFaceW + "_" + srcFaceH);
        // 人脸框修正为以高为边长的方框，横向避免越界
        int faceW = Math.min(srcFaceRect.height(), srcWidth);
        int faceH = srcFaceRect.height();
        // For a wide face, the square is centered inside the source box. Example: left 100, width
        // 200, height 120 gives diff 40 and faceX 140, so the square spans 140 to 260 within 100
        // to 300.
        if (srcFaceW > srcFaceH) {
            int diff = (srcFaceW - srcFaceH) / 2;
            faceX = faceX + diff;
            VisionLog.debug(TAG, "srcFaceW > srcFaceH " + diff + " " + faceX);
        } else if (srcFaceW < srcFaceH) {
            int diff = (srcFaceH - srcFaceW) / 2;
            int left = srcFaceRect.left - diff;
            int right = srcFaceRect.right + diff;
            if (left <= 0) {
                faceX = 0;
            } else if (right >= srcWidth) {
                faceX = Math.max(0, srcWidth - srcFaceH);
            } else {
                faceX = srcFaceRect.left - diff;
            }
            VisionLog.debug(TAG, "srcFaceW < srcFaceH " + diff + " " + faceX);
        }

        VisionLog.debug(TAG, "repair faceRect xywh: " + faceX + "_" + faceY
                + "_" + faceW + "_" + faceH);
        // Vertically the repaired face keeps the source rect's own top and bottom.
        Rect faceRect = new Rect(faceX, faceY, faceX + faceW, faceY + faceH);
        cropFaceRectMap.put(faceId, faceRect);

        // 按比例扩大后的大小不能超过原始图大小
        int cropW = Math.min((int) (faceW * expandRatio), srcWidth);
        int cropH = Math.min((int) (faceH * expandRatio), srcHeight);
        VisionLog.debug(TAG, "newCropW " + cropW + " newCropH " + cropH);

        // 避免越界
        int cropX = Math.max(0, faceX - (cropW - faceW) / 2);
        int cropY = Math.max(0, faceY - (cropH - faceH) / 2);
        if (cropX + cropW > srcWidth) {
            cropW = srcWidth - cropX;
        }
        if (cropY + cropH > srcHeight) {
            cropH = srcHeight - cropY;
        }

        VisionLog.debug(TAG, "xywh: " + cropX + "_" + cropY
                + "_" + cropW + "_" + cropH);
        Rect cropRect = new Rect(cropX, cropY, cropX + cropW, cropY + cropH);
        visionFaceExpandRect.put(faceId, cropRect);
    }

    /**
     * 根据输入的目标脸和参考脸信息返回参考脸对应的策略类型，外层key为目标脸id，内层key为参考脸id.
     *
     * @param alignRef   目标脸与参考脸对应关系Map
     * @param faceIdMap  人脸数据Map
     * @return 与入参数据格式相同，属性为不同策略的VisionResult
     */
    public VisionResult<Map<String, Map<String, FaceGenerateType>>> getGenerateFaceType(
            Map<String, List<String>> alignRef, Map<String, FaceGenInputData> faceIdMap) {
        VisionLog.info(TAG, "start getGenerateFaceType");
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // Any null or empty input map is rejected with 2107 before the engine config is read.
        if (alignRef == null || alignRef.isEmpty() || faceIdMap == null || faceIdMap.isEmpty()) {
            VisionLog.error(TAG, "input error faceIdMap is null or faceDataMap is null");
            return new VisionResult<>(2107, null);
        }
        // The thresholds are parsed again from the engine's ability bundle on every call. A null
        // here means that bundle was empty or could not be converted.
        FacePoseThreshold facePoseThreshold = getFacePoseThreshold();
        if (facePoseThreshold == null) {
            VisionLog.error(TAG, "facePoseThreshold is null");
            return new VisionResult<>(2107, null);
        }
        Map<String, Map<String, FaceGenerateType>> visionGenerateFeatureMap = new HashMap<>();
        // A target face is left out of the result entirely when its id is null, its data is
        // missing or its own pose is out of range. The result may therefore be empty while the
        // code is still 0.
        for (Map.Entry<String, List<String>> entry : alignRef.entrySet()) {
            String orgFaceId = entry.getKey();
            if (orgFaceId == null) {
                VisionLog.warn(TAG, "orgFaceId is null");
                continue;
            }
            FaceGenInputData orgFaceData = faceIdMap.get(orgFaceId);
            if (orgFaceData == null) {
                VisionLog.warn(TAG, "orgFaceId " + orgFaceId + " faceData is null");
                continue;
            }
            if (!getPoseIsSatisfy(facePoseThreshold, orgFaceId, orgFaceData)) {
                VisionLog.warn(TAG, "targetFacePose not satisfy tgt faceId: " + orgFaceId);
                continue;
            }
            List<String> refsIdList = entry.getValue();
            Map<String, FaceGenerateType> ref2typeMap = new HashMap<>();
            for (String refFaceKey : refsIdList) {
                FaceGenerateType itemType;
                // A null reference id is dropped. A reference id with no face data is kept and
                // marked UN_SUPPORT_POSE.
                if (refFaceKey == null) {
                    VisionLog.error(TAG, "refFaceId is null");
                    continue;
                }
                FaceGenInputData refFaceData = faceIdMap.get(refFaceKey);
                if (refFaceData == null) {
                    VisionLog.error(TAG, "orgFaceData or refFaceData is null");
                    itemType = FaceGenerateType.UN_SUPPORT_POSE;
                } else {
                    // AI_EYES only when the reference pose lies within all three ranges.
                    itemType = getPoseIsSatisfy(facePoseThreshold, refFaceKey, refFaceData)
                            ? FaceGenerateType.AI_EYES : FaceGenerateType.UN_SUPPORT_POSE;
                }
                ref2typeMap.put(refFaceKey, itemType);
            }
            visionGenerateFeatureMap.put(orgFaceId, ref2typeMap);
        }

        VisionLog.info(TAG, "get generateTypeMap result = " + GsonUtil.toJson(visionGenerateFeatureMap));
        // The code is 0 whenever thresholds were available, whatever faces were skipped.
        return new VisionResult<>(0, visionGenerateFeatureMap);
    }

    /**
     * 补脸接口，同步接口，会阻塞当前调用线程。
     * @param faceToNeiGroup 需要补脸的人脸id与对应参考人脸id列表
     * @param faceIdMap id与对应人脸信息
     * @param generateType 补脸策略类型
     * @param clientSessionId 用于标识唯一调用流程，有取消操作需要使用此id
     * @return 补脸结果
     */
    public VisionResult<Map<String, FaceGenerateData>> generateFace(Map<String, List<String>> faceToNeiGroup,
            Map<String, FaceGenInputData> faceIdMap, FaceGenerateType generateType, String clientSessionId) {
        VisionLog.info(TAG, "start generateFace");
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        if (faceToNeiGroup == null || faceToNeiGroup.isEmpty() || faceIdMap == null || faceIdMap.isEmpty()) {
            VisionLog.error(TAG, "input error faceIdMap is null or faceDataMap is null");
            return new VisionResult<>(2107, null);
        }
        // The target-to-reference map is rejected for a null key, or for any reference list that
        // is null, empty or holds a null.
        if (!isFaceIdMapValid(faceToNeiGroup)) {
            VisionLog.error(TAG, "faceIdMap is error " + GsonUtil.toJson(faceToNeiGroup));
            return new VisionResult<>(2107, null);
        }
        // A null key in the face data map is rejected, but null values pass and are later dropped
        // by putFaceDataMapToBundle.
        if (faceIdMap.containsKey(null)) {
            VisionLog.error(TAG, "input faceDataMap keys contain null " + faceIdMap.keySet().toString());
            return new VisionResult<>(2107, null);
        }
        if (clientSessionId == null) {
            VisionLog.error(TAG, "sessionId is null");
            return new VisionResult<>(2107, null);
        }

        Bundle inputBundle = new Bundle();
        // The group map is serialized to JSON with an explicit generic type, so the lists keep
        // their String element type.
        inputBundle.putString("bundle_key_face_data_face_id_map",
                GsonUtil.toJson(faceToNeiGroup, (new TypeToken<Map<String, List<String>>>() {
                }).getType()));
        // The face data goes in as two index-aligned lists, ids and per-face Bundles, instead of a
        // map.
        putFaceDataMapToBundle(inputBundle, faceIdMap);

        // A null type falls back to UN_SUPPORT_POSE rather than failing.
        if (generateType == null) {
            generateType = FaceGenerateType.UN_SUPPORT_POSE;
            VisionLog.warn(TAG, "generateType is null and use default generateType");
        }
        inputBundle.putString("bundle_key_face_generate_type", generateType.name());
        // The session id is sent under two keys; cancel sends it under "clientSessionId" only.
        inputBundle.putString("bundle_key_session_id", clientSessionId);
        inputBundle.putString("clientSessionId", clientSessionId);
        inputBundle.putInt("process_type", 1);

        // This blocks for up to GENERATE_WAIT_TIME. An empty reply maps to 101.
        Bundle resultBundle = super.process(inputBundle, GENERATE_WAIT_TIME);
        if (resultBundle.isEmpty()) {
            VisionLog.error(TAG, "resultBundle is null");
            return new VisionResult<>(101, null);
        }
        // A missing resultCode becomes -1. The data map is parsed whatever the code is, and it is
        // null when the key or value lists are missing or differ in length.
        int resultCodeInt = resultBundle.getInt("resultCode", -1);
        return new VisionResult<>(resultCodeInt, getFaceGenDataMapFromBundle(resultBundle, faceIdMap));
    }

    /**
     * 敏感图判别接口，同步接口，会阻塞当前调用线程，用于获取客户上传图片的风险等级
     *
     * @param sessionId    会话id，作为上传标记
     * @param visionImage  入参图像，用于探测风险
     * @return 请求结果，包含请求是否成功与获取的敏感图检测结果等级
     */
    public VisionResult<FaceRiskControlResult> getPictureRiskType(String sessionId, VisionImage visionImage) {
        VisionLog.info(TAG, "start getPictureRiskType");

        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        if (visionImage == null) {
            VisionLog.error(TAG, "visionImage is null");
            return new VisionResult<>(2107, null);
        }
        // There are three steps: cloud auth, upload, then parsing the reply. Auth runs before the
        // bitmap is checked, so a bad bitmap still costs an auth call.
        FaceGenerateCloudTool cloudTool = FaceGenerateCloudTool.getInstance();

        // 第一步，进行云端鉴权
        IntelligentAccessAuthResp authResp = cloudTool.auth(appContext);
        // A null auth response maps to 1011; a nonzero auth code is translated by the cloud tool.
        if (authResp == null) {
            VisionLog.error(TAG, "auth fail,authResp is null");
            return new VisionResult<>(1011, null);
        }
        if (authResp.getCode() != 0) {
            VisionLog.error(TAG, "auth resultCode " + authResp.getCode());
            int visionCode = cloudTool.covertAuthCode(authResp.getCode());
            return new VisionResult<>(visionCode, null);
        }

        // 第二步， 构建上传需要的参数
        Bitmap inputBitmap = visionImage.getBitmap();
        // A recycled bitmap is rejected like a null one, with a null result.
        if (inputBitmap == null || inputBitmap.isRecycled()) {
            VisionLog.error(TAG, "inputBitmap is null");
            return new VisionResult<>(2107, null);
        }
        UpLoadFileParams upLoadFileParams = cloudTool.buildUploadParams(appContext, "faceGenerate", inputBitmap,
                1, sessionId);
        // From here on every failure returns an empty FaceRiskControlResult instead of null.
        if (upLoadFileParams == null) {
            VisionLog.error(TAG, "upLoadFileParams is null");
            return new VisionResult<>(2107, new FaceRiskControlResult());
        }
        // 同步接口进行上传
        IntelligentAccessResponse response = cloudTool.uploadFileBytesSync(upLoadFileParams);
        if (response == null) {
            VisionLog.error(TAG, "response is null");
            return new VisionResult<>(1011, new FaceRiskControlResult());
        }
        VisionLog.debug(TAG, "resonse Result " + GsonUtil.toJson(response));
        // 第三步，解析上传图片的响应结果
        String responseBody = response.getResponseBody();
        // An empty body is treated the same as a missing one, with 1011.
        if (responseBody == null || responseBody.isEmpty()) {
            VisionLog.error(TAG, "response body is null");
            return new VisionResult<>(1011, new FaceRiskControlResult());
        }
        VisionLog.info(TAG, "parse IntelligentAccessResponse msg: " + response.getDesc());
        int visionCode = 0;
        FaceRiskControlResult faceRiskControlResultInner = new FaceRiskControlResult();

        JSONObject body;
        try {
            body = new JSONObject(responseBody);
            // getString throws JSONException when a key is absent, which lands in the catch with
            // code 2119. The code is compared as the string "0".
            String resultCode = body.getString("code");
            String msg = body.getString("message");
            VisionLog.debug(TAG, "response cloudMsg " + msg + "; code " + resultCode);
            if (!String.valueOf(0).equals(resultCode)) {
                VisionLog.error(TAG, "cloud code is not success " + resultCode);
                visionCode = FaceGenerateCloudTool.cloudCodeConvertToVisionResultCode(resultCode);
                return new VisionResult<>(visionCode, new FaceRiskControlResult());
            }
            String serviceContext = body.getString("data");
            // An empty data string is converted through the same cloud code mapping, here with the
            // success code.
            if (serviceContext.isEmpty()) {
                VisionLog.error(TAG, "responseData is null");
                visionCode = FaceGenerateCloudTool.cloudCodeConvertToVisionResultCode(resultCode);
                return new VisionResult<>(visionCode, new FaceRiskControlResult());
            }
            // A null Optional and an empty Optional are both treated as a parse failure.
            Optional<FaceRiskControlResult> optionalTResult = GsonUtil.fromJson(serviceContext,
                    (new TypeToken<FaceRiskControlResult>() {
                    }).getType());
            if (optionalTResult == null || !optionalTResult.isPresent()) {
                VisionLog.error(TAG, "serviceContextObj is null");
                visionCode = FaceGenerateCloudTool.cloudCodeConvertToVisionResultCode(resultCode);
                return new VisionResult<>(visionCode, new FaceRiskControlResult());
            }
            faceRiskControlResultInner = optionalTResult.get();
            VisionLog.debug(TAG, "risk result " + faceRiskControlResultInner.toString());
        } catch (JSONException e) {
            VisionLog.error(TAG, "process JSONException: " + e.getMessage());
            visionCode = 2119;
        }
        return new VisionResult<>(visionCode, faceRiskControlResultInner);
    }

    /**
     * 关闭补脸服务。
     */
    public void close() {
        // Unlike the other methods, this one logs a warning and throws without a message.
        if (isMainThread()) {
            VisionLog.warn(TAG, "don't call this method in main thread");
            throw new IllegalThreadStateException();
        }
        super.close(new Bundle());
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * Returns null in three cases: an empty ability bundle, a nonzero conversion code, or a null
     * converted object. getGenerateFaceType maps null to 2107.
     */
    private FacePoseThreshold getFacePoseThreshold() {
        Bundle config = getEngineAbility();
        if (config == null || config.isEmpty()) {
            VisionLog.error(TAG, "getEngineAbility is null");
            return null;
        }
        FacePoseThreshold facePoseThreshold = new FacePoseThreshold();
        VisionResult<FacePoseThreshold> visionResult = facePoseThreshold.convertToVisionResult(config);
        if (visionResult != null && visionResult.getResultCode() == 0) {
            FacePoseThreshold resultObject = visionResult.getResult();
            if (resultObject == null) {
                VisionLog.error(TAG, "facePoseThreshold is null");
                return null;
            } else {
                return resultObject;
            }
        }
        VisionLog.error(TAG, "getFacePoseThreshold failed");
        return null;
    }

    /**
     * 取消指定会话的补脸任务
     *
     * @param clientSessionId 调用补脸接口时传入的会话id
     * @return 任务取消结果
     */
    public int cancel(String clientSessionId) {
        VisionLog.info(TAG, "faceGenerate cancel start");
        // The session id is not checked here; a null id is put in the Bundle as is.
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        Bundle inputBundle = new Bundle();
        inputBundle.putString("clientSessionId", clientSessionId);
        return super.cancel(inputBundle);
    }

    /**
     * Example: {"a": ["b"]} is valid, while {"a": []}, {"a": null} and {"a": ["b", null]} are all
     * invalid.
     */
    private boolean isFaceIdMapValid(Map<String, List<String>> faceIdMap) {
        // 检查map的key值
        if (faceIdMap.containsKey(null)) {
            VisionLog.error(TAG, "faceIdMap key contain null " + faceIdMap.keySet().toString());
            return false;
        }
        // 检查list内元素
        Iterator<Map.Entry<String, List<String>>> iterator = faceIdMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, List<String>> entry = iterator.next();
            List<String> value = entry.getValue();
            if (value == null || value.isEmpty() || value.contains(null)) {
                VisionLog.error(TAG, "faceIdMap value refFaceIds contain null");
                return false;
            }
        }
        return true;
    }

    /**
     * Both bounds are inclusive. An axis whose range is missing or not of length 2 counts as
     * failing. Example: yawRange [-30, 30] accepts yaw 30 and rejects 30.5; NaN fails every
     * comparison.
     */
    private boolean getPoseIsSatisfy(FacePoseThreshold facePoseTh, String tgtFaceId, FaceGenInputData faceData) {
        boolean isYawSatisfy = false;
        boolean isRollSatisfy = false;
        boolean isPitchSatisfy = false;

        float[] yawRange = facePoseTh.getYawRange();
        float[] rollRange = facePoseTh.getRollRange();
        float[] pitchRange = facePoseTh.getPitchRange();

        float faceDataYaw = faceData.getYaw();
        float faceDataRoll = faceData.getRoll();
        float faceDataPitch = faceData.getPitch();

        if (yawRange != null && yawRange.length == 2) {
            if (faceDataYaw >= yawRange[0] && faceDataYaw <= yawRange[1]) {
                isYawSatisfy = true;
            }
        } else {
            VisionLog.warn(TAG, "pose yaw not satisfy " + tgtFaceId);
        }
        if (rollRange != null && rollRange.length == 2) {
            if (faceDataRoll >= rollRange[0] && faceDataRoll <= rollRange[1]) {
                isRollSatisfy = true;
            }
        } else {
            VisionLog.warn(TAG, "pose roll not satisfy " + tgtFaceId);
        }
        if (pitchRange != null && pitchRange.length == 2) {
            if (faceDataPitch >= pitchRange[0] && faceDataPitch <= pitchRange[1]) {
                isPitchSatisfy = true;
            }
        } else {
            VisionLog.warn(TAG, "pose pitch not satisfy " + tgtFaceId);
        }
        boolean poseSatisfy = isYawSatisfy && isRollSatisfy && isPitchSatisfy;
        if (!poseSatisfy) {
            VisionLog.warn(TAG, "faceId: " + tgtFaceId + " isYawSatisfy: " + isYawSatisfy + "; isRollSatisfy: "
                    + isRollSatisfy + "; isPitchSatisfy: " + isPitchSatisfy);
        }
        return poseSatisfy;
    }

    /**
     * Entries with a null key or value are dropped. Both lists are appended together, so index i
     * in one still matches index i in the other. Their order follows the map's iteration order.
     */
    private void putFaceDataMapToBundle(Bundle inputBundle, Map<String, FaceGenInputData> faceDataMap) {
        ArrayList<String> facedDataMapKeyList = new ArrayList<String>();
        ArrayList<Bundle> facedDataMapValueBundleList = new ArrayList<>();
        faceDataMap.forEach((key, faceData) -> {
                    if (key != null && faceData != null) {
                        facedDataMapKeyList.add(key);
                        facedDataMapValueBundleList.add(faceData.convertToBundle());
                    } else {
                        VisionLog.error(TAG, "putFaceDataMapToBundle failed, faceData is null");
                    }
                }
        );
        inputBundle.putStringArrayList("bundle_key_face_data_map_key", facedDataMapKeyList);
        inputBundle.putParcelableArrayList("bundle_key_face_data_map_values", facedDataMapValueBundleList);
    }

    /**
     * The keys and value Bundles returned by the engine are paired by index. An entry whose
     * conversion gives null is skipped. A converted result whose object is null is still stored
     * under its id.
     */
    private Map<String, FaceGenerateData> getFaceGenDataMapFromBundle(Bundle retBundle,
            Map<String, FaceGenInputData> faceDataMapInput) {
        ArrayList<String> keyList = retBundle.getStringArrayList("bundle_key_generate_data_key");
        ArrayList<Bundle> valueList = retBundle.getParcelableArrayList("bundle_key_generate_data_value");
        if (keyList == null || valueList == null || keyList.size() != valueList.size()) {
            VisionLog.error(TAG, "getFaceGenDataMapFromBundle failed, keys or values is null");
            return null;
        }
        Map<String, FaceGenerateData> retFaceGenDataMap = new HashMap<>();
        for (int index = 0; index < keyList.size(); ++index) {
            FaceGenerateData genDataParcelable = new FaceGenerateData();
            VisionResult<FaceGenerateData> faceGenerateDataVisionResult =
                    genDataParcelable.convertToVisionResult(valueList.get(index));
            if (faceGenerateDataVisionResult == null) {
                VisionLog.error(TAG, "getFaceGenDataMapFromBundle failed, FaceGenerateDataVisionResult is null");
                continue;
            }
            String retFaceId = keyList.get(index);
            FaceGenerateData faceGenerateData = faceGenerateDataVisionResult.getResult();
            // Metadata is copied only for ids that also appear in the caller's input map.
            FaceGenInputData faceGenInputData = faceDataMapInput.get(retFaceId);
            if (faceGenInputData != null) {
                Bitmap clientImage = faceGenInputData.getBitmap();
                updateGenImageMetadataByClientImage(clientImage, faceGenerateData);
            }
            retFaceGenDataMap.put(retFaceId, faceGenerateData);
        }
        return retFaceGenDataMap;
    }

    /**
     * Both bitmaps must exist and be unrecycled, or the generated image is left untouched.
     */
    private void updateGenImageMetadataByClientImage(Bitmap clientImage, FaceGenerateData faceGenerateData) {
        if (clientImage == null || clientImage.isRecycled()) {
            VisionLog.warn(TAG, "clientImage is null");
            return;
        }
        if (faceGenerateData == null || faceGenerateData.getGenerateBitmap() == null
                || faceGenerateData.getGenerateBitmap().isRecycled()) {
            VisionLog.warn(TAG, "faceGenerateData bitmap is null");
            return;
        }
        // 生成图沿用客户端原图的alpha通道与色彩空间
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            boolean clientHasAlpha = clientImage.hasAlpha();
            faceGenerateData.getGenerateBitmap().setHasAlpha(clientHasAlpha);
            VisionLog.debug(TAG, "setHasAlpha done");
        }

        // setColorSpace can throw IllegalArgumentException for a color space the bitmap cannot
        // take. That is logged, and the alpha change made above stays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ColorSpace colorSpace = clientImage.getColorSpace();
            if (colorSpace != null) {
                try {
                    faceGenerateData.getGenerateBitmap().setColorSpace(colorSpace);
                    VisionLog.debug(TAG, "setColorSpace done");
                } catch (IllegalArgumentException e) {
                    VisionLog.error(TAG, "set color space exception");
                }
            } else {
                VisionLog.warn(TAG, "client image color space is empty");
            }
        }
    }
}
