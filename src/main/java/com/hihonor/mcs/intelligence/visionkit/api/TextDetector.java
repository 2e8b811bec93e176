/*
 * Wraps a binder-backed OCR engine service. Static methods probe which engine variants the device
 * supports and pick one, and getClient builds a client bound to that engine. The instance methods
 * open a session, run plain text or layout-enhance recognition, cancel and close. The chosen
 * engine name lives in a static field shared by every instance, and it decides both how the input
 * bitmap is prepared and whether cancel is forwarded. Recognition builds an input bundle from the
 * image plus caller parameters, sends it through the base class's process call with a timeout, and
 * decodes the reply from a JSON file descriptor or straight from the reply bundle. getClient and
 * every public instance method throw when called on the main thread.
 */
package com.hihonor.mcs.intelligence.visionkit.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.hihonor.mcs.intelligence.visionkit.core.EngineInfoUtil;
import com.hihonor.aipluginengine.vision.common.FeatureAbility;
import com.hihonor.mcs.intelligence.visionkit.core.ServiceManager;
import com.hihonor.mcs.intelligence.visionkit.core.VisionBinderClient;
import com.hihonor.mcs.intelligence.visionkit.data.ResourceInfo;
import com.hihonor.mcs.intelligence.visionkit.data.VisionImage;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.data.text.LayoutEnhance;
import com.hihonor.mcs.intelligence.visionkit.data.text.TaskType;
import com.hihonor.mcs.intelligence.visionkit.data.text.Text;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.utils.BitmapUtils;
import com.hihonor.mcs.intelligence.visionkit.utils.BundleParamsUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Text detect api: focus ocr service
 */
public class TextDetector extends VisionBinderClient {
    private static final String TAG = "TextDetector";
    private static final String FOCUS_OCR_ENGINE_NAME = "focus_ocr_engine";
    private static final String SCREEN_SHOT_OCR_ENGINE_NAME = "screen_shot_ocr_engine";
    private static final String FOCUS_OCR_CLOUD_ENGINE_NAME = "focus_ocr_cloud_engine";

    /**
     * Timeout handed to the base open call; MAX_OCR_DETECT_TIME is the timeout handed to process
     * by both recognition methods.
     */
    private static final int PREPARE_WAIT_TIME = 5000;
    private static final int MAX_OCR_DETECT_TIME = 10000;
    /**
     * Upper bound applied to the caller's keepAliveTime in getClient; smaller values, including
     * zero or negatives, pass through unchanged.
     */
    private static final int MAX_KEEP_ALIVE_TIME = 60;

    /**
     * Engine selected process-wide for all clients. It stays empty until getAvailability finds a
     * supported engine or getClient receives an OCR_ENGINE_TYPE_KEY, and it then keeps its last
     * value for later clients. The constructor, getBundle, cancel and the type checks all read it.
     */
    private static String ENGINE_NAME = "";
    /**
     * Filled once by getTotalAvailability and never refreshed afterwards, so later availability
     * changes are not reflected.
     */
    private static Map<String, FeatureAbility> abilityMap = new HashMap<>();

    /**
     * 扩展属性：可选OCR引擎类型
     * */
    public static final String OCR_ENGINE_TYPE_KEY = "OCR_ENGINE_TYPE";
    /**
     * 扩展属性：使用OCR云侧
     * */
    public static final String OCR_CLOUD_KEY = "OCR_CLOUD";
    /**
     * 扩展属性：使用OCR通用高精端侧
     * */
    public static final String OCR_GENERAL_PRECISION_KEY = "OCR_GENERAL_PRECISION";
    /**
     * 扩展属性：使用OCR专业高精端侧
     * */
    public static final String OCR_HIGH_PRECISION_KEY = "OCR_HIGH_PRECISION";


    private TextDetector(Context context, String engineName, int keepAliveTime, Map<Object,Object> extendsInfo) {
        super(context, engineName, keepAliveTime,extendsInfo);
        // Reads the static ENGINE_NAME rather than the engineName argument; getClient passes
        // ENGINE_NAME itself, so both hold the same value at construction.
        baseBundle.putParcelable("resource_info", new ResourceInfo(ENGINE_NAME,""));
    }

