/*
 * Single-method callback that hands over one access response for each report.
 */
package com.hihonor.intellianalytics.dataanalysis.dataplatform.specificevent;

import com.hihonor.intellianalytics.unifiedaccess.access.IntelligentAccessResponse;

/**
 * 特定媒体事件上报结果回调
 */
public interface ISpecificEventReportCallback {
    void onResponse(IntelligentAccessResponse response);
}
