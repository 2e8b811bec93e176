/*
 * Implements ClipManager as a lazily created singleton that turns query strings into CLIP text
 * vectors through a TextFeatureExtractor client. Successful results are stored in the inherited
 * CACHE, and image second-confirmation is handed to SecondConfirmAgent. The model version comes
 * from the index for the stored domains and user, with defaults filling in missing values. tryBind
 * opens the client only for a valid version and warms it up with one extraction; unbind closes it.
 * Each outcome, success or failure, is wrapped in a ClipTextBean, and exceptions raised inside the
 * inherited call wrapper turn into fallback values.
 */
package com.hihonor.searchservice.server.engine.common.ability.clip;

import android.util.Pair;

import com.hihonor.mcs.intelligence.vision.data.ImageFeatureVector;
import com.hihonor.mcs.intelligence.visionkit.api.TextFeatureExtractor;
import com.hihonor.mcs.intelligence.visionkit.data.TextFeatureVector;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.searchservice.basic.server.engine.search.data.TextFeature;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.controller.tasker.util.IndexTaskUtils;
import com.hihonor.searchservice.server.engine.common.pipeline.queryprocess.ModelVersionInfo;
import com.hihonor.searchservice.tools.EnvUtil;
import com.hihonor.smartsearch.dev.util.TextUtils;
import com.hihonor.smartsearch.dev.util.TimeTracker;
import com.hihonor.smartsearch.utils.SearchResultErrorCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Clip的调用模块
 *
 */
public class VisionEngineClip extends ClipManager {
    private static final String TAG = "VisionEngineClip";
    private static final String DEFAULT_USERID = "0";
    private static final String BUSINESS = "SearchService";
    private static VisionEngineClip sClipInstance;
    /**
     * 0 (never read) and -1 both count as unknown and cause the index to be read again.
     */
    private int versionFromIndex;
    private String[] domains;
    private String userId;
    /**
     * Null until the index first returns a usable number; a later unusable read does not clear it.
     */
    private ModelVersionInfo modelVersion;
    /**
     * Non-null only after a successful open, unless close threw, in which case the field keeps the
     * old client.
     */
    private TextFeatureExtractor textFeatureExtractor;

    private VisionEngineClip() {

    }

    /**
     * Package-private factory, synchronized on the class so that concurrent first calls create
     * only one instance.
     */
    static VisionEngineClip newInstance() {
        synchronized (VisionEngineClip.class) {
            if (sClipInstance == null) {
                sClipInstance = new VisionEngineClip();
            }
            return sClipInstance;
        }
    }

    /**
     * 读取数据库，获取索引的模型版本信息
     * 读取成功，就更新
     *
     * @return 读取成功或失败
     */
    private boolean extModelVersion() {
        // Reads the index only while the cached version is unknown, and re-applies setParameter
        // first so that null domains or user fall back to defaults. Example: cached 0 and an index
        // result of 3 builds ModelVersionInfo(3), and isValidVersion decides the result. An index
        // result of -1 leaves any earlier modelVersion in place.
        if (versionFromIndex == 0 || versionFromIndex == -1) {
            setParameter(this.domains, this.userId);
            versionFromIndex =
                    IndexTaskUtils.getMaxClipBaseModelVersionFromIndex(this.domains, this.userId);
            DSLog.it(TAG, "refresh version:%s", versionFromIndex);
        }
        if (versionFromIndex != 0 && versionFromIndex != -1) {
            modelVersion = new ModelVersionInfo(versionFromIndex);
        }
        return modelVersion != null && modelVersion.isValidVersion();
    }

    /**
     * 保存 用户ID 和 领域.
     *
     * @param inDomains 域名
     * @param inUserId 用户ID
     */
    private void setParameter(String[] inDomains, String inUserId) {
        // Only the first domain is checked; a null or empty array, or an empty first entry,
        // replaces the whole array with the default domain.
        if (inDomains == null || inDomains.length == 0 || TextUtils.isEmpty(inDomains[0])) {
            DSLog.wt(TAG, "domains is null, use default.");
            this.domains = new String[] {"com.hihonor.photos"};
        } else {
            this.domains = inDomains;
        }
        if (TextUtils.isEmpty(inUserId)) {
            DSLog.wt(TAG, "userId is null, use default.");
            this.userId = DEFAULT_USERID;
        } else {
            this.userId = inUserId;
        }
    }

