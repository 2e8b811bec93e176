/*
 * Wraps the image feature extraction engine as a client that turns images into feature vectors and
 * sends existing vectors back for updating. getClient asks the engine for its available model
 * versions and uses the requested version, or the highest one when none is given. It returns null
 * for an unknown version and tags the map with the business name and the feature-extract
 * sub-service. After open, imageFeatureExtract sends one bitmap and converts the reply into an
 * ImageFeatureVector, while updateImageFeature sends up to 200 vectors as bundles and reads back
 * the updated list. Every public call except getAvailability throws IllegalThreadStateException on
 * the main thread.
 */
package com.hihonor.mcs.intelligence.visionkit.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.hihonor.mcs.intelligence.visionkit.core.EngineInfoUtil;
import com.hihonor.aipluginengine.vision.common.FeatureAbility;
import com.hihonor.mcs.intelligence.visionkit.core.ServiceManager;
import com.hihonor.mcs.intelligence.visionkit.core.VisionBinderClient;
import com.hihonor.mcs.intelligence.visionkit.data.ImageFeatureVector;
import com.hihonor.mcs.intelligence.visionkit.data.ResourceInfo;
import com.hihonor.mcs.intelligence.visionkit.data.VisionImage;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * ImageFeatureExtractor ： 图片特征提取.
 *
 * @see com.hihonor.mcs.intelligence.visionkit.api
 */
public class ImageFeatureExtractor extends VisionBinderClient {

    private static final String ENGINE_NAME = "image_feature_extract_engine";

    /**
     * Largest number of vectors updateImageFeature accepts. A list of 201 entries is rejected
     * before any request is made.
     */
    private static final int MAX_VECTORS_SIZE = 200;

    private static final String TAG = "ImageFeatureExtractor";

    /**
     * Empty version, which makes getClient pick the highest available model version.
     */
    private static final String DEFAULT_MODEL_VERSION = "";

    /**
     * Private, so instances come only from getClient after the version has been checked. The
     * chosen version goes into the resource info in baseBundle.
     */
    private ImageFeatureExtractor(
            Context context, int keepAliveTime, String modelVersion, Map<Object, Object> functionMap) {
        super(context, ENGINE_NAME, keepAliveTime, functionMap);
        baseBundle.putParcelable("resource_info", new ResourceInfo(ENGINE_NAME, modelVersion));
    }

