/*
 * On a locale change, removes the settings index data for the calling user and rebuilds it,
 * together with several other migration tasks, on a background executor. On lite systems a
 * settings-upgrading notice is sent first. trigger creates the recover-app, notepad and
 * searchable-info migrate tasks only when the user is authorized, then waits five seconds before
 * creating the settings migrate task.
 */
package com.hihonor.searchservice.server.systemserver;

import android.content.Context;
import android.os.Binder;

import com.hihonor.searchservice.basic.server.SearchServiceCore;
import com.hihonor.searchservice.basic.server.framework.taskflow.Task;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.model.NotifyEvent;
import com.hihonor.searchservice.server.util.MigrateUtils;
import com.hihonor.searchservice.server.util.SystemUtils;
import com.hihonor.searchservice.server.util.UserUtils;
import com.hihonor.searchservice.tools.EnvUtil;
import com.hihonor.systemserver.searchservice.MagicSearchServiceStub;

/**
 * Language change migrate task trigger
 *
 */
public class LanguageChangeMigrateTaskTrigger implements NotifyEventManager.EventListener {

    private static final String TAG = "LanguageChangeMigrateTaskTrigger";

    public LanguageChangeMigrateTaskTrigger() {
    }

    @Override
    public void onEvent(SearchServiceCore searchServiceCore, NotifyEvent notifyEvent) {
        if (notifyEvent.getEventType() == NotifyEvent.EventType.LOCALE_CHANGE) {
            // Running in the background keeps the five-second sleep in trigger off the thread that
            // delivers the event.
            Task.DEFAULT_EXECUTOR.execute(() -> {
                if (SystemUtils.isLite()) {
                    MagicSearchServiceStub.settingUpgrading("lite language change");
                }
                int user = UserUtils.getBinderUserId(Binder.getCallingUid());
                // The old settings index data is removed before the rebuild is scheduled.
                searchServiceCore.getIndexFormManager()
                        .deleteIndexData("com.android.settings", String.valueOf(user));
                this.trigger();
            });
        }
    }

    /**
     * language change migrate task trigger
     */
    public void trigger() {
        DSLog.it(TAG, "Language change task trigger begin.");
        int user = UserUtils.getBinderUserId(Binder.getCallingUid());
        Context context = EnvUtil.getInstance().getContext();
        if (SystemUtils.isUserAuthorized(context)) {
            DSLog.it(TAG, "user oobe status complete");
            MigrateUtils.createRecoverAppMigrateTask(user, null);
            MigrateUtils.createNotepadMigrateTask(user, null);
            MigrateUtils.createSearchableInfoMigrateTask(user, null);
        }
        // 等待5s后再重建settings索引
        try {
            // Blocks the calling thread; when trigger is called directly rather than from onEvent,
            // the caller waits five seconds.
            Thread.sleep(5000L);
        } catch (InterruptedException exception) {
            // An interrupted wait is logged, and the settings task is still created.
            DSLog.et(TAG, "sleep error.");
        }
        MigrateUtils.createMigrateTask("com.android.settings", user);
    }
}
