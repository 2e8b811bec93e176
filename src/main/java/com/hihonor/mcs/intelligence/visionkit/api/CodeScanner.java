/*
 * Wraps a binder connection to the code_scan_route_engine service, used to recognise codes in a
 * bitmap and to route a decoded code value. The static getClient factories refuse to run on the
 * main thread, cap the keep-alive time and record the business name in the extra map before
 * building an instance. Each detection method packs its inputs into a request Bundle whose
 * bundle_key_function_type picks the operation (1 recognize, 2 recognize and route, 3 route). It
 * sends that Bundle through the inherited process call with DETECT_WAIT_TIME, and the matching
 * result class turns the response Bundle into a VisionResult. Invalid input returns code 200 with
 * a null payload before process is called.
 */
package com.hihonor.mcs.intelligence.visionkit.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.hihonor.mcs.intelligence.visionkit.core.ConnCallBack;
import com.hihonor.mcs.intelligence.visionkit.core.EngineInfoUtil;
import com.hihonor.aipluginengine.vision.common.FeatureAbility;
import com.hihonor.mcs.intelligence.visionkit.core.VisionBinderClient;
import com.hihonor.mcs.intelligence.visionkit.data.VisionImage;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.data.infoextractionservice.RecognizeAndRouteResult;
import com.hihonor.mcs.intelligence.visionkit.data.infoextractionservice.RecognizeResult;
import com.hihonor.mcs.intelligence.visionkit.data.infoextractionservice.RouteResult;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.utils.BitmapUtils;

import java.util.Map;

/**
 * 码识别和路由封装类
 */
public class CodeScanner extends VisionBinderClient {
    private static final String TAG = "CodeScanner";

    /**
     * 码识别和路由引擎名
     */
    private static final String ENGINE_NAME = "code_scan_route_engine";

    /**
     * 加载码识别和路由模型超时时间
     */
    private static final int PREPARE_WAIT_TIME = 5000;

    /**
     * 码识别和路由的超时时间
     */
    private static final int DETECT_WAIT_TIME = 5000;

    /**
     * 客户端服务端保活最大时间
     */
    private static final int MAX_KEEP_ALIVE_TIME = 60;

    /**
     * 码识别和路由构造函数
     *
     * @param context      应用上下文
     * @param keepAliveSec 服务端进程保活时间, 最大60s
     * @param extra        如：businessName
     * @param callBack     服务连接状态回调
     */
    @Deprecated
    private CodeScanner(final Context context, final int keepAliveSec, final ConnCallBack callBack,
            final Map<Object, Object> extra) {
        // Passes the connection callback on to the base client; only the deprecated getClient
        // overload calls this constructor.
        super(context, ENGINE_NAME, keepAliveSec, callBack, extra);
    }

    /**
     * 码识别和路由构造函数
     *
     * @param context      应用上下文
     * @param keepAliveSec 服务端进程保活时间, 最大60s
     * @param extra        如：businessName
     */
    private CodeScanner(final Context context, final int keepAliveSec,
        final Map<Object, Object> extra) {
        super(context, ENGINE_NAME, keepAliveSec, extra);
    }

    /**
     * 通过连接回调获取码识别和路由实例
     *
     * @param context      应用上下文
     * @param keepAliveSec 服务端进程保活时间, 最大60s
     * @param businessName 业务方名称
     * @param callBack     服务连接状态回调
     * @param extra        extra参数
     * @return CodeScanner服务端连接实例
     * @deprecated
     */
    @Deprecated
    public static CodeScanner getClient(final Context context, final int keepAliveSec, final String businessName,
            final ConnCallBack callBack, final Map<Object, Object> extra) {
        // Both factories throw IllegalThreadStateException on the main thread before touching
        // extra or creating a client.
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // Only the upper bound is enforced: 90 becomes 60, 30 stays 30, and zero or negative
        // values pass through unchanged to the base client.
        int waitTime = keepAliveSec;
        if (waitTime > MAX_KEEP_ALIVE_TIME) {
            waitTime = MAX_KEEP_ALIVE_TIME;
        }
        // Writes into the caller's own map, so the businessName entry stays in it afterwards; a
        // null or unmodifiable map makes this put throw.
        extra.put("businessName", businessName);
        return new CodeScanner(context, waitTime, callBack, extra);
    }

    /**
     * 直接获取CodeScanner实例
     *
     * @param context      应用上下文
     * @param keepAliveSec 服务端进程保活时间, 最大60s
     * @param businessName 业务方名称
     * @param extra        extra参数
     * @return CodeScanner实例
     */
    public static CodeScanner getClient(final Context context, final int keepAliveSec, final String businessName,
        final Map<Object, Object> extra) {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        int waitTime = keepAliveSec;
        if (waitTime > MAX_KEEP_ALIVE_TIME) {
            waitTime = MAX_KEEP_ALIVE_TIME;
        }
        extra.put("businessName", businessName);
        return new CodeScanner(context, waitTime, extra);
    }

    /**
     * 获取识别服务能力
     *
     * @param context 上下文
     * @return ability 能力状态
     */
    public static FeatureAbility getAvailability(final Context context) {
        // Both the route engine and preload_code_engine must report SUPPORT. The first one that
        // does not decides the returned ability, so an unsupported route engine is returned before
        // the preload engine is ever queried.
        FeatureAbility codeScannerAbility = EngineInfoUtil.getAvailability(context, ENGINE_NAME);
        VisionLog.info(TAG, "getAvailability,codeScannerAbility = " + codeScannerAbility);
        if (!FeatureAbility.SUPPORT.equals(codeScannerAbility)) {
            return codeScannerAbility;
        }
        FeatureAbility preloadCodeAbility = EngineInfoUtil.getAvailability(context, "preload_code_engine");
        VisionLog.info(TAG, "getAvailability,preloadCodeAbility = " + preloadCodeAbility);
        if (!FeatureAbility.SUPPORT.equals(preloadCodeAbility)) {
            return preloadCodeAbility;
        }
        // Reached only when both checks saw SUPPORT, so the value returned here is SUPPORT.
        return codeScannerAbility;
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * 打开引擎处理
     *
     * @return 引擎处理结果码
     */
    public int open() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // Sends an empty Bundle as the open request and waits up to PREPARE_WAIT_TIME for the
        // engine to load; the int is the base client's result code.
        return super.open(new Bundle(), PREPARE_WAIT_TIME);
    }