    /**
     * 获取 {@link ImageFeatureExtractor} 能力可用状态.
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
     * 获取引擎版本可用列表.
     *
     * @param context android app context
     * @return 当前设备上可用的模型版本列表
     */
    public static List<String> getModelVersion(Context context) {
        if (ImageFeatureExtractor.isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        VisionLog.info(TAG, "get model version");
        // Asks the engine for its version list using the getImageModelVersion method name;
        // getClient validates every requested version against this list.
        return EngineInfoUtil.getModelVersion(context, "getImageModelVersion");
    }

    /**
     * 获取 {@link ImageFeatureExtractor} 服务.
     *
     * @param context android app context
     * @param keepAliveTime 服务保持激活时间 , 单位 (分钟，min)
     * @return {@link ImageFeatureExtractor}客户端，为实例化对象
     */
    public static ImageFeatureExtractor getClient(
            Context context, int keepAliveTime, String businessName, Map<Object, Object> functionMap) {
        // Delegates with an empty model version, so the highest available version is selected.
        return getClient(context, keepAliveTime, DEFAULT_MODEL_VERSION, businessName, functionMap);
    }

    /**
     * 获取 {@link ImageFeatureExtractor} 服务，应用持有客户端后可调用相关API使用其功能。
     *
     * @param context android app context
     * @param keepAliveTime 服务保持激活时间,单位(分钟,min)，值大于60则取60
     * @param modelVersion 模型版本号字符串，为空时取可用的最大版本
     * @return {@link ImageFeatureExtractor}客户端，为实例化对象；版本不受支持时为 null。
     */
    public static ImageFeatureExtractor getClient(
            Context context, int keepAliveTime, String modelVersion,
            String businessName, Map<Object, Object> functionMap) {
        if (ImageFeatureExtractor.isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // Same cap as the other clients: 90 becomes 60, and smaller values are kept.
        if (keepAliveTime > 60) {
            keepAliveTime = 60;
        }
        List<String> versions = ImageFeatureExtractor.getModelVersion(context);
        String version = modelVersion;
        // modelVersion must not be null because isBlank is called on it. Collections.max uses
        // natural String order, which compares character by character, so between "1.9" and "1.10"
        // it returns "1.9".
        if (version.isBlank() && !versions.isEmpty()) {
            version = Collections.max(versions);
        }
        // The map is modified before the version check, so the caller's map keeps these entries
        // even when null is returned.
        functionMap.put("businessName", businessName);
        functionMap.put(
                "serviceNameKey",
                ServiceManager.VisionSubService.VISION_FEATURE_EXTRACT_SERVICE);
        // If no versions are available and the request was blank, the version stays blank and the
        // empty list cannot contain it, so null is returned.
        if (!versions.contains(version)) {
            VisionLog.error(TAG, "support model versions is " + versions +
                    " input model versions is error : " + version);
            return null;
        } else {
            return new ImageFeatureExtractor(context, keepAliveTime, version, functionMap);
        }
    }

    /**
     * {@link ImageFeatureExtractor} 服务开始.
     *
     * @return 服务启动状态.
     */
    public int open() {
        if (ImageFeatureExtractor.isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        int timeout = 5000;
        // Opening waits up to 5000.
        return super.open(new Bundle(), timeout);
    }

    /**
     * 提取图片特征向量.
     *
     * @param image 需要提取特征的图片
     * @return 处理后得到的 {@code VisionResult<ImageFeatureVector>}
     */
    public VisionResult<ImageFeatureVector> imageFeatureExtract(VisionImage image) {
        if (ImageFeatureExtractor.isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        if (!BitmapUtils.checkImageValid(image)) {
            return new VisionResult<>(200, null);
        }
        // A null bundle means getTargetBitmap produced no bitmap. Like an invalid image, this
        // yields code 200 with no payload.
        Bundle inputBundle = processInputData(image);
        if (inputBundle == null) {
            return new VisionResult<>(200, null);
        }
        // Extraction waits only up to 1000 before the reply is converted by ImageFeatureVector.
        int timeout = 1000;
        Bundle processResult = super.process(inputBundle, timeout);
        ImageFeatureVector imageFeatureVector = new ImageFeatureVector();
        return imageFeatureVector.convertToVisionResult(processResult);
    }

    /**
     * 更新图片的特征向量.
     *
     * @param featureVector 需要更新的图片特征向量的集合
     * @return 处理后得到的 {@code VisionResult<List<ImageFeatureVector>>}
     */
    public VisionResult<List<ImageFeatureVector>> updateImageFeature(ArrayList<ImageFeatureVector> featureVector) {
        if (ImageFeatureExtractor.isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // Accepts between 1 and 200 entries. A null list, an empty list or a larger list returns
        // 200 with no payload.
        if (featureVector == null || featureVector.isEmpty() || featureVector.size() > MAX_VECTORS_SIZE) {
            return new VisionResult<>(200, null);
        }
        // Null entries are skipped while building the bundle, so fewer vectors than the list size
        // may be sent.
        Bundle inputBundle = getUpdateImageFeatureInputBundle(featureVector);
        int timeout = 200;
        Bundle updateFeatureResult = super.process(inputBundle, timeout);
        // A missing reply maps to code 101, unlike the 200 used for rejected input.
        if (updateFeatureResult == null) {
            return new VisionResult<>(101, null);
        }
        // Setting this class's loader lets getParcelableArrayList unmarshal the ImageFeatureVector
        // parcelables contained in the reply.
        updateFeatureResult.setClassLoader(getClass().getClassLoader());
        List<ImageFeatureVector> updatedVectors = updateFeatureResult.getParcelableArrayList("image_text_match_output");
        // If the reply lacks resultCode, getInt yields 0.
        return new VisionResult<>(updateFeatureResult.getInt("resultCode"), updatedVectors);
    }

    /** {@link ImageFeatureExtractor} 服务关闭，执行后为非激活. */
    public void close() {
        if (ImageFeatureExtractor.isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        VisionLog.info(TAG, "close");
        super.close(new Bundle());
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * Both request kinds use the same input key. This one stores a single bitmap there, while the
     * update request stores a list of bundles, and each sets its own input_function_key value.
     */
    private Bundle processInputData(VisionImage imageInput) {
        VisionLog.debug(TAG, "get ImageEncode Bundle");
        Bitmap encodeBitmap = getTargetBitmap(imageInput);
        if (encodeBitmap == null) {
            VisionLog.warn(TAG, "resize failed");
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("image_text_match_image_input", encodeBitmap);
        bundle.putString("input_function_key", "imageFeatureExtract");
        return bundle;
    }

    /**
     * Converts each non-null vector with convertToBundle and stores the resulting list under the
     * key that processInputData uses for a bitmap.
     */
    private Bundle getUpdateImageFeatureInputBundle(ArrayList<ImageFeatureVector> imageFeatureVector) {
        Bundle inputBundle = new Bundle();
        ArrayList<Bundle> bundles = new ArrayList<>();
        for (ImageFeatureVector vector : imageFeatureVector) {
            if (vector != null) {
                Bundle bundle = vector.convertToBundle();
                bundles.add(bundle);
            }
        }
        inputBundle.putParcelableArrayList("image_text_match_image_input", bundles);
        inputBundle.putString("input_function_key", "updateImageFeature");
        return inputBundle;
    }
}
