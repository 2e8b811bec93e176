/*
 * Sends specific events to a separate data platform over a content provider. Each public method
 * queues a task on the SpecificEventHandlerUtil handler. The task first asks
 * SpecificEventConfigManager whether the event type may be collected for the given count. Only on
 * ALLOWED does it wrap the data in a Parcelable and call the provider, with a method name that
 * selects single-event or list handling. Rejections are silent apart from the debug log written
 * before the check.
 */
package com.hihonor.intellianalytics.dataanalysis.dataplatform.specificevent;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import com.hihonor.intellianalytics.dataanalysis.dataplatform.data.SpecificEventAttributes;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.data.SpecificEventContent;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.data.SpecificEventItem;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.data.SpecificEventReceiveType;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.data.StandardSpecificEvent;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.data.StandardSpecificEventList;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.specificevent.config.SpecificEventConfigManager;
import com.hihonor.intellianalytics.dataanalysis.handler.SpecificEventHandlerUtil;
import com.hihonor.intellianalytics.utils.log.RunLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SpecificEventToDataPlatform {
    private static final String TAG = "SP_E";

    private SpecificEventToDataPlatform() {
    }

    public static SpecificEventToDataPlatform getInstance() {
        return SpecificEventToDataPlatformHolder.instance;
    }

    public void sendSpecificEventToDataPlatform(final Context context, final SpecificEventAttributes attributes, final Map<String, String> fields) {
        SpecificEventHandlerUtil.getInstance().sendMsg(() -> {
            RunLog.d(TAG, "append: " + attributes.getItemTypeId() + " v: " + attributes.getItemVersion());
            // A single event counts as 1 against the collection limit.
            boolean validEvent = isValidEvent(context, attributes, 1);
            if (validEvent) {
                // The payload is sent under the bundle key "event" with method
                // "specificEventReport"; the provider tells single events from lists by the method
                // name.
                callDataPlatformProvider(context, "specificEventReport", new StandardSpecificEvent(attributes.getItemTypeId(), attributes.getItemVersion(), fields));
            }
        });
    }

    public void sendSpecificEventToDataPlatform(final Context context, final SpecificEventAttributes attributes, final SpecificEventContent eventContent) {
        SpecificEventHandlerUtil.getInstance().sendMsg(() -> {
            RunLog.d(TAG, "append: " + attributes.getItemTypeId() + " v: " + attributes.getItemVersion());
            boolean validEvent = isValidEvent(context, attributes, 1);
            if (validEvent) {
                callDataPlatformProvider(context, "specificEventReport", new StandardSpecificEvent(attributes.getItemTypeId(), attributes.getItemVersion(), eventContent));
            }
        });
    }

    public void sendSpecificEventListToDataPlatform(final Context context, final SpecificEventAttributes attributes, final List<SpecificEventContent> list) {
        SpecificEventHandlerUtil.getInstance().sendMsg(() -> {
            RunLog.d(TAG, "appendEventList: " + attributes.getItemTypeId() + ", v: " + attributes.getItemVersion());
            // The whole list is counted at once, so three contents ask the limit for 3 and are
            // either all sent or all dropped.
            boolean validEvent = isValidEvent(context, attributes, list.size());
            if (validEvent) {
                callDataPlatformProvider(context, "specificEventListReport", new StandardSpecificEventList(attributes.getItemTypeId(), attributes.getItemVersion(), transformBy(list)));
            }
        });
    }

    /**
     * Keeps the list order but carries over only each content's specific map into the item.
     */
    private List<SpecificEventItem> transformBy(List<SpecificEventContent> list) {
        ArrayList<SpecificEventItem> arrayList = new ArrayList<>();
        for (SpecificEventContent eventContent : list) {
            arrayList.add(new SpecificEventItem(eventContent.getSpecificMap()));
        }
        return arrayList;
    }

    /**
     * Runtime exceptions from the provider call are logged and swallowed, so the queued task ends
     * normally and no result is returned to the caller.
     */
    private void callDataPlatformProvider(Context context, String method, Parcelable obj) {
        try {
            Uri uri = Uri.parse("content://com.hihonor.awareness.dataplatform.dataPlatformProvider");
            Bundle bundle = new Bundle();
            bundle.putParcelable("event", obj);
            context.getContentResolver().call(uri, method, null, bundle);
        } catch (RuntimeException ex) {
            RunLog.e(TAG, "call dataPlatformProvider exception: " + ex.getClass().getSimpleName(), ex);
        }
    }

    private boolean isValidEvent(Context context, SpecificEventAttributes attributes, int size) {
        // Any receive type other than ALLOWED drops the event without a log line.
        return SpecificEventReceiveType.ALLOWED == SpecificEventConfigManager.getInstance().couldBeCollected(context, attributes.getItemTypeId(), true, size);
    }

    private static class SpecificEventToDataPlatformHolder {
        private static SpecificEventToDataPlatform instance = new SpecificEventToDataPlatform();
    }
}
