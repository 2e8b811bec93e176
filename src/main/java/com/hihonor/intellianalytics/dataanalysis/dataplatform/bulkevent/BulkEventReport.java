/*
 * Validates a bulk report request, converts each content entry into an item and hands the
 * assembled list to BulkEventClient for sending. Invalid input is answered through the callback
 * with a status code rather than an exception, except that a null callback makes the call return
 * with only a log. The instance is a lazily created holder-class singleton.
 */
package com.hihonor.intellianalytics.dataanalysis.dataplatform.bulkevent;

import android.content.Context;

import com.hihonor.intellianalytics.dataanalysis.dataplatform.data.BulkEventAttributes;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.data.BulkEventContent;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.data.BulkEventItem;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.data.EventReceiveResultEnum;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.data.StandardBulkEventList;
import com.hihonor.intellianalytics.utils.log.RunLog;

import java.util.ArrayList;
import java.util.List;

public class BulkEventReport {
    private static final String TAG = "Bulk_Report";

    private BulkEventReport() {

    }

    /**
     * 获取上报工具实例.
     *
     * @return 上报工具实例
     */
    public static BulkEventReport getInstance() {
        return BulkEventReport.BulkEventReportHolder.instance;
    }

    /**
     * 添加批量事件.
     *
     * @param context             上下文
     * @param eventAttributes     公共参数
     * @param eventContentList    事件内容列表
     * @param eventReportCallback 上传回调
     */
    public void appendEvent(Context context, BulkEventAttributes eventAttributes,
                            List<BulkEventContent> eventContentList, IBulkEventReportCallback eventReportCallback) {
        // Checked first because every other failure is reported through this callback.
        if (eventReportCallback == null) {
            RunLog.e(TAG, "callBack is null.");
            return;
        }
        if (context == null) {
            RunLog.e(TAG, "context is null.");
            eventReportCallback.onStatus(EventReceiveResultEnum.MISSING_CONTEXT);
            return;
        }
        // A null or empty content list counts as a missing required parameter, so an empty list
        // gets MISSING_REQUIRED_PARAM without any binding.
        if (eventAttributes.missingRequiredParam() || eventContentList == null || eventContentList.isEmpty()) {
            RunLog.w(TAG, "appendEvent missingRequiredParam");
            eventReportCallback.onStatus(EventReceiveResultEnum.MISSING_REQUIRED_PARAM);
            return;
        }
        RunLog.d(TAG, "appendEvent: " + eventAttributes.getItemTypeId()
                + ", v: " + eventAttributes.getItemVersion());
        StandardBulkEventList standardBulkEventList = new StandardBulkEventList(eventAttributes.getItemTypeId(),
                    eventAttributes.getItemVersion(), eventAttributes.isAllowedUpload(),
                    transformBy(eventContentList));
        // Runs synchronously on the caller's thread and may block for up to the bind timeout
        // inside sendEvents.
        BulkEventClient.getInstance().sendEvents(context, standardBulkEventList, eventReportCallback);
    }

    /**
     * Copies each entry's common and extra maps, in order, into a new list and leaves the input
     * list unchanged.
     */
    private List<BulkEventItem> transformBy(List<BulkEventContent> bulkEventContentList) {
        List<BulkEventItem> bulkEventItems = new ArrayList<>();
        for (BulkEventContent bulkEventContent : bulkEventContentList) {
            bulkEventItems.add(new BulkEventItem(bulkEventContent.getCommonMap(), bulkEventContent.getExtraMap()));
        }
        return bulkEventItems;
    }

    /**
     * The holder class defers creation until the first getInstance call, and class initialization
     * makes that creation thread-safe.
     */
    private static class BulkEventReportHolder {
        private static BulkEventReport instance = new BulkEventReport();
    }
}
