/*
 * Client for a remote image-enhancement engine, reached through the inherited binder client. It
 * offers one-shot enhancement, service-right queries, cancellation and a push channel for
 * photo-enhancement results. getClient clamps the keep-alive time and builds the instance; the
 * constructor stores an authorization flag and one ResourceInfo per requested function name in
 * baseBundle. Each request builds a Bundle with the engine's string keys, sends it through process
 * and converts the reply bundle into a result object. The listener methods share one
 * IVisionServiceCallback binder and a copy-on-write listener list, and every pushed result is
 * handed to all listeners currently in that list.
 */
package com.hihonor.mcs.intelligence.visionkit.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.hihonor.mcs.intelligence.visionkit.IVisionServiceCallback;
import com.hihonor.mcs.intelligence.visionkit.core.EngineInfoUtil;
import com.hihonor.aipluginengine.vision.common.FeatureAbility;
import com.hihonor.mcs.intelligence.visionkit.core.VisionBinderClient;
import com.hihonor.mcs.intelligence.visionkit.data.ResourceInfo;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.data.imageenhance.ImageEnhanceMode;
import com.hihonor.mcs.intelligence.visionkit.data.imageenhance.ImageEnhanceParameter;
import com.hihonor.mcs.intelligence.visionkit.data.imageenhance.ImageEnhanceResult;
import com.hihonor.mcs.intelligence.visionkit.data.imageenhance.PhotoEnhanceResultListener;
import com.hihonor.mcs.intelligence.visionkit.data.imageenhance.ServiceRightQueryParam;
import com.hihonor.mcs.intelligence.visionkit.data.imageenhance.ServiceRightResult;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 图像增强组件
 *
 */
public class ImageEnhancer extends VisionBinderClient {
    /**
     * 功能标识：通用图像增强功能
     */
    public static final String GENERAL_IMAGE_ENHANCE = "general_img_enhance_feature";

    /**
     * 功能标识：图片增强功能
     */
    public static final String PHOTO_IMAGE_ENHANCE = "photo_img_enhance_feature";

    /**
     * 增强优先级的额外参数键
     */
    public static final String EXTRA_ENHANCE_PRIORITY = "extra_enhance_priority";

    /**
     * 增强优先级：默认
     */
    public static final int ENHANCE_PRIORITY_DEFAULT = 0;

    /**
     * 增强优先级：优先
     */
    public static final int ENHANCE_PRIORITY_ADVANCE = 1;

    /**
     * Engine name used by getClient and getAvailability; the constructor itself takes the engine
     * name as a parameter.
     */
    private static final String ENGINE_NAME = "image_enhance_engine";
    private static final String TAG = "ImageEnhancer";
    /**
     * Wait passed to every process call in this class; PREPARE_WAIT_TIME below is the wait passed
     * to open.
     */
    private static final int DETECT_WAIT_TIME = 1000 * 60;
    private static final int PREPARE_WAIT_TIME = 1000 * 10;
    /**
     * Upper bound that getClient applies to the caller's keep-alive time.
     */
    private static final int MAX_KEEP_ALIVE_TIME = 60;
    // 回调注册
    public static final String FUNCTION_REGISTER_LISTENER = "fun_register_listener";
    // 回调解除注册
    public static final String FUNCTION_UNREGISTER_LISTENER = "fun_unregister_listener";
    // 服务状态查询
    public static final String FUNCTION_QUERY_SERVICE_STATUS = "fun_query_service_status";
    /**
     * Copy-on-write lets onResult iterate on a binder thread while register and unregister change
     * the list, without ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<PhotoEnhanceResultListener> listenerList = new CopyOnWriteArrayList<>();
    /**
     * Prefix for the ids made by getTaskId, taken from getClient's businessPackageName.
     */
    private final String mBusinessName;
    /**
     * One callback binder is shared by every registration, and each incoming result goes to every
     * listener in listenerList with no filtering by task_id.
     */
    private final IVisionServiceCallback visionServiceCallback = new IVisionServiceCallback.Stub() {
        @Override
        public void onResult(Bundle extras) {
            VisionLog.info(TAG, "receive camera telephone call back");
            VisionResult<ImageEnhanceResult> visionResult
                    = new ImageEnhanceResult().convertToVisionResult(extras);
            int resultCode = visionResult.getResultCode();
            ImageEnhanceResult result = visionResult.getResult();
            VisionLog.info(TAG, "receive camera telephone listenerSize: " + listenerList.size());
            if (result != null) {
                listenerList.forEach(listener -> listener.onResult(result));
            } else {
                VisionLog.error(TAG, "register call back error" + resultCode);
            }
        }
    };

