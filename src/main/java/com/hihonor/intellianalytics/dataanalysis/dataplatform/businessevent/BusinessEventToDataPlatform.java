/*
 * Builds standard business events from attributes and content and delivers them to a content
 * provider through ContentResolver.call. Each public method posts its work to the shared
 * AnalyzableDataHandlerUtil handler, so building and delivery happen off the caller's thread. The
 * provider is called with a method name that separates single events from lists, plus a Bundle
 * carrying the event under the key "event". Nothing is returned to callers, and failures are only
 * logged.
 */
package com.hihonor.intellianalytics.dataanalysis.dataplatform.businessevent;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import com.hihonor.intellianalytics.dataanalysis.dataplatform.data.BusinessContent;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.data.BusinessEventAttributes;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.data.BusinessEventItem;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.data.StandardBusinessEvent;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.data.StandardBusinessEventList;
import com.hihonor.intellianalytics.dataanalysis.handler.AnalyzableDataHandlerUtil;
import com.hihonor.intellianalytics.utils.log.RunLog;

import java.util.ArrayList;
import java.util.List;

public class BusinessEventToDataPlatform {
    private static final String TAG = "BusinessEventToDataPlatform";

    private BusinessEventToDataPlatform() {

    }

    /**
     * 获取上报工具实例.
     *
     * @return 上报工具实例
     */
    public static BusinessEventToDataPlatform getInstance() {
        return BusinessEventToDataPlatformHolder.instance;
    }

    /**
     * 上报事件.
     *
     * @param context           上下文
     * @param eventAttributes   公共参数
     * @param businessContent 事件内容
     */
    public void sendBusinessEventToDataPlatform(Context context, BusinessEventAttributes eventAttributes,
                                                BusinessContent businessContent) {
        // The lambda captures references to the caller's objects, so any changes made to them
        // before the task runs are what gets sent.
        AnalyzableDataHandlerUtil.getInstance().sendMsg(() -> {
            RunLog.d(TAG, "appendEvent: " + eventAttributes.getItemTypeId()
                    + ", v: " + eventAttributes.getItemVersion());
            StandardBusinessEvent standardBusinessEvent = new StandardBusinessEvent(eventAttributes.getItemTypeId(),
                    eventAttributes.getItemVersion(), eventAttributes.isAllowedUpload(), businessContent);
            // The method name selects the single-event operation on the provider; the list path
            // uses businessEventListReport instead.
            sendToDataPlatform(context, "businessEventReport", standardBusinessEvent);
        });
    }

    /**
     * 上报事件列表.
     *
     * @param context             上下文
     * @param eventAttributes     公共参数
     * @param businessContentList 事件内容列表
     */
    public void sendBusinessEventListToDataPlatform(Context context, BusinessEventAttributes eventAttributes,
                                                    List<BusinessContent> businessContentList) {
        AnalyzableDataHandlerUtil.getInstance().sendMsg(() -> {
            RunLog.d(TAG, "appendEventList: " + eventAttributes.getItemTypeId()
                    + ", v: " + eventAttributes.getItemVersion());
            // Conversion runs on the handler thread, so the content list is read when the task
            // runs, not when it was posted.
            StandardBusinessEventList standardBusinessEventList =
                    new StandardBusinessEventList(eventAttributes.getItemTypeId(),
                            eventAttributes.getItemVersion(), eventAttributes.isAllowedUpload(),
                            transformBy(businessContentList));
            sendToDataPlatform(context, "businessEventListReport",
                    standardBusinessEventList);
        });
    }

    /**
     * Pairs each content entry's common and business maps into an item, keeping the input order.
     */
    private List<BusinessEventItem> transformBy(List<BusinessContent> businessContentList) {
        List<BusinessEventItem> businessEventItems = new ArrayList<>();
        for (BusinessContent businessContent : businessContentList) {
            businessEventItems.add(new BusinessEventItem(businessContent.getCommonMap(), businessContent.getBusinessMap()));
        }
        return businessEventItems;
    }

    private void sendToDataPlatform(Context context, String method, Parcelable parcelable) {
        try {
            // The provider authority is fixed; call throws a RuntimeException subtype when the
            // provider cannot be resolved or access is denied, and that exception is caught below.
            Uri callerUri = Uri.parse("content://com.hihonor.awareness.dataplatform.dataPlatformProvider");
            Bundle params = new Bundle();
            // The event must be Parcelable so the Bundle can carry it to the provider's process.
            params.putParcelable("event", parcelable);
            // The returned Bundle is ignored, so the delivery outcome is never checked.
            context.getContentResolver().call(callerUri, method, null, params);
        } catch (RuntimeException e) {
            // Catching RuntimeException keeps a failed call from propagating out of the handler
            // task.
            RunLog.e(TAG, "call dataPlatformProvider exception: " + e.getClass().getSimpleName(), e);
        }
    }

    /**
     * The holder class defers creation until the first getInstance call, and class initialization
     * makes it thread-safe.
     */
    private static class BusinessEventToDataPlatformHolder {
        private static BusinessEventToDataPlatform instance = new BusinessEventToDataPlatform();
    }
}