    /**
     * initClip方法的实现，对类内的成员变量初始化
     *
     * @param indomains 查询的处理域
     * @param inuserid 查询的用户ID
     */
    @Override
    public void initClip(String[] indomains, String inuserid) {
        // Stores the domains and user before the inherited init runs, so that later version reads
        // use them.
        setParameter(indomains, inuserid);
        super.init();
    }

    /**
     * getTextVector方法的实现，返回查询的结果
     *
     * @param queryString 查询的文本
     * @return ClipTextBean Clip文本向量类
     */
    @Override
    public ClipTextBean getTextVector(String queryString) {
        // Runs in the inherited call wrapper; any exception yields a CLIP_VECTOR_INVALID bean
        // without a time.
        return call("getTextVector", () -> {
            ClipTextBean textBean = CACHE.get(queryString);
            // Only code-0 beans are ever put into the cache, so every failure is computed again on
            // the next request. A hit marks the stored bean as cached so that its DFX status skips
            // the timing report.
            if (textBean != null && textBean.getCode() == 0) {
                DSLog.dt(TAG, "queryString: %s, load cache vectors success!", queryString);
                textBean.setFromCache(true);
                return textBean;
            }
            if (textFeatureExtractor == null) {
                DSLog.it(TAG, "Clip model is null!");
                // With no model version known, errorCode(null) only logs, so the bean has code 0
                // and no vector; a known version gives CLIP_INIT_ERROR.
                return new ClipTextBean.Builder(queryString).errorCode(
                        modelVersion != null ? SearchResultErrorCode.CLIP_INIT_ERROR : null)
                        .build();
            }
            // The lambda cannot assign a local variable, so the extraction result goes out through
            // this reference while TimeTracker measures the call.
            AtomicReference<VisionResult<TextFeatureVector>> resultRef = new AtomicReference<>();
            long costTime = TimeTracker
                    .ofMillis(() -> resultRef.set(textFeatureExtractor.textFeatureExtract(queryString)));
            VisionResult<TextFeatureVector> result = resultRef.get();
            if (result == null) {
                return new ClipTextBean.Builder(queryString)
                        .errorCode(SearchResultErrorCode.CLIP_VECTOR_INVALID).time(costTime).build();
            }
            TextFeatureVector textVector = result.getResult();
            int errorCode = result.getResultCode();
            // Example: an internal code of 7 yields CLIP_INTERNAL_ERROR with a failReason of
            // "code:7;" followed by that error's message.
            if (errorCode != 0) {
                DSLog.et(TAG, "clip-Internal error, code:%s", errorCode);
                return new ClipTextBean.Builder(queryString)
                        .errorCode(SearchResultErrorCode.CLIP_INTERNAL_ERROR).clipInternalCode(errorCode)
                        .time(costTime)
                        .build();
            }
            // errorCode is 0 at this point, so the failReason holds only the CLIP_VECTOR_INVALID
            // message, with no code prefix.
            if (textVector == null || textVector.getBaseFeatureVector() == null
                    || textVector.getBaseFeatureVector().length <= 0) {
                DSLog.wt(TAG, "text vector is invalid.");
                return new ClipTextBean.Builder(queryString).time(costTime)
                        .clipInternalCode(errorCode).errorCode(SearchResultErrorCode.CLIP_VECTOR_INVALID)
                        .build();
            }
            // Uses the visionkit overload of vector, which copies the result into the stored
            // vector type before it is cached under the exact query string.
            ClipTextBean clipTextBean = new ClipTextBean.Builder(queryString).vector(textVector)
                    .time(costTime).clipInternalCode(errorCode).build();
            CACHE.put(queryString, clipTextBean);
            return clipTextBean;

        }, exception -> new ClipTextBean.Builder(queryString)
                .errorCode(SearchResultErrorCode.CLIP_VECTOR_INVALID).build());
    }

