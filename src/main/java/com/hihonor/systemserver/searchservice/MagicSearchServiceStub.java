/*
 * Binder endpoint through which callers report database changes by package; only the launcher
 * package or the system shared uid may call it. Settings and launcher changes are collected in two
 * static buffer queues, shared by all stub instances, whose flush callbacks call
 * executeDBCrawlNew; other packages go to executeDBCrawlNew directly. executeDBCrawlNew passes the
 * change on to NotifyServiceClient.onPkgDatabaseChanged. settingUpgrading deletes the settings
 * cache and turns off merging for settings operations; the next settings call to executeDBCrawlNew
 * turns merging back on.
 */
package com.hihonor.systemserver.searchservice;

import android.content.Context;
import android.os.Binder;
import android.os.SystemClock;
import android.text.TextUtils;

import com.hihonor.nb.searchmanager.magicclient.IMagicSearchServiceCall;
import com.hihonor.nb.searchmanager.magicclient.item.TaskItem;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.clone.util.FileUtil;
import com.hihonor.searchservice.server.util.SystemUtils;
import com.hihonor.searchservice.tools.EnvUtil;
import com.hihonor.systemserver.searchservice.connect.NotifyServiceClient;
import com.hihonor.systemserver.searchservice.util.OperateBufferQueue;

import java.io.File;
import java.util.List;
import java.util.Set;

public class MagicSearchServiceStub extends IMagicSearchServiceCall.Stub {
    /**
     * getNameForUid returns a name of the form sharedUserId:uid for a shared uid, so this value
     * matches callers running as the system uid.
     */
    private static final String SYSTEM_APP = "android.uid.system:1000";
    private static final String TAG = "MagicSearchServiceStub";
    private static final Integer SETTING_DELAY = 60000;
    private static final Integer SETTING_MONITOR_DELAY = 2000;
    private static final Integer LAUNCHER_DELAY = 1000;
    /**
     * Starts with a delay of 60000 / 2 = 30000 ms; executeDBCrawls lowers it to 2000 ms for
     * settings changes that arrive after the first 60 s since boot, and mergeSettingOperate
     * combines pending operations.
     */
    private static final OperateBufferQueue<Integer, String> STRING_OPERATE_BUFFER_QUEUE = new OperateBufferQueue<>((SETTING_DELAY.intValue() / 2) + 0, true, (list, op) -> {
        DSLog.it(TAG, "exc op size:%s, op:%s", list.size(), op);
        MagicSearchServiceStub.executeDBCrawlNew("com.android.settings", null, list, op, "com.android.settings");
    }, MagicSearchServiceStub::mergeSettingOperate);
    /**
     * Launcher operations use a 1000 ms delay and no merge function.
     */
    private static final OperateBufferQueue<Integer, String> LAUNCHER_OPERATE_BUFFER_QUEUE = new OperateBufferQueue<>(LAUNCHER_DELAY.intValue() + 0, true, (list, op) -> {
        DSLog.it(TAG, "%s, exc op size:%s, op:%s", "com.hihonor.android.launcher", list.size(), op);
        MagicSearchServiceStub.executeDBCrawlNew("com.hihonor.android.launcher", null, list, op, "com.hihonor.android.launcher");
    }, null);

    public static void settingUpgrading(String cause) {
        DSLog.it(TAG, "do setting upgrading cause: %s", cause);
        // Needs EnvUtil to hold a context already, which FileObserverService.onCreate sets up
        // before it calls this method.
        String settingsCachePath = EnvUtil.getInstance().getContext().getFilesDir() + File.separator + "com.android.settings.cache";
        FileUtil.deleteFile(new File(settingsCachePath));
        STRING_OPERATE_BUFFER_QUEUE.disableOptimize();
    }

    public static void executeDBCrawlNew(String pkgName, String table, List<String> idList, int op, String callingPkgName) {
        Context context = EnvUtil.getInstance().getContext();
        if (TextUtils.isEmpty(pkgName)) {
            DSLog.et(TAG, "get pkg name empty!");
            return;
        }
        // Launcher changes are dropped without logging while the user is not authorized.
        if (TextUtils.equals("com.hihonor.android.launcher", pkgName) && !SystemUtils.isUserAuthorized(context)) {
            return;
        }
        // The settings flush callback reaches this point, so the first settings flush after
        // settingUpgrading turns merging back on.
        if (TextUtils.equals("com.android.settings", pkgName)) {
            OperateBufferQueue<Integer, String> operateBufferQueue = STRING_OPERATE_BUFFER_QUEUE;
            if (!operateBufferQueue.isOptimize()) {
                DSLog.it(TAG, "after setting upgrading enable op queue optimize");
                operateBufferQueue.enableOptimize();
            }
        }
        NotifyServiceClient.getInstance(context).onPkgDatabaseChanged(pkgName, op, idList);
    }

