/*
 * Handles launcher configuration events in one of three ways. An event without an "immediately"
 * parameter is dropped during the first minute after boot or while the user is not authorized.
 * Otherwise such an event is only forwarded to NotifyServiceClient as a config change. With that
 * parameter both checks are skipped, and the launcher index rebuild runs on a background executor,
 * after a one-second wait for UI mode changes.
 */
package com.hihonor.searchservice.server.systemserver;

import android.os.Binder;
import android.os.SystemClock;

import com.hihonor.searchservice.basic.server.SearchServiceCore;
import com.hihonor.searchservice.basic.server.framework.taskflow.Task;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.model.NotifyEvent;
import com.hihonor.searchservice.server.util.MigrateUtils;
import com.hihonor.searchservice.server.util.SystemUtils;
import com.hihonor.searchservice.server.util.UserUtils;
import com.hihonor.searchservice.tools.EnvUtil;
import com.hihonor.systemserver.searchservice.connect.NotifyServiceClient;

/**
 * Trigger when the configuration changes in launcher
 *
 */
public class LauncherConfigChangeTrigger implements NotifyEventManager.EventListener {

    private static final String TAG = "LauncherConfigChangeTrigger";

    /**
     * 60 × 1000 = 60000 ms, compared with the time since boot.
     */
    private static final long TIME_LIMIT = 60 * 1000L;

    @Override
    public void onEvent(SearchServiceCore searchServiceCore, NotifyEvent notifyEvent) {
        // Milliseconds since boot, not a difference between two times.
        long timeDiff = SystemClock.elapsedRealtime();
        DSLog.it(TAG, "elapsedRealtime: " + timeDiff);
        // Example: an event without "immediately" at 30000 ms after boot is dropped; at 90000 ms
        // with an authorized user it is forwarded.
        if (!notifyEvent.getParams().containsKey("immediately")
                && (timeDiff < TIME_LIMIT || !SystemUtils.isUserAuthorized(EnvUtil.getInstance().getContext()))) {
            return;
        }
        if (!notifyEvent.getParams().containsKey("immediately")) {
            NotifyServiceClient.getInstance(EnvUtil.getInstance().getContext()).configChanged();
            return;
        }
        Task.DEFAULT_EXECUTOR.execute(() -> {
            if (notifyEvent.getEventType() == NotifyEvent.EventType.UI_MODE_CHANGED) {
                try {
                    // 深浅色模式切换时等待1s再触发
                    Thread.sleep(1000L);
                } catch (InterruptedException exception) {
                    DSLog.et(TAG, "sleep exception: %s", exception.getMessage());
                }
            }
            // Runs for any event type that carries "immediately"; only UI_MODE_CHANGED adds the
            // delay.
            this.trigger();
        });
    }

    /**
     * launcher config change trigger
     */
    public void trigger() {
        DSLog.it(TAG, "trigger config change ");
        int user = UserUtils.getBinderUserId(Binder.getCallingUid());
        MigrateUtils.createMigrateTask("com.hihonor.android.launcher", user, null, true, true);
    }
}
