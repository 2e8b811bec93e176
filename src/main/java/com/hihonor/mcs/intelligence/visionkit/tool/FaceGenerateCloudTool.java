/*
 * Prepares face images and metadata for the cloud data-platform gateway, authenticates against it
 * and sends the upload through IntelligentAccessService, then maps the gateway's auth and error
 * codes to local result codes. A typical path is auth, then buildUploadParams, then
 * uploadFileBytesSync. buildUploadParams encodes the bitmap into a JPEG stream through
 * getFileBytesInfoListFromBitmap. uploadFileBytesSync adds headers from buildHeader and closes the
 * streams once the upload ends. The class keeps no mutable state, and its single instance comes
 * from a lazily loaded holder class.
 */
package com.hihonor.mcs.intelligence.visionkit.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.text.TextUtils;

import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.intellianalytics.unifiedaccess.IntelligentAccessAuthType;
import com.hihonor.intellianalytics.unifiedaccess.IntelligentAccessConf;
import com.hihonor.intellianalytics.unifiedaccess.IntelligentAccessService;
import com.hihonor.intellianalytics.unifiedaccess.access.AccessCodeDesc;
import com.hihonor.intellianalytics.unifiedaccess.access.IntelliAccessByteRequest;
import com.hihonor.intellianalytics.unifiedaccess.access.IntelligentAccessContext;
import com.hihonor.intellianalytics.unifiedaccess.access.IntelligentAccessResponse;
import com.hihonor.intellianalytics.unifiedaccess.auth.AuthCodeDesc;
import com.hihonor.intellianalytics.unifiedaccess.auth.IntelligentAccessAuthResp;
import com.hihonor.mcs.intelligence.visionkit.cloud.AntiReplayCloudManager;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.utils.GsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * 访问云侧的相关接口
 */
public class FaceGenerateCloudTool {

    /**
     * 获取鉴权结果键值
     */
    public static final String RESPONSE_CODE = "code";
    /**
     * 获取鉴权结果描述键值
     */
    public static final String RESPONSE_DATA = "data";
    /**
     * 获取鉴权详细信息键值
     */
    public static final String RESPONSE_DATA_MESSAGE = "message";

    private static final String TAG = "FaceGenerateCloudTool";

    // 数据平台网关类型
    private static final int ACCESS_DATA_PLATFORM_GATEWAY = 2;

    // 图片压缩质量
    private static final int BITMAP_COMPRESS_QUALITY = 100;

    /**
     * Cloud error codes recognised by cloudCodeConvertToVisionResultCode; any other code falls to
     * the generic result 101.
     */
    private static final String NETWORK_PARAMETER_INVALID = "101114001001"; // 传入参数有误
    private static final String NETWORK_MODEL_RUN_ERROR = "101114001003"; // 模型运行失败
    private static final String NETWORK_IMAGE_TOO_LARGE = "101114001018"; // 图片大小不符合要求
    private static final String NETWORK_IMAGE_FORMAT_ERROR = "101114001019"; // 图片格式不符合要求
    private static final String NETWORK_UPLOAD_OBS_ERROR = "101114001017"; // 上传obs失败
    private static final String NETWORK_UNKNOWN_ERROR = "101114001024"; // 未知内部错误
    private static final String NETWORK_USER_FREQUENCY_CONTROL_ERROR = "101114001027"; // 业务频率控制
    private static final String NETWORK_LARGE_MODEL_SERVICE_ERROR = "101114001029";  // 大模型推理服务错误
    private static final String NETWORK_TRIPARTITE_ERROR = "101114001030"; //三方服务异常

    /**
     * Values for the x-beta-flag header: getLogType sends "1" only when the system user-type
     * property is "5" or "3", and "0" for every other value, including a missing property.
     */
    private static final String LOG_TYPE = "1";
    private static final String NO_LOG_TYPE = "0"; // 不加标志位 不开log
    private static final String OVERSEA_LOG_TYPE = "5"; // oversea版本
    private static final String CHINA_LOG_TYPE = "3"; // china版本


    /**
     * Private constructor, so the holder's instance is the only one.
     */
    private FaceGenerateCloudTool() {}
    public static FaceGenerateCloudTool getInstance() {
        return CloudUtilHolder.INSTANCE;
    }

