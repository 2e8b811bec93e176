/*
 * Wraps a lazily created FeatureExtractor as a process-wide ClipManager singleton that turns query
 * text into CLIP text vectors and checks image vectors against a text vector. tryBind creates and
 * warms the extractor and unbind closes it. A null mDetector is the unbound state, which the
 * feature methods check and answer with -1, an error bean or an empty list. Each feature method
 * runs its body through the inherited call helper, together with a fallback built from a caught
 * exception. Successful text vectors are stored in the inherited CACHE, keyed by the raw query
 * string.
 */
package com.hihonor.searchservice.server.engine.common.ability.clip;

import android.util.Pair;

import com.hihonor.aipluginengine.vision.common.VisionResultException;
import com.hihonor.mcs.intelligence.vision.data.ImageFeatureVector;
import com.hihonor.mcs.intelligence.vision.data.TextFeatureVector;
import com.hihonor.mcs.intelligence.vision.data.VisionResult;
import com.hihonor.mcs.intelligence.vision.image.config.FeatureExtractConfiguration;
import com.hihonor.mcs.intelligence.vision.image.featureextract.FeatureExtractor;
import com.hihonor.searchservice.basic.server.engine.search.data.TextFeature;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.tools.EnvUtil;
import com.hihonor.smartsearch.utils.SearchResultErrorCode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * ClipManager
 *
 */
public class AiPluginClip extends ClipManager {
    private static final String TAG = "AiPluginClip";

    /**
     * Shared instance, created once under the class lock in newInstance.
     */
    private static AiPluginClip sClipManager;

    /**
     * Null until tryBind creates it and again after unbind.
     */
    private FeatureExtractor mDetector;

    /**
     * newInstance
     *
     * @return AiPluginClip
     */
    public static AiPluginClip newInstance() {
        synchronized (AiPluginClip.class) {
            if (sClipManager == null) {
                sClipManager = new AiPluginClip();
            }
            return sClipManager;
        }
    }

    @Override
    public void initClip(String[] domains, String userId) {
        // domains and userId are not used; binding goes through the inherited init.
        init();
    }

    @Override
    public int getModelVersion() {
        return call("getModelVersion", () -> mDetector == null ? -1 : mDetector.getModelVersion(), exception -> -1);
    }

    @Override
    public ClipTextBean getTextVector(String query) {
        return call("getTextVector", () -> {
            // Only entries whose code is 0 are reused. The cached bean itself is flagged
            // fromCache, so every later hit returns that same object.
            ClipTextBean cacheTextBean = CACHE.get(query);
            if (cacheTextBean != null && cacheTextBean.getCode() == 0) {
                DSLog.dt(TAG, "queryString: %s, load cache vectors success!", query);
                cacheTextBean.setFromCache(true);
                return cacheTextBean;
            }
            if (mDetector == null) {
                DSLog.it(TAG, "Clip model is null!");
                return new ClipTextBean.Builder(query).errorCode(SearchResultErrorCode.CLIP_INIT_ERROR).build();
            }

            // Timing covers only the model call, not the cache lookup or the building of the bean.
            long startTime = System.currentTimeMillis();
            VisionResult<TextFeatureVector> result = mDetector.textFeatureExtract(query);
            long spendTime = System.currentTimeMillis() - startTime;
            if (result == null) {
                return new ClipTextBean.Builder(query).errorCode(SearchResultErrorCode.CLIP_VECTOR_INVALID)
                        .time(spendTime)
                        .build();
            }
            TextFeatureVector vector = result.getResult();
            int clipInternalCode = result.getResultCode();
            // A nonzero model code is reported as CLIP_INTERNAL_ERROR, and the raw code is kept in
            // the bean for diagnosis.
            if (clipInternalCode != 0) {
                DSLog.et(TAG, "clip-Internal error, code:%s", clipInternalCode);
                return new ClipTextBean.Builder(query).errorCode(SearchResultErrorCode.CLIP_INTERNAL_ERROR)
                        .clipInternalCode(clipInternalCode)
                        .time(spendTime)
                        .build();
            }
            if (vector == null || vector.getBaseFeatureVector() == null
                    || vector.getBaseFeatureVector().length <= 0) {
                DSLog.wt(TAG, "text vector is invalid.");
                return new ClipTextBean.Builder(query).time(spendTime).clipInternalCode(clipInternalCode)
                        .errorCode(SearchResultErrorCode.CLIP_VECTOR_INVALID)
                        .build();
            }

            ClipTextBean textBean = new ClipTextBean.Builder(query).vector(vector)
                    .clipInternalCode(clipInternalCode)
                    .time(spendTime)
                    .build();
            // Only fully successful vectors are cached, so any failure is computed again on the
            // next request for the same query.
            CACHE.put(query, textBean);
            return textBean;
        }, e -> new ClipTextBean.Builder(query).errorCode(SearchResultErrorCode.CLIP_VECTOR_INVALID).build());
    }

    @Override
    public List<Pair<Float, Float>> confirmImageSemantics(ArrayList<ImageFeatureVector> imageFileVector,
                                                          TextFeature textVector, String queryString, Map<String, Object> params) {
        return call("confirmImageSemantics", () -> {
            if (mDetector == null) {
                DSLog.et(TAG, "verify semantic failed, Clip is null!");
                return Collections.emptyList();
            }
            // Converts the engine's TextFeature back into the model's own vector type, carrying
            // over the model version and the base, ft and ori vectors.
            TextFeatureVector textFeatureVector = new TextFeatureVector(textVector.getModelVersion(),
                    textVector.getBaseFeatureVector(),
                    textVector.getFtFeatureVector(),
                    textVector.getOriFeatureVector());
            VisionResult<List<Pair<Float, Float>>> result =
                    mDetector.verifySemantics(imageFileVector, textFeatureVector, queryString, params);
            // A nonzero code, like a missing detector or an exception, yields an empty list rather
            // than null.
            if (result.getResultCode() == 0) {
                return (List<Pair<Float, Float>>) result.getResult();
            }
            DSLog.wt(TAG, "result code:%s", result.getResultCode());
            return Collections.emptyList();
        }, e -> Collections.emptyList());
    }

    @Override
    protected boolean tryBind() {
        // An existing detector is reused, so a repeated bind does no work and still returns true.
        if (null == mDetector) {
            try {
                // Loading the text model at creation and running one sample extraction right after
                // moves the model's load cost off the first real query.
                FeatureExtractConfiguration configuration = new FeatureExtractConfiguration.Builder()
                        .setLoadTextModelNow(true)
                        .build();
                mDetector = FeatureExtractor.getClient(EnvUtil.getInstance().getContext(), configuration);
                // 预加载文本模型
                VisionResult<TextFeatureVector> result = mDetector.textFeatureExtract("白色的猫咪");
                if (result != null) {
                    DSLog.it(TAG, "clip use preload pattern, result is: " + result.getResultCode());
                }
            } catch (VisionResultException e) {
                // If getClient throws, mDetector stays null and the manager remains unbound.
                DSLog.et(TAG, "init clip error");
                return false;
            }
        }
        DSLog.it(TAG, "clip is already connected");
        return true;
    }

    @Override
    protected void unbind() {
        if (mDetector != null) {
            int preLoadCloseResult = mDetector.close();
            DSLog.it(TAG, "clip关闭,返回结果是: " + preLoadCloseResult);
            // Clearing the reference lets the next tryBind create a fresh client.
            mDetector = null;
        }
    }
    private AiPluginClip() {
    }
}
