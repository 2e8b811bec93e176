/*
 * Sends an image, optional text or a request id to a cloud vision service and turns the JSON reply
 * into the result string or callback that callers receive. A single shared instance is set up by
 * init(). It holds a voice-kit translator for language detection, an NLU client for grading
 * addresses and an on-device face detector, and close() releases them. For image requests the
 * bitmap may be downscaled toward 960 pixels, written to a temp JPEG and uploaded, while faces are
 * detected locally on a pooled thread at the same time. The reply is parsed with Gson, coordinates
 * are scaled back to the original image, local and cloud faces are merged, OCR text is parsed and
 * its language detected, location entities are graded, and each outcome is reported with its
 * elapsed time.
 */
package com.hihonor.mcs.intelligence.visionkit.api.cloud;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.internal.LinkedTreeMap;
import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.intellianalytics.unifiedaccess.IntelligentAccessAuthType;
import com.hihonor.intellianalytics.unifiedaccess.IntelligentAccessService;
import com.hihonor.intellianalytics.unifiedaccess.access.AccessCodeDesc;
import com.hihonor.intellianalytics.unifiedaccess.access.IntelliAccessFileRequest;
import com.hihonor.intellianalytics.unifiedaccess.access.IntelligentAccessContext;
import com.hihonor.intellianalytics.unifiedaccess.access.IntelligentAccessResponse;
import com.hihonor.intellianalytics.unifiedaccess.auth.AuthCodeDesc;
import com.hihonor.intellianalytics.unifiedaccess.auth.IntelligentAccessAuthResp;
import com.hihonor.intelligent.interfaces.EventListener;
import com.hihonor.intelligent.interfaces.TextTranslation;
import com.hihonor.intelligent.translate.request.DetectRequest;
import com.hihonor.intelligent.translate.result.DetectResult;
import com.hihonor.intelligent.voicekit.VoiceKit;
import com.hihonor.mcs.intelligence.visionkit.api.FaceDetector;
import com.hihonor.mcs.intelligence.visionkit.api.cloud.response.CloudFace;
import com.hihonor.mcs.intelligence.visionkit.api.cloud.response.Entity;
import com.hihonor.mcs.intelligence.visionkit.api.cloud.response.EntityResponse;
import com.hihonor.mcs.intelligence.visionkit.api.cloud.response.FaceData;
import com.hihonor.mcs.intelligence.visionkit.api.cloud.response.ImageInfoResult;
import com.hihonor.mcs.intelligence.visionkit.api.cloud.response.LocationEntity;
import com.hihonor.mcs.intelligence.visionkit.api.cloud.response.MultimodalResponse;
import com.hihonor.mcs.intelligence.visionkit.api.cloud.response.MultimodalResult;
import com.hihonor.mcs.intelligence.visionkit.api.cloud.response.MultimodalResultParsed;
import com.hihonor.mcs.intelligence.visionkit.api.cloud.response.ObjectEntity;
import com.hihonor.mcs.intelligence.visionkit.cloud.AntiReplayCloudManager;
import com.hihonor.aipluginengine.vision.common.FeatureAbility;
import com.hihonor.mcs.intelligence.visionkit.data.VisionImage;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.data.face.Face;
import com.hihonor.mcs.intelligence.visionkit.data.text.OcrParser;
import com.hihonor.mcs.intelligence.visionkit.data.text.Text;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.utils.BitmapUtils;
import com.hihonor.mcs.intelligence.visionkit.utils.GsonUtil;
import com.hihonor.voicekit.nlu.NluServiceClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;

public class UnderstandHelper {
    private static final String TAG = "UnderstandHelper";
    // 上传图片文件大小上限
    private static final int MAX_CAPACITY = 2 * 1024 * 1024;

    /**
     * Values for the x-beta-flag header, chosen by getLogType() from the ro.logsystem.usertype
     * property: property values 3 and 5 map to 1, anything else maps to 0.
     */
    private static final String NO_LOG_TYPE = "0";

    private static final String LOG_TYPE = "1";

    private static final String CHINA_LOG_TYPE = "3";

    private static final String OVERSEA_LOG_TYPE = "5";

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly
     * constructed object.
     */
    private static volatile UnderstandHelper instance;

    /**
     * Context from the first getInstance call; later calls with another context do not replace it.
     */
    private Context context;

    /**
     * Set only by getVisionResultCode on auth success and cleared by close(); it lets repeated
     * init() calls return 0 at once.
     */
    private boolean isInit;

    /**
     * Keep-alive value passed to FaceDetector.getClient when the detector is created.
     */
    private int keepAliveTime = 600;

    private FaceDetector faceDetector;

    /**
     * Face features to request, filled once by initFaceDetector. It stays empty when basic face
     * detection is unsupported, which also keeps faceDetector null. close() does not clear it, so
     * a later init skips the ability query.
     */
    private List<String> featureList = new ArrayList<>();

    /**
     * Used by isOtherLocation; initNlu recreates it when it is missing or disconnected.
     */
    private NluServiceClient nluClient;

    /**
     * Runs faceDetect in parallel with the cloud upload; its results are awaited for at most 1000
     * ms.
     */
    private ExecutorService executorCacheService = Executors.newCachedThreadPool();

    // 多语言
    private TextTranslation langDetect;

    /**
     * Header key sent on every cloud request, with its value taken from getLogType().
     */
    private static final String X_BETA_FLAG = "x-beta-flag";

    private UnderstandHelper(Context context) {
        this.context = context;
    }

    // 单例模式
    public static UnderstandHelper getInstance(Context context) {
        // The unsynchronized check avoids locking once the instance exists; the inner check stops
        // two threads that both saw null from building two instances.
        if (instance == null) {
            synchronized (UnderstandHelper.class) {
                if (instance == null) {
                    instance = new UnderstandHelper(context);
                }
            }
        }
        return instance;
    }

    // 初始化
    public synchronized int init() {
        // Synchronized with close(), so init and teardown never interleave; once authenticated,
        // later calls return 0 without doing anything.
        if (isInit) {
            return 0;
        }

        // 初始化语音sdk
        initVoiceKit();

        // NLU and face detection are opened before authentication, so a failed auth has to undo
        // them through close().
        initNlu();

        initFaceDetector();

        // 认证
        IntelligentAccessAuthResp resp = AntiReplayCloudManager.getInstance().auth(context, 2);
        // A null auth response releases everything opened above and returns 3101, the same code
        // used for an unmatched auth result.
        if (resp == null) {
            close();
            return 3101;
        }
        int resultCode = resp.getCode();
        VisionLog.info(TAG, "resultCode: " + resultCode);
        // Any non-success code also tears down; the mapping below still runs to turn that code
        // into a vision result code.
        if (resultCode != AuthCodeDesc.AUTH_SUCCESS.getCode()) {
            // 调用 close 方法释放资源
            close();
        }
        return getVisionResultCode(resultCode);
    }

