/*
 * Builds data-platform business events from string maps and passes them to the BusinessEventReport
 * singleton together with the environment context. Single events go through appendEvent, which
 * first requires SystemUtils.isChina and then, unless isReport is true, the service switch checked
 * by isReady. Batches go through appendEventList, which checks only the switch. In both paths each
 * map entry becomes either a common or a business field of a BusinessContent before it is
 * appended.
 */
package com.hihonor.searchservice.server.controller.dfx.util;

import com.hihonor.intellianalytics.dataanalysis.dataplatform.businessevent.BusinessEventReport;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.data.BusinessContent;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.data.BusinessEventAttributes;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.util.SystemUtils;
import com.hihonor.searchservice.tools.EnvUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * data platform business event report util
 */
public class BusinessEventReportUtil {

    private static final String TAG = "BusinessEventReportUtil";

    private BusinessEventReportUtil() {}

    /**
     * Returns true only when ServiceSwitchUtil reports the switch as on; otherwise it logs a
     * warning, so a skipped event leaves a trace.
     */
    private static boolean isReady() {
        if (ServiceSwitchUtil.getServiceSwitchStatus()) {
            return true;
        }
        DSLog.wt(TAG, "switch is close.");
        return false;
    }

    /**
     * Shorthand that passes isReport as false, so the service switch is always consulted.
     */
    public static void appendEvent(int itemTypeId, int itemVersion, Map<String, String> commonMap,
            Map<String, String> businessMap) {
        appendEvent(itemTypeId, itemVersion, commonMap, businessMap, false);
    }

    public static void appendEvent(int itemTypeId, int itemVersion, Map<String, String> commonMap,
        Map<String, String> businessMap, boolean isReport) {
        // The region check comes first and applies even when isReport is true; outside that region
        // nothing is built or appended.
        if (!SystemUtils.isChina()) {
            return;
        }
        // Setting isReport to true bypasses the switch check, so the caller can force a report
        // while the switch is closed.
        if (!isReport && !isReady()) {
            return;
        }
        BusinessEventAttributes attributes = new BusinessEventAttributes.Builder()
                .setItemTypeId(itemTypeId)
                .setItemVersion(itemVersion)
                .build();

        BusinessContent.Builder builder = new BusinessContent.Builder();

        // A null map is skipped, so an event with both maps null is still appended, with empty
        // content.
        if (commonMap != null) {
            for (Map.Entry<String, String> entry : commonMap.entrySet()) {
                builder.putCommonField(entry.getKey(), entry.getValue());
            }
        }

        // Business entries go through putBusinessField, so they land in the business section.
        if (businessMap != null) {
            for (Map.Entry<String, String> entry : businessMap.entrySet()) {
                builder.putBusinessField(entry.getKey(), entry.getValue());
            }
        }

        BusinessContent content = builder.build();
        BusinessEventReport.getInstance()
                .appendEvent(EnvUtil.getInstance().getContext(), attributes, content);
    }

    /**
     * Record business event list.
     *
     * @param itemTypeId id of the business event, applied in DataPlatform
     * @param itemVersion version of the business event id
     * @param topicList map list for the business content
     * @param commonKey list of KEY in BusinessContent that is of "common"
     */
    public static void appendEventList(int itemTypeId, int itemVersion, List<Map<String, String>> topicList,
                                       List<String> commonKey) {
        if (!isReady()) {
            return;
        }
        if (topicList == null) {
            return;
        }
        BusinessEventAttributes attributes = new BusinessEventAttributes.Builder().setItemTypeId(itemTypeId)
                .setItemVersion(itemVersion).build();
        List<BusinessContent> businessContentList = new ArrayList<>(topicList.size());
        // Without a common key list every entry becomes a business field. With one, each key is
        // routed by membership: commonKey ["a"] and topic {a=1, b=2} give common a=1 and business
        // b=2.
        if (commonKey == null || commonKey.isEmpty()) {
            for (Map<String, String> topic : topicList) {
                // Null topics are dropped, so the content list can be shorter than topicList, or
                // even empty, and it is still appended.
                if (topic == null) {
                    continue;
                }
                BusinessContent.Builder builder = new BusinessContent.Builder();
                topic.forEach(builder::putBusinessField);
                businessContentList.add(builder.build());
            }
        } else {
            for (Map<String, String> topic : topicList) {
                if (topic == null) {
                    continue;
                }
                BusinessContent.Builder builder = new BusinessContent.Builder();
                for (Map.Entry<String, String> item : topic.entrySet()) {
                    String key = item.getKey();
                    if (commonKey.contains(key)) {
                        builder.putCommonField(key, item.getValue());
                    } else {
                        builder.putBusinessField(key, item.getValue());
                    }
                }
                businessContentList.add(builder.build());
            }
        }

        // Every content in the batch shares one attributes object and is appended in a single
        // call.
        BusinessEventReport.getInstance().appendEventList(
                EnvUtil.getInstance().getContext(), attributes, businessContentList);
    }
}
