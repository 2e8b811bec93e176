/*
 * Forwards device, package, file and data-change events to a remote notification service, running
 * each one as a task on a shared single-thread executor so events reach the remote side in the
 * order they were submitted. Every task follows the same cycle. checkConnection opens the link
 * through the connector, or cancels a pending message 2. The event is then sent only if the remote
 * interface is available. Last, releaseConnection posts message 2 to the Handler ten seconds
 * later, so a burst of events reuses one connection. Config and database-change events first diff
 * provider data against property files in the app's files directory, and they send nothing when no
 * difference is found.
 */
package com.hihonor.systemserver.searchservice.connect;

import android.content.Context;
import android.os.Handler;
import android.os.RemoteException;

import com.hihonor.searchservice.basic.server.framework.component.ComponentAware;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.model.MultiFileOperationEvent;
import com.hihonor.searchservice.model.NotifyEvent;
import com.hihonor.searchservice.server.util.SystemUtils;
import com.hihonor.searchservice.server.util.UserUtils;
import com.hihonor.smartsearch.dev.util.PropertiesEx;
import com.hihonor.systemserver.searchservice.AppEnabelProcessor;
import com.hihonor.systemserver.searchservice.util.AppProviderClient;
import com.hihonor.systemserver.searchservice.util.ProviderClient;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 通知searchservice的客户端
 */
public class NotifyServiceClient extends ComponentAware {
    private static final String TAG = "NotifyServiceClient";

    /**
     * Written only inside the synchronized getInstance, so the Context from the first call is kept
     * and the Contexts passed on later calls are ignored.
     */
    private volatile static NotifyServiceClient instance;

    private final Context mContext;

    /**
     * One worker thread runs the tasks strictly one after another, so one event's checkConnection,
     * send and releaseConnection never interleave with another event's.
     */
    private final Executor eventThreadPool = Executors.newSingleThreadExecutor();

    /**
     * Comes from the component registry when one is registered in this process; otherwise it is
     * the default NotifyServiceConnector built in the constructor.
     */
    private IServiceConnector mConnector;

    /**
     * 10 * 1000 ms, so message 2 is delivered 10 seconds after the last event's releaseConnection.
     */
    private static final long MSG_SEND_DELAY = 10 * 1000;

    /**
     * Stays null until init is called; while it is null, releaseConnection closes the link right
     * after every event instead of deferring.
     */
    private Handler mHandler;

    public NotifyServiceClient(Context context) {
        mContext = context;
        try {
            // The lookup throws a RuntimeException when nothing is registered; the catch turns
            // that into the local default connector rather than a failed construction.
            mConnector = getComponent(IServiceConnector.class);
        } catch (RuntimeException e) {
            DSLog.wt(TAG, "connector not register this process use default");
            mConnector = new NotifyServiceConnector(context);
        }
    }

    /**
     * The class lock makes concurrent first calls build only one instance.
     */
    public synchronized static NotifyServiceClient getInstance(Context context) {
        if (instance == null) {
            instance = new NotifyServiceClient(context);
        }
        return instance;
    }

    /**
     * Not synchronized and not checked by the event methods; events queued before this call see a
     * null Handler and close the link immediately.
     */
    public void init(Handler handler) {
        mHandler = handler;
    }

    /**
     * 检测连接
     */
    private void checkConnection() {
        // With the default connector this blocks the event thread for up to three 5-second waits,
        // which also delays every queued event behind it.
        if (!mConnector.isConnected()) {
            mConnector.connect();
        } else {
            // 消息2：延迟关闭连接
            if (mHandler != null && mHandler.hasMessages(2)) {
                DSLog.it(TAG, "removed close_conn msg");
                mHandler.removeMessages(2);
            }
        }
    }

    /**
     * 若已经占了对端的binder，尝试强解开连接
     */
    public synchronized void immediateCloseConnection() {
        // 无论现在连接状态如何，都强行解开连接
        mConnector.closeConnection();
    }