    /**
     * Starts the voice kit without a token. langDetect is assigned only inside the init callback
     * when the code is 0, so detectLanguage returns empty until that callback runs. Calling again
     * while langDetect is still null starts another init.
     */
    private void initVoiceKit() {
        // 使用TextTranslation判断是否初始化
        if (langDetect == null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("initToken", false);
            VoiceKit.getInstance().init(context, bundle, (code, msg) -> {
                if (code == 0) {
                    langDetect = VoiceKit.getInstance().createTextTranslation(null);
                }
                VisionLog.info(TAG, "VoiceKit init, code " + code + ", msg " + msg);
            });
        }
    }

    /**
     * Queries abilities only while featureList is empty. Poster and attribute features are added
     * only when basic face detection is supported; e.g. support for poster detection alone yields
     * an empty list and no detector. The detector is created and opened once and reused until
     * close() nulls it.
     */
    private void initFaceDetector() {
        if (featureList.isEmpty()) {
            // 查询是否支持人脸检测
            Map<String, FeatureAbility> visionAbility = FaceDetector.getAbility(context);
            if (visionAbility.getOrDefault("face_detect_feature",
                FeatureAbility.UN_SUPPORT) == FeatureAbility.SUPPORT) {
                featureList.add("face_detect_feature");
                // 如果支持人脸检测，再添加其它支持的能力
                if (visionAbility.getOrDefault("face_poster_detect_feature",
                    FeatureAbility.UN_SUPPORT) == FeatureAbility.SUPPORT) {
                    featureList.add("face_poster_detect_feature");
                }
                if (visionAbility.getOrDefault("face_attribute_RGA_detect_feature",
                    FeatureAbility.UN_SUPPORT) == FeatureAbility.SUPPORT) {
                    featureList.add("face_attribute_RGA_detect_feature");
                }
            }
        }
        // 创建人脸识别服务
        if (faceDetector == null && !featureList.isEmpty()) {
            // 设置业务信息
            HashMap<Object, Object> bizConfig = new HashMap<>();
            bizConfig.put("businessName", "Byside");
            faceDetector = FaceDetector.getClient(context, keepAliveTime,
                "Byside", featureList, bizConfig);
            // 打开人脸检测服务
            if (faceDetector != null) {
                faceDetector.open();
            }
        }
    }

    /**
     * A new client is made when none exists or the existing one reports it is not connected. The
     * callback only logs, so the connection state is read later through hasConnected().
     */
    private void initNlu() {
        if (nluClient == null || !nluClient.hasConnected()) {
            nluClient = new NluServiceClient();
            // 初始化
            nluClient.init(context, (code, msg) -> {
                // 初始化结果
                VisionLog.info(TAG, "nlu init code: " + code);
            });
        }
    }

    /**
     * The only place that sets isInit. AUTH_SUCCESS gives 0 and marks init as done; any code not
     * listed gives 3101.
     */
    private int getVisionResultCode(int resultCode) {
        if (resultCode == AuthCodeDesc.AUTH_SUCCESS.getCode()) {
            // 设置初始化标志位
            isInit = true;
            return 0;
        } else if (resultCode == AuthCodeDesc.AUTH_FAILED.getCode()) {
            return 3001;
        } else if (resultCode == AuthCodeDesc.NET_DISCONNECT.getCode()) {
            return 3003;
        } else if (resultCode == AuthCodeDesc.GET_CERT_FAILED_OF_PKI.getCode()) {
            return 3005;
        }
        return 3101;
    }

    /**
     * Maps the cloud error code, passed as a decimal string, to a vision code; e.g. "101114001024"
     * gives 1016 and any unlisted code gives 101.
     */
    private int convertCloudCodeToVisionResultCode(String code) {
        switch (code) {
            case "101114001001":
                return 1001;
            case "101114001003":
                return 1003;
            case "101114001004":
                return 1004;
            case "101114001018":
                return 1014;
            case "101114001019":
                return 1015;
            case "101114001024":
                return 1016;
            case "101114001026":
                return 1017;
            default:
                return 101;
        }
    }

    /**
     * Maps the codes from IntelligentAccessResponse.getCode() into the 31xx range; unmatched codes
     * give 101.
     */
    private int convertAccCodeToVisionResultCode(int code) {
        if (code == AccessCodeDesc.HAS_NOT_INIT.getCode()) {
            return 3101;
        } else if (code == AccessCodeDesc.ACCESS_FAILED.getCode()) {
            return 3103;
        } else if (code == AccessCodeDesc.AUTH_FAILED.getCode()) {
            return 3102;
        } else if (code == AccessCodeDesc.NET_DISCONNECT.getCode()) {
            return 3104;
        } else if (code == AccessCodeDesc.GET_CERT_FAILED_OF_PKI.getCode()) {
            return 3106;
        }
        return 101;
    }