    /**
     * 构造方法
     *
     * @param context 上下文的application
     * @param businessPackageName 业务包名
     * @param engineName 引擎名称
     * @param timeOut 客户端资源保留时间
     * @param extraInfo 额外参数
     * @param funcName 功能标识
     */
    protected ImageEnhancer(Context context, String businessPackageName, String engineName, int timeOut,
            Map<Object, Object> extraInfo, List<String> funcName) {
        super(context, engineName, timeOut, extraInfo);
        // Defaults to false and is taken from extraInfo only when the stored value is a Boolean,
        // so the string "true" leaves it false.
        boolean isAuthorization = false;
        if (extraInfo != null && extraInfo.containsKey("isAuthorization")) {
            Object isAuth = extraInfo.getOrDefault("isAuthorization", false);
            if (isAuth instanceof Boolean) {
                isAuthorization = (Boolean) isAuth;
            }
        }
        this.mBusinessName = businessPackageName;
        String funcAuth = "isAuthorization";
        baseBundle.putBoolean(funcAuth, isAuthorization);
        ArrayList<ResourceInfo> resourceInfoList = new ArrayList<>();
        // One ResourceInfo per function name, each with an empty version; a null funcName throws
        // NullPointerException here.
        funcName.forEach(func -> resourceInfoList.add(new ResourceInfo(func, "")));
        baseBundle.putParcelableArrayList("resource_info", resourceInfoList);
    }

    /**
     * 获取专有增强能力，用于确认设备能力
     *
     * @param context 上下文的application
     * @return 功能可用状态
     */
    public static Map<String, FeatureAbility> getAvailability(Context context) {
        // Returns the abilities keyed by function name for this engine, as reported by
        // EngineInfoUtil.
        return EngineInfoUtil.getMulAvailability(context, ENGINE_NAME);
    }

    /**
     * taskId生成
     *
     * @return taskId字段
     */
    public String getTaskId() {
        // For a business name of demo, this gives demo_ followed by a 36-character lower-case
        // random UUID. Locale.ROOT keeps the lower-casing independent of the device language.
        return mBusinessName + "_" + UUID.randomUUID().toString().toLowerCase(Locale.ROOT);
    }

    /**
     * 获取ImageEnhancer对象
     *
     * @param context     上下文的application
     * @param timeOut     预加载客户端相关资源最大保留时间
     * @param businessPackageName 包名
     * @param funcName 功能标识
     * @param extraInfo 额外信息
     * @return ImageEnhancer对象
     */
    public static ImageEnhancer getClient(Context context, int timeOut, List<String> funcName,
            String businessPackageName, Map<Object, Object> extraInfo) {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // Only the upper bound is clamped: 90 becomes 60, while 30, or a negative value, passes
        // through unchanged.
        int maxKeepAliveTime = timeOut > MAX_KEEP_ALIVE_TIME ? MAX_KEEP_ALIVE_TIME : timeOut;
        // The caller's map is changed in place; a null map throws NullPointerException here.
        extraInfo.put("businessName", businessPackageName);
        return new ImageEnhancer(context, businessPackageName, ENGINE_NAME, maxKeepAliveTime,
                extraInfo, funcName);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    public int open() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // Opens with an empty bundle and PREPARE_WAIT_TIME, and returns the superclass's int
        // unchanged.
        return super.open(new Bundle(), PREPARE_WAIT_TIME);
    }

    /**
     * 查询是否有图片增强服务
     *
     * @param param 查询参数
     * @return 服务查询结果
     */
    public VisionResult<ServiceRightResult> queryEnhanceServiceRight(ServiceRightQueryParam param) {
        VisionLog.info(TAG, "queryLimitTimes process start");
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // A null param returns 200 with a null result instead of throwing.
        if (param == null) {
            VisionLog.error(TAG, "param is null");
            return new VisionResult<>(200, null);
        }
        VisionLog.debug(TAG, String.format(Locale.ROOT, "feature: %s", param.getFeature()));
        Bundle inputBundle = param.toBundle();
        // Only the feature normal_enhance selects general mode; any other value, null included,
        // selects photo mode. The mode's ordinal is what is sent, so reordering ImageEnhanceMode
        // changes the request.
        ImageEnhanceMode imageEnhanceMode = ("normal_enhance".equals(param.getFeature())) ?
                ImageEnhanceMode.GENERAL_IMAGE_ENHANCE_MODE : ImageEnhanceMode.PHOTO_ENHANCE_MODE;
        inputBundle.putInt("bundle_key_enhance_type", imageEnhanceMode.ordinal());
        // The function key tells the engine this is a service-status query rather than an
        // enhancement.
        inputBundle.putString("input_function_key", FUNCTION_QUERY_SERVICE_STATUS);
        Bundle outputBundle = super.process(inputBundle, DETECT_WAIT_TIME);
        // A null reply is reported as 101.
        if (outputBundle == null){
            VisionLog.error(TAG, "outputBundle is null");
            return new VisionResult<>(101, null);
        }
        return new ServiceRightResult().convertToVisionResult(outputBundle);
    }