    /**
     * query focus ocr and screen shot ocr feature Ability
     *
     * @param context app context
     * @return ability code
     * @deprecated Use {@link #getTotalAvailability(Context)}
     */
    @Deprecated
    public static FeatureAbility getAvailability(Context context) {
        // Tries the focus engine first and falls back to the screenshot engine; the first one
        // reporting SUPPORT becomes ENGINE_NAME. If neither does, ENGINE_NAME is left unchanged
        // and the focus engine's code is returned.
        FeatureAbility code = getAvailability(context, FOCUS_OCR_ENGINE_NAME);
        VisionLog.info(TAG, "getFocusOcrAvailability,code = " + code);
        if (code == FeatureAbility.SUPPORT) {
            ENGINE_NAME = FOCUS_OCR_ENGINE_NAME;
            return code;
        }
        FeatureAbility screenShotCode = getAvailability(context, SCREEN_SHOT_OCR_ENGINE_NAME);
        VisionLog.info(TAG, "getScreenShotOcrAbility,code = " + screenShotCode);
        if (screenShotCode == FeatureAbility.SUPPORT) {
            ENGINE_NAME = SCREEN_SHOT_OCR_ENGINE_NAME;
            return screenShotCode;
        }
        return code;
    }

    /**
     * 查询引擎能力，返回map较为友好：key：引擎类型，value：查询结果
     *
     * @param context app context
     * @return map<key，value>
     */
    public static Map<String, FeatureAbility> getTotalAvailability(Context context) {
        // The engine queries run only while the map is empty, so every later call returns the same
        // map object. Keys are the public OCR_*_KEY constants: high precision maps to the focus
        // engine, general precision to the screenshot engine, and cloud to the cloud engine.
        if(abilityMap.isEmpty()){
            FeatureAbility code = getAvailability(context, FOCUS_OCR_ENGINE_NAME);
            VisionLog.info(TAG, "getFocusOcrAvailability, code = " + code);
            abilityMap.put(OCR_HIGH_PRECISION_KEY, code);
            code = getAvailability(context, SCREEN_SHOT_OCR_ENGINE_NAME);
            VisionLog.info(TAG, "getScreenShotOcrAbility,code = " + code);
            abilityMap.put(OCR_GENERAL_PRECISION_KEY, code);
            code = getAvailability(context, FOCUS_OCR_CLOUD_ENGINE_NAME);
            VisionLog.info(TAG, "getOcrCloudAbility,code = " + code);
            abilityMap.put(OCR_CLOUD_KEY, code);

        }
        return abilityMap;
    }

    private static FeatureAbility getAvailability(Context context, String engineName) {
        return EngineInfoUtil.getAvailability(context, engineName);
    }

    /**
     * get engine version
     *
     * @param context app context
     * @return engine version
     *
     */
    public static String getEngineVersion(Context context) {
        // The screenshot engine's version is queried only when the focus engine reports a null or
        // empty version; the cloud engine is never consulted here.
        String version = EngineInfoUtil.getPluginEngineVersionInfo(context, FOCUS_OCR_ENGINE_NAME);
        if(TextUtils.isEmpty(version)) {
            version = EngineInfoUtil.getPluginEngineVersionInfo(context, SCREEN_SHOT_OCR_ENGINE_NAME);
        }
        VisionLog.info(TAG, "get engine version: " + version);
        return version;
    }

    /**
     * 指定引擎类型获取引擎版本
     *
     * @param context app context
     * @param engineType engine type
     * @return engine version
     *
     */
    public static String getEngineVersion(Context context, String engineType) {
        // engineType goes through getEngineName, so an unknown type reports the focus engine's
        // version.
        String version = EngineInfoUtil.getPluginEngineVersionInfo(context, getEngineName(engineType));
        VisionLog.info(TAG, "get engine version: " + version);
        return version;
    }

    /**
     * create a client object when supported
     *
     * @param context app context
     * @param keepAliveTime keep alive time
     * @param businessName 拉起引擎需要的appid
     * @return Text detector client
     */
    public static TextDetector getClient(Context context, int keepAliveTime, String businessName, Map<Object,Object> extendsInfo) {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        if (keepAliveTime > MAX_KEEP_ALIVE_TIME) {
            keepAliveTime = MAX_KEEP_ALIVE_TIME;
        }
        // extendsInfo is modified in place, so it must be non-null and mutable, and the caller's
        // map keeps these entries afterwards.
        extendsInfo.put("businessName", businessName);
        extendsInfo.put("serviceNameKey", ServiceManager.VisionSubService.VISION_FOCUS_OCR_SERVICE);
        // An explicit OCR_ENGINE_TYPE_KEY overrides any engine chosen earlier; the value is
        // converted with toString, so a null value under that key throws.
        if(extendsInfo.containsKey(OCR_ENGINE_TYPE_KEY)){
            ENGINE_NAME = getEngineName(extendsInfo.get(OCR_ENGINE_TYPE_KEY).toString());
        }
        // Auto-selection runs only while no engine has been chosen. If no engine reports SUPPORT,
        // ENGINE_NAME stays empty and the client is still created with that empty name.
        if(TextUtils.isEmpty(ENGINE_NAME)){
            getAvailability(context);
        }
        return new TextDetector(context, ENGINE_NAME, keepAliveTime, extendsInfo);
    }

