/*
 * Chooses and exposes the CLIP text-vector backend used for vector recall. getInstance creates one
 * shared backend on first use: VisionEngineClip when the text feature extractor reports support,
 * AiPluginClip otherwise. Subclasses supply single-query vectors, image-text scoring and the model
 * version. The list form of getTextVector fans out one parallel task step per query, each calling
 * the single-query method on the singleton, and getClipResults times that batch into a
 * ClipBandTaskResult. getTextVectorWithDfx wraps one query with support checks and records DFX
 * status on the query context.
 */
package com.hihonor.searchservice.server.engine.common.ability.clip;

import android.util.Pair;

import com.hihonor.mcs.intelligence.vision.data.ImageFeatureVector;
import com.hihonor.mcs.intelligence.vision.image.featureextract.FeatureExtractor;
import com.hihonor.mcs.intelligence.visionkit.api.TextFeatureExtractor;
import com.hihonor.aipluginengine.vision.common.FeatureAbility;
import com.hihonor.searchservice.basic.server.engine.search.data.TextFeature;
import com.hihonor.searchservice.basic.server.framework.taskflow.ParallelTaskStep;
import com.hihonor.searchservice.basic.server.framework.taskflow.Task;
import com.hihonor.searchservice.basic.server.framework.taskflow.TaskCancelToken;
import com.hihonor.searchservice.basic.server.framework.taskflow.TaskContext;
import com.hihonor.searchservice.basic.server.framework.taskflow.TaskStep;
import com.hihonor.searchservice.common.util.TextUtils;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.util.AutoUnbind;
import com.hihonor.searchservice.tools.EnvUtil;
import com.hihonor.smartsearch.search.query.QueryParseContext;
import com.hihonor.smartsearch.utils.LruCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * ImgTextSearchClipManager
 *
 */
public abstract class ClipManager extends AutoUnbind {
    /**
     * Five-entry cache keyed by String, shared by every instance and visible to subclasses.
     */
    protected static final LruCache<String, ClipTextBean> CACHE = new LruCache<>(5);
    private static final String TAG = "ClipManager";
    /**
     * Two minutes, handed to the AutoUnbind constructor.
     */
    private static final int DELAY_MILLS = 2 * 60 * 1000;
    /**
     * volatile, so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile ClipManager mClipManager = null;

    /**
     * 查询后向量召回是否提供
     *
     * @return 后向量召回是否提供
     */
    public static boolean isSupportNewVectorRecall() {
        FeatureAbility ability = TextFeatureExtractor.getAvailability(
            EnvUtil.getInstance().getContext());
        // Only SUPPORT enables new-style recall. Every other value, unknown ones included, is just
        // logged and yields false.
        switch (ability) {
            case SUPPORT:
                return true;
            case UN_SUPPORT:
                DSLog.it(TAG, "Not Support New Vector:UN_SUPPORT");
                return false;
            case MODEL_UN_DOWNLOADED:
                DSLog.it(TAG, "Not Support New Vector:MODEL_UN_DOWNLOADED");
                return false;
            case QUERY_ABILITY_FAILED:
                DSLog.it(TAG, "Not Support New Vector:QUERY_ABILITY_FAILED");
                return false;
            default:
                DSLog.it(TAG, "Not Support New Vector:unknown");
                return false;
        }
    }

    /**
     * 查询后向量召回是否提供
     *
     * @return 后向量召回是否提供
     */
    public static boolean isSupportVectorRecall() {
        if (isSupportNewVectorRecall()) {
            return true;
        }

        //旧clip查询接口
        int availabilityCode = FeatureExtractor.getAvailability(
            EnvUtil.getInstance().getContext());
        // This is the older FeatureExtractor check, where an availability code of 0 counts as
        // supported.
        DSLog.it(TAG, "old-clip availability code:%s", availabilityCode);
        return availabilityCode == 0;
    }

    /**
     * getClipResults
     *
     * @param queryList queryList
     * @return clip task result
     */
    public static ClipBandTaskResult getClipResults(List<String> queryList) {
        // queryList must be non-null. The timing covers the whole parallel batch, not single
        // queries.
        String callClipMsg = "Call " + queryList.size() + " times CLIP";
        long beginTime = System.currentTimeMillis();
        List<ClipTextBean> clipTextBeans = ClipManager.getInstance().getTextVector(queryList);
        long costTime = System.currentTimeMillis() - beginTime;
        ClipBandTaskResult clipBandTaskResult = new ClipBandTaskResult(clipTextBeans, costTime);
        DSLog.it(TAG, "%s cost millis: %s", callClipMsg, costTime);
        return clipBandTaskResult;
    }

    /**
     * 获取ClipManager实例
     *
     * @return ClipManager 实例
     */
    public static ClipManager getInstance() {
        // The backend is picked once; later changes in availability do not switch it.
        if (mClipManager == null) {
            synchronized (ClipManager.class) {
                if (mClipManager == null) {
                    if (isSupportNewVectorRecall()) {
                        mClipManager = VisionEngineClip.newInstance();
                    } else {
                        mClipManager = AiPluginClip.newInstance();
                    }
                }
            }
        }
        return mClipManager;
    }