    /**
     * Synchronous image request. It returns JSON in the MultimodalResponse shape: either the
     * processed cloud reply or one built by getErrorResponse. Failures before the upload use code
     * 200.
     */
    public String request(MultimodalUnderstandingParam param) {
        if (param == null) {
            return getErrorResponse(200, "param is null");
        }
        long start = System.currentTimeMillis();
        Bitmap bitmap = param.getImage();
        // 判空
        if (!BitmapUtils.checkImageValid(bitmap)) {
            VisionLog.error(TAG, "bitmap is invalid");
            return getErrorResponse(200, "bitmap is invalid");
        }
        // 格式转换
        CloudFileInfo info = getCloudInputFileList(bitmap);
        // Original size divided by uploaded size; it is always at least 1 and is used to map every
        // returned coordinate back onto the caller's bitmap.
        List<File> fileList = info.getFileList();
        float widthScale = info.getScale();
        // 根据文件信息创建MetaData对象setMetaData(),setFileList()
        String cloudMetaData = getCloudMetaData(param.getRequestId(), null, param.getText());
        // 构造Header信息
        Map<String, String> headers = new LinkedHashMap<>();
        // The header map is built fresh for each request. This method sends everything to the
        // single yoyobyside path, whereas requestAsync spreads the work over separate paths.
        headers.put(X_BETA_FLAG, getLogType());
        // 接入服务请求上下文
        IntelligentAccessContext.Builder builder = new IntelligentAccessContext.Builder(
            IntelligentAccessAuthType.PKI).setPath("/aicloud/data-analysis/ida-cv-scheduler/cv-serving/v1/yoyobyside")
            .setTimeOut(param.getTimeOut())
            .setRequestGateWay("dataPlatformGateway")
            .setHeaders(headers);
        // Auth v2 is turned on only when the anti-replay manager reports that it supports it.
        if (AntiReplayCloudManager.getInstance().isSupportAuthV2()) {
            builder.setIsAuthV2(true);
        }
        IntelliAccessFileRequest accessRequest;
        accessRequest = new IntelliAccessFileRequest.Builder()
            .setMetaData(cloudMetaData).setFiles(fileList).build();
        // Face detection on the uploaded bitmap starts before the blocking upload so the two
        // overlap. If the pool rejects the task, the reply is still processed, just without local
        // faces.
        Future<List<FaceData>> faceFuture = null;
        try {
            faceFuture = executorCacheService.submit(() -> faceDetect(info.getBitmap(),
                widthScale));
        } catch (RejectedExecutionException e) {
            VisionLog.error(TAG, "face detect reject exception");
        }
        // 调用请求接口
        IntelligentAccessResponse response = IntelligentAccessService.getInstance()
            .uploadFilesSync(builder.build(), accessRequest);
        // 删除文件
        if (fileList != null && fileList.get(0) != null && !fileList.get(0).delete()) {
            VisionLog.error(TAG, "delete file failed");
        }
        // May be empty; in that case the final else branch answers with the access-service code.
        String responseBody = response.getResponseBody();
        List<FaceData> faceData = null;
        // 异步获取人脸数据;空指针判断，获取时添加超时处理
        if (faceFuture != null) {
            try {
                // Waits at most 1 s more after the upload returns. On timeout, failure or
                // interrupt, faceData stays null and the cloud faces are used as they are.
                faceData = faceFuture.get(1000, TimeUnit.MILLISECONDS);
            } catch (ExecutionException | InterruptedException | TimeoutException e) {
                VisionLog.error(TAG, "face detect error");
            }
        }
        // 响应转换
        if (!TextUtils.isEmpty(responseBody) && responseBody.contains("data")) {
            // Only bodies containing the substring data reach this parse; Gson gives an empty
            // Optional when the body does not fit MultimodalResponse.
            Optional<MultimodalResponse> optionalResp = GsonUtil.fromJson(responseBody,
                MultimodalResponse.class);
            if (optionalResp.isPresent()) {
                // 获取云侧返回的API错误码
                long resultCode = optionalResp.get().getCode();
                // On code 0 the untyped data is round-tripped through JSON to get a typed
                // MultimodalResult, which processData rewrites into its parsed form inside
                // optionalResp.
                if (resultCode == 0) {
                    Optional<MultimodalResult> optionalData = GsonUtil.fromJson(
                        GsonUtil.toJson(optionalResp.get().getData()),
                        MultimodalResult.class);
                    if (optionalData.isPresent()) {
                        MultimodalResult result = optionalData.get();
                        processData(result, optionalResp, widthScale, faceData);
                    }
                } else {
                    // 云侧错误码转换成端侧错误码
                    optionalResp.get().setCode(convertCloudCodeToVisionResultCode(resultCode + ""));
                }
                // Serialized after processData or the code rewrite so the caller sees the changed
                // object; the report carries the original cloud code, not the converted one.
                String serializedResp = GsonUtil.toJson(optionalResp.get());
                reportToCloud(param, resultCode, start);
                return serializedResp;
            } else {
                // The body mentions data but is not a MultimodalResponse. It is returned
                // untouched, and its code field (or -1 when absent) is reported only if it parses
                // as a JSON object.
                VisionLog.error(TAG, "responseBody: " + responseBody);
                try {
                    // 上报responseBody中返回的错误码
                    JSONObject jObj = new JSONObject(responseBody);
                    int respCode = jObj.optInt("code", -1);
                    reportToCloud(param, respCode, start);
                } catch (JSONException e) {
                    VisionLog.error(TAG, "JSONException: ");
                }
                return responseBody;
            }
        } else {
            // 接入服务返回的错误码
            int respCode = response.getCode();
            // Reached for an empty body or one without data. The error response carries the
            // access-service code mapped by convertAccCodeToVisionResultCode; e.g. NET_DISCONNECT
            // becomes 3104.
            VisionLog.error(TAG, "response: " + responseBody);
            return getErrorResponse(convertAccCodeToVisionResultCode(respCode), "response is invalid");
        }
    }

