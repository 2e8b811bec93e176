/*
 * Forwards search event payloads to the SpecificEventReport singleton, tagged with an item type id
 * and version. Unless the caller forces it, an event is sent only when the region check
 * SystemUtils.isChina() passes and ServiceSwitchUtil reports the engine switch as on. That check
 * costs a content provider query per event.
 */
package com.hihonor.searchservice.server.controller.dfx.util;

import com.hihonor.intellianalytics.dataanalysis.dataplatform.data.SpecificEventAttributes;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.specificevent.SpecificEventReport;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.util.SystemUtils;
import com.hihonor.searchservice.tools.EnvUtil;

import java.util.LinkedHashMap;

/**
 * 特定事件上报工具
 */
public class SpecificEventReportUtil {

    private static final String TAG = "SpecificEventReportUtil";

    private SpecificEventReportUtil() {
    }

    private static boolean isReady() {
        if (!SystemUtils.isChina()) {
            return false;
        }
        if (!ServiceSwitchUtil.getServiceSwitchStatus()) {
            DSLog.wt(TAG, "ai switch is close.");
            return false;
        }
        return true;
    }

    /**
     * 上报检索事件
     *
     * @param itemTypeId 事件Id.
     * @param itemVersion 事件版本.
     * @param content 上报体.
     */
    public static void appendSpecificEvent(int itemTypeId, int itemVersion,
                                           LinkedHashMap<String, String> content) {
        // Defaults isReport to false, so the region and switch checks apply.
        appendSpecificEvent(itemTypeId, itemVersion, content, false);
    }

    /**
     * 上报检索事件
     *
     * @param itemTypeId 事件Id.
     * @param itemVersion 事件版本.
     * @param content 上报体.
     * @param isReport 是否上报
     */
    public static void appendSpecificEvent(int itemTypeId, int itemVersion,
                                           LinkedHashMap<String, String> content, Boolean isReport) {
        // A true isReport skips isReady entirely; isReady is evaluated only when isReport is
        // false.
        if (!isReport && !isReady()) {
            return;
        }

        // The attributes carry only the type id and version, and the payload map is passed
        // alongside them.
        SpecificEventAttributes attributes = new SpecificEventAttributes.Builder().setItemTypeId(
                itemTypeId).setItemVersion(itemVersion).build();
        SpecificEventReport.getInstance().appendEvent(EnvUtil.getInstance().getContext(),
                attributes, content);

    }
}