    protected ClipManager() {
        super(TAG, DELAY_MILLS);
    }

    /**
     * 初始化ClipManager
     *
     * @param taskDirs textypeDirs
     * @param version  clip version
     */
    public abstract void initClip(String[] taskDirs, String version);

    /**
     * 获取文本向量
     *
     * @param querys 搜索词
     * @return 文本向量
     */
    public List<ClipTextBean> getTextVector(List<String> querys) {
        // The second lambda, given the exception e, yields an empty list in place of a result.
        return call("getTextVectors",
            () -> {
                // task step builder
                List<TaskStep<ClipTextBean>> vectorTasks = new ArrayList<>();
                // Each step is named by its index and carries its query. It calls the single-query
                // getTextVector on the singleton rather than on this instance.
                for (int index = 0; index < querys.size(); index++) {
                    final String query = querys.get(index);
                    TaskStep<ClipTextBean> vectorTask = new TaskStep<ClipTextBean>(
                        String.valueOf(index), query) {
                        @Override
                        protected ClipTextBean execute(TaskContext context,
                            TaskCancelToken cancelToken) {
                            return ClipManager.getInstance().getTextVector(query);
                        }
                    };

                    vectorTasks.add(vectorTask);
                }
                // task build
                return (List<ClipTextBean>) Task.of(
                        taskBuilder -> taskBuilder.name("clip")
                            .context(new TaskContext())
                            .mainStep(
                                mainBuilder -> mainBuilder.parallel(parallelBuilder ->
                                    ((ParallelTaskStep.Builder) ((ParallelTaskStep.Builder) ((ParallelTaskStep.Builder)
                                        parallelBuilder.name("getTextVectors"))
                                        .outPutName("result"))
                                        .steps(vectorTasks))
                                        .aggregator((vars, context) -> {
                                            // Results are gathered in querys order by looking up
                                            // each query text among the step outputs. Queries with
                                            // no output are dropped, and a repeated query adds the
                                            // same bean twice.
                                            List<ClipTextBean> results = new ArrayList<>();
                                            for (String word : querys) {
                                                if (vars.get(word) != null) {
                                                    ClipTextBean textBean =
                                                        (ClipTextBean) vars.get(word);
                                                    results.add(textBean);
                                                }
                                            }
                                            return results;
                                        })
                                )
                            )
                    )
                    .execute();
            },
            e -> Collections.emptyList());
    }

    /**
     * 获取文本向量
     *
     * @param query   搜索词
     * @param context context
     * @return 文本向量
     */
    public TextFeature getTextVectorWithDfx(String query, QueryParseContext context) {
        // 查询词为空，则不计算向量
        if (TextUtils.isEmpty(query)) {
            // Empty queries and devices with no vector recall return null before any CLIP call.
            DSLog.wt(TAG, "clip query is null.");
            return null;
        }

        // 不支持，则不计算向量
        if (!ClipManager.isSupportVectorRecall()) {
            DSLog.wt(TAG, "not support CLIP.");
            return null;
        }

        // 定向CLIP
        ClipTextBean clipTextBean = getTextVector(query);
        // DFX status is written to the query context before the vector is checked, so calls
        // without a vector are recorded too.
        clipTextBean.setClipDfxStatus(context);
        // A null vector yields no TextFeature. Otherwise the base, Ft and original vectors and the
        // model version are combined into one.
        if (clipTextBean.getVector() == null) {
            return null;
        }

        // 合并向量结果
        return new TextFeature(clipTextBean.getVector().getBaseFeatureVector(),
            clipTextBean.getVector().getFtFeatureVector(),
            clipTextBean.getVector().getOriFeatureVector(),
            clipTextBean.getVector().getModelVersion());
    }

    /**
     * Single-query vector used by both batch and DFX paths. Its bean's code, vector, cache flag,
     * time and fail reason feed ClipBandTaskResult.
     */
    public abstract ClipTextBean getTextVector(String query);

    /**
     * 图文理解置信度
     *
     * @param imageVectors imageVectors
     * @param textVector   textVector
     * @param query        query
     * @param params       params or null
     * @return 图文理解结果置信度 1:是该特征的置信度   2：文本向量特征的置信度
     */
    public abstract List<Pair<Float, Float>> confirmImageSemantics(
        ArrayList<ImageFeatureVector> imageVectors, TextFeature textVector, String query,
        Map<String, Object> params);

    /**
     * 获取模型版本号
     *
     * @return 模型版本号
     */
    public abstract int getModelVersion();

    /**
     * 更新模型版本
     */
    public void updateModelVersion() {
        // Only the new-style backend updates its model version, through a fresh
        // VisionEngineClip.newInstance() rather than getInstance(). With the old backend nothing
        // happens.
        if (isSupportNewVectorRecall()) {
            VisionEngineClip.newInstance().updateModelVersion();
        }
    }
}
