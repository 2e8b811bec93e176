/*
 * Wraps the image extension engine as a client. getClient caps the keep-alive time, records the
 * business name in the extra map and builds an instance whose base bundle carries the
 * authorization flag and a resource descriptor. Callers then open the service, call process for
 * each image with its four extension margins and rotation angle, may cancel a request, and close
 * when done. process validates the image and the parameters, packs them into a bundle with a fresh
 * session id, waits on the engine and converts the reply into an ImageExtendResult. Every instance
 * call, like getClient, throws IllegalThreadStateException on the main thread.
 */
package com.hihonor.mcs.intelligence.visionkit.api;

import android.content.Context;
import android.os.Bundle;

import com.hihonor.mcs.intelligence.visionkit.core.EngineInfoUtil;
import com.hihonor.aipluginengine.vision.common.FeatureAbility;
import com.hihonor.mcs.intelligence.visionkit.core.VisionBinderClient;
import com.hihonor.mcs.intelligence.visionkit.data.ResourceInfo;
import com.hihonor.mcs.intelligence.visionkit.data.VisionImage;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.data.imageextend.ImageExtendParameter;
import com.hihonor.mcs.intelligence.visionkit.data.imageextend.ImageExtendResult;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.utils.BitmapUtils;

import java.util.Map;
import java.util.UUID;

/**
 * ImageExtender ： 图像外拓.
 *
 * @see com.hihonor.mcs.intelligence.visionkit.api
 */
public class ImageExtender extends VisionBinderClient {
    private static final String TAG = "ImageExtender";

    /**
     * Engine identifier used for the availability and version lookups and as the resource name
     * placed in the base bundle.
     */
    private static final String ENGINE_NAME = "image_extend_engine";

    /**
     * Upper bound that getClient applies to keepAliveTime; larger values are clamped to it, while
     * smaller or negative values pass through unchanged.
     */
    private static final int MAX_KEEP_ALIVE_TIME = 60;

    private static final int IMAGE_MAX_SIZE = 5 * 1024 * 1024;

    /**
     * Timeout of 60000 handed to the superclass for each process call.
     */
    private static final int DETECT_WAIT_TIME = 1 * 60 * 1000;

    /**
     * Timeout of 10000 handed to the superclass when opening the service.
     */
    private static final int PREPARE_WAIT_TIME = 1 * 10 * 1000;

    protected ImageExtender(Context context, String engineName, int keepAliveTime, Map<Object, Object> extra) {
        super(context, engineName, keepAliveTime, extra);
        boolean isAllowOnline = false;
        // Only a Boolean value stored under isAuthorization enables online use. A missing key, a
        // null map, or a value of another type such as the string "true" leaves the flag false.
        if (extra != null && extra.containsKey("isAuthorization")) {
            Object isPreference = extra.getOrDefault("isAuthorization", false);
            if (isPreference instanceof Boolean) {
                isAllowOnline = (boolean) isPreference;
            }
        }
        // Written after the superclass constructor has run, because baseBundle is inherited from
        // it. The model version in the resource info is left empty.
        baseBundle.putBoolean("isAuthorization", isAllowOnline);
        baseBundle.putParcelable("resource_info", new ResourceInfo(ENGINE_NAME, ""));
    }

    /**
     * 获取 {@link ImageExtender} 能力可用状态.
     *
     * @param context android app context
     * @return 当前设备能力可用状态
     */
    public static FeatureAbility getAvailability(Context context) {
        FeatureAbility availability = EngineInfoUtil.getAvailability(context, ENGINE_NAME);
        VisionLog.info(TAG, "getAvailability,code = " + availability);
        return availability;
    }