    /**
     * 释放远程连接
     */
    private void releaseConnection() {
        // With no Handler there is nothing to defer through, so the link is closed as soon as the
        // event has been sent.
        if (mHandler == null) {
            immediateCloseConnection();
            return;
        }
        // Removing the earlier message restarts the 10-second window. For example, events at t=0s
        // and t=4s lead to one close message at t=14s, not one at t=10s.
        if (mHandler.hasMessages(2)) {
            DSLog.it(TAG, "removed old msg");
            mHandler.removeMessages(2);
        }
        // Message 2 is the code checkConnection looks for and cancels when a new event arrives
        // before it fires.
        mHandler.sendEmptyMessageDelayed(2, MSG_SEND_DELAY);
        DSLog.it(TAG, "release connection msg will be sent after 10s");
    }

    /**
     * 通知搜索服务手机空闲
     */
    public void triggerIdle() {
        // Queued rather than run on the caller's thread; the event carries only its type and no
        // params.
        awaitAppStartCompleted(() -> {
            checkConnection();
            DSLog.it(TAG, "idle_phone event to searchservice");
            NotifyEvent event = new NotifyEvent();
            event.setEventType(NotifyEvent.EventType.PHONE_IDLE);
            try {
                // A null interface means the connection attempt failed. The event is then dropped
                // without a log, but releaseConnection still runs.
                if (mConnector.getNotifyService() != null) {
                    mConnector.getNotifyService().onEvent(event);
                }
            } catch (RemoteException e) {
                // Remote failures are only logged; the event is not retried or requeued.
                DSLog.et(TAG, "searchservice phone idle event error, msg: " + e.getMessage());
            }
            releaseConnection();
        });
    }

    /**
     * Same cycle as triggerIdle, differing only in the event type and the log text.
     */
    public void triggerTimerIdle() {
        awaitAppStartCompleted(() -> {
            checkConnection();
            DSLog.it(TAG, "timer_idle_phone event to searchservice");
            NotifyEvent event = new NotifyEvent();
            event.setEventType(NotifyEvent.EventType.TIMER_PHONE_IDLE);
            try {
                if (mConnector.getNotifyService() != null) {
                    mConnector.getNotifyService().onEvent(event);
                }
            } catch (RemoteException e) {
                DSLog.et(TAG, "searchservice phone timer idle event error, msg: " + e.getMessage());
            }
            releaseConnection();
        });
    }

    /**
     * 成功完成应用安装事件
     *
     * @param pkgName 包名
     */
    public void onAppInstalled(final String pkgName) {
        awaitAppStartCompleted(() -> {
            checkConnection();
            DSLog.it(TAG, "app_install event to searchservice");
            NotifyEvent event = new NotifyEvent();
            event.setEventType(NotifyEvent.EventType.APP_INSTALLED);
            // The double-brace initializer builds a one-entry map, keyed "pkgName", around the
            // captured argument.
            event.setParams(new HashMap<String, String>() {
                {
                    put("pkgName", pkgName);
                }
            });
            try {
                if (mConnector.getNotifyService() != null) {
                    mConnector.getNotifyService().onEvent(event);
                }
            } catch (RemoteException e) {
                DSLog.et(TAG, "searchservice install error, msg: " + e.getMessage());
            }
            releaseConnection();
        });
    }

    /**
     * 成功完成应用删除事件
     *
     * @param pkgName 包名
     */
    public void onAppUninstalled(final String pkgName) {
        awaitAppStartCompleted(() -> {
            checkConnection();
            DSLog.it(TAG, "app_uninstall event to searchservice");
            NotifyEvent event = new NotifyEvent();
            event.setEventType(NotifyEvent.EventType.APP_UNINSTALLED);
            // Same single "pkgName" entry as the install event; only the event type differs.
            event.setParams(new HashMap<String, String>() {
                {
                    put("pkgName", pkgName);
                }
            });
            try {
                if (mConnector.getNotifyService() != null) {
                    mConnector.getNotifyService().onEvent(event);
                }
            } catch (RemoteException e) {
                DSLog.et(TAG, "searchservice uninstall event error, msg: " + e.getMessage());
            }
            releaseConnection();
        });
    }

    /**
     * 语言切换事件
     */
    public void onLocaleChanged() {
        awaitAppStartCompleted(() -> {
            checkConnection();
            DSLog.it(TAG, "locale_changed event to searchservice");
            NotifyEvent event = new NotifyEvent();
            event.setEventType(NotifyEvent.EventType.LOCALE_CHANGE);
            try {
                if (mConnector.getNotifyService() != null) {
                    mConnector.getNotifyService().onEvent(event);
                }
            } catch (RemoteException e) {
                DSLog.et(TAG, "" +
                        "searchservice LOCALE_CHANGE event error, msg: " + e.getMessage());
            }
            releaseConnection();
        });
    }

