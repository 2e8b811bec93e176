/*
 * On a phone-idle event, upgrades the form of every index on a background executor when
 * MigrateUtils reports from the stored index form version that an upgrade is due. The upgrade runs
 * as the service's own package for the current user and holds a power resource while it runs.
 * Afterwards it writes the new form version, so later idle events skip the work.
 */
package com.hihonor.searchservice.server.systemserver;

import android.content.Context;

import com.hihonor.searchservice.basic.server.SearchServiceCore;
import com.hihonor.searchservice.basic.server.framework.taskflow.Task;
import com.hihonor.searchservice.common.model.ClientInfo;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.model.NotifyEvent;
import com.hihonor.searchservice.server.util.MigrateUtils;
import com.hihonor.searchservice.server.util.PowerKitUtil;
import com.hihonor.searchservice.server.util.UserUtils;
import com.hihonor.searchservice.tools.EnvUtil;

/**
 * check index by index form version
 *
 */
public class IndexRebuildTrigger implements NotifyEventManager.EventListener {
    private static final String TAG = "IndexRebuildTrigger";

    @Override
    public void onEvent(SearchServiceCore searchServiceCore, NotifyEvent notifyEvent) {
        if (notifyEvent.getEventType() == NotifyEvent.EventType.PHONE_IDLE) {
            DSLog.it(TAG, "phone_idle trigger indexRebuild");
            this.init(searchServiceCore);
        }
    }

    /**
     * 添加任务
     */
    private void init(SearchServiceCore searchServiceCore) {
        Task.DEFAULT_EXECUTOR.execute(() -> {
            Context context = EnvUtil.getInstance().getContext();
            // Decides from the stored index form version whether an upgrade is due; when it
            // returns false nothing is done.
            if (MigrateUtils.intervalFromLastIndexFormVersion()) {
                DSLog.it(TAG, "start upgrade and update version! \nbegin upgrade index form");
                // Held through the upgrade and the version write, and released only after both.
                PowerKitUtil.acquireResource(context, "com.hihonor.searchservice", 1);
                ClientInfo clientInfo = new ClientInfo();
                clientInfo.setCallingPkg("com.hihonor.searchservice");
                clientInfo.setUserId(UserUtils.getUserId());
                searchServiceCore.upgradeAllIndexForm(clientInfo);
                DSLog.it(TAG, "end upgrade index form");
                // Recorded only after upgradeAllIndexForm returns, so an upgrade that throws
                // leaves the stored version unchanged.
                MigrateUtils.writeIndexFormVersion();
                PowerKitUtil.releaseResource(context, "com.hihonor.searchservice");
            }
        });
    }
}