    /**
     * confirmImageSemantics方法的实现，拉取插件的调用方法，获取二次确认的结果
     *
     * @param list 图像的向量
     * @param textVector 文本的向量
     * @param queryString 查询的文本
     * @param modelInfo 保存调用的参数信息
     * @return 二次确认的结果
     */
    @Override
    public List<Pair<Float, Float>> confirmImageSemantics(ArrayList<ImageFeatureVector> list,
            TextFeature textVector,
            String queryString,
            Map<String, Object> modelInfo) {
        // getInstance may rebuild the agent's instance or try to bind it first; when neither
        // succeeds the list comes back empty.
        return SecondConfirmAgent.getInstance()
                .verifyImageSemantics(list, textVector, queryString, modelInfo);
    }

    /**
     * 获取当前的模型版本信息
     *
     * @return int 实际使用的版本号
     */
    @Override
    public int getModelVersion() {
        // Returns -1 when no valid version can be read or when an exception reaches the wrapper.
        return call("getModelVersion", () -> {
            if (extModelVersion() && modelVersion != null) {
                return modelVersion.getVersion();
            }
            return -1;
        }, exception -> -1);
    }

    /**
     * 当出现模型版本不正确的时候对模型信息进行更新
     *
     */
    @Override
    public void updateModelVersion() {
        // Unlike extModelVersion, it reads the index unconditionally and builds ModelVersionInfo
        // even from 0 or -1. Such a value also makes the next extModelVersion read the index
        // again.
        setParameter(this.domains, this.userId);
        versionFromIndex =
                IndexTaskUtils.getMaxClipBaseModelVersionFromIndex(this.domains, this.userId);
        DSLog.it(TAG, "refresh version:%s", versionFromIndex);
        modelVersion = new ModelVersionInfo(versionFromIndex);
    }

    /**
     * tryBind方法的实现，尝试拉取插件
     *
     * @return 尝试拉取是否成功
     */
    @Override
    protected boolean tryBind() {
        // An existing client counts as connected, so repeated binds do not open a second client.
        if (textFeatureExtractor != null) {
            DSLog.it(TAG, "connected CLIP, version: %s",
                    this.modelVersion == null ? "null" : this.modelVersion.getVersion());
            return true;
        }
        if (extModelVersion()) {
            String version = String.valueOf(this.modelVersion.getVersion());
            try {
                HashMap<Object, Object> extraInfo = new HashMap<>();
                extraInfo.put("businessName", BUSINESS);
                // The version string, business name and extra-info map go to getClient together
                // with the application context.
                textFeatureExtractor =
                        TextFeatureExtractor.getClient(EnvUtil.getInstance().getContext(),
                                60, version, BUSINESS,
                                extraInfo);
                if (textFeatureExtractor != null) {
                    // Only a return of 0 counts as opened; any other value closes the client and
                    // clears it, and false is returned.
                    int openRet = textFeatureExtractor.open();
                    if (openRet == 0) {
                        DSLog.it(TAG, "init clip success, version:" + version);
                        // 预热一次文本特征提取
                        VisionResult<TextFeatureVector> result = textFeatureExtractor
                                .textFeatureExtract("白色的猫咪");
                        DSLog.it(TAG, "clip preload code:%s.",
                                result != null ? result.getResultCode() : "failed");
                        return true;
                    } else {
                        DSLog.it(TAG, "open clip failed, code is:" + openRet);
                        unbind();
                        textFeatureExtractor = null;
                    }
                } else {
                    DSLog.it(TAG, "init clip failed.");
                }
            } catch (IllegalThreadStateException e) {
                DSLog.et(TAG, "MUST call vision api in main thread");
            }
        } else {
            DSLog.et(TAG, "model version is invalid.");
        }
        return false;
    }

    /**
     * unbind方法的实现，对拉取之后的实例化进行关闭
     */
    @Override
    protected void unbind() {
        // The field is cleared only after close returns; when close throws a RuntimeException the
        // client stays set, and the next tryBind treats it as connected.
        if (textFeatureExtractor != null) {
            try {
                textFeatureExtractor.close();
                DSLog.it(TAG, "clip关闭");
                textFeatureExtractor = null;
            } catch (RuntimeException e) {
                DSLog.it(TAG, "Clip close failed");
            }
        }
    }
}