    private static String getEngineName(String type){
        // OCR_HIGH_PRECISION_KEY and any unrecognized string both fall through to the focus
        // engine, so for example "OCR_FOO" yields the focus engine. A null type throws, as any
        // switch on a String does.
        switch (type){
            case OCR_CLOUD_KEY :
                return FOCUS_OCR_CLOUD_ENGINE_NAME;
            case OCR_GENERAL_PRECISION_KEY :
                return SCREEN_SHOT_OCR_ENGINE_NAME;
            case OCR_HIGH_PRECISION_KEY :
            default:
                return FOCUS_OCR_ENGINE_NAME;
        }
    }

    /**
     * Text detector begin
     *
     * @return success code 0
     */
    public int open() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        int ret = super.open(new Bundle(), PREPARE_WAIT_TIME);
        VisionLog.info(TAG, "openResult code: " + ret);
        return ret;
    }

    /**
     * Detect text from image, should be called in sub thread
     *
     * @param visionImage vision image
     * @param params extra config merged into the input
     * @return {@code VisionResult<Text>} text, with null data if error occurred
     */
    public VisionResult<Text> detect(VisionImage visionImage,Bundle params) {
        VisionLog.info(TAG, "detect in");
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // Input problems, meaning an invalid image or a failed bundle build, yield code 200 with
        // null data. An empty or missing engine reply yields 101.
        if (!BitmapUtils.checkImageValid(visionImage)) {
            return new VisionResult<>(200, null);
        }
        Bundle inputBundle = getBundle(visionImage);
        if (inputBundle == null || inputBundle.isEmpty()) {
            VisionLog.error(TAG, "detect input bundle is null");
            return new VisionResult<>(200, null);
        }
        // Caller parameters are merged after the size keys and bitmap, so a caller key with the
        // same name, such as origin_width, replaces the value computed here.
        if(params != null && !params.isEmpty()){
            inputBundle.putAll(params);
        }
        // get output, and do post process
        Bundle outputBundle = super.process(inputBundle, MAX_OCR_DETECT_TIME);
        if (outputBundle == null || outputBundle.isEmpty()) {
            return new VisionResult<>(101, null);
        }
        // When the reply carries text_pfd, the result is JSON behind a file descriptor and the
        // code comes from resultCode, which reads as 0 if absent. Otherwise Text converts the
        // reply bundle directly.
        if(outputBundle.containsKey("text_pfd")){
            return new VisionResult<>(outputBundle.getInt("resultCode"),
                    getTextFromPfd(outputBundle));
        }
        return new Text().convertToVisionResult(outputBundle);
    }

    /**
     * layout enhance detect
     *
     * @param visionImage vision image
     * @param params 参数
     * @return 任务返回结果
     */
    public VisionResult<LayoutEnhance> layoutEnhanceDetect(VisionImage visionImage, Bundle params) {
        VisionLog.info(TAG, "layoutEnhanceDetect in");
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        if (!BitmapUtils.checkImageValid(visionImage)) {
            return new VisionResult<>(200, null);
        }
        Bundle inputBundle = getBundle(visionImage);
        if (inputBundle == null || inputBundle.isEmpty()) {
            VisionLog.error(TAG, "layoutEnhanceDetect input bundle is null");
            return new VisionResult<>(200, null);
        }
        if(params != null && !params.isEmpty()){
            inputBundle.putAll(params);
        }
        // Set after the caller's parameters are merged, so this task type replaces any
        // ocr_task_type the caller passed.
        inputBundle.putInt("ocr_task_type", TaskType.LAYOUT_ENHANCE_DETECT.getType());
        // get output, and do post process
        Bundle outputBundle = super.process(inputBundle, MAX_OCR_DETECT_TIME);
        if (outputBundle == null || outputBundle.isEmpty()) {
            return new VisionResult<>(101, null);
        }
        // Same two reply shapes as detect, using the layout_enhance_pfd key and LayoutEnhance.
        if(outputBundle.containsKey("layout_enhance_pfd")){
            return new VisionResult<>(outputBundle.getInt("resultCode"),
                    parseLayoutEnhanceFromPfd(outputBundle));
        }
        return new LayoutEnhance().convertToVisionResult(outputBundle);
    }

    /**
     * Text detect cancel operation, only the focus ocr engine can cancel
     *
     * @return success code, 0
     */
    public int cancel() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // Forwarded only when the shared engine is the focus engine; for any other engine,
        // including an empty name, -2 is returned without contacting the service.
        if(!isFocusOcrType()){
            return -2;
        }
        int ret = super.cancel(new Bundle());
        VisionLog.info(TAG, "cancel code: " + ret);
        return ret;
    }

    private Bundle getBundle(VisionImage visionImage) {
        Bundle inputBundle = new Bundle();
        // The original size is recorded before any resizing, so these keys describe the caller's
        // image even when a smaller bitmap is sent.
        int originWidth = visionImage.getBitmap().getWidth();
        int originHeight = visionImage.getBitmap().getHeight();
        inputBundle.putInt("origin_width", originWidth);
        inputBundle.putInt("origin_height", originHeight);
        Bitmap inputBitmap = null;
        // Preparation follows the shared engine: focus uses getTargetBitmap, screenshot may be
        // resized from engine-reported limits, and the cloud engine or an empty name sends the
        // caller's bitmap as is.
        if (isFocusOcrType()) {
            inputBitmap = getTargetBitmap(visionImage);
        } else if(isScreenShotOcrType()){
            inputBitmap = getBitmapOfScreenShot(visionImage, inputBundle);
        }else {
            inputBitmap = visionImage.getBitmap();
        }
        // A null bitmap makes this method return null, which both recognition methods turn into
        // code 200.
        if (inputBitmap == null) {
            VisionLog.error(TAG, "inputBitmap getTargetBitmap is null");
            return null;
        }
        inputBundle.putParcelable("bitmap_input", inputBitmap);
        VisionLog.info(TAG, "target bitmap is " + inputBitmap.getWidth() + " * " + inputBitmap.getHeight());
        return inputBundle;
    }

    /**
     * 获取bitmap并根据能力查询结果进行缩放
     * 如果图像宽大于min_width_for_ocr，或图片长宽比小于scale_ratio_for_resize，则缩放到target_width_for_ocr宽度
     * @param visionImage 原始图片visionImage
     * @param inputBundle  传入引擎的输入信息
     * @return return 返回缩放后图片
     */
    private Bitmap getBitmapOfScreenShot(VisionImage visionImage, Bundle inputBundle) {
        Bitmap inputBitmap = visionImage.getBitmap();
        int originWidth = inputBitmap.getWidth();
        int originHeight = inputBitmap.getHeight();
        // Non-positive sizes are rejected before originWidth is used as a divisor below.
        if (originHeight <= 0 || originWidth <= 0) {
            VisionLog.error(getTag(), "get bitmap from VisionImage is invalid");
            return null;
        }
        // Without engine limits no resize happens: the original bitmap is sent and no scale keys
        // are written.
        Bundle bundle = getEngineAbility();
        if(bundle == null || bundle.isEmpty()){
            VisionLog.error(getTag(), "ability bundle is empty.");
            return inputBitmap;
        }
        // Absent keys read as 0, which disables the matching condition below, because each
        // condition requires a positive threshold.
        int maxBitmapWidth = bundle.getInt("min_width_for_ocr");
        double ratioThresholdForLongEdge = bundle.getDouble("scale_ratio_for_resize", 0);

        // A resize happens when the width exceeds min_width_for_ocr or height/width falls below
        // the ratio threshold. For example, a limit of 1080 resizes a 1440 x 3200 image, and a
        // ratio of 0.5 resizes a 2000 x 800 image, whose ratio is 0.4.
        final boolean needResize = (maxBitmapWidth > 0 && originWidth > maxBitmapWidth) ||
                (ratioThresholdForLongEdge > 0 && (originHeight * 1.0f / originWidth < ratioThresholdForLongEdge));
        if (needResize) {
            int targetWidth = bundle.getInt("target_width_for_ocr");
            // A non-positive target width or scale offset cancels the resize and returns the
            // original bitmap without writing the scale keys.
            if(targetWidth <= 0){
                VisionLog.error(getTag(), "unexpected target width for screen shot OCR");
                return inputBitmap;
            }
            double scaleOffset = bundle.getDouble("scale_offset", 0);
            if(scaleOffset <= 0){
                VisionLog.error(getTag(), "set unexpected scale offset.");
                return inputBitmap;
            }
            // Height keeps the aspect ratio and adds scale_offset before truncation. For example,
            // 1440 x 3200 scaled to width 720 with offset 0.5 gives (int)(1600 + 0.5) = 1600, so
            // ratio_scale_x and ratio_scale_y are both 2.0, the original-to-resized factors
            // written below.
            int targetHeight = (int) (originHeight * targetWidth * 1.0f / originWidth + scaleOffset);
            double ratioScaleX = originWidth * 1.0d / targetWidth;
            double ratioScaleY = originHeight * 1.0d / targetHeight;
            VisionLog.info(TAG, "resized bitmap,targetWidth: " + targetWidth +" ,scaleOffset: "+scaleOffset+ " ,targetHeight: " + targetHeight + " ,scaleX: " + ratioScaleX + " ,scaleY: " + ratioScaleY);
            inputBundle.putInt("target_height_for_ocr", targetHeight);
            inputBundle.putDouble("ratio_scale_x", ratioScaleX);
            inputBundle.putDouble("ratio_scale_y", ratioScaleY);
            return getResizedBitmap(inputBitmap, targetWidth, targetHeight);
        } else {
            VisionLog.info(getTag(), "no need resize screenshotOcr bitmap.");
            return inputBitmap;
        }
    }
    /**
     * Returns an empty Text when the descriptor is missing or yields no bytes. Otherwise the bytes
     * are decoded with the platform default charset and parsed by Gson, so malformed JSON throws
     * out of this method once the descriptor is closed.
     */
    private Text getTextFromPfd(Bundle outputBundle) {
        ParcelFileDescriptor pfd = outputBundle.getParcelable("text_pfd");
        if(pfd == null){
            VisionLog.error(TAG,"pdf == null");
            return new Text();
        }
        try {
            byte[] contentBytes = BundleParamsUtil.readFileDescriptor(pfd);
            if(contentBytes != null && contentBytes.length > 0){
                String content = new String(contentBytes);
                Gson gson = new Gson();
                return gson.fromJson(content, Text.class);
            }
            return new Text();
        } finally {
            try {
                pfd.close();
            } catch (IOException e) {
                VisionLog.error(TAG,"Text pfd close error");
            }
        }

    }
    /**
     * Same decoding as getTextFromPfd, for the layout_enhance_pfd descriptor and LayoutEnhance.
     */
    private LayoutEnhance parseLayoutEnhanceFromPfd(Bundle outputBundle){
        ParcelFileDescriptor pfd = outputBundle.getParcelable("layout_enhance_pfd");
        if(pfd == null){
            VisionLog.error(TAG,"pdf == null");
            return new LayoutEnhance();
        }
        try {
            byte[] contentBytes = BundleParamsUtil.readFileDescriptor(pfd);
            if(contentBytes != null && contentBytes.length > 0){
                String content = new String(contentBytes);
                Gson gson = new Gson();
                return gson.fromJson(content, LayoutEnhance.class);
            }
            return new LayoutEnhance();
        }finally {
            try {
                pfd.close();
            } catch (IOException e) {
                VisionLog.error(TAG,"LayoutEnhance pfd close error");
            }
        }
    }
    /**
     * The focus engine accepts any valid image. Other engines are checked against limits from
     * getEngineAbility, a missing ability bundle rejects the image, and an absent limit key reads
     * as 0, so any positive dimension then fails.
     */
    private boolean checkImage(VisionImage visionImage){
        if (!BitmapUtils.checkImageValid(visionImage)) {
            VisionLog.error(TAG, "Input image or bitmap is null");
            return false;
        }
        int originHeight = visionImage.getBitmap().getHeight();
        int originWidth = visionImage.getBitmap().getWidth();
        if(isFocusOcrType()){
            return true;
        }
        Bundle ability = getEngineAbility();
        if(ability == null || ability.isEmpty()){
            VisionLog.error(TAG, "getEngineAbility is null");
            return false;
        }
        int maxWidth = ability.getInt("max_height", 0);
        int maxHeight = ability.getInt("max_width", 0);
        VisionLog.info(TAG, "maxWidth: " + maxWidth +" ,maxHeight: " + maxHeight);
        if(originWidth > maxWidth || originHeight >maxHeight){
            return false;
        }
        return true;
    }
    /**
     * Both type checks read the static ENGINE_NAME, so they reflect the engine most recently
     * chosen by any caller rather than a value stored per instance.
     */
    private boolean isFocusOcrType(){
        return ENGINE_NAME.equals(FOCUS_OCR_ENGINE_NAME);
    }
    private boolean isScreenShotOcrType(){
        return ENGINE_NAME.equals(SCREEN_SHOT_OCR_ENGINE_NAME);
    }
    /**
     * text detect close
     */
    public void close() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        VisionLog.info(TAG, "close");
        // Closes through the base class with an empty bundle; ENGINE_NAME is not reset, so the
        // next getClient reuses it.
        super.close(new Bundle());
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