    /**
     * 注册图片增强回调接口
     *
     * @param listener 回调接口
     * @return 结果码
     */
    public int registerPhotoEnhanceCallback(final PhotoEnhanceResultListener listener) {
        VisionLog.info(TAG, "registerTelephoneEnhanceCallback process start");
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        if (listener == null) {
            VisionLog.error(TAG, "listener is null");
            return 101;
        }
        // The listener joins the local list before the engine call, and the list accepts the same
        // listener more than once.
        this.listenerList.add(listener);
        Bundle inputBundle = new Bundle();
        inputBundle.putInt("bundle_key_enhance_type",
                ImageEnhanceMode.PHOTO_ENHANCE_MODE.ordinal());
        inputBundle.putString("input_function_key", FUNCTION_REGISTER_LISTENER);
        // The listener's UUID is the task_id the engine receives; unregistering sends the same id.
        inputBundle.putString("task_id", listener.getUUID());
        inputBundle.putBinder("bundle_key_telephone_enhance_listener", this.visionServiceCallback.asBinder());
        Bundle outputBundle = this.process(inputBundle, DETECT_WAIT_TIME);
        // A reply without a resultCode entry yields -1.
        int resultCode = outputBundle.getInt("resultCode", -1);
        VisionLog.info(TAG, "result code: " + resultCode);
        return resultCode;
    }

    /**
     * 解除图片增强回调接口
     *
     * @param listener 回调接口
     * @return 结果码
     */
    public int unregisterPhotoEnhanceCallback(final PhotoEnhanceResultListener listener) {
        VisionLog.info(TAG, "registerTelephoneEnhanceCallback process start");
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        if (listener == null) {
            VisionLog.error(TAG, "listener is null");
            return 101;
        }
        // An unknown listener returns 101 without contacting the engine; a known one is removed
        // locally before the remote call.
        if (!this.listenerList.remove(listener)) {
            return 101;
        }
        Bundle inputBundle = new Bundle();
        inputBundle.putInt("bundle_key_enhance_type",
                ImageEnhanceMode.PHOTO_ENHANCE_MODE.ordinal());
        inputBundle.putString("input_function_key", FUNCTION_UNREGISTER_LISTENER);
        inputBundle.putString("task_id", listener.getUUID());
        // The shared callback binder is sent again so that the engine can match the unregistration
        // with the registration.
        inputBundle.putBinder("bundle_key_telephone_enhance_listener", this.visionServiceCallback.asBinder());
        Bundle outputBundle = this.process(inputBundle, DETECT_WAIT_TIME);
        int resultCode = outputBundle.getInt("resultCode", -1);
        VisionLog.info(TAG, "result code: " + resultCode);
        return resultCode;
    }

    /**
     * 图像增强
     *
     * @param parameter  入参
     * @param extraInfo  额外信息
     * @return 增强结果
     */
    public VisionResult<ImageEnhanceResult> enhanceImage(ImageEnhanceParameter parameter,
            HashMap<String, Object> extraInfo) {
        VisionLog.info(TAG, "imageEnhancer process start");
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // A null parameter returns 200 with a null result instead of throwing.
        if (parameter == null) {
            VisionLog.error(TAG, "param is null");
            return new VisionResult<>(200, null);
        }
        Bundle inputBundle = getBundle(parameter, extraInfo);
        if (inputBundle.isEmpty()){
            VisionLog.error(TAG, "inputBundle is illegal");
            return new VisionResult<>(200, null);
        }
        Bundle outputBundle = super.process(inputBundle, DETECT_WAIT_TIME);
        if (outputBundle == null){
            VisionLog.error(TAG, "outputBundle is null");
            return new VisionResult<>(101, null);
        }
        // The reply is converted through a throwaway ImageEnhanceResult instance, the same way
        // pushed results are.
        return new ImageEnhanceResult().convertToVisionResult(outputBundle);
    }

    /**
     * Packs the parameter under the engine's keys; when no image is set, the bitmap key is left
     * out and only the URI refers to the picture.
     */
    private Bundle getBundle(ImageEnhanceParameter parameter, HashMap<String, Object> extraInfo) {
        Bundle bundle = new Bundle();
        if (parameter.getVisionImage() != null){
            // The bitmap comes from the inherited getTargetBitmap.
            Bitmap bitmap = getTargetBitmap(parameter.getVisionImage());
            bundle.putParcelable("bundle_key_input_bitmap", bitmap);
        }else {
            VisionLog.warn(TAG, "imageEnhancer input visionImg is null");
        }
        // The enhance mode is sent as whatever int the parameter supplies; unlike
        // queryEnhanceServiceRight, nothing maps it here.
        bundle.putInt("bundle_key_enhance_type", parameter.getEnhanceMode());
        bundle.putString("bundle_key_IMG_URI", parameter.getUri());
        // clientSessionId is also the key cancel sends, so passing this session id to cancel
        // targets this request.
        bundle.putString("clientSessionId", parameter.getSessionId());
        // Stored as a Serializable HashMap, so every value in it must be serializable for the
        // bundle to be marshalled.
        bundle.putSerializable("bundle_key_extra_info", extraInfo);
        return bundle;
    }

    public void close() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        VisionLog.info(TAG, "imageEnhancer close");
        super.close(new Bundle());
    }

    public int cancel(String sessionId) {
        VisionLog.info(TAG, "imageEnhancer cancel start");
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        Bundle inputBundle = new Bundle();
        // Only the session id is sent; it must match the clientSessionId given in the
        // ImageEnhanceParameter of the request to cancel.
        inputBundle.putString("clientSessionId", sessionId);
        return super.cancel(inputBundle);
    }
}
