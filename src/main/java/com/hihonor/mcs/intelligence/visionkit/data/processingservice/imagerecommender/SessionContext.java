/*
 * Mutable progress state for an image-analysis build that runs in batches. It holds per-batch
 * counters, build-wide totals and ratio, start times and costs, completion and stop flags, and the
 * requested feature names. resetBuildInfo starts a new build and also clears the batch, and
 * clearBatchInfo starts a new batch. updateProgress then records one image per call, but only
 * after totalNum has been set to a positive value. AnalysisSummary.getAnalysisSummary copies these
 * fields into a snapshot. Only isBuildStopped and isBuildInterrupted are volatile, so writes to
 * them become visible to other threads.
 */
package com.hihonor.mcs.intelligence.visionkit.data.processingservice.imagerecommender;

import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

import java.util.ArrayList;

/**
 * 图片分析过程session context
 */
public class SessionContext {
    private static final String TAG = "SessionContext";

    // 当前批的分析情况
    public int analyzedNum;
    public int filteredNum;
    public int composedNum;
    public int unComposedNum;
    public long batchStartTime;
    public long timeCost;

    // 截至目前总批次的分析情况
    public int totalNum;
    public int totalAnalyzedNum;
    public int totalFilteredNum;
    public int totalComposedNum;
    public int totalUnComposedNum;
    public float analyzedRatio;
    public long startBuildTime;
    public long totalTimeCost;

    // 所有批次是否完全分析完成
    public boolean isBuildEnd;
    // 所有批次是否被手动停止
    public volatile boolean isBuildStopped;
    // 所有批次是否被异常中断
    public volatile boolean isBuildInterrupted;

    // 特性列表
    public ArrayList<String> featureList;

    public ClientStatus mClientStatus;

    /**
     * A null or empty feature list falls back to all three features. A non-empty list is kept as
     * given, not copied.
     */
    public SessionContext(ArrayList<String> requestedFeatureList) {
        featureList = getDefaultFeatureList();
        if (requestedFeatureList != null && !requestedFeatureList.isEmpty()) {
            featureList = requestedFeatureList;
        }
        mClientStatus = ClientStatus.CLOSED;
    }

    /**
     * 更新进度，用于分析结果对外展示
     *
     * @param isFiltered, 图片是否被过滤
     * @param isCompSucceeded, 图片构图是否成功
     */
    public void updateProgress(boolean isFiltered, boolean isCompSucceeded) {
        // Without a positive total nothing is counted, and the ratio below never divides by zero.
        if (totalNum <= 0) {
            VisionLog.error(TAG, "total data num is less than or equal to 0.");
            return;
        }

        // Each image lands in exactly one bucket, and filtering takes precedence over the
        // composition result. So filtered + composed + unComposed equals analyzed, both per batch
        // and in total, as long as only this method and the reset methods change the counts.
        if (isFiltered) {
            filteredNum += 1;
            totalFilteredNum += 1;
        } else if (isCompSucceeded) {
            composedNum += 1;
            totalComposedNum += 1;
        } else {
            unComposedNum += 1;
            totalUnComposedNum += 1;
        }

        analyzedNum += 1;
        totalAnalyzedNum += 1;
        // The float cast avoids integer division. For example, 30 analyzed of 120 gives 0.25
        // instead of 0.
        analyzedRatio = (float) totalAnalyzedNum / totalNum;

        long currentTimeMillis = System.currentTimeMillis();
        // Both costs are measured from the start times set by clearBatchInfo and resetBuildInfo.
        // If those have not run, the start times are 0 and the costs equal the current epoch
        // milliseconds.
        timeCost = currentTimeMillis - batchStartTime;
        totalTimeCost = currentTimeMillis - startBuildTime;
    }

    /**
     * 清除批次的信息
     */
    public void clearBatchInfo() {
        analyzedNum = 0;
        filteredNum = 0;
        composedNum = 0;
        unComposedNum = 0;
        timeCost = 0;
        batchStartTime = System.currentTimeMillis();
    }

    /**
     * 当图片总数变化后，需要重置的信息
     */
    public void resetBuildInfo() {
        // The batch is cleared first, so the batch and build clocks start at nearly the same
        // moment.
        clearBatchInfo();

        totalNum = 0;
        totalAnalyzedNum = 0;
        totalFilteredNum = 0;
        totalComposedNum = 0;
        totalUnComposedNum = 0;
        analyzedRatio = 0;
        totalTimeCost = 0;

        isBuildEnd = false;
        isBuildStopped = false;
        isBuildInterrupted = false;
        startBuildTime = System.currentTimeMillis();
    }

    /**
     * Lists the composition, label-detection and similarity feature names, in that order.
     */
    private ArrayList<String> getDefaultFeatureList() {
        ArrayList<String> defaultFeatureList = new ArrayList<String>();
        defaultFeatureList.add(RecommenderFeatureType.FEATURE_IMAGE_COMPOSITION.getName());
        defaultFeatureList.add(RecommenderFeatureType.FEATURE_LABEL_DETECT.getName());
        defaultFeatureList.add(RecommenderFeatureType.FEATURE_IMAGE_SIMILARITY_CALC.getName());
        return defaultFeatureList;
    }
}
