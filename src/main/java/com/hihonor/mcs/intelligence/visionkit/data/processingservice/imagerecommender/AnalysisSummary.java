/*
 * Copies a SessionContext's per-batch counters, build-wide totals, timing values and build-state
 * flags into a separate snapshot object. getAnalysisSummary creates a new instance and assigns
 * each field in turn. Every field is a primitive, so the snapshot does not change when the context
 * keeps updating afterwards.
 */
package com.hihonor.mcs.intelligence.visionkit.data.processingservice.imagerecommender;

import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

/**
 * 分析结果概述
 */
public class AnalysisSummary {
    private static final String TAG = "AnalysisSummary";

    /**
     * Per-batch figures. They are reset by SessionContext.clearBatchInfo and increased by
     * SessionContext.updateProgress.
     */
    public int analyzedNum;
    public int filteredNum;
    public int composedNum;
    public int unComposedNum;
    public long batchStartTime;
    public long timeCost;

    /**
     * Totals across all batches. analyzedRatio is totalAnalyzedNum divided by totalNum, as
     * computed in SessionContext.updateProgress.
     */
    public int totalNum;
    public int totalAnalyzedNum;
    public int totalFilteredNum;
    public int totalComposedNum;
    public int totalUnComposedNum;
    public float analyzedRatio;

    public long startBuildTime;
    public long totalTimeCost;

    public boolean isBuildEnd;
    public boolean isBuildStopped;
    public boolean isBuildInterrupted;

    /**
     * 得到分析结果概述
     *
     * @param context, session上下文
     * @return AnalysisSummary, 分析结果概述
     */
    public static AnalysisSummary getAnalysisSummary(SessionContext context) {
        AnalysisSummary analysisSummary = new AnalysisSummary();
        // A null context returns the new instance unchanged, so every count and time is zero and
        // all three flags are false.
        if (context == null) {
            VisionLog.error(TAG, "session context is null");
            return analysisSummary;
        }
        analysisSummary.analyzedNum = context.analyzedNum;
        analysisSummary.filteredNum = context.filteredNum;
        analysisSummary.composedNum = context.composedNum;
        analysisSummary.unComposedNum = context.unComposedNum;
        analysisSummary.batchStartTime = context.batchStartTime;
        analysisSummary.timeCost = context.timeCost;

        analysisSummary.totalNum = context.totalNum;
        analysisSummary.totalAnalyzedNum = context.totalAnalyzedNum;
        analysisSummary.totalFilteredNum = context.totalFilteredNum;
        analysisSummary.totalComposedNum = context.totalComposedNum;
        analysisSummary.totalUnComposedNum = context.totalUnComposedNum;
        analysisSummary.analyzedRatio = context.analyzedRatio;

        analysisSummary.startBuildTime = context.startBuildTime;
        analysisSummary.totalTimeCost = context.totalTimeCost;

        analysisSummary.isBuildEnd = context.isBuildEnd;
        analysisSummary.isBuildStopped = context.isBuildStopped;
        analysisSummary.isBuildInterrupted = context.isBuildInterrupted;

        return analysisSummary;
    }
}