    /**
     * The holder is initialised on the first getInstance call, and JVM class initialisation makes
     * that creation happen once even across threads.
     */
    private static class CloudUtilHolder {
        private static final FaceGenerateCloudTool INSTANCE = new FaceGenerateCloudTool();
    }

    /**
     * 工具类-init
     *
     * @param context 上下文
     * @deprecated use {@link #auth(Context)}
     */
    @Deprecated
    public void init(Context context) {
        // Builds a configuration that selects gateway 2 with version-2 auth and installs it on the
        // shared service, so it applies to later requests through that service.
        IntelligentAccessConf authConf = new IntelligentAccessConf.Builder(context)
                .setRequestGateWay(ACCESS_DATA_PLATFORM_GATEWAY)
                .setIsAuthV2(true).build();
        IntelligentAccessService.getInstance().init(authConf);
    }

    /**
     * 工具类-auth
     *
     * @return 鉴权响应
     * @deprecated use {@link #auth(Context)}
     */
    @Deprecated
    public IntelligentAccessAuthResp auth() {
        // Synchronous PKI authentication against the named gateway on the shared service; it
        // relies on that service having been configured, as init does.
        return IntelligentAccessService.getInstance().authSync(IntelligentAccessAuthType.PKI,
                "dataPlatformGateway", true);
    }

    /**
     * 工具类-auth
     *
     * @param context 上下文
     * @return 鉴权响应
     */
    public IntelligentAccessAuthResp auth(Context context) {
        // Delegates to AntiReplayCloudManager with the same gateway selector that init uses.
        return AntiReplayCloudManager.getInstance().auth(context, ACCESS_DATA_PLATFORM_GATEWAY);
    }

    /**
     * 构建uploadBytesSync参数
     *
     * @param context 上下文
     * @param businessName 业务名称
     * @param inputBitmap 输入的bitmap
     * @param businessType 业务类型
     * @param sessionId sessionId
     * @return 构建的参数
     */
    public UpLoadFileParams buildUploadParams(Context context, String businessName,
        Bitmap inputBitmap, int businessType, String sessionId) {
        // A recycled bitmap can't be copied or encoded, so both cases stop here and the caller
        // gets null rather than params.
        if (inputBitmap == null || inputBitmap.isRecycled()) {
            VisionLog.error(TAG, "bitmap is invalid");
            return null;
        }

        // The business type is the only client-context entry; it is serialised to JSON and sent as
        // the upload's metadata.
        Map<String, Object> clientContext = new HashMap<>();
        clientContext.put("businessType", businessType);
        // 构建ClientContext参数
        String clientContextStr = GsonUtil.toJson(clientContext);
        VisionLog.debug(TAG, "clientContextStr to Cloud is " + clientContext);

        // 输入图输出流
        List<IntelliAccessByteRequest.FileBytesInfo> fileBytesInfoList =
            getFileBytesInfoListFromBitmap(inputBitmap);
        // Null or empty means encoding produced no bytes; returning null keeps an empty upload
        // from being built.
        if (fileBytesInfoList == null || fileBytesInfoList.isEmpty()) {
            VisionLog.error(TAG, "fileBytesInfoList is null");
            return null;
        }
        // No timeout is set, so these params carry the builder's default of 0 into the access
        // context.
        return new UpLoadFileParams.Builder(context)
            .setBusinessName(businessName)
            .setClientContext(clientContextStr)
            .setSessionId(sessionId)
            .setFileBytesInfoList(fileBytesInfoList)
            .setUrl("/aicloud/data-analysis/ida-cv-scheduler/cv-serving/v1/image-risk-control")
            .build();
    }