    /**
     * 码识别
     *
     * @param visionImage 识别图像
     * @return 识别结果
     */
    public VisionResult<RecognizeResult> recognize(final VisionImage visionImage) {
        // Only a null wrapper is caught here; the bitmap inside it is checked afterwards by
        // BitmapUtils.checkImageValid in recognizeBitmap.
        if (visionImage == null) {
            VisionLog.error(TAG, "visionImage is null");
            return new VisionResult<>(200, null);
        }
        final Bitmap bmp = visionImage.getBitmap();
        return recognizeBitmap(bmp);
    }

    /**
     * 调用码识别处理
     *
     * @param bitmap 待识别的位图
     * @return 识别结果
     */
    private VisionResult<RecognizeResult> recognizeBitmap(final Bitmap bitmap) {
        VisionLog.info(TAG, "start recognize process");
        if (!BitmapUtils.checkImageValid(bitmap)) {
            VisionLog.error(TAG, "bitmap is unavailable");
            return new VisionResult<>(200, null);
        }
        Bundle requestBundle = new Bundle();
        requestBundle.putParcelable("bitmap_input", bitmap);
        // Function type 1 selects plain recognition; recognizeBitmapAndRoute sends 2 and route
        // sends 3 to the same engine.
        requestBundle.putInt("bundle_key_function_type", 1);
        Bundle responseBundle = super.process(requestBundle, DETECT_WAIT_TIME);
        // A fresh RecognizeResult parses the response Bundle, so the result code and payload come
        // from the service reply rather than from this method.
        return new RecognizeResult().convertToVisionResult(responseBundle);
    }

    /**
     * 码识别完成后进行后续路由处理
     *
     * @param scene 路由场景
     * @param codeType 码类型
     * @param codeValue 码值
     * @return 路由结果
     */
    public VisionResult<RouteResult> route(final int scene, final int codeType, final String codeValue) {
        VisionLog.info(TAG, "start route process");
        // A null or empty code value is rejected before the code type is checked, giving code 200
        // with no payload.
        if (TextUtils.isEmpty(codeValue)) {
            VisionLog.info(TAG, "codeValue is null or empty");
            return new VisionResult<>(200, null);
        }
        // only code types 0 and 5 can be routed
        if ((codeType != 0) && (codeType != 5)) {
            VisionLog.info(TAG, "codeType is" + codeType + ",can not be routed");
            return new VisionResult<>(200, null);
        }
        // The route request carries no bitmap, only the scene, code value and code type given by
        // the caller.
        Bundle requestBundle = new Bundle();
        requestBundle.putInt("bundle_key_router_scene", scene);
        requestBundle.putString("bundle_key_code_value", codeValue);
        requestBundle.putInt("bundle_key_code_type", codeType);
        requestBundle.putInt("bundle_key_function_type", 3);
        Bundle responseBundle = super.process(requestBundle, DETECT_WAIT_TIME);
        // RouteResult builds the VisionResult from the reply, the same way recognizeBitmap uses
        // RecognizeResult.
        return new RouteResult().convertToVisionResult(responseBundle);
    }

    /**
     * 码识别和路由
     *
     * @param visionImage 识别图像
     * @return 识别和路由结果
     */
    public VisionResult<RecognizeAndRouteResult> recognizeAndRoute(final VisionImage visionImage) {
        // Same null guard as recognize; the bitmap itself is validated in recognizeBitmapAndRoute.
        if (visionImage == null) {
            VisionLog.error(TAG, "visionImage is null is null");
            return new VisionResult<>(200, null);
        }
        final Bitmap bmp = visionImage.getBitmap();
        return recognizeBitmapAndRoute(bmp);
    }

    /**
     * 调用码识别和路由处理
     *
     * @param bitmap 待识别和路由的位图
     * @return 识别和路由结果
     */
    private VisionResult<RecognizeAndRouteResult> recognizeBitmapAndRoute(final Bitmap bitmap) {
        VisionLog.info(TAG, "start recognizeAndRoute process");
        if (!BitmapUtils.checkImageValid(bitmap)) {
            VisionLog.error(TAG, "bitmap is unavailable");
            return new VisionResult<>(200, null);
        }
        Bundle requestBundle = new Bundle();
        requestBundle.putParcelable("bitmap_input", bitmap);
        // Type 2 requests recognition and routing in a single process call, and the reply is
        // parsed by RecognizeAndRouteResult.
        requestBundle.putInt("bundle_key_function_type", 2);
        Bundle responseBundle = super.process(requestBundle, DETECT_WAIT_TIME);
        return new RecognizeAndRouteResult().convertToVisionResult(responseBundle);
    }

    /**
     * 关闭引擎处理
     */
    public void close() {
        // Unlike the factories and open, close logs a warning and then throws
        // IllegalThreadStateException with no message on the main thread; on other threads it
        // sends an empty Bundle to the base close.
        if (isMainThread()) {
            VisionLog.warn(TAG, "don't call this method in main thread");
            throw new IllegalThreadStateException();
        }
        super.close(new Bundle());
    }
}