    /**
     * 系统升级
     */
    public void onRomUpgrade() {
        // Carries no params; the remote side gets only the ROM_UPGRADE type.
        awaitAppStartCompleted(() -> {
            checkConnection();
            DSLog.it(TAG, "rom upgrade event to searchservice");
            NotifyEvent event = new NotifyEvent();
            event.setEventType(NotifyEvent.EventType.ROM_UPGRADE);
            try {
                if (mConnector.getNotifyService() != null) {
                    mConnector.getNotifyService().onEvent(event);
                }
            } catch (RemoteException e) {
                DSLog.et(TAG, "searchservice rom upgrade event error, msg: "
                        + e.getMessage());
            }
            releaseConnection();
        });
    }

    /**
     * 配置发生变化则通知searchservice
     */
    public void configChanged() {
        awaitAppStartCompleted(() -> {
            // The diff runs before any connection is opened, so unchanged config neither connects
            // nor schedules a close.
            if (!checkConfigChanged()) {
                DSLog.it(TAG, "no item changed , return");
                return;
            }
            checkConnection();
            DSLog.it(TAG, "config change event to searchservice");
            NotifyEvent event = new NotifyEvent();
            event.setEventType(NotifyEvent.EventType.CONFIG_CHANGE);
            event.setParams(new HashMap<String, String>() {{
                // This is the only parameter sent; the changed items themselves are not included
                // in the event.
                put("immediately", "1");
            }});
            try {
                if (mConnector.getNotifyService() != null) {
                    mConnector.getNotifyService().onEvent(event);
                }
            } catch (RemoteException e) {
                DSLog.et(TAG, "searchservice config change event error, msg: "
                        + e.getMessage());
            }
            releaseConnection();
        });
    }

    /**
     * 检查配置文件变化
     *
     * @return <code>true</code> 说明有变化，<code>false</code>则不做处理
     */
    private boolean checkConfigChanged() {
        // Passing null as the key set queries all cache items for the current user.
        AppProviderClient providerClient = new AppProviderClient();
        Map<String, String> items = providerClient.queryCacheItems(mContext, null,
                UserUtils.getCurrentUserId());
        // Snapshot file holding the items seen on the last call, used as the baseline for the
        // diff.
        String staticConfig = mContext.getFilesDir() + File.separator + "com.hihonor.android.launcher.cache";
        PropertiesEx properties = PropertiesEx.fromFile(staticConfig);
        DSLog.it(TAG, "prop size:%d, items size:%d", properties.size(), items.size());
        boolean changed = false;
        // When the sizes are equal, each provider item is compared with the stored value, and a
        // missing key reads as "". When the sizes differ, the data counts as changed unless the
        // provider returned nothing. For example, 3 stored against 2 returned is changed, while 3
        // stored against 0 returned is unchanged and the file is kept.
        if (properties.size() == items.size()) {
            for (Map.Entry<String, String> entry : items.entrySet()) {
                String oldValue = properties.getProperty(entry.getKey(), "");
                if (!oldValue.equals(entry.getValue())) {
                    changed = true;
                    break;
                }
            }
        } else if (!items.isEmpty()) {
            changed = true;
        }
        // The snapshot is replaced wholesale, so the next call diffs against this data.
        if (changed) {
            properties.clear();
            properties.putAll(items);
            properties.commit(staticConfig);
        }
        // The app scan runs on every call, whether or not anything changed.
        AppEnabelProcessor.getInstance().appScan();
        return changed;
    }

    /**
     * 用户切换事件
     */
    public void onUserSwitched(int userId) {
        awaitAppStartCompleted(() -> {
            checkConnection();
            DSLog.it(TAG, "user_switch event to searchservice");
            NotifyEvent event = new NotifyEvent();
            event.setParams(new HashMap<String, String>() {{
                // The user id travels as a decimal string under "toUserId".
                put("toUserId", String.valueOf(userId));
            }});
            event.setEventType(NotifyEvent.EventType.USER_SWITCHED);
            try {
                if (mConnector.getNotifyService() != null) {
                    mConnector.getNotifyService().onEvent(event);
                }
            } catch (RemoteException e) {
                DSLog.et(TAG, "searchservice user_switch event error, msg: %s", e
                        .getMessage());
            }
            releaseConnection();
        });
    }

