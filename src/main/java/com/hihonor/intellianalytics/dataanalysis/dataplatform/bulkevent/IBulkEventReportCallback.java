/*
 * Callback that receives the outcome of a bulk event report as one EventReceiveResultEnum value.
 */
package com.hihonor.intellianalytics.dataanalysis.dataplatform.bulkevent;

import com.hihonor.intellianalytics.dataanalysis.dataplatform.data.EventReceiveResultEnum;

/**
 * 批量事件上报结果回调
 */
public interface IBulkEventReportCallback {
    void onStatus(EventReceiveResultEnum status);
}