    /**
     * 获取bitmap对应的outputStream封装的FileBytesInfo
     *
     * @param inputBitmap 需要处理的bitmap
     * @return 封装好的FileBytesInfo
     */
    public List<IntelliAccessByteRequest.FileBytesInfo> getFileBytesInfoListFromBitmap(
        Bitmap inputBitmap) {
        // Returns a one-entry list, or null when encoding yields nothing.
        List<IntelliAccessByteRequest.FileBytesInfo> fileBytesInfoList = new ArrayList<>();
        // Encodes a mutable ARGB_8888 copy and recycles only that copy, so the caller's bitmap
        // stays usable after this call.
        Bitmap newBitmap = inputBitmap.copy(Bitmap.Config.ARGB_8888, true);
        ByteArrayOutputStream outputStream = null;
        try {
            outputStream = new ByteArrayOutputStream();
            // JPEG at quality 100; on a false return the stream may be empty and is then judged by
            // isOutStreamValid.
            boolean isSuccess = newBitmap.compress(Bitmap.CompressFormat.JPEG,
                    BITMAP_COMPRESS_QUALITY, outputStream);
            if (!isSuccess) {
                VisionLog.info(TAG, "close outputStream when bitmapToByteArray");
                outputStream.close();
            }
        } catch (IllegalStateException | IOException e) {
            VisionLog.error(TAG, "getByteStream fail,exception:" + e.getMessage());
        } finally {
            // Recycled in finally, so the copy's pixel memory is released whether compression
            // succeeded or threw.
            newBitmap.recycle();
        }
        // A stream with zero bytes, for example after a failed compress, yields null instead of a
        // list holding an empty file.
        if (!isOutStreamValid(outputStream)) {
            VisionLog.error(TAG, "imageOutStream is invalid when processGetGenerateType");
            return null;
        }
        // The list holds the stream itself, not a byte copy, under the fixed file name
        // inputImage.jpg.
        fileBytesInfoList.add(new IntelliAccessByteRequest.FileBytesInfo("inputImage.jpg",
                outputStream));
        try {
            // Closing a ByteArrayOutputStream has no effect on its data, so the stored stream
            // still returns its bytes when the upload reads it.
            outputStream.close();
        } catch (IOException ex) {
            VisionLog.error(TAG, "outStream close error " + ex.getMessage());
        }

        return fileBytesInfoList;
    }

    /**
     * 构建header
     *
     * @param uploadFileParams 构建header需要的参数
     * @return header
     */
    private Map<String, String> buildHeader(UpLoadFileParams uploadFileParams) {
        // LinkedHashMap keeps headers in insertion order. Example: with session "s1", business
        // "face", a phone and log type "0", the map holds x-trace-id, business, deviceType,
        // time_zone and x-beta-flag, followed by android_id if one was read.
        Map<String, String> headers = new LinkedHashMap<>();
        // 添加trace-id
        if (!TextUtils.isEmpty(uploadFileParams.getSessionId())) {
            headers.put("x-trace-id", uploadFileParams.getSessionId());
        }
        // 添加业务
        headers.put("business", uploadFileParams.getBusinessName());
        // 添加设备信息
        headers.put("deviceType", getDeviceType());
        // 添加时区信息
        headers.put("time_zone", TimeZone.getDefault().getID());
        // 添加log标志位
        headers.put("x-beta-flag", getLogType());

        // 获取android_id
        String androidId = getAndroidId(uploadFileParams.getContext());
        // An unreadable android id, including the empty string returned for a null context, only
        // logs a warning and drops that header; the request still goes out.
        if (TextUtils.isEmpty(androidId)) {
            VisionLog.warn(TAG, "androidId is empty");
        } else {
            headers.put("android_id", androidId);
        }
        return headers;
    }

