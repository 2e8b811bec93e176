/*
 * Acts as the entry point for single and list business events: invalid requests are dropped with
 * only a warning log, and valid ones are forwarded to BusinessEventToDataPlatform, which sends
 * them asynchronously. There is no callback, so callers get no status for rejected or sent events.
 */
package com.hihonor.intellianalytics.dataanalysis.dataplatform.businessevent;

import android.content.Context;

import com.hihonor.intellianalytics.dataanalysis.dataplatform.data.BusinessContent;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.data.BusinessEventAttributes;
import com.hihonor.intellianalytics.utils.log.RunLog;

import java.util.List;

public class BusinessEventReport {
    private static final String TAG = "BusinessEventReport";

    private BusinessEventReport() {

    }

    /**
     * 获取上报工具实例.
     *
     * @return 上报工具实例
     */
    public static BusinessEventReport getInstance() {
        return BusinessEventReportHolder.instance;
    }

    /**
     * 添加业务事件.
     *
     * @param context           上下文
     * @param eventAttributes   公共参数
     * @param businessContent 事件内容
     */
    public void appendEvent(Context context, BusinessEventAttributes eventAttributes,
                            BusinessContent businessContent) {
        // A missing context or attributes, or attributes lacking required fields, end the call
        // silently apart from the log.
        if (context == null || eventAttributes == null || eventAttributes.missingRequiredParam()) {
            RunLog.w(TAG, "appendEvent missingRequiredParam");
            return;
        }
        if (businessContent == null) {
            RunLog.w(TAG, "content is null");
            return;
        }
        BusinessEventToDataPlatform.getInstance()
                .sendBusinessEventToDataPlatform(context, eventAttributes, businessContent);
    }

    /**
     * 添加批量业务事件.
     *
     * @param context             上下文
     * @param eventAttributes     公共参数
     * @param businessContentList 事件内容列表
     */
    public void appendEventList(Context context, BusinessEventAttributes eventAttributes,
                                List<BusinessContent> businessContentList) {
        if (context == null || eventAttributes == null || eventAttributes.missingRequiredParam()) {
            RunLog.w(TAG, "appendEvent missingRequiredParam");
            return;
        }
        // An empty list is rejected here, so the later transform never builds an empty event list.
        if (businessContentList == null || businessContentList.isEmpty()) {
            RunLog.w(TAG, "contents is null or empty");
            return;
        }
        // Returns at once; the events are built and sent later on the shared handler thread.
        BusinessEventToDataPlatform.getInstance()
                .sendBusinessEventListToDataPlatform(context, eventAttributes, businessContentList);
    }

    /**
     * The holder class defers creation until the first getInstance call, and class initialization
     * makes it thread-safe.
     */
    private static class BusinessEventReportHolder {
        private static BusinessEventReport instance = new BusinessEventReport();
    }
}