    /**
     * 异步请求云端
     *
     * @param param 入参对象
     * @param callBack 回调
     */
    public void requestAsync(MultimodalUnderstandingParam param, MultimodalUnderstandingCallBack callBack) {
        // A null callback ends the call silently because every outcome is delivered through it.
        // The network calls below are synchronous and run on the calling thread.
        if (callBack == null) {
            return;
        }
        if (param == null) {
            callBack.onResult("param is null", 200);
            return;
        }
        long started = System.currentTimeMillis();
        Future<List<FaceData>> faceFuture = null;
        // 宽高等比例缩放系数, 默认1
        float widthScale = 1F;
        IntelligentAccessResponse response;
        // DEFAULT mode uploads the image to the yoyo path; every other mode sends only metadata to
        // the address query path.
        if (param.getRequestMode() == MultimodalUnderstandingParam.RequestMode.DEFAULT) {
            Bitmap bitmap = param.getImage();
            // 判空
            if (!BitmapUtils.checkImageValid(bitmap)) {
                VisionLog.error(TAG, "bitmap is invalid");
                callBack.onResult("bitmap is invalid", 200);
                return;
            }
            // 格式转换
            CloudFileInfo info = getCloudInputFileList(bitmap);
            List<File> fileList = info.getFileList();
            widthScale = info.getScale();
            // 根据文件信息创建MetaData对象
            String cloudMetaData = getCloudMetaData(param, true);
            // Metadata with requestByUrl true carries imageUrl, text and multimodalFlag instead of
            // a requestType.
            IntelligentAccessContext intellAccContext = getIntellAccContext(param,
                "/aicloud/data-analysis/ida-cv-scheduler/cv-serving/v1/yoyo");
            // 接入服务请求对象
            IntelliAccessFileRequest accessRequest;
            accessRequest = new IntelliAccessFileRequest.Builder()
                .setMetaData(cloudMetaData).setFiles(fileList).build();
            // This future is not awaited here; it is handed to requestMultiModalData and read
            // after the second request.
            try {
                faceFuture = executorCacheService.submit(
                    () -> faceDetect(info.getBitmap(), info.getScale()));
            } catch (RejectedExecutionException e) {
                VisionLog.error(TAG, "face detect reject exception");
            }
            // 调用请求接口
            response = IntelligentAccessService.getInstance()
                .uploadFilesSync(intellAccContext, accessRequest);
            // 删除本地上传的文件
            if (fileList != null && fileList.get(0) != null && !fileList.get(0).delete()) {
                VisionLog.error(TAG, "delete file failed");
            }
        } else {
            // Non-DEFAULT metadata carries a requestType, plus maximumAddressNum for ADDRESS
            // requests. No file is involved, so widthScale stays 1.
            String cloudMetaData = getCloudMetaData(param, false);
            IntelligentAccessContext intellAccContext = getIntellAccContext(param,
                "/aicloud/data-analysis/ida-cv-scheduler/cv-serving/v1/query/address");
            response = IntelligentAccessService.getInstance()
                .requestSync(intellAccContext, cloudMetaData);
        }

        // From here both modes share one dispatch, covering five cases: empty body, body without
        // data, body that does not parse, cloud error code, or success.
        String responseBody = response.getResponseBody();
        // 响应转换
        if (!TextUtils.isEmpty(responseBody)) {
            if (responseBody.contains("data")) {
                Optional<MultimodalResponse> optionalResp = GsonUtil.fromJson(responseBody,
                    MultimodalResponse.class);
                if (optionalResp.isPresent()) {
                    // 获取云侧返回的API错误码
                    long resultCode = optionalResp.get().getCode();
                    if (resultCode == 0) {
                        // A DEFAULT success leads to two callbacks: first the raw upload reply
                        // with code 0, then whatever requestMultiModalData delivers for the
                        // follow-up request.
                        if (param.getRequestMode() == MultimodalUnderstandingParam.RequestMode.DEFAULT) {
                            Optional<ImageInfoResult> optionalData = GsonUtil.fromJson(
                                GsonUtil.toJson(optionalResp.get().getData()), ImageInfoResult.class);
                            if (optionalData.isPresent()) {
                                callBack.onResult(responseBody, 0);
                                reportToCloud(param, resultCode, started);
                                // The follow-up param copies only the request id, image, data
                                // source, origin and timeout. Its metadata is therefore built from
                                // the request type that the builder leaves on it.
                                requestMultiModalData(new MultimodalUnderstandingParam.Builder()
                                    .setRequestId(param.getRequestId())
                                    .setImage(param.getImage(), param.getDataSource(), param.getFrom())
                                    .setTimeOut(param.getTimeOut()).build(), callBack, widthScale, faceFuture);
                            }
                        } else {
                            // Address results: the whole response is re-read as an EntityResponse,
                            // location entries are graded in place, and the re-serialized object
                            // goes to the callback.
                            Optional<EntityResponse> optionalData = GsonUtil.fromJson(
                                GsonUtil.toJson(optionalResp.get()), EntityResponse.class);
                            if (optionalData.isPresent()) {
                                List<Entity> entities = optionalData.get().getData();
                                handleEntities(entities);
                                optionalData.get().setData(entities);
                                callBack.onResult(GsonUtil.toJson(optionalData.get()), 0);
                                reportToCloud(param, resultCode, started);
                            }
                        }
                    } else {
                        handleFailedError(param, callBack, resultCode, optionalResp, started);
                    }
                } else {
                    handleResponseError(param, callBack, responseBody, started);
                }
            } else {
                handleInvalidResponse(param, callBack, responseBody, started);
            }
        } else {
            // 接入服务返回的错误码
            handleResponseEmpty(callBack, response);
        }
    }

    /**
     * Gives the callback the cloud's error message with the code mapped by
     * convertCloudCodeToVisionResultCode; the report keeps the raw cloud code. optionalResp must
     * be present.
     */
    private void handleFailedError(MultimodalUnderstandingParam param, MultimodalUnderstandingCallBack callBack,
                                   long resultCode, Optional<MultimodalResponse> optionalResp, long started) {
        VisionLog.error(TAG, "response error: " + optionalResp.get());
        int respCode = convertCloudCodeToVisionResultCode(resultCode + "");
        callBack.onResult(optionalResp.get().getMessage(), respCode);
        reportToCloud(param, resultCode, started);
    }

    /**
     * Used when the body is empty, so the only error source left is the access-service code,
     * mapped into the 31xx range or 101.
     */
    private void handleResponseEmpty(MultimodalUnderstandingCallBack callBack,
                                     IntelligentAccessResponse intelligentAccessResponse) {
        int respCode = intelligentAccessResponse.getCode();
        VisionLog.error(TAG, "response is empty");
        callBack.onResult("response is empty", convertAccCodeToVisionResultCode(respCode));
    }

    /**
     * For a body that mentions data but does not fit MultimodalResponse: the raw body and its code
     * field (-1 when missing) are passed on unchanged. If the body is not a JSON object, only the
     * JSONException is logged; neither the callback nor the report runs.
     */
    private void handleResponseError(MultimodalUnderstandingParam param, MultimodalUnderstandingCallBack callBack,
                                     String responseBody, long started) {
        VisionLog.error(TAG, "responseBody: " + responseBody);
        try {
            JSONObject jObj = new JSONObject(responseBody);
            int respCode = jObj.optInt("code", -1);
            callBack.onResult(responseBody, respCode);
            reportToCloud(param, respCode, started);
        } catch (JSONException e) {
            VisionLog.error(TAG, "JSONException: ");
        }
    }

    /**
     * Second step of a DEFAULT async request. It sends only metadata to the multimodal query path,
     * then joins the face future started before the upload. Timing starts here, so the report
     * covers only this step.
     */
    private void requestMultiModalData(MultimodalUnderstandingParam param, MultimodalUnderstandingCallBack callBack,
                                       float widthScale, Future<List<FaceData>> faceFuture) {
        long start = System.currentTimeMillis();
        String cloudMetaData = getCloudMetaData(param, false);
        IntelligentAccessContext intellAccContext = getIntellAccContext(param,
            "/aicloud/data-analysis/ida-cv-scheduler/cv-serving/v1/query/multimodal");
        IntelligentAccessResponse response = IntelligentAccessService.getInstance()
            .requestSync(intellAccContext, cloudMetaData);
        List<FaceData> faceData = null;
        // 添加线程超时，超过时返回空数据
        if (faceFuture != null) {
            try {
                // Bounded at 1 s; a null faceData leaves the cloud faces unmerged.
                faceData = faceFuture.get(1000, TimeUnit.MILLISECONDS);
            } catch (ExecutionException | InterruptedException | TimeoutException e) {
                VisionLog.error(TAG, "face detect error");
            }
        }

        String responseBody = response.getResponseBody();
        // 响应转换
        if (!TextUtils.isEmpty(responseBody)) {
            if (responseBody.contains("data")) {
                Optional<MultimodalResponse> optionalResp = GsonUtil.fromJson(responseBody,
                    MultimodalResponse.class);
                if (optionalResp.isPresent()) {
                    // 获取云侧返回的API错误码
                    long resultCode = optionalResp.get().getCode();
                    if (resultCode == 0) {
                        Optional<MultimodalResult> optionalData = GsonUtil.fromJson(
                            GsonUtil.toJson(optionalResp.get().getData()),
                            MultimodalResult.class);
                        if (optionalData.isPresent()) {
                            MultimodalResult result = optionalData.get();
                            processData(result, optionalResp, widthScale, faceData);
                            callBack.onResult(GsonUtil.toJson(optionalResp.get()), 0);
                            reportToCloud(param, resultCode, start);
                            return;
                        }
                    } else {
                        handleFailedError(param, callBack, resultCode, optionalResp, start);
                    }
                } else {
                    handleResponseError(param, callBack, responseBody, start);
                }
            } else {
                handleInvalidResponse(param, callBack, responseBody, start);
            }
        } else {
            VisionLog.error(TAG, "response: " + responseBody);
            handleResponseEmpty(callBack, response);
        }
    }