    /**
     * 多分身开始事件
     */
    public void onCloneStart() {
        awaitAppStartCompleted(() -> {
            checkConnection();
            DSLog.it(TAG, "clone_start event to searchservice");
            NotifyEvent event = new NotifyEvent();
            // Carries no params, like the clone-complete event.
            event.setEventType(NotifyEvent.EventType.CLONE_START);
            try {
                if (mConnector.getNotifyService() != null) {
                    mConnector.getNotifyService().onEvent(event);
                }
            } catch (RemoteException e) {
                DSLog.et(TAG, "searchservice clone_start event error, msg: %s", e.getMessage());
            }
            releaseConnection();
        });
    }

    /**
     * 多分身完成事件
     */
    public void onCloneComplete() {
        awaitAppStartCompleted(() -> {
            checkConnection();
            DSLog.it(TAG, "clone_complete event to searchservice");
            NotifyEvent event = new NotifyEvent();
            event.setEventType(NotifyEvent.EventType.CLONE_COMPLETE);
            try {
                if (mConnector.getNotifyService() != null) {
                    mConnector.getNotifyService().onEvent(event);
                }
            } catch (RemoteException e) {
                DSLog.et(TAG, "searchservice clone_complete event error, msg: %s", e.getMessage());
            }
            releaseConnection();
        });
    }

    /**
     * 包变化事件
     *
     * @param packageName 包名
     */
    public void onPackageChanged(final String packageName) {
        // Unlike the other events, the success log below is written only after a send that did not
        // throw.
        awaitAppStartCompleted(() -> {
            checkConnection();
            NotifyEvent event = new NotifyEvent();
            event.setEventType(NotifyEvent.EventType.PACKAGE_CHANGED);
            event.setParams(new HashMap<String, String>() {{
                // The raw package name goes under "pkgName", with no diff against cached data.
                put("pkgName", packageName);
            }});
            try {
                if (mConnector.getNotifyService() != null) {
                    mConnector.getNotifyService().onEvent(event);
                    DSLog.it(TAG, "package changed event to searchservice");
                }
            } catch (RemoteException e) {
                DSLog.et(TAG, "searchservice package changed event error, msg: %s",
                        e.getMessage());
            }
            releaseConnection();
        });
    }

    /**
     * 包新增事件
     *
     * @param packageName 包名
     */
    public void onPackageAdd(final String packageName) {
        awaitAppStartCompleted(() -> {
            checkConnection();
            DSLog.it(TAG, "package add event to searchservice");
            NotifyEvent event = new NotifyEvent();
            event.setEventType(NotifyEvent.EventType.PACKAGE_ADD);
            event.setParams(new HashMap<String, String>() {{
                // Same "pkgName" parameter shape as onPackageChanged; only the event type differs.
                put("pkgName", packageName);
            }});
            try {
                if (mConnector.getNotifyService() != null) {
                    mConnector.getNotifyService().onEvent(event);
                }
            } catch (RemoteException e) {
                DSLog.et(TAG, "searchservice package changed event error, msg: %s",
                        e.getMessage());
            }
            releaseConnection();
        });
    }

    /**
     * 应用删除事件
     *
     * @param packageName 包名
     */
    public void onPackageRemove(final String packageName, final String isCloneApp) {
        awaitAppStartCompleted(() -> {
            checkConnection();
            DSLog.it(TAG, "package remove event to searchservice");
            NotifyEvent event = new NotifyEvent();
            event.setEventType(NotifyEvent.EventType.PACKAGE_REMOVE);
            event.setParams(new HashMap<String, String>() {{
                put("pkgName", packageName);
                // The clone flag is passed through as the caller's string, unparsed.
                put("isCloneApp", isCloneApp);
            }});
            try {
                if (mConnector.getNotifyService() != null) {
                    mConnector.getNotifyService().onEvent(event);
                }
            } catch (RemoteException e) {
                DSLog.et(TAG, "searchservice package remove event error, msg: %s",
                        e.getMessage());
            }
            releaseConnection();
        });
    }

