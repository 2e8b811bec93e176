package com.hihonor.mcs.intelligence.visionkit.data.processingservice.imagerecommender;

/**
 * Told the result of a recommendation analysis with its summary.
 */
public interface RecommendAnalysisCallBack {
    /**
     * Has a single abstract method, so a lambda can implement it.
     */
    void onResult(int resultCode, AnalysisSummary analysisSummary);
}
