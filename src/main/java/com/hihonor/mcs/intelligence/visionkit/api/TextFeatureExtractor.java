/*
 * Client for a text feature extraction engine. Static methods report availability and the model
 * versions the engine offers, and getClient validates or picks a model version and builds a client
 * bound to it, returning null when the version is not offered. An instance opens a session, turns
 * a short string into a feature vector through the base class's process call, and closes. Every
 * method except getAvailability throws on the main thread.
 */
package com.hihonor.mcs.intelligence.visionkit.api;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.hihonor.mcs.intelligence.visionkit.core.EngineInfoUtil;
import com.hihonor.aipluginengine.vision.common.FeatureAbility;
import com.hihonor.mcs.intelligence.visionkit.core.ServiceManager;
import com.hihonor.mcs.intelligence.visionkit.core.VisionBinderClient;
import com.hihonor.mcs.intelligence.visionkit.data.ResourceInfo;
import com.hihonor.mcs.intelligence.visionkit.data.TextFeatureVector;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * TextFeatureExtractor
 */
public class TextFeatureExtractor extends VisionBinderClient {
    private static final String TAG = "TextFeatureExtractor";

    private static final String ENGINE_NAME = "text_feature_extract_engine";

    private static final int MAX_KEEP_ALIVE_TIME = 60;

    /**
     * Timeout handed to process for each extraction; open passes a literal 5000 instead.
     */
    private static final int MAX_TEXT_CLIP_WAIT_TIME = 1000;

    /**
     * Longest accepted input, counted in Java chars (UTF-16 units), not code points.
     */
    private static final int MAX_TEXT_LENGTH = 50;

    /**
     * An empty version tells getClient to pick the highest version the engine reports.
     */
    private static final String DEFAULT_MODEL_VERSION = "";

    private TextFeatureExtractor(
            Context context, int keepAliveTime, String modelVersion,Map<Object, Object> extendsInfo) {
        super(context, ENGINE_NAME, keepAliveTime, extendsInfo);
        // The chosen model version is stored with the engine name in baseBundle's resource info.
        baseBundle.putParcelable("resource_info", new ResourceInfo(ENGINE_NAME, modelVersion));
    }


    /**
     * query engine availability
     *
     * @param context context
     * @return Availability code
     */
    public static FeatureAbility getAvailability(Context context) {
        FeatureAbility code = EngineInfoUtil.getAvailability(context, ENGINE_NAME);
        VisionLog.info(TAG, "getAvailability,code = " + code);
        return code;
    }

    /**
     * get text model version
     *
     * @param context context
     * @return model version list
     */
    public static List<String> getModelVersion(Context context) {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        VisionLog.info(TAG, "get text model version");
        // Throws on the main thread, so getClient, which calls this, has the same requirement.
        return EngineInfoUtil.getModelVersion(context, "getTextModelVersion");
    }

    /**
     * create a client object when supported
     *
     * @param context         context
     * @param keepAliveTime   keepAliveTime
     * @param businessName 拉起引擎需要的appid
     * @return TextFeatureExtractor text feature extractor client
     */
    public static TextFeatureExtractor getClient(
            Context context, int keepAliveTime, String businessName, Map<Object, Object> extendsInfo) {
        return getClient(context, keepAliveTime, DEFAULT_MODEL_VERSION, businessName, extendsInfo);
    }

    /**
     * create a client object when supported
     *
     * @param context         context
     * @param keepAliveTime   keepAliveTime
     * @param businessName 拉起引擎需要的appid
     * @param modelVersion    text model version
     * @return TextFeatureExtractor text feature extractor client
     */
    public static TextFeatureExtractor getClient(Context context, int keepAliveTime, String modelVersion, String businessName, Map<Object, Object> extendsInfo) {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        if (keepAliveTime > MAX_KEEP_ALIVE_TIME) {
            keepAliveTime = MAX_KEEP_ALIVE_TIME;
        }
        // When the engine lists no versions and the requested version is blank, the version stays
        // blank, fails the contains check below, and null is returned.
        List<String> inputModelVersion = getModelVersion(context);
        // A null modelVersion throws here. Collections.max compares the strings lexicographically,
        // so ["1.2", "1.10"] picks "1.2".
        if(modelVersion.isBlank() && !inputModelVersion.isEmpty()){
            modelVersion = Collections.max(inputModelVersion);
        }
        // extendsInfo is changed in place before validation, so these entries are added even when
        // null is returned.
        extendsInfo.put("businessName", businessName);
        extendsInfo.put("serviceNameKey", ServiceManager.VisionSubService.VISION_FEATURE_EXTRACT_SERVICE);

        // The version must appear exactly in the engine's list; otherwise no client is built and
        // the caller gets null.
        if (inputModelVersion.contains(modelVersion)) {
            return new TextFeatureExtractor(context, keepAliveTime, modelVersion,extendsInfo);
        } else {
            VisionLog.error(
                    TAG,
                    "support model versions is "
                            + inputModelVersion
                            + " input model versions is error : "
                            + modelVersion);
            return null;
        }
    }

    /**
     * TextFeatureExtractor begin
     *
     * @return success code 0
     */
    public int open() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        return super.open(new Bundle(), 5000);
    }

    /**
     * extract text feature vector
     *
     * @param inputText query text
     * @return text feature vector
     */
    public VisionResult<TextFeatureVector> textFeatureExtract(String inputText) {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }

        // Accepts 1 to 50 chars; null, empty and longer input all return code 200 with null data
        // without contacting the engine.
        if (TextUtils.isEmpty(inputText) || inputText.length() > MAX_TEXT_LENGTH) {
            VisionLog.error(TAG, "input text is null");
            return new VisionResult<>(200, null);
        }
        Bundle output = super.process(processInputData(inputText),MAX_TEXT_CLIP_WAIT_TIME);
        return new TextFeatureVector().convertToVisionResult(output);
    }

    /**
     * text feature extractor close
     */
    public void close() {
        // Unlike the other guards, this one logs a warning first and throws an exception with no
        // message.
        if (isMainThread()) {
            VisionLog.warn(TAG, "don't call this method in main thread");
            throw new IllegalThreadStateException();
        }
        super.close(new Bundle());
    }

    /**
     * Packs the text under image_text_match_text_input and sets input_function_key to 0; the base
     * class sends this bundle to the engine.
     */
    private Bundle processInputData(String inputText) {
        Bundle inputBundle = new Bundle();
        inputBundle.putString("image_text_match_text_input",inputText);
        inputBundle.putInt("input_function_key",0);
        return inputBundle;
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
