/*
 * Client for a remote engine that matches an image against text, or a list of image feature
 * vectors against a query. A caller gets an instance from getClient, which clamps the keep-alive
 * time and adds service and business keys to the config. The constructor then puts one
 * ResourceInfo per distinct feature into the base bundle, open connects with a 5000 wait, and
 * close releases the server side. Each match call must run off the main thread, validates its
 * input, builds a request Bundle tagged with input_function_key, sends it through process with a
 * 1000 wait and unpacks the reply in getResult. Invalid input returns result code 200 with a null
 * list and sends no request.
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
import com.hihonor.mcs.intelligence.visionkit.data.generationservice.TextForImage;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图片检索服务，做图片与文本或图片与图片之间的语义匹配。
 */
public class TextMatcher extends VisionBinderClient {
    /**
     * textMatch算子输入项，可设置文本最大长度
     */
    public static String MATCH_TEXT_LENGTH = "ext_match_max_text_length";

    /**
     * textMatch算子输入项，设置是否添加时间标签
     */
    public static String MATCH_TEXT_TIME_LABEL = "ext_match_time_label";

    /**
     * textMatch算子输入项，返回结果个数
     */
    public static String MATCH_TOP_NUM = "ext_match_top_num_input";

    /**
     * 文本检索能力标识
     */
    public static final String TEXT_MATCH_FEATURE = "text_match";

    /**
     * 语义检索能力标识
     */
    public static final String SEMANTIC_MATCH_FEATURE = "semantic_match";

    /**
     * 主体检索能力标识
     */
    public static final String SUBJECT_MATCH_FEATURE = "subject_match";

    private static final String TAG = "TextMatcher";

    private static final String ENGINE_NAME = "text_match_engine";

    // 当前算子默认模型版本号
    private static final String DEFAULT_MODEL_VERSION = "";

    /**
     * Wait passed to process for every match request; open uses its own 5000 wait instead.
     */
    private static final int MAX_TEXT_MATCH_WAIT_TIME = 1000;

    // 单位为秒
    private static final int MAX_KEEP_ALIVE_TIME = 60;

    /**
     * Static cache shared by all instances and filled only when the engine reports SUPPORT, so an
     * unsupported device leaves it empty and each later getAbility call queries the engine again.
     */
    private static Map<String, FeatureAbility> abilities = new HashMap<>();

    /**
     * Builds the resource list in featureList order and skips repeats, so ["text_match",
     * "semantic_match", "text_match"] yields two ResourceInfo entries, both carrying modelVersion.
     */
    private TextMatcher(Context context,
        int keepAliveTime, String modelVersion, List<String> featureList, HashMap<Object, Object> processConfigInfo) {
        super(context, ENGINE_NAME, keepAliveTime, processConfigInfo);
        ArrayList<ResourceInfo> resourceInfoList = new ArrayList<>(featureList.size());
        List<String> duplicateFeatureList = new ArrayList<>();
        for (String feature : featureList) {
            if (duplicateFeatureList.contains(feature)) {
                continue;
            }
            resourceInfoList.add(new ResourceInfo(feature, modelVersion));
            duplicateFeatureList.add(feature);
        }
        // Stored on baseBundle, the bundle inherited from VisionBinderClient, under the key
        // resource_info_list.
        baseBundle.putParcelableArrayList("resource_info_list", resourceInfoList);
    }

    /**
     * 获取当前设备的文本检索能力。
     *
     * @param context 调用方模块上下文.
     * @return 各能力标识对应的 FeatureAbility
     */
    public static Map<String, FeatureAbility> getAbility(Context context) {
        // The engine is queried only while the cache is empty; once filled, the same map instance
        // is returned and the context argument is ignored.
        if (abilities.isEmpty()) {
            FeatureAbility availability = EngineInfoUtil.getAvailability(context, ENGINE_NAME);
            VisionLog.info(TAG, "getAvailability,code = " + availability);
            // All three feature keys share the single engine availability; any other result leaves
            // the returned map empty rather than holding a non-SUPPORT value.
            if (availability == FeatureAbility.SUPPORT) {
                abilities.put(TEXT_MATCH_FEATURE, availability);
                abilities.put(SEMANTIC_MATCH_FEATURE, availability);
                abilities.put(SUBJECT_MATCH_FEATURE, availability);
            }
        }
        return abilities;
    }