    /**
     * Handles a non-empty body without the substring data. Its code field is read as a string
     * through Gson. When parseJson returns null, the default "101114001024" is used, which maps to
     * 1016. Unlike the other handlers, this one reports the mapped code.
     */
    private void handleInvalidResponse(MultimodalUnderstandingParam param, MultimodalUnderstandingCallBack callBack,
                                       String responseBody, long started) {
        // 解析errorCode
        String errorCode = Optional.ofNullable(responseBody).map((json) -> parseJson(json))
            .map((jObj) -> jObj.get("code").getAsString()).orElse("101114001024");
        VisionLog.error(TAG, "response error: " + responseBody);
        int respCode = convertCloudCodeToVisionResultCode(errorCode);
        callBack.onResult(responseBody, respCode);
        reportToCloud(param, respCode, started);
    }

    /**
     * Same settings as the context built inline in request(): PKI auth, the data platform gateway,
     * the param's timeout, the x-beta-flag header, and auth v2 when supported. Only the path
     * differs between calls.
     */
    private IntelligentAccessContext getIntellAccContext(
        MultimodalUnderstandingParam param, String path) {
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put(X_BETA_FLAG, getLogType());
        // 接入服务请求上下文
        IntelligentAccessContext.Builder builder = new IntelligentAccessContext
            .Builder(IntelligentAccessAuthType.PKI)
            .setPath(path)
            .setTimeOut(param.getTimeOut())
            .setRequestGateWay("dataPlatformGateway")
            .setHeaders(headers);
        if (AntiReplayCloudManager.getInstance().isSupportAuthV2()) {
            builder.setIsAuthV2(true);
        }
        return builder.build();
    }

    /**
     * Runs on the executor. It detects on the uploaded, possibly resized, bitmap and multiplies
     * each box by widthScale so it matches the caller's original image; e.g. left 100 at scale
     * 1.125 becomes 112. Returns an empty list when there is no detector, on an error code, or
     * when no face is found.
     */
    private List<FaceData> faceDetect(Bitmap bitmap, float widthScale) {
        List<FaceData> result = new ArrayList<>();
        // 输出人脸检测结果
        if (faceDetector != null) {
            VisionResult<List<Face>> visionResult = faceDetector.detect(
                VisionImage.fromBitmap(bitmap),
                null, featureList, new HashMap<>());
            if (visionResult.getResultCode() == 0
                && visionResult.getResult() != null
                && !visionResult.getResult().isEmpty()) {
                visionResult.getResult().stream().forEach(
                    face -> {
                        int left = (int) (face.getRectFaceRect().left * widthScale);
                        int top = (int) (face.getRectFaceRect().top * widthScale);
                        int right = (int) (face.getRectFaceRect().right * widthScale);
                        int bottom = (int) (face.getRectFaceRect().bottom * widthScale);
                        // The Face's own rect is replaced before wrapping, so each FaceData is
                        // built from original-image coordinates.
                        face.setFaceRect(new Rect(left, top, right, bottom));
                        VisionLog.info(TAG, "eyeStatus: " + face.getEyesStatus());
                        result.add(new FaceData(face));
                    }
                );
            } else if (visionResult.getResultCode() != 0) {
                VisionLog.error(TAG, "face detect error: " + visionResult.getResultCode());
            }
        }
        return result;
    }

    /**
     * Merges by overlap. The result holds every vision face in vision order, and cloud faces
     * contribute only their cover flag. Each cloud face can match at most one vision face, because
     * a match removes it from idAreaMap. Collectors.toMap throws IllegalStateException if two
     * cloud faces share a face id.
     */
    private List<FaceData> combineFaceData(List<FaceData> cloud, List<FaceData> vision) {
        List<FaceData> faceData = new ArrayList<>();
        // 云侧人脸id与面积的映射
        Map<Integer, Integer> idAreaMap = cloud.stream().collect(
            Collectors.toMap(FaceData::getFaceId, FaceData::getArea));

        // 遍历vision数组，相交面积大于maxArea一半，更新覆盖标记
        vision.stream().forEach((vd) -> {
            // These rects are x, y, width and height, converted here to left, top, right and
            // bottom for an Android Rect.
            int left = vd.getRect().getX();
            int top = vd.getRect().getY();
            int right = vd.getRect().getWidth() + left;
            int bottom = vd.getRect().getHeight() + top;
            Rect vr = new Rect(left, top, right, bottom);
            int varea = vr.width() * vr.height();
            Iterator<Map.Entry<Integer, Integer>> iterator = idAreaMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, Integer> entry = iterator.next();
                int key = entry.getKey();
                int value = entry.getValue();
                FaceData cloudFaceData = cloud.get(key);
                int left1 = cloudFaceData.getRect().getX();
                int top1 = cloudFaceData.getRect().getY();
                int right1 = cloudFaceData.getRect().getWidth() + left1;
                int bottom1 = cloudFaceData.getRect().getHeight() + top1;
                Rect cr = new Rect(left1, top1, right1, bottom1);
                int maxArea = Math.max(value, varea);
                // When Rect.intersect returns true it shrinks vr to the overlap, so the product is
                // the overlap area. That area must exceed half the larger face: a 100x100 vision
                // face against an 80x80 cloud face needs more than 5000, so a 70x70 overlap of
                // 4900 does not match.
                if (vr.intersect(cr) && vr.width() * vr.height() > maxArea / 2) {
                    vd.setCover(cloudFaceData.isCover());
                    iterator.remove();
                    break;
                }
            }
            // Added whether or not a match was found; an unmatched vision face keeps its own cover
            // value.
            faceData.add(vd);
        });

