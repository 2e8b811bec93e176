/*
 * On a phone idle event, once the user is authorized, refreshes the AB test grouping on the
 * default task executor. trigger reads the cached AB response from shared preferences. Only when
 * that response is missing or more than a day old does it request new group values and record the
 * sync time in a multi-process preference file.
 */
package com.hihonor.searchservice.server.systemserver;

import android.content.Context;

import com.hihonor.searchservice.basic.server.SearchServiceCore;
import com.hihonor.searchservice.basic.server.framework.taskflow.Task;
import com.hihonor.searchservice.common.util.JsonUtil;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.model.NotifyEvent;
import com.hihonor.searchservice.server.controller.cloudsync.abtest.AbTestingRequestUtil;
import com.hihonor.searchservice.server.controller.cloudsync.abtest.data.AbTestResp;
import com.hihonor.searchservice.server.controller.cloudsync.config.ConfigManager;
import com.hihonor.searchservice.server.util.SharedPrefsUtils;
import com.hihonor.searchservice.server.util.SystemUtils;
import com.hihonor.searchservice.tools.EnvUtil;

public class UpdateAbValueTrigger implements NotifyEventManager.EventListener {
    private static final String TAG = "UpdateAbValueTrigger";

    @Override
    public void onEvent(SearchServiceCore searchServiceCore, NotifyEvent event) {
        if (event.getEventType() == NotifyEvent.EventType.PHONE_IDLE) {
            if (!SystemUtils.isUserAuthorized(EnvUtil.getInstance().getContext())) {
                DSLog.wt(TAG, "not support!");
                return;
            }
            // Moves trigger, which reads preferences and may refresh the grouping, off the
            // caller's thread.
            Task.DEFAULT_EXECUTOR.execute(this::trigger);
        }
    }

    public void trigger() {
        Context context = EnvUtil.getInstance().getContext();
        String abRespStr = SharedPrefsUtils.getStringPreference(context, "searchCloudConfig",
            "ab_resp_key", "");
        // A null result counts as no cache and forces a refresh.
        AbTestResp abTestResp = JsonUtil.jsonToBean(abRespStr, AbTestResp.class);
        // 无缓存或缓存超过一天时刷新AB分组
        if (abTestResp == null
            || abTestResp.getUpdateTime() < System.currentTimeMillis() - 86400000L) {
            // With the 86400000 ms (24 hour) window, an updateTime 25 hours old reaches this call
            // and one 23 hours old does not.
            AbTestingRequestUtil.updateAbGroupValue(ConfigManager.getInstance().getAbConfig());
            // The monitor process reads this time to tell whether an idle phone still has a cloud sync to do.
            context.getSharedPreferences("task_trigger", Context.MODE_MULTI_PROCESS).edit()
                .putLong("last_cloud_sync_time", System.currentTimeMillis()).apply();
        }
    }
}