    /**
     * 创建TextMatcher 客户端
     *
     * <p>根据业务名称和功能列表创建TextMatcher实例</p>
     *
     * @param context       调用方模块上下文.
     * @param keepAliveTime 算子保活时间(单位s)，[0, 60], 0代表立即释放
     * @param businessName  业务名
     * @param featureList   需要使用的功能
     * @param configInfo    输入配置信息
     * @return TextMatcher
     */
    public static TextMatcher getClient(Context context,
        int keepAliveTime, String businessName, List<String> featureList, HashMap<Object, Object> configInfo) {
        // Request and release methods in this class apply this same main-thread guard, so none of
        // them may be called from the UI thread.
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }

        // Only the upper bound is enforced here: 90 becomes 60, while smaller values pass through
        // unchanged.
        if (keepAliveTime > MAX_KEEP_ALIVE_TIME) {
            keepAliveTime = MAX_KEEP_ALIVE_TIME;
        }
        // Writes into the caller's map, so configInfo must be non-null and mutable, and these two
        // keys overwrite any entries the caller already set.
        configInfo.put("serviceNameKey", ServiceManager.VisionSubService.VISION_FEATURE_EXTRACT_SERVICE);
        configInfo.put("businessName", businessName);
        return new TextMatcher(context, keepAliveTime, DEFAULT_MODEL_VERSION, featureList, configInfo);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * 初始化TextMatcher
     *
     * <p>连接服务端引擎。</p>
     *
     * @return 返回码
     */
    public int open() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // 连接服务端，等待初始化结果
        return super.open(new Bundle(), 5000);
    }

    /**
     * 文本检索
     *
     * <p>获取 textMatch 最终返回数据</p>
     *
     * @param visionImage 传入的 visionImage 对象
     * @param configInfo 配置输入项
     *
     * @return VisionResult<List<TextForImage> />该结构中含有返回码及结果数组
     */
    public VisionResult<List<TextForImage>> textMatch(VisionImage visionImage, HashMap<Object, Object> configInfo) {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }

        // 如果入参检测为不合法，则直接返回错误码
        if (!BitmapUtils.checkImageValid(visionImage) || configInfo == null || configInfo.isEmpty()) {
            // 200 is the code this class returns for rejected input; unlike semantic and subject
            // matching, an empty config is also rejected here.
            return new VisionResult<List<TextForImage>>(200, null);
        }
        // Returns null when no target bitmap can be obtained from the image, which is reported
        // with the same code 200.
        Bundle imageMatchInputBundle = processTextMatchInputData(visionImage, configInfo);
        if (imageMatchInputBundle == null) {
            return new VisionResult<List<TextForImage>>(200, null);
        }

        // 处理请求，等待返回
        Bundle resultBundle = process(imageMatchInputBundle, MAX_TEXT_MATCH_WAIT_TIME);

        // The result code and list come straight from the server reply, so a successful call can
        // still carry a non-zero code.
        return getResult(resultBundle);
    }

    /**
     * 图片语义检索
     *
     * <p>根据输入的图片库特征向量进行语义检索</p>
     *
     * @param imageFeatureVectors   图片库特征
     * @param configInfo            配置输入项
     *
     * @return VisionResult<List<TextForImage> />该结构中含有返回码及结果数组
     */
    public VisionResult<List<TextForImage>> semanticMatch(List<ImageFeatureVector> imageFeatureVectors,
        HashMap<Object, Object> configInfo) {
        return semanticAndSubjectMatch(imageFeatureVectors, configInfo, SEMANTIC_MATCH_FEATURE);
    }

    /**
     * 图库主体检索
     *
     * <p>根据输入的图片库特征向量进行主体检索</p>
     *
     * @param imageFeatureVectors   图片库特征
     * @param configInfo            配置输入项
     *
     * @return VisionResult<List<TextForImage> />该结构中含有返回码及结果数组
     */
    public VisionResult<List<TextForImage>> subjectMatch(List<ImageFeatureVector> imageFeatureVectors,
        HashMap<Object, Object> configInfo) {
        return semanticAndSubjectMatch(imageFeatureVectors, configInfo, SUBJECT_MATCH_FEATURE);
    }

    /**
     * Shared path for semanticMatch and subjectMatch; the two differ only in the function string
     * sent as input_function_key.
     */
    private VisionResult<List<TextForImage>> semanticAndSubjectMatch(List<ImageFeatureVector> imageFeatureVectors,
        HashMap<Object, Object> configInfo, String inputFunction) {
        VisionLog.info(TAG, "start match, type is" + inputFunction);
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }

        // 如果入参检测为不合法，则直接返回错误码
        if (!checkImageFeaturesValid(imageFeatureVectors)) {
            // The message says null, but this branch also covers an empty list or a first element
            // without a model version.
            VisionLog.error(TAG, "imageFeatures is null");
            return new VisionResult<List<TextForImage>>(200, null);
        }
        // configInfo is not checked here, so a null or empty config simply leaves the extra-info
        // entry out of the request.
        Bundle imageMatchInputBundle = processSemanticMatchData(imageFeatureVectors, inputFunction, configInfo);

        // 处理请求，等待返回
        Bundle resultBundle = process(imageMatchInputBundle, MAX_TEXT_MATCH_WAIT_TIME);

        return getResult(resultBundle);
    }

    /**
     * 释放TextMatcher占用的资源
     *
     * <p>请在不需要使用TextMatcher的时候调用该方法，以释放TextMatcher占用的相应资源。
     * 释放TextMatcher占用的资源之后，需要再次使用时，请重新创建实例并初始化。
     * 主线程禁止调用，如果调用将抛出 IllegalThreadStateException 异常</p>
     */
    public void close() {
        if (isMainThread()) {
            VisionLog.warn(TAG, "don't call this method in main thread");
            throw new IllegalThreadStateException();
        }
        // 释放服务端资源
        super.close(new Bundle());
    }

    /**
     * Only the first element is inspected: a list whose first vector has a non-empty model version
     * passes even when later vectors are null.
     */
    private boolean checkImageFeaturesValid(List<ImageFeatureVector> imageFeatureVectors) {
        boolean checkResult = false;
        // 若检测入参是否为空
        if (imageFeatureVectors != null && !imageFeatureVectors.isEmpty()) {
            // 语义检测需要入参不为空且其中内容modelVersion不为空
            ImageFeatureVector imageFeature = imageFeatureVectors.get(0);
            checkResult = imageFeature != null && imageFeature.getModelVersion() != null
                && !imageFeature.getModelVersion().isEmpty();
        }
        return checkResult;
    }

    private Bundle processTextMatchInputData(VisionImage visionImage, HashMap<Object, Object> configInfo) {
        VisionLog.debug(TAG, "get ImageEncode Bundle");
        // The bitmap comes from the base class helper; a null result aborts the request before any
        // bundle is built.
        Bitmap inputBitmap = getTargetBitmap(visionImage);
        if (inputBitmap == null) {
            VisionLog.warn(TAG, "resize failed");
            return null;
        }

        Bundle imageMatchInputBundle = getInputData(TEXT_MATCH_FEATURE, configInfo);
        // The bitmap is added after getInputData so that the request carries both the function tag
        // and the image.
        imageMatchInputBundle.putParcelable("image_text_match_image_input", inputBitmap);
        return imageMatchInputBundle;
    }

    private Bundle processSemanticMatchData(List<ImageFeatureVector> imageFeatureVectors, String inputFunction,
                                            HashMap<Object, Object> configInfo) {
        VisionLog.debug(TAG, "get ImageEncode Bundle");
        Bundle imageMatchInputBundle = getInputData(inputFunction, configInfo);
        ArrayList<Bundle> imageFeatureBundles = new ArrayList<>(imageFeatureVectors.size());
        for (ImageFeatureVector imageFeatureVector : imageFeatureVectors) {
            // Each vector is converted in list order, and a null element after the first would
            // throw here because only element 0 is checked.
            imageFeatureBundles.add(imageFeatureVector.convertToBundle());
        }
        imageMatchInputBundle.putParcelableArrayList("text_match_semanticMatch_imageFeatures", imageFeatureBundles);

        return imageMatchInputBundle;
    }

    /**
     * Builds the common request header; the config map is attached as one Serializable entry, so
     * its keys and values must be serializable to cross the binder.
     */
    private Bundle getInputData(String inputFunction, HashMap<Object, Object> configInfo) {
        Bundle imageMatchInputBundle = new Bundle();
        imageMatchInputBundle.putString("input_function_key", inputFunction);
        if (configInfo != null && !configInfo.isEmpty()) {
            imageMatchInputBundle.putSerializable("process_extra_info_key", configInfo);
        }
        return imageMatchInputBundle;
    }

    private VisionResult<List<TextForImage>> getResult(Bundle resultBundle) {
        // Setting the class loader lets the reply unmarshal TextForImage parcelables, which the
        // default loader may not resolve.
        resultBundle.setClassLoader(this.getClass().getClassLoader());
        ArrayList<TextForImage> result =
            resultBundle.getParcelableArrayList("image_text_match_output");
        // A reply without an output list yields a null list together with whatever resultCode the
        // reply holds; a missing resultCode reads as 0.
        return new VisionResult<>(resultBundle.getInt("resultCode"),
            result);
    }
}