        return faceData;
    }

    /**
     * Rewrites a successful cloud result in four steps, then swaps optionalResp's data for a
     * MultimodalResultParsed. Coordinates are restored before faces are merged, because the
     * overlap test compares cloud and vision boxes in the original image's space.
     */
    private void processData(MultimodalResult result,
                             Optional<MultimodalResponse> optionalResp, float widthScale, List<FaceData> faceData) {
        List<Entity> entities = result.getEntities();
        if (entities != null) {
            handleEntities(entities);
        }
        // 1. 物体时检测坐标恢复
        List<ObjectEntity> objects = result.getObjects();
        if (objects != null) {
            // Skipped at scale 1, where multiplying changes nothing; face rects below are restored
            // unconditionally, which at scale 1 has the same effect.
            if (widthScale != 1) {
                for (ObjectEntity object : objects) {
                    restoreRect(object.getRect(), widthScale);
                }
            }
        }
        // 2. 字段调整
        MultimodalResultParsed dataParsed = new MultimodalResultParsed(result);
        // Three face cases. If cloud faces are present, they are merged with local ones when any
        // exist. If the cloud face block is empty, or there is no block at all, local faces are
        // used instead, but only if some were detected.
        CloudFace cloudFace = result.getFace();
        if (cloudFace != null) {
            List<FaceData> faces = cloudFace.getFaceCoordinates();
            if (faces != null && !faces.isEmpty()) {
                VisionLog.info(TAG, "faces size: " + faces.size());
                for (FaceData face : faces) {
                    restoreRect(face.getRect(), widthScale);
                }
                // 人脸数据融合
                if (faceData != null && !faceData.isEmpty()) {
                    cloudFace.setFaceCoordinates(combineFaceData(faces, faceData));
                }
                dataParsed.setFace(cloudFace);
            } else {
                // 异常情况，针对人脸，将结果设置成vision的结果
                if (faceData != null && !faceData.isEmpty()) {
                    handleCloudFaceError(faceData, cloudFace, dataParsed);
                }
            }
        } else {
            // 异常情况，针对人脸，将结果设置成vision的结果
            if (faceData != null && !faceData.isEmpty()) {
                handleCloudFaceError(faceData, new CloudFace(), dataParsed);
            }
        }

        // 3. ocr 处理
        List<String> ocrTextList = result.getOcrTexts();
        // OcrParser is given widthScale so its positions are in original-image space. The parsed
        // text value then goes to detectLanguage, which can block for up to about 1 s.
        if (ocrTextList != null && ocrTextList.size() > 0) {
            String[] ocrText = ocrTextList.toArray(new String[ocrTextList.size()]);
            OcrParser parser = new OcrParser(widthScale);
            Text parsedText = parser.parseOcrResult(ocrText);
            // 语言检测
            Optional<DetectInfo> optionalDetectInfo = detectLanguage(parsedText.getValue());
            if (optionalDetectInfo.isPresent()) {
                DetectInfo detectInfo = optionalDetectInfo.get();
                String language = detectInfo.getLanguage();
                // An empty language, for instance after a timeout or error, leaves the parsed
                // result's language unset.
                if (!TextUtils.isEmpty(language)) {
                    dataParsed.setLanguage(language);
                }
            }
            VisionLog.info(TAG, "text length: " + parsedText.getValue().length());
            dataParsed.setOcrTexts(parsedText);
        }
        // 4. 重新设置data数据
        optionalResp.get().setData(dataParsed);
    }

    /**
     * Puts local faces in place of cloud ones. It reuses the given CloudFace, or the new one made
     * when the cloud sent none, and attaches it to the parsed result.
     */
    private void handleCloudFaceError(List<FaceData> faceData, CloudFace cloudFace,
                                      MultimodalResultParsed dataParsed) {
        cloudFace.setFaceCoordinates(faceData);
        // 表示数据来自端测
        cloudFace.setHasCoverDetect(false);
        dataParsed.setFace(cloudFace);
    }

    /**
     * Only location entities are touched. Gson deserializes their untyped values into
     * LinkedTreeMap, so name, type and address are read as map entries. An entry is replaced in
     * the same list by a typed LocationEntity only when graded fuzzy or invalid; other entries
     * stay maps. The list is changed in place, so callers see the result without reassigning it.
     */
    private void handleEntities(List<Entity> entities) {
        if (entities != null) {
            for (Entity entity : entities) {
                String type = entity.getType();
                VisionLog.info(TAG, "entity type: " + type);
                if (TextUtils.equals(type, "location")) {
                    List<Object> locationEntities = entity.getValues();
                    if (locationEntities != null) {
                        VisionLog.info(TAG, "locationEntity size: " + locationEntities.size());
                        for (int i = 0; i < locationEntities.size(); i++) {
                            Object objectEntity = locationEntities.get(i);
                            LinkedTreeMap<String, String> locationEntity = (LinkedTreeMap) objectEntity;
                            LocationEntity typedLocationEntity = new LocationEntity();
                            typedLocationEntity.setName(locationEntity.get("name"));
                            typedLocationEntity.setType(locationEntity.get("type"));
                            typedLocationEntity.setAddress(locationEntity.get("address"));
                            boolean fuzzyResult = checkFuzzyOrInvalidAddress(typedLocationEntity);
                            if (fuzzyResult) {
                                VisionLog.info(TAG, "check fuzzy result is true.");
                                locationEntities.set(i, typedLocationEntity);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the error JSON with an empty object as data, so callers get the same
     * MultimodalResponse shape as on success.
     */
    private String getErrorResponse(int code, String message) {
        return GsonUtil.toJson(new MultimodalResponse(code, message, new Object()));
    }

    /**
     * Grades a location, sets its addressLevel, and returns true when it did so; empty or the
     * literal 无 counts as missing. No name and no address gives Invalid. No name but a real
     * address gives Fuzzy only when NLU is connected and classifies the address as otherLocation.
     * With a name, Fuzzy needs the name itself to be classified otherLocation, or a real address
     * that contains the name and is classified otherLocation.
     */
    private boolean checkFuzzyOrInvalidAddress(LocationEntity locationEntity) {
        String name = locationEntity.getName();
        String address = locationEntity.getAddress();
        if (TextUtils.isEmpty(name) || TextUtils.equals(name, "无")) {
            if (TextUtils.isEmpty(address) || TextUtils.equals(address, "无")) {
                locationEntity.setAddressLevel("Invalid");
                // 非法地址
                return true;
            }
            // 已经连接, 是其他类型地址时，设置为模糊地址
            if (nluClient != null && nluClient.hasConnected() && isOtherLocation(address)) {
                locationEntity.setAddressLevel("Fuzzy");
                // 模糊地址
                return true;
            }
        } else {
            // && binds tighter than ||, so isOtherLocation(name) alone is enough to take this
            // branch.
            if (!TextUtils.isEmpty(address) && !TextUtils.equals(address, "无") && address.contains(name)
                && isOtherLocation(address)
                || isOtherLocation(name)) {
                locationEntity.setAddressLevel("Fuzzy");
                return true;
            }
        }
        return false;
    }

    /**
     * Asks the NLU client to extract a location from the text. Returns true only when the reply
     * has code 0, the first entry of data.location has type otherLocation, and that entry's
     * coreLocation has no extend key. A null reply, a non-zero code, an empty location array or an
     * unparsable reply gives false.
     */
    private boolean isOtherLocation(String text) {
        boolean ans = false;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("text", text);
            jsonObject.put("dstType", "location");
            String result = nluClient.extractInformation(jsonObject.toString());
            if (result != null) {
                // Any map step that returns null empties the Optional, so a failed parse or an
                // empty array ends the chain without a value.
                Optional<JsonObject> first = Optional.ofNullable(result).map((jsonStr)
                    -> parseJson(jsonStr))
                    .filter((jObj) -> jObj.get("code").getAsNumber().intValue() == 0)
                    .map((json) -> json.getAsJsonObject("data"))
                    .map((data) -> data.getAsJsonArray("location"))
                    .map((array) -> array.size() > 0 ? array.get(0).getAsJsonObject() : null)
                    .filter((location) -> TextUtils.equals(location.get("type").getAsString(), "otherLocation"))
                    .map((json) -> json.getAsJsonObject("coreLocation"))
                    .filter((coreLocation) -> !coreLocation.has("extend"));
                if (first.isPresent()) {
                    ans = true;
                }
            }
        } catch (JSONException e) {
            VisionLog.error(TAG, "json op ex");
        }
        return ans;
    }

    /**
     * Returns null for empty input, malformed JSON, or JSON whose root is not an object; callers
     * rely on Optional.map to turn that null into an empty result.
     */
    private static JsonObject parseJson(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        JsonObject jsonObject = null;
        try {
            jsonObject = JsonParser.parseString(jsonStr).getAsJsonObject();
        } catch (IllegalStateException | JsonParseException e) {
            VisionLog.error(TAG, "parseJson err");
        }
        return jsonObject;
    }

    /**
     * Maps a cloud rect from the uploaded image back to the original by multiplying every field by
     * widthScale and truncating; e.g. width 300 at scale 1.25 becomes 375.
     */
    private void restoreRect(com.hihonor.mcs.intelligence.visionkit.api.cloud.response.Rect rect, float widthScale) {
        rect.setX((int) (rect.getX() * widthScale));
        rect.setY((int) (rect.getY() * widthScale));
        rect.setWidth((int) (rect.getWidth() * widthScale));
        rect.setHeight((int) (rect.getHeight() * widthScale));
    }

    // 数据采集
    private void reportToCloud(MultimodalUnderstandingParam param, long code, long start) {
        // Elapsed time is measured from the start value passed in, so each caller decides what the
        // duration covers.
        MultiModalUnderstandReport reportCtx = new MultiModalUnderstandReport(
            "Byside",
            context.getPackageName(),
            param.getRequestId(),
            "request",
            String.valueOf(code),
            System.currentTimeMillis() - start);
        reportCtx.reportToCloud(context,
            MultiModalUnderstandReportContext.getReportId());
    }

    /**
     * Builds the metadata JSON by hand, with JSONObject.quote escaping each value and empty fields
     * left out. request() passes a null imageUrl, so it sends only the requestId and, when not
     * empty, the text.
     */
    private String getCloudMetaData(String requestId, String imageUrl, String text) {
        //{requestId : '123abc' , imageUrl : 'https://****.png', text : '帮我翻译一下**'}
        String metaData = "{" + "\"requestId\":" + JSONObject.quote(requestId);
        if (!TextUtils.isEmpty(imageUrl)) {
            metaData += (",\"imageUrl\":") + JSONObject.quote(imageUrl);
        }
        if (!TextUtils.isEmpty(text)) {
            metaData += (",\"text\":") + JSONObject.quote(text);
        }
        metaData += "}";
        return metaData;
    }

    /**
     * Metadata for requestAsync. The URL form (requestByUrl true and DEFAULT mode) sends imageUrl,
     * text and multimodalFlag. Every other combination sends a requestType: address with
     * maximumAddressNum for ADDRESS requests, yoyobyside otherwise. A JSONException only logs,
     * keeping the fields already put.
     */
    private String getCloudMetaData(MultimodalUnderstandingParam param, boolean requestByUrl) {
        JSONObject jsonObject = new JSONObject();
        try {
            String requestId = param.getRequestId();
            VisionLog.info(TAG, "requestId: " + requestId);
            jsonObject.put("requestId", requestId);
            if (!requestByUrl || param.getRequestMode() != MultimodalUnderstandingParam.RequestMode.DEFAULT) {
                if (param.getRequestType() == MultimodalUnderstandingParam.RequestType.ADDRESS) {
                    jsonObject.put("requestType", "address");
                    jsonObject.put("maximumAddressNum", param.getRequestAddressMaxCnt());
                } else {
                    jsonObject.put("requestType", "yoyobyside");
                }
            } else {
                if (!TextUtils.isEmpty(param.getImageUrl())) {
                    jsonObject.put("imageUrl", param.getImageUrl());
                }
                if (!TextUtils.isEmpty(param.getText())) {
                    jsonObject.put("text", param.getText());
                }
                // 多模标志位放到这里
                jsonObject.put("multimodalFlag", param.isMultimodalFlag());
            }
        } catch (JSONException ex) {
            VisionLog.error(TAG, "getCloudMetaData ex");
        }
        return jsonObject.toString();
    }

    /**
     * Writes the bitmap to one temp JPEG and returns it with the scale and the bitmap actually
     * encoded. Landscape images taller than 960 are scaled to height 960; otherwise images wider
     * than 960 are scaled to width 960. For example, 1920x1080 gives scale 1.125 and 1706x960,
     * 1200x800 gives 1.25 and 960x640, and 800x1200 keeps scale 1 and is sent unscaled.
     */
    private CloudFileInfo getCloudInputFileList(Bitmap bitmap) {
        float widthScale = 1;
        // 只有一张图，将图片上传
        File file = createTempFile(context);
        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            // resize by opencv;
            VisionLog.debug(TAG, "file: " + file);
            if (bitmap.getWidth() > 960 || bitmap.getHeight() > 960) {
                int originalWidth = bitmap.getWidth();
                int originalHeight = bitmap.getHeight();
                int targetWidth = originalWidth;
                int targetHeight = originalHeight;
                // 判断图片大小，如果图片略长，宽有可能小于 960
                if (originalWidth > originalHeight && originalHeight > 960) {
                    widthScale = originalHeight / (float) 960;
                    targetWidth = (int) (originalWidth / widthScale);
                    targetHeight = 960;
                } else if (originalWidth > 960) {
                    widthScale = originalWidth / (float) 960;
                    targetWidth = 960;
                    targetHeight = (int) (originalHeight / widthScale);
                }
                // 缩放系数大于1时缩放图片
                if (widthScale > 1f) {
                    bitmap = BitmapUtils.resizeByOpencv(bitmap, targetWidth, targetHeight);
                }
            }
            // If resizing returned null, the file is left empty and the null bitmap is returned
            // for face detection.
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fileOutputStream);
                // A file over MAX_CAPACITY (2097152 bytes) is rewritten once at quality 90 into a
                // new temp file; its size is not checked again.
                if (file != null && file.exists() && file.length() > MAX_CAPACITY) {
                    file.delete();
                    file = createTempFile(context);
                    try (FileOutputStream fileOutputStream1 = new FileOutputStream(file)) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream1);
                    } catch (IOException e) {
                        VisionLog.error(TAG, "getCloudInputFileList ex:");
                    }
                }
            } else {
                VisionLog.error(TAG, "resize bitmap return null");
            }
        } catch (IOException e) {
            VisionLog.error(TAG, "getCloudInputFileList ex: " + e.getMessage());
        }
        // The list always holds exactly one file, which the request methods delete after the
        // upload.
        List<File> fileList = new ArrayList<>();
        fileList.add(file);
        return new CloudFileInfo(fileList, widthScale, bitmap);
    }

    /**
     * Files go under the app's external Documents directory in a yoyobyside subfolder, named from
     * the current millisecond time. mkdir's return value is ignored, so an existing folder simply
     * returns false.
     */
    public static File createTempFile(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        VisionLog.debug(TAG, "dir: " + dir);
        dir = new File(dir, "yoyobyside");
        dir.mkdir();
        VisionLog.debug(TAG, "create tmp img path: " + dir);
        return new File(dir,
            "byside_" + System.currentTimeMillis() + ".jpg");
    }

    // 反初始化.创建人脸实例后，应调用close方法进行资源释放
    public synchronized void close() {
        // Also called from init() when auth fails. The NLU client is destroyed but not nulled, so
        // initNlu replaces it only once it reports disconnected; the detector and translator are
        // nulled so that init recreates them.
        if (nluClient != null) {
            // 销毁连接
            nluClient.destroy();
        }
        if (faceDetector != null) {
            faceDetector.close();
            faceDetector = null;
        }
        if (langDetect != null) {
            // 销毁连接
            langDetect.destroy();
            langDetect = null;
        }
        isInit = false;
    }

    /**
     * Reads ro.logsystem.usertype, defaulting to 0, and returns 1 for the values 3 or 5, otherwise
     * 0; e.g. a property value of 5 sends the header x-beta-flag: 1.
     */
    private String getLogType() {
        String logType = NO_LOG_TYPE;
        // 3:中国日志用户，5:海外日志用户
        String usertype = SystemPropertiesEx.get("ro.logsystem.usertype", NO_LOG_TYPE);
        VisionLog.info(TAG, "usertype: " + usertype);
        if (OVERSEA_LOG_TYPE.equals(usertype) || CHINA_LOG_TYPE.equals(usertype)) {
            logType = LOG_TYPE;
        }
        VisionLog.info(TAG, "logType: " + logType);
        return logType;
    }

    /**
     * 检测文本语言，最多等待1秒
     *
     * @param srcTexts 待检测文本
     * @return 检测结果，条件不满足时为空
     */
    public Optional<DetectInfo> detectLanguage(String srcTexts) {
        // Empty while langDetect is not ready, which lasts until the voice kit init callback
        // succeeds.
        if (context == null || TextUtils.isEmpty(srcTexts) || langDetect == null) {
            return Optional.empty();
        }
        TransDetectRequest request = new TransDetectRequest();
        request.setText(srcTexts);
        DetectInfo detectInfo = new DetectInfo();
        // The latch turns the asynchronous detect into a wait of at most 1 s; after a timeout, the
        // DetectInfo is returned with whatever fields have been set so far.
        CountDownLatch countDownLatch = new CountDownLatch(1);
        langDetect.detect(request, getExtraConfig(), new EventListener<DetectResult>() {
            @Override
            public void onEvent(DetectResult detectResult) {
                dealDetectOnEvent(detectResult, detectInfo);
                countDownLatch.countDown();
            }

            // Passes this same listener to dealDetectOnError, so a retried detect reports back to
            // onEvent or onError here.
            public void onError(int code, String message) {
                VisionLog.error("voicekit", "code: " + code + " message: " + message);
                dealDetectOnError(code, message, detectInfo, request, this);
                countDownLatch.countDown();
            }
        });
        try {
            countDownLatch.await(1, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            VisionLog.error(TAG, "InterruptedException while execute detect");
        }
        return Optional.of(detectInfo);
    }

    /**
     * Only code 10001 is retried. An attempt whose retry count is 0, 1 or 2 sleeps 200 ms, bumps
     * the count and calls detect again with the same request and listener, which allows up to
     * three retries; at count 3 the code and message are stored instead. Other codes are stored at
     * once. The sleep runs on the thread delivering the callback.
     */
    private void dealDetectOnError(int code, String message, DetectInfo detectInfo,
            TransDetectRequest transDetectRequest, EventListener<DetectResult> detectResultEventListener) {
        VisionLog.error(TAG, "detect onError: code:" + code + " ,msg:" + message + " ,retry:"
                + transDetectRequest.getReTryCount());
        if (code == 10001) {
            int retryCount = transDetectRequest.getReTryCount();
            if (retryCount >= 3) {
                detectInfo.setCode(String.valueOf(code));
                detectInfo.setMessage(message);
            } else {
                retryCount++;
                SystemClock.sleep(200);
                transDetectRequest.setReTryCount(retryCount);
                // 最多重试3次
                if (langDetect != null) {
                    langDetect.detect(transDetectRequest, getExtraConfig(), detectResultEventListener);
                }
            }
        } else {
            detectInfo.setCode(String.valueOf(code));
            detectInfo.setMessage(message);
        }
    }

    /**
     * DNS and connect timeouts of 3000, passed as strings, on every detect call including retries.
     */
    private Bundle getExtraConfig() {
        Bundle bundle = new Bundle();
        bundle.putString("dns_timeout", "3000");
        bundle.putString("connect_timeout", "3000");
        return bundle;
    }

    /**
     * A null result leaves detectInfo unchanged; otherwise the code, message and language are
     * copied, along with the full result as Gson JSON.
     */
    private void dealDetectOnEvent(DetectResult detectResult, DetectInfo detectInfo) {
        if (detectResult != null) {
            detectInfo.setCode(detectResult.getCode());
            detectInfo.setMessage(detectResult.getMessage());
            detectInfo.setLanguage(detectResult.getLanguage());
            detectInfo.setJson(new Gson().toJson(detectResult));
            VisionLog.info(TAG, "language detect result is :" + detectResult.getLanguage());
        }
    }

    /**
     * Keeps the retry count on the request itself, so the count carries over across the re-issued
     * detect calls that share one listener.
     */
    private static class TransDetectRequest extends DetectRequest {
        private int reTryCount = 0;

        public int getReTryCount() {
            return reTryCount;
        }

        public void setReTryCount(int reTryCount) {
            this.reTryCount = reTryCount;
        }
    }
}