    /**
     * Merges a settings operation into the pending set: a delete (2) cancels a pending add/update
     * of the same key, any other operation cancels a pending delete; otherwise it is queued.
     */
    private static void mergeSettingOperate(Set queue, String key, Integer op) {
        // Example: key k is pending with op 0, and op 2 arrives; the item (k, 0) is removed and
        // nothing is queued. With no pending add or update, (k, 2) is queued; a later op 0 or 1
        // then removes it in turn. The || stops after the first successful removal.
        if (op.intValue() == 2) {
            if (queue.remove(new OperateBufferQueue.OperateItem(key, 0)) || queue.remove(new OperateBufferQueue.OperateItem(key, 1))) {
                return;
            }
            queue.add(new OperateBufferQueue.OperateItem(key, op));
            return;
        }
        if (queue.remove(new OperateBufferQueue.OperateItem(key, 2))) {
            return;
        }
        queue.add(new OperateBufferQueue.OperateItem(key, op));
    }

    @Override // com.hihonor.nb.searchmanager.magicclient.IMagicSearchServiceCall
    public void executeDBCrawl(String pkgName, List<String> idList, int op, String callingPkgName) {
        // Calls that fail the uid check are logged and ignored; no exception is returned to the
        // caller.
        if (checkCallPermission()) {
            executeDBCrawlNew(pkgName, null, idList, op, callingPkgName);
        } else {
            DSLog.it(TAG, "executeDBCrawl no permission call");
        }
    }

    @Override // com.hihonor.nb.searchmanager.magicclient.IMagicSearchServiceCall
    public void executeDBCrawls(String pkgName, List<TaskItem> taskItems, String callingPkgName) {
        if (!checkCallPermission()) {
            DSLog.it(TAG, "long executeDBCrawl no permission call");
            return;
        }
        if (taskItems == null) {
            DSLog.et(TAG, "executeDBCrawls: items is null.");
            return;
        }
        for (TaskItem taskItem : taskItems) {
            if (taskItem == null) {
                DSLog.et(TAG, "executeDBCrawls: item is null.");
            } else {
                DSLog.it(TAG, "%s, size %s, op: %s, ids: %s", pkgName, Integer.valueOf(taskItem.getIds().size()), taskItem.getOperator(), taskItem.getIds());
                // elapsedRealtime counts from boot, so for the first 60 s settings items are
                // queued with the current delay, which starts at 30000 ms.
                if (pkgName.equals("com.android.settings") && SystemClock.elapsedRealtime() < SETTING_DELAY.intValue()) {
                    DSLog.wt(TAG, "power on add buf queue size:%s, op:%s", Integer.valueOf(taskItem.getIds().size()), Integer.valueOf(taskItem.getOperator()));
                    STRING_OPERATE_BUFFER_QUEUE.operate(taskItem.getIds(), Integer.valueOf(taskItem.getOperator()));
                } else if (pkgName.equals("com.android.settings")) {
                    DSLog.wt(TAG, "add buf queue size:%s, op:%s", Integer.valueOf(taskItem.getIds().size()), Integer.valueOf(taskItem.getOperator()));
                    // After the boot window, each settings item sets the delay to 2000 ms before
                    // it is queued, so edits made in use are flushed sooner.
                    STRING_OPERATE_BUFFER_QUEUE.setDelayMills(SETTING_MONITOR_DELAY.intValue() + 0);
                    STRING_OPERATE_BUFFER_QUEUE.operate(taskItem.getIds(), Integer.valueOf(taskItem.getOperator()));
                } else if (pkgName.equals("com.hihonor.android.launcher")) {
                    // Merging is turned off before every launcher item, so each queued launcher
                    // operation is kept as it is.
                    LAUNCHER_OPERATE_BUFFER_QUEUE.disableOptimize();
                    LAUNCHER_OPERATE_BUFFER_QUEUE.operate(taskItem.getIds(), Integer.valueOf(taskItem.getOperator()));
                } else {
                    executeDBCrawlNew(pkgName, null, taskItem.getIds(), taskItem.getOperator(), callingPkgName);
                }
            }
        }
    }

    private boolean checkCallPermission() {
        Context context = EnvUtil.getInstance().getContext();
        // Binder.getCallingUid identifies the remote process, so this check only makes sense while
        // handling a binder call.
        String name = context.getPackageManager().getNameForUid(Binder.getCallingUid());
        return TextUtils.equals(name, "com.hihonor.android.launcher") || TextUtils.equals(name, SYSTEM_APP);
    }
}