    /**
     * 同步上传文件流
     *
     * @param uploadFileParams 参数
     * @return response
     */
    public IntelligentAccessResponse uploadFileBytesSync(UpLoadFileParams uploadFileParams) {
        // Headers are built from the params here; the overload below takes them from the caller
        // unchanged.
        Map<String, String> headers = buildHeader(uploadFileParams);
        IntelligentAccessContext.Builder intelligentBuilder = new IntelligentAccessContext
                .Builder(IntelligentAccessAuthType.PKI)
                .setRequestGateWay("dataPlatformGateway")
                .setPath(uploadFileParams.getUrl())
                .setTimeOut(uploadFileParams.getTimeOut())
                .setHeaders(headers);
        // Version-2 auth is enabled on the request only when AntiReplayCloudManager reports
        // support, so the request matches how authentication was done.
        if (AntiReplayCloudManager.getInstance().isSupportAuthV2()) {
            intelligentBuilder.setIsAuthV2(true);
        }
        IntelligentAccessContext intelligentAccessContext = intelligentBuilder.build();
        // 上传
        try {
            VisionLog.info(TAG, "uploadBytesSync start,the url is " + uploadFileParams.getUrl());
            IntelliAccessByteRequest intelliAccessByteRequest =
                new IntelliAccessByteRequest.Builder()
                    .setFileBytesInfoList(uploadFileParams.getFileBytesInfoList())
                    .setMetaData(uploadFileParams.getClientContext())
                    .build();
            // Blocks the calling thread until the service returns a response.
            return IntelligentAccessService.getInstance()
                .uploadBytesSync(intelligentAccessContext, intelliAccessByteRequest);
        } catch (IllegalStateException e) {
            VisionLog.error(TAG, "uploadBytesSync fail,exception:" + e.getMessage());
            return new IntelligentAccessResponse(AccessCodeDesc.ACCESS_FAILED);
        } finally {
            // 关闭列表中的输出流
            closeBytesOutStreams(uploadFileParams.getFileBytesInfoList());
        }
    }

    /**
     * 同步上传文件流
     *
     * @param uploadFileParams 参数
     * @return response
     * @param headers 头
     */
    public IntelligentAccessResponse uploadFileBytesSync(UpLoadFileParams uploadFileParams,
        Map<String, String> headers) {
        // Same flow as the single-argument overload, but the caller's headers are used as they
        // are. Trace id, device type, time zone, log flag and android id are included only if the
        // caller put them in.
        IntelligentAccessContext.Builder intelligentBuilder = new IntelligentAccessContext
                .Builder(IntelligentAccessAuthType.PKI)
                .setRequestGateWay("dataPlatformGateway")
                .setPath(uploadFileParams.getUrl())
                .setTimeOut(uploadFileParams.getTimeOut())
                .setHeaders(headers);
        if (AntiReplayCloudManager.getInstance().isSupportAuthV2()) {
            intelligentBuilder.setIsAuthV2(true);
        }
        IntelligentAccessContext intelligentAccessContext = intelligentBuilder.build();
        // 上传
        try {
            VisionLog.info(TAG, "uploadBytesSync start,the url is " + uploadFileParams.getUrl());
            IntelliAccessByteRequest intelliAccessByteRequest =
                    new IntelliAccessByteRequest.Builder()
                            .setFileBytesInfoList(uploadFileParams.getFileBytesInfoList())
                            .setMetaData(uploadFileParams.getClientContext())
                            .build();
            return IntelligentAccessService.getInstance()
                    .uploadBytesSync(intelligentAccessContext, intelliAccessByteRequest);
        } catch (IllegalStateException e) {
            VisionLog.error(TAG, "uploadBytesSync fail,exception:" + e.getMessage());
            return new IntelligentAccessResponse(AccessCodeDesc.ACCESS_FAILED);
        } finally {
            // 关闭列表中的输出流
            closeBytesOutStreams(uploadFileParams.getFileBytesInfoList());
        }
    }

    // 关闭上传的文件流
    private void closeBytesOutStreams(List<IntelliAccessByteRequest.FileBytesInfo>
                                              fileBytesInfoList) {
        // A null list is skipped, and null entries or entries without a stream are passed over; a
        // failing close is logged and the remaining streams are still closed.
        if (fileBytesInfoList != null) {
            fileBytesInfoList.forEach(fileBytesInfo -> {
                if (fileBytesInfo != null && fileBytesInfo.getByteArrayOutputStream() != null) {
                    try {
                        fileBytesInfo.getByteArrayOutputStream().close();
                    } catch (IOException e) {
                        VisionLog.error(TAG, "close stream fail,file is "
                                + fileBytesInfo.getFileName() + " exception:" + e.getMessage());
                    }
                }
            });
        }
    }

    // 获取设备类型
    private String getDeviceType() {
        // Reads ro.build.characteristics, defaulting to "phone" when unset. Case-insensitive
        // matching maps "default" to phone, "tablet" to pad and any casing of "tv" to TV; every
        // other value, such as "watch", also becomes phone.
        String deviceType = SystemPropertiesEx.get("ro.build.characteristics", "phone");
        if ("default".equalsIgnoreCase(deviceType)) {
            return "phone";
        } else if ("tablet".equalsIgnoreCase(deviceType)) {
            return "pad";
        } else if ("TV".equalsIgnoreCase(deviceType)) {
            return "TV";
        }
        return "phone";
    }

