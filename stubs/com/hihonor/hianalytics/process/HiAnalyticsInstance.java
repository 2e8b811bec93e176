// Stand-in for the HiAnalytics SDK: records events under its tag in the event store and reports them on request.
package com.hihonor.hianalytics.process;

import android.content.Context;

import com.hihonor.hianalytics.config.EventGroupKey;
import com.hihonor.hianalytics.config.EventMeta;
import com.hihonor.hianalytics.config.EventRecord;
import com.hihonor.hianalytics.config.EventReportTask;
import com.hihonor.hianalytics.config.EventStore;
import com.hihonor.hianalytics.config.ModuleRegistry;
import com.hihonor.hianalytics.config.RegistryEntry;
import com.hihonor.hianalytics.config.ReportExecutor;
import com.hihonor.hianalytics.config.ServiceLocator;
import com.hihonor.hianalytics.config.TagType;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;

public final class HiAnalyticsInstance {
    private final String tag;

    private final String appId;

    private final HiAnalyticsConfig config;

    private HiAnalyticsInstance(String tag, String appId, HiAnalyticsConfig config) {
        this.tag = tag;
        this.appId = appId;
        this.config = config;
    }

    public static final class Builder {
        private HiAnalyticsConfig config = new HiAnalyticsConfig.Builder().build();

        private String appId;

        public Builder(Context context) {
            appId = context.getPackageName();
        }

        public Builder setOperConf(HiAnalyticsConfig operConf) {
            config = operConf;
            return this;
        }

        public Builder setAppId(String id) {
            appId = id;
            return this;
        }

        /**
         * Registers (or replaces) the instance under the tag.
         */
        public HiAnalyticsInstance refresh(String tag) {
            ModuleRegistry.getInstance().put(tag, new RegistryEntry(config.collectUrl));
            return new HiAnalyticsInstance(tag, appId, config);
        }
    }

    public void onEventNew(int type, String eventName, LinkedHashMap<String, String> properties) {
        String content;
        try {
            content = new JSONObject().put("appId", appId).put("event", eventName)
                .put("properties", new JSONObject(properties)).put("time", System.currentTimeMillis()).toString();
        } catch (JSONException e) {
            return;
        }
        TagType tagType = new TagType(tag, type);
        EventStore.getInstance().add(new EventRecord(tagType, content,
            new EventMeta(config.udid, new EventGroupKey(tag, config.collectUrl)), System.currentTimeMillis()));
        if (config.autoReportThreshold > 0 && EventStore.getInstance().count(tagType) >= config.autoReportThreshold) {
            onReportNew(type);
        }
    }

    public void onReportNew(int type) {
        ServiceLocator.getTagTypeRepository().request(new TagType(tag, type), type);
        ReportExecutor.submit(new EventReportTask());
    }
}
