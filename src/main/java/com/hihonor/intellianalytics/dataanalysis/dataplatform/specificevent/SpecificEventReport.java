/*
 * Validates report requests from callers and routes them by kind. Plain events and event lists are
 * passed to SpecificEventToDataPlatform, which queues them for the data platform provider. Media
 * payloads are size-checked and then uploaded on the SpecificEventHandlerUtil handler through
 * SpecificMediaEventReportUtil, and the result goes to an optional callback. The daily quota
 * queries are forwarded to SpecificEventConfigManager. Input failures are only logged, or reported
 * through the callback, and never thrown.
 */
package com.hihonor.intellianalytics.dataanalysis.dataplatform.specificevent;

import android.content.Context;
import android.text.TextUtils;

import com.hihonor.intellianalytics.dataanalysis.dataplatform.data.SpecificEventAttributes;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.data.SpecificEventContent;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.data.SpecificEventReceiveType;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.specificevent.config.SpecificEventConfigManager;
import com.hihonor.intellianalytics.dataanalysis.handler.SpecificEventHandlerUtil;
import com.hihonor.intellianalytics.unifiedaccess.access.AccessCodeDesc;
import com.hihonor.intellianalytics.unifiedaccess.access.IntelligentAccessResponse;
import com.hihonor.intellianalytics.utils.log.RunLog;
import com.hihonor.intellianalytics.utils.tools.GsonUtils;

import java.util.List;
import java.util.Map;

public class SpecificEventReport {
    /**
     * Upper bound on a media payload in bytes, 5 × 1024 × 1024; a 5242880-byte array is accepted
     * and a 5242881-byte array is rejected.
     */
    private static final int MAX_MEDIA_DATA_SIZE = 5242880;

    private static final String TAG = "SpecificEventReport";

    private SpecificEventReport() {
    }

    /**
     * The instance is created when the holder class is first loaded, so the first call initialises
     * it lazily and the JVM's class-init locking guards it.
     */
    public static SpecificEventReport getInstance() {
        return SpecificSampleReportHolder.instance;
    }

    public void appendEvent(Context context, SpecificEventAttributes attributes, Map<String, String> fields) {
        // An empty field map is rejected like a null one, and a rejection only writes a log line,
        // so callers get no signal that the event was dropped.
        if (context == null || attributes == null || attributes.missingRequiredParam() || fields == null || fields.isEmpty()) {
            RunLog.w(TAG, "appendEvent missingRequiredParam");
        } else {
            SpecificEventToDataPlatform.getInstance().sendSpecificEventToDataPlatform(context, attributes, fields);
        }
    }

    public void appendEvent(Context context, SpecificEventAttributes attributes, SpecificEventContent eventContent) {
        // Only the reference is checked here; an eventContent whose maps are empty still passes
        // through.
        if (context == null || attributes == null || attributes.missingRequiredParam() || eventContent == null) {
            RunLog.w(TAG, "appendEvent missingRequiredParam");
        } else {
            SpecificEventToDataPlatform.getInstance().sendSpecificEventToDataPlatform(context, attributes, eventContent);
        }
    }

    public void appendEventList(Context context, SpecificEventAttributes attributes, List<SpecificEventContent> list) {
        // An empty list is rejected, which means the list.size() count used later for the quota
        // check is at least 1 when reached from here.
        if (context == null || attributes == null || attributes.missingRequiredParam() || list == null || list.isEmpty()) {
            RunLog.w(TAG, "appendEventList missingRequiredParam");
        } else {
            SpecificEventToDataPlatform.getInstance().sendSpecificEventListToDataPlatform(context, attributes, list);
        }
    }

    public void reportMediaEvent(Context context, SpecificEventAttributes attributes, SpecificEventContent eventContent, byte[] mediaData) {
        reportMediaEventEx(context, attributes, eventContent, mediaData, null);
    }

    /**
     * Failed input checks answer the callback on the caller's thread before returning, while the
     * upload path answers it later on the handler thread.
     */
    public void reportMediaEventEx(final Context context, final SpecificEventAttributes attributes, final SpecificEventContent eventContent, final byte[] mediaData, final ISpecificEventReportCallback callback) {
        if (context == null || attributes == null || attributes.missingRequiredParam() || mediaData == null) {
            RunLog.w(TAG, "reportMediaEvent missingRequiredParam");
            if (callback != null) {
                callback.onResponse(new IntelligentAccessResponse(AccessCodeDesc.REPORT_MISSING_REQUIRED_PARAMS));
                return;
            }
            return;
        }
        if (mediaData.length > MAX_MEDIA_DATA_SIZE) {
            RunLog.e(TAG, "reportMediaEvent mediaData length is over maximum 5M");
            if (callback != null) {
                callback.onResponse(new IntelligentAccessResponse(AccessCodeDesc.REPORT_OVER_MAXIMUM_SIZE));
                return;
            }
            return;
        }
        // The upload runs synchronously inside the queued task, so the queue is held until the
        // network call returns.
        SpecificEventHandlerUtil.getInstance().sendMsg(() -> {
            RunLog.d(TAG, "reportMediaEvent: " + attributes.getItemTypeId() + " v: " + attributes.getItemVersion());
            SpecificMediaEventReportUtil mediaEventReportUtil = new SpecificMediaEventReportUtil();
            IntelligentAccessResponse response = mediaEventReportUtil.report(context, attributes, eventContent, mediaData);
            if (response != null) {
                // Success is judged at two levels: first the transport code, then, if a body is
                // present, the server's own code inside the JSON body.
                if (AccessCodeDesc.ACCESS_SUCCESS.getCode() != response.getCode()) {
                    RunLog.e(TAG, "failed report " + response);
                } else if (!TextUtils.isEmpty(response.getResponseBody())) {
                    IntelligentAccessResponse.CommonCloudResponseBody responseBody = GsonUtils.parseStrToObject(response.getResponseBody(), IntelligentAccessResponse.CommonCloudResponseBody.class).orElse(null);
                    // The server code is a string, so it is compared with the text form of the
                    // numeric success code; a body that fails to parse becomes null and is not
                    // reported as an error.
                    if (responseBody != null && !String.valueOf(AccessCodeDesc.ACCESS_SUCCESS.getCode()).equals(responseBody.getCode())) {
                        RunLog.e(TAG, "failed report from server code:" + responseBody.getCode() + " msg:" + responseBody.getMessage());
                    }
                }
            } else {
                RunLog.e(TAG, "failed report response is null");
            }
            // The callback receives the raw response whatever the outcome, including null and
            // non-success codes, so it must handle both.
            if (callback != null) {
                callback.onResponse(response);
            }
        });
    }

    public int queryMaxCountOfDaily(Context context, int itemTypeId) {
        return SpecificEventConfigManager.getInstance().queryMaxCountBy(context, itemTypeId);
    }

    public int queryRemainingCountOfDaily(Context context, int itemTypeId) {
        return SpecificEventConfigManager.getInstance().queryRemainingCountBy(context, itemTypeId);
    }

    /**
     * Passes false as the third argument, whereas the send paths pass true together with an event
     * count, so asking does not go through the same check as sending.
     */
    public SpecificEventReceiveType isAllowedToAppendEvent(Context context, int itemTypeId) {
        return SpecificEventConfigManager.getInstance().couldBeCollected(context, itemTypeId, false);
    }

    private static class SpecificSampleReportHolder {
        private static SpecificEventReport instance = new SpecificEventReport();
    }
}