    /**
     * U盘挂载事件
     *
     * @param volumePath 挂载路径
     */
    public void onUDiskMounted(String volumePath) {
        awaitAppStartCompleted(() -> {
            checkConnection();
            DSLog.it(TAG, "U-Disk mounted event to searchservice");
            NotifyEvent event = new NotifyEvent();
            event.setEventType(NotifyEvent.EventType.U_DISK_MOUNTED);
            event.setParams(new HashMap<String, String>() {{
                // The mount path is sent as given under "volumePath".
                put("volumePath", volumePath);
            }});
            try {
                if (mConnector.getNotifyService() != null) {
                    mConnector.getNotifyService().onEvent(event);
                }
            } catch (RemoteException e) {
                DSLog.et(TAG, "U-Disk mounted event error, msg: " + e.getMessage());
            }
            releaseConnection();
        });
    }

    /**
     * U盘卸载事件
     *
     * @param volumePath 卸载路径
     */
    public void onUDiskUnmounted(String volumePath) {
        awaitAppStartCompleted(() -> {
            checkConnection();
            DSLog.it(TAG, "U-Disk unmounted event to searchservice");
            NotifyEvent event = new NotifyEvent();
            event.setEventType(NotifyEvent.EventType.U_DISK_UNMOUNTED);
            event.setParams(new HashMap<String, String>() {{
                // Same "volumePath" parameter shape as the mount event.
                put("volumePath", volumePath);
            }});
            try {
                if (mConnector.getNotifyService() != null) {
                    mConnector.getNotifyService().onEvent(event);
                }
            } catch (RemoteException e) {
                DSLog.et(TAG, "U-Disk unmounted event error, msg: " + e.getMessage());
            }
            releaseConnection();
        });
    }

    public void keepAlive() {
        awaitAppStartCompleted(() -> {
            checkConnection();
            DSLog.it(TAG, "searchservice keep alive");
            NotifyEvent event = new NotifyEvent();
            // Carries no params; running the usual connect-then-release cycle is what keeps the
            // link in use.
            event.setEventType(NotifyEvent.EventType.KEEP_ALIVE);
            try {
                if (mConnector.getNotifyService() != null) {
                    mConnector.getNotifyService().onEvent(event);
                }
            } catch (RemoteException e) {
                DSLog.et(TAG, "searchservice keep alive error, msg: %s", e.getMessage());
            }
            releaseConnection();
        });
    }

    /**
     * 应用数据清理事件
     *
     * @param pkgName 包名
     */
    public void onAppDataClear(String pkgName) {
        awaitAppStartCompleted(() -> {
            checkConnection();
            DSLog.it(TAG, "app_data_clear event to searchservice");
            NotifyEvent event = new NotifyEvent();
            event.setEventType(NotifyEvent.EventType.APP_DATA_CLEAR);
            event.setParams(new HashMap<String, String>() {{
                // Only the package name is sent under "pkgName".
                put("pkgName", pkgName);
            }});
            try {
                if (mConnector.getNotifyService() != null) {
                    mConnector.getNotifyService().onEvent(event);
                }
            } catch (RemoteException e) {
                DSLog.et(TAG, "searchservice app_data_clear event error, msg: %s", e
                        .getMessage());
            }
            releaseConnection();
        });
    }

    /**
     * 文件变化事件
     *
     * @param multiFileOperationEvent 文件操作
     */
    public void onFileChanged(MultiFileOperationEvent multiFileOperationEvent) {
        awaitAppStartCompleted(() -> {
            // Unauthorized users are filtered out before any connection is opened, so nothing is
            // sent or scheduled.
            if (!SystemUtils.isUserAuthorized(mContext)) {
                DSLog.wt(TAG, "user has not authorize, not searchservice");
                return;
            }
            checkConnection();
            try {
                if (mConnector.getNotifyService() != null) {
                    // Uses the dedicated onFileChange call and passes the caller's event object
                    // rather than wrapping it in a NotifyEvent.
                    mConnector.getNotifyService().onFileChange(multiFileOperationEvent);
                    DSLog.it(TAG, "file change event to searchservice");
                }
            } catch (RemoteException e) {
                DSLog.et(TAG, "searchservice file_change_event error, msg: %s", e.getMessage());
            }
            releaseConnection();
        });
    }