    /**
     * 获取图像外拓的引擎版本.
     *
     * @param context 用户上下文 context
     * @return 处理后得到的引擎 version
     */
    public static String getEngineVersion(Context context) {
        String version = EngineInfoUtil.getPluginEngineVersionInfo(context, ENGINE_NAME);
        VisionLog.info(TAG, "get engine version: " + version);
        return version;
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * 获取 {@link ImageExtender} 服务，应用持有客户端后可调用相关API使用其功能。
     *
     * @param context android context
     * @param keepAliveTime 服务保持激活时间,单位(分钟,min)，值大于MAX_KEEP_ALIVE_TIME则取MAX_KEEP_ALIVE_TIME
     * @return {@link ImageExtender}客户端，为实例化对象
     */
    public static ImageExtender getClient(
            Context context, int keepAliveTime, String businessName, Map<Object, Object> extra) {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // For example, a request for 90 minutes becomes 60.
        if (keepAliveTime > MAX_KEEP_ALIVE_TIME) {
            keepAliveTime = MAX_KEEP_ALIVE_TIME;
        }
        // extra must not be null here because put is called on it directly, even though the
        // constructor tolerates a null map. The caller's map is modified in place.
        extra.put("businessName", businessName);
        return new ImageExtender(context, ENGINE_NAME, keepAliveTime, extra);
    }

    /**
     * {@link ImageExtender} 服务开始.
     *
     * @return 服务启动状态
     */
    public int open() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // A fresh empty bundle is passed; the per-client settings were already placed in
        // baseBundle by the constructor.
        return super.open(new Bundle(), PREPARE_WAIT_TIME);
    }

    /**
     * {@link ImageExtender} 服务进行图像外拓.
     *
     * @param image 传入的图片
     * @param param 传入的引擎参数
     * @return 处理后得到的 {@code VisionResult<ImageExtendResult>}.
     */
    public VisionResult<ImageExtendResult> process(VisionImage image, ImageExtendParameter param) {
        VisionLog.info(TAG, "imageExtender process start");
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // Each rejection returns result code 200 with a null payload instead of throwing, so
        // callers must inspect the code.
        if (!BitmapUtils.checkImageValid(image)) {
            VisionLog.error(TAG, "VisionImage is illegal");
            return new VisionResult<>(200, null);
        }
        // param is null-checked first because checkDetectParams is invoked on the same object it
        // receives.
        if (param == null || !param.checkDetectParams(param)) {
            VisionLog.error(TAG, "ImageExtendParameter is illegal");
            return new VisionResult<>(200, null);
        }
        Bundle inputBundle = getBundle(image, param);
        if (inputBundle.isEmpty()) {
            VisionLog.error(TAG, "inputBundle is illegal");
            return new VisionResult<>(200, null);
        }
        // A new random id is generated per call, so every process request carries a distinct
        // session id.
        String clientSessionId = UUID.randomUUID().toString();
        inputBundle.putString("clientSessionId", clientSessionId);
        // Blocks for up to DETECT_WAIT_TIME; the output bundle goes straight to ImageExtendResult
        // for conversion.
        Bundle outputBundle = super.process(inputBundle, DETECT_WAIT_TIME);
        ImageExtendResult imageExtendResult = new ImageExtendResult();
        return imageExtendResult.convertToVisionResult(outputBundle);
    }

    /**
     * 取消图像外拓处理.
     *
     * @return 取消请求的结果
     */
    public int cancel() {
        VisionLog.info(TAG, "imageExtender cancel start");
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // Sends an empty bundle and returns the superclass status code as it is.
        return super.cancel(new Bundle());
    }

    /**
     * Puts the bitmap from getTargetBitmap under input_image_key, copies the top, bottom, left and
     * right margins as floats, and copies the rotation angle as an int.
     */
    private Bundle getBundle(VisionImage image, ImageExtendParameter param) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("input_image_key", getTargetBitmap(image));
        bundle.putFloat("imageExtendTop", param.getTop());
        bundle.putFloat("imageExtendBottom", param.getBottom());
        bundle.putFloat("imageExtendLeft", param.getLeft());
        bundle.putFloat("imageExtendRight", param.getRight());
        bundle.putInt("imageExtendRotateAngle", param.getRotateAngle());
        return bundle;
    }

    /** {@link ImageExtender} 服务关闭，执行后为非激活 */
    public void close() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        VisionLog.info(TAG, "close");
        super.close(new Bundle());
    }
}
