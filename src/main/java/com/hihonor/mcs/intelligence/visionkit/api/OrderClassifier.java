/*
 * Client for an order-classification engine that returns one integer category per image. getClient
 * caps the keep-alive time and writes a service key and business name into the caller's params
 * map; open, categoryClassify and close must then run off the main thread. categoryClassify
 * validates the image and sends a resized bitmap, tagged with the order-classify function key,
 * through the inherited process call with a wait of 1000. It maps the reply this way: a null
 * bundle or an output of ERROR_RESULT_CODE becomes code 101, and any other value becomes code 0
 * carrying that category.
 */
package com.hihonor.mcs.intelligence.visionkit.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.hihonor.mcs.intelligence.visionkit.core.EngineInfoUtil;
import com.hihonor.aipluginengine.vision.common.FeatureAbility;
import com.hihonor.mcs.intelligence.visionkit.core.ServiceManager;
import com.hihonor.mcs.intelligence.visionkit.core.VisionBinderClient;
import com.hihonor.mcs.intelligence.visionkit.data.ResourceInfo;
import com.hihonor.mcs.intelligence.visionkit.data.VisionImage;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.utils.BitmapUtils;

import java.util.Map;

/**
 * 整理分类
 *
 */
public class OrderClassifier extends VisionBinderClient {
    /**
     * 识别错误
     */
    public static final int ERROR_RESULT_CODE = -1;

    /**
     * Used both for the availability lookup and in the resource info that the constructor adds to
     * the base bundle.
     */
    private static final String ENGINE_NAME = "order_classify_engine";

    private static final String TAG = "OrderClassifier";

    /**
     * Upper bound applied in getClient; values at or below it, including negatives, are kept
     * unchanged.
     */
    private static final int MAX_KEEP_ALIVE_TIME = 60;

    /**
     * Private so that clients come only from getClient, after params has received its service and
     * business entries.
     */
    private OrderClassifier(Context context, int keepAliveTime, Map<Object, Object> params) {
        super(context, ENGINE_NAME, keepAliveTime, params);
        baseBundle.putParcelable("resource_info", new ResourceInfo(ENGINE_NAME, ""));
    }

    /**
     * 获取能力可用性
     *
     * @param context 应用上下文
     * @return FeatureAbility 返回能力可用性
     */
    public static FeatureAbility getAvailability(final Context context) {
        FeatureAbility ability = EngineInfoUtil.getAvailability(context, ENGINE_NAME);
        VisionLog.info(TAG, "getAvailability,code = " + ability);
        return ability;
    }

    /**
     * 根据配置信息，获取整理分类客户端实例
     *
     * @param context       上下文
     * @param keepAliveTime 保活时间
     * @param businessName  业务名称
     * @param params        配置
     * @return 整理分类客户端
     */
    public static OrderClassifier getClient(Context context, int keepAliveTime,
                                            String businessName, Map<Object, Object> params) {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        if (keepAliveTime > MAX_KEEP_ALIVE_TIME) {
            keepAliveTime = MAX_KEEP_ALIVE_TIME;
        }
        // 增加此客户端的服务。
        params.put("serviceNameKey",
                ServiceManager.VisionSubService.VISION_FEATURE_EXTRACT_SERVICE);
        // 设置此客户端业务名称
        params.put("businessName", businessName);
        return new OrderClassifier(context, keepAliveTime, params);
    }

    /**
     * 打开连接，启动引擎
     *
     * @return int 错误码，比如引擎启动成功，失败等
     */
    public int open() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // Wait used only when starting the engine; classification uses the shorter clipWaitTime.
        int prepareWaitTime = 5000;
        return super.open(new Bundle(), prepareWaitTime);
    }


    /**
     * 整理分类
     *
     * @param visionImage 输入图片
     * @return 返回分类结果
     */
    public VisionResult<Integer> categoryClassify(final VisionImage visionImage) {
        VisionLog.info(TAG, "categoryClassify in");
        int clipWaitTime = 1000;
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // An image that fails validation returns code 200 without building a request.
        if (!BitmapUtils.checkImageValid(visionImage)) {
            VisionLog.warn(TAG, "checkImageValid fail");
            return new VisionResult<>(200, null);
        }
        Bundle inputBundle = processInputData(visionImage);
        // A null bundle means getTargetBitmap produced no bitmap, which is reported with the same
        // code 200.
        if (inputBundle == null) {
            VisionLog.warn(TAG, "inputBundle is null");
            return new VisionResult<>(200, null);
        }
        Bundle resultBundle = super.process(inputBundle, clipWaitTime);
        int result;
        if (resultBundle != null) {
            // An absent output key defaults to ERROR_RESULT_CODE, so a reply without the key is
            // treated like a failed recognition.
            result = resultBundle.getInt("order_classify_output",
                    ERROR_RESULT_CODE);
        } else {
            result = ERROR_RESULT_CODE;
        }
        // An output of -1 and a null reply both end here as code 101 with no value.
        if (result == ERROR_RESULT_CODE) {
            return new VisionResult<>(101, null);
        }
        return new VisionResult<>(0, result);
    }

    /**
     * 关闭连接
     */
    public void close() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        VisionLog.info(TAG, "close");
        super.close(new Bundle());
    }

    private Bundle processInputData(VisionImage visionImage) {
        VisionLog.debug(TAG, "get clipCategoryExtract Bundle");
        // The resized bitmap comes from the inherited getTargetBitmap; null signals that resizing
        // failed.
        Bitmap resizedBitmap = getTargetBitmap(visionImage);

        if (resizedBitmap == null) {
            VisionLog.warn(TAG, "resize failed");
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("input_image_key", resizedBitmap);
        // The function key selects order classification among the functions of the service that
        // receives this request.
        bundle.putString("input_function_key", "fun_order_classify");
        return bundle;
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