    /**
     * 应用数据库变化事件
     *
     * @param pkgName          应用包名
     * @param op               操作
     * @param changedPoiIdList 变化的id列表
     */
    public void onPkgDatabaseChanged(String pkgName, int op, List<String> changedPoiIdList) {
        awaitAppStartCompleted(() -> {
            // Runs on the event thread before connecting; an empty result means nothing differs
            // from the cache, so the task ends without opening a link.
            List<String> changedIds = confirmChangeIds(pkgName, op, changedPoiIdList);
            if (changedIds.isEmpty()) {
                return;
            }
            checkConnection();
            DSLog.it(TAG, "onPkgDatabaseChanged event to searchservice");
            NotifyEvent event = new NotifyEvent();
            event.setEventType(NotifyEvent.EventType.PKG_DATABASE_CHANGED);
            event.setParams(new HashMap<String, String>() {{
                put("pkgName", pkgName);
                put("op", String.valueOf(op));
                // Ids are joined with commas, so ["a", "b"] is sent as "a,b".
                put("ids", String.join(",", changedIds));
            }});
            try {
                if (mConnector.getNotifyService() != null) {
                    mConnector.getNotifyService().onEvent(event);
                }
            } catch (RemoteException e) {
                DSLog.et(TAG, "searchservice clipmodelpath event error, msg: " + e.getMessage());
            }
            releaseConnection();
        });
    }

    /**
     * 在单线程队列中异步执行事件
     *
     * @param runnable 待执行的事件
     */
    private void awaitAppStartCompleted(final Runnable runnable) {
        // Only queues the task on the single-thread executor and returns at once; no other waiting
        // happens here.
        eventThreadPool.execute(() -> runnable.run());
    }

    /**
     * 检查先前的缓存，返回发生变化的id列表
     *
     * @param idList 待检查的id列表
     * @return 发生变化的id列表
     */
    private List<String> confirmChangeIds(String pkgName, int op, List<String> idList) {
        // Each package has its own cache file, named after the package, in the files directory.
        String staticConfig = mContext.getFilesDir() + File.separator + pkgName + ".cache";
        PropertiesEx properties = PropertiesEx.fromFile(staticConfig);
        List<String> changedId = new ArrayList<>();
        for (String id : idList) {
            // Null ids are skipped, so they never reach the cache or the result.
            if (id == null) {
                continue;
            }
            // op数据类型：0, '创建',  1, '更新',  2, '删除'
            if ((op == 0) && (!properties.containsKey(id))) { // 新建数据在本地文件中不存在
                changedId.add(id);
            } else if (op == 1) { // 更新数据
                changedId.add(id);
            } else if (op == 2) {
                properties.remove(id);
                changedId.add(id);
            }
        }
        // Deletes skip the provider query: a non-empty delete list commits the removals and is
        // returned. Any op that collected no ids falls through to the empty result.
        if (changedId.isEmpty() || (op >= 2)) {
            if (!changedId.isEmpty()) {
                properties.commit(staticConfig);
                return changedId;
            }
        } else {
            // For creates and updates, the provider is queried with the full input list, not only
            // the candidates.
            ProviderClient providerClient = ProviderClient.getProviderClient(pkgName);
            if (providerClient != null) {
                Map<String, String> items = providerClient.queryCacheItems(mContext, idList,
                        UserUtils.getCurrentUserId());
                List<String> tempChangedId = new ArrayList<>();
                for (Map.Entry<String, String> entry : items.entrySet()) {
                    String key = entry.getKey();
                    String oldValue = properties.getProperty(key, "");
                    String newValue = entry.getValue();
                    // Only keys whose provider value differs from the cache are kept and written
                    // back. For example, with op 1, ids [x, y], x cached as v1, and the provider
                    // returning x=v1 and y=v2, only y is returned, and y=v2 is stored.
                    if (!oldValue.equals(newValue)) {
                        properties.put(key, newValue);
                        tempChangedId.add(entry.getKey());
                    }
                }
                if (!tempChangedId.isEmpty()) {
                    properties.commit(staticConfig);
                    return tempChangedId;
                }
            }
        }
        // Reached when nothing changed or when no provider exists for the package, which makes the
        // caller send nothing.
        return new ArrayList<>();
    }
}