    /**
     * Returns "" for a null context; otherwise the value read from the android_id key of
     * Settings.System, which may be null, and buildHeader treats null and empty alike.
     */
    private String getAndroidId(Context context) {
        if (context == null) {
            VisionLog.error(TAG, "context is null");
            return "";
        }
        return Settings.System.getString(context.getContentResolver(), "android_id");
    }

    /**
     * 鉴权结果转换
     *
     * @param authAccessCodeDesc sdk开放工具返回的code
     * @return VisionResultCode中转换的code
     */
    public int covertAuthCode(int authAccessCodeDesc) {
        // Compares against the SDK's AuthCodeDesc codes in turn: success gives 0, auth failure
        // 3001, network disconnect 3003, PKI certificate failure 3005, and any other code is
        // logged and gives 101.
        if (authAccessCodeDesc == AuthCodeDesc.AUTH_SUCCESS.getCode()) {
            return 0;
        }
        // 鉴权失败
        if (authAccessCodeDesc == AuthCodeDesc.AUTH_FAILED.getCode()) {
            VisionLog.error(TAG, "authentication failed");
            return 3001;
        }
        // 断网
        if (authAccessCodeDesc == AuthCodeDesc.NET_DISCONNECT.getCode()) {
            VisionLog.error(TAG, "network disconnection");
            return 3003;
        }
        // 证书生成失败
        if (authAccessCodeDesc == AuthCodeDesc.GET_CERT_FAILED_OF_PKI.getCode()) {
            VisionLog.error(TAG, "certificate chain generation failed");
            return 3005;
        }
        VisionLog.error(TAG, "auth fail,code:" + authAccessCodeDesc);
        return 101;
    }

    /**
     * 将云侧错误码转换为本地错误码
     *
     * @param cloudErrorCode 云侧错
     * @return VisionResultCode中转换的code
     */
    public static int cloudCodeConvertToVisionResultCode(String cloudErrorCode) {
        // Exact string match on the cloud code, so "101114001018" gives 1014 and "101114001027"
        // gives 1018. An unlisted code gives 101, and a null code throws NullPointerException
        // because a String switch dereferences its argument.
        int result;
        switch (cloudErrorCode) {
            case NETWORK_MODEL_RUN_ERROR:
                result = 1003;
                break;
            case NETWORK_PARAMETER_INVALID:
                result = 1001;
                break;
            case NETWORK_IMAGE_FORMAT_ERROR:
                result = 1015;
                break;
            case NETWORK_IMAGE_TOO_LARGE:
                result = 1014;
                break;
            case NETWORK_UPLOAD_OBS_ERROR:
                result = 1013;
                break;
            case NETWORK_UNKNOWN_ERROR:
                result = 1016;
                break;
            case NETWORK_USER_FREQUENCY_CONTROL_ERROR:
                result = 1018;
                break;
            case NETWORK_LARGE_MODEL_SERVICE_ERROR:
                result = 1020;
                break;
            case NETWORK_TRIPARTITE_ERROR:
                result = 1021;
                break;
            default:
                result = 101;
                break;
        }
        return result;
    }

    // 获取标志位结果
    private String getLogType() {
        String logType = SystemPropertiesEx.get("ro.logsystem.usertype", NO_LOG_TYPE);
        if (OVERSEA_LOG_TYPE.equals(logType) || CHINA_LOG_TYPE.equals(logType)) {
            return LOG_TYPE;
        }
        // 不加标志位=不开log Will not be added = will not open log
        return NO_LOG_TYPE;
    }

    /**
     * Valid only when a stream exists and holds at least one byte; toByteArray returns a fresh
     * copy of the buffer on each call.
     */
    private boolean isOutStreamValid(ByteArrayOutputStream outputStream) {
        return outputStream != null && outputStream.toByteArray() != null
                && outputStream.toByteArray().length > 0;
    }
}
