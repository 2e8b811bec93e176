/*
 * Runs the background side of the search service: onCreate builds a dedicated handler thread,
 * passes its handler to NotifyServiceClient and to several broadcast receivers, registers those
 * receivers and the hidden-app observer, and starts startup work such as media processing, the
 * idleness timer and the app startup monitor. The handler thread serializes four message kinds:
 * screen-off-while-charging (which first checks OOBE, user unlock and pending work through
 * predictNonTaskStatus), connection close, file observer reload and timer idleness. Reloading
 * stops the file observer on the handler thread, then restarts observers for every storage volume
 * on a separate thread. On a ROM upgrade, onCreate also resets the settings index state and tells
 * the notify client.
 */
package com.hihonor.systemserver.searchservice;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.Settings;

import com.hihonor.searchservice.common.util.TextUtils;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.util.FileUtils;
import com.hihonor.searchservice.server.util.StorageVolumeUtils;
import com.hihonor.searchservice.server.util.SystemUtils;
import com.hihonor.searchservice.server.util.UserUtils;
import com.hihonor.searchservice.systemserver.IFileObserverService;
import com.hihonor.searchservice.tools.EnvUtil;
import com.hihonor.smartsearch.dev.util.PropertiesEx;
import com.hihonor.systemserver.searchservice.connect.NotifyServiceClient;
import com.hihonor.systemserver.searchservice.db.TaskIndexDBMgr;
import com.hihonor.systemserver.searchservice.receiver.AppStateReceiver;
import com.hihonor.systemserver.searchservice.receiver.BlackWhitelistReceiver;
import com.hihonor.systemserver.searchservice.receiver.CloneStateReceiver;
import com.hihonor.systemserver.searchservice.receiver.ConfigChangeReceiver;
import com.hihonor.systemserver.searchservice.receiver.IdlenessStatusReceiver;
import com.hihonor.systemserver.searchservice.receiver.KeepAliveReceiver;
import com.hihonor.systemserver.searchservice.receiver.LanguageChangeReceiver;
import com.hihonor.systemserver.searchservice.receiver.MediaMountedReceiver;
import com.hihonor.systemserver.searchservice.receiver.MultiUserStateReceiver;
import com.hihonor.systemserver.searchservice.util.RAMMonitor;
import com.hihonor.systemserver.searchservice.util.ThreadPool;
import com.hihonor.systemserver.searchservice.util.TimeUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class FileObserverService extends Service {
    /**
     * handleMessage acts only on these four what values; a message with any other what is dropped
     * without logging.
     */
    public static final int MSG_CLOSE_CONN = 2;
    public static final int MSG_OBSERVER_RELOAD = 3;
    public static final int MSG_SCREEN_OFF_AND_CHARGING_START = 0;
    public static final int MSG_TIMER_IDLENESS = 4;
    /**
     * Windows used by predictNonTaskStatus, in milliseconds: 86,400,000 is 24 hours and
     * 604,800,000 is 7 days.
     */
    private static final long ONE_DAY = 86400000;
    private static final long SEVEN_DAY = 604800000;
    private static final String TAG = "FileObserverService";
    private Context mContext;
    private HiddenAppObserver mHiddenAppIconObserver;
    /**
     * Stays null if the handler thread's looper is null, and that null is then passed on to the
     * notify client, the idleness handler and the receivers that take a handler.
     */
    private Handler mServiceHandler;
    private Looper mServiceLooper;
    /**
     * Read only by predictNonTaskStatus, to ask whether the index task table holds any work.
     */
    private TaskIndexDBMgr taskIndexDBMgr;

    /**
     * Binder stub that adds no methods of its own here; onBind returns a new instance each time.
     */
    class FileObserverServiceStub extends IFileObserverService.Stub {
        FileObserverServiceStub() {
        }
    }

    @Override // android.app.Service
    public IBinder onBind(Intent intent) {
        return new FileObserverServiceStub().asBinder();
    }

    @Override // android.app.Service
    public void onCreate() {
        DSLog.it(TAG, "onCreate");
        super.onCreate();
        this.mContext = getApplicationContext();
        // Makes the application context reachable from static code, for example
        // MagicSearchServiceStub.settingUpgrading, which reads it through EnvUtil.
        EnvUtil.getInstance().setContext(this.mContext);
        this.taskIndexDBMgr = new TaskIndexDBMgr(this.mContext);
        createHandler();
        NotifyServiceClient.getInstance(this.mContext).init(this.mServiceHandler);
        new RAMMonitor().start();
        initBroadcastReceiver();
        // The hidden-app observer is registered only for the primary user on devices that support
        // hidden apps; otherwise mHiddenAppIconObserver stays null.
        if (SystemUtils.isSupportHiddenApp() && UserUtils.isPrimaryUser()) {
            registerHiddenAppObserver();
        } else {
            DSLog.i("not support hideapp");
        }
        // Storage that is already mounted at startup is processed once here; MediaMountedReceiver,
        // registered above, covers later mount events.
        if (storageMounted()) {
            DSLog.it(TAG, "storage mounted");
            MediaMountedProcessor.getInstance(this.mContext).process();
        } else {
            DSLog.it(TAG, "storage unmounted");
        }
        // Both jobs go to the shared thread pool so that onCreate returns without waiting for
        // them; the idleness handler gets mServiceHandler so it can send messages back to this
        // service.
        ThreadPool.EXECUTOR.submit(() -> {
            new TimerIdlenessHandler(this.mContext, this.mServiceHandler).run();
        });
        ThreadPool.EXECUTOR.submit(() -> {
            AppStartupMonitor.getInstance().run();
        });
        if (SystemUtils.isRomUpgrade(this.mContext)) {
            // The launcher index is rebuilt only if the user is authorized and the launcher cache
            // properties read from the files directory are empty, which means no launcher index
            // state exists yet.
            if (SystemUtils.isUserAuthorized(this.mContext) && PropertiesEx.fromFile(this.mContext.getFilesDir() + File.separator + "com.hihonor.android.launcher.cache").isEmpty()) {
                DSLog.it(TAG, "init launcher index");
                NotifyServiceClient.getInstance(this.mContext).configChanged();
            }
            // Deletes the settings cache file and turns off operation merging in the settings
            // buffer queue, so the next settings changes after an upgrade are not collapsed.
            MagicSearchServiceStub.settingUpgrading("rom upgrade");
            NotifyServiceClient.getInstance(this.mContext).onRomUpgrade();
        }
    }

    private void registerHiddenAppObserver() {
        // A separate thread, so content observer callbacks, which may call into
        // NotifyServiceClient, do not run on the main thread.
        HandlerThread handlerThread = new HandlerThread("appHideenObserver");
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        if (looper != null) {
            this.mHiddenAppIconObserver = new HiddenAppObserver(this.mContext, new Handler(looper));
            ContentResolver contentResolver = getContentResolver();
            // One observer instance watches both secure settings keys, and onChange tells them
            // apart by URI; false means changes to child URIs are not reported.
            contentResolver.registerContentObserver(Settings.Secure.getUriFor(HiddenAppObserver.HIDE_APP_LIST), false, this.mHiddenAppIconObserver);
            getContentResolver().registerContentObserver(Settings.Secure.getUriFor(HiddenAppObserver.HIDE_APP_CLONE_LIST), false, this.mHiddenAppIconObserver);
        }
    }

    private void unRegisterHiddenAppObserver() {
        // Guards the case where registration was skipped, either because hidden apps are
        // unsupported or because the looper was null.
        if (this.mHiddenAppIconObserver != null) {
            getContentResolver().unregisterContentObserver(this.mHiddenAppIconObserver);
        }
    }

    private boolean storageMounted() {
        // "mounted" is the value of Environment.MEDIA_MOUNTED; any other state, such as removed or
        // shared, counts as unmounted.
        return "mounted".equals(Environment.getExternalStorageState());
    }

    private void initBroadcastReceiver() {
        new KeepAliveReceiver(this.mContext).startTracking();
        new IdlenessStatusReceiver(this.mContext, this.mServiceHandler).startTracking();
        new BlackWhitelistReceiver(this.mContext, this.mServiceHandler).startTracking();
        new AppStateReceiver(this.mContext).startTracking();
        new LanguageChangeReceiver(this.mContext).startTracking();
        new ConfigChangeReceiver(this.mContext).startTracking();
        new MultiUserStateReceiver(this.mContext, this.mServiceHandler).startTracking();
        new CloneStateReceiver(this.mContext).startTracking();
        new MediaMountedReceiver(this.mContext).startTracking();
    }

    private void createHandler() {
        // The second argument is the thread priority given to the looper thread that handles every
        // service message.
        HandlerThread handlerThread = new HandlerThread("ObserverServiceThread", 10);
        handlerThread.start();
        this.mServiceLooper = handlerThread.getLooper();
        if (this.mServiceLooper != null) {
            this.mServiceHandler = new Handler(this.mServiceLooper) {
                @Override // android.os.Handler
                public void handleMessage(Message message) {
                    int what = message.what;
                    // The nested checks act as a switch on message.what; each handled branch logs
                    // and returns.
                    if (what != MSG_SCREEN_OFF_AND_CHARGING_START) {
                        if (what != MSG_CLOSE_CONN) {
                            if (what != MSG_OBSERVER_RELOAD) {
                                if (what == MSG_TIMER_IDLENESS) {
                                    DSLog.it(FileObserverService.TAG, "handle timer charging&screen_off message");
                                    NotifyServiceClient.getInstance(FileObserverService.this.mContext).triggerTimerIdle();
                                    return;
                                }
                                return;
                            }
                            DSLog.it(FileObserverService.TAG, "handle file observer reloading message");
                            FileObserverService.this.reloadFileObserver();
                            return;
                        }
                        DSLog.it(FileObserverService.TAG, "handle close_conn message");
                        NotifyServiceClient.getInstance(FileObserverService.this.mContext).immediateCloseConnection();
                        return;
                    }
                    DSLog.it(FileObserverService.TAG, "handle charging&screen_off message");
                    // Idle work is skipped until setup (OOBE) is finished and the user is
                    // unlocked, because the periodic tasks need user data.
                    if (!UserUtils.isOobeFinished(FileObserverService.this.mContext) || !UserUtils.isUserUnlocked(FileObserverService.this.mContext)) {
                        DSLog.et(FileObserverService.TAG, "on oobe or user locked");
                    } else if (FileObserverService.this.predictNonTaskStatus()) {
                        DSLog.it(FileObserverService.TAG, "have no tasks to run, not invoke searchservice process.");
                    } else {
                        // Inside the TimeUtils.betweenHours(2, 5) window, a timer idle trigger is
                        // sent in addition to the normal idle trigger that always follows.
                        if (TimeUtils.betweenHours(2, 5)) {
                            NotifyServiceClient.getInstance(FileObserverService.this.mContext).triggerTimerIdle();
                        }
                        NotifyServiceClient.getInstance(FileObserverService.this.mContext).triggerIdle();
                    }
                }
            };
        }
    }

    /**
     * Returns true when all periodic tasks ran recently and no index task is pending in the database.
     */
    private boolean predictNonTaskStatus() {
        boolean mmsRecent;
        boolean cloudSyncRecent;
        int fullDiskScanRecent;
        int migrateRecent;
        // A missing timestamp reads as 0, so the interval is very large and the task counts as due.
        SharedPreferences prefs = this.mContext.getSharedPreferences("task_trigger", Context.MODE_MULTI_PROCESS);
        // Example: a last scan 30 hours ago gives 108,000,000 ms, which is more than ONE_DAY, so
        // the scan counts as due and the method returns false; abs also makes a future timestamp
        // count by its distance.
        long interval = Math.abs(System.currentTimeMillis() - prefs.getLong("last_fulldisk_scan_time", 0L));
        DSLog.dt(TAG, "interval:%s", Long.valueOf(interval));
        if (interval <= ONE_DAY) {
            fullDiskScanRecent = 1;
        } else {
            fullDiskScanRecent = 0;
        }
        // Cloud sync is checked only when SystemUtils.isChina() is true; elsewhere it is treated
        // as recent and never blocks the prediction.
        if (SystemUtils.isChina()) {
            long cloudSyncInterval = Math.abs(System.currentTimeMillis() - prefs.getLong("last_cloud_sync_time", 0L));
            DSLog.dt(TAG, "intervalCloudSync: %s", Long.valueOf(cloudSyncInterval));
            if (cloudSyncInterval > ONE_DAY) {
                cloudSyncRecent = false;
            } else {
                cloudSyncRecent = true;
            }
        } else {
            cloudSyncRecent = true;
        }
        // The migrate and MMS timestamps are both read from the Migrate_trigger preferences and
        // share the seven-day window.
        SharedPreferences migratePrefs = this.mContext.getSharedPreferences("Migrate_trigger", Context.MODE_MULTI_PROCESS);
        long migrateInterval = Math.abs(System.currentTimeMillis() - migratePrefs.getLong("last-migrate-task-time", 0L));
        DSLog.dt(TAG, "intervalMigrate:%s", Long.valueOf(migrateInterval));
        if (migrateInterval <= SEVEN_DAY) {
            migrateRecent = 1;
        } else {
            migrateRecent = 0;
        }
        long mmsInterval = Math.abs(System.currentTimeMillis() - migratePrefs.getLong("mms_trigger_time", 0L));
        if (mmsInterval <= SEVEN_DAY) {
            mmsRecent = true;
        } else {
            mmsRecent = false;
        }
        boolean noneTask = false;
        // If the query throws, noneTask stays false, so the method reports that work may exist and
        // idle processing goes ahead.
        try {
            noneTask = this.taskIndexDBMgr.isNoneTask();
        } catch (Exception e) {
            DSLog.et(TAG, "query index_task table err: %s", e.getMessage());
        }
        if (noneTask) {
            DSLog.dt(TAG, "no tasks in db");
        } else {
            DSLog.dt(TAG, "exist tasks in db");
        }
        // All five conditions must hold; for example, a scan two hours ago with a migrate run
        // eight days ago still returns false, because the migrate task is due.
        return fullDiskScanRecent != 0 && migrateRecent != 0 && mmsRecent && cloudSyncRecent && noneTask;
    }

    private void reloadFileObserver() {
        DSLog.it(TAG, "stopping file observer begin");
        // The stop runs synchronously on the handler thread before the restart thread is created,
        // so the old observer is stopped before new ones are started.
        stopRecursiveFileObserver();
        DSLog.it(TAG, "stopping file observer end");
        startRecursiveFileObserver();
    }

    private void startRecursiveFileObserver() {
        // Volume enumeration and observer setup run on a new thread, so the handler thread can go
        // back to processing messages.
        new SafeThread("RecursiveFileObserver", () -> {
            StorageManager storageManager;
            Object systemService = this.mContext.getSystemService("storage");
            // instanceof also rejects a null service, so both a missing and an unexpected service
            // end in the same error log.
            if (systemService instanceof StorageManager) {
                storageManager = (StorageManager) systemService;
            } else {
                storageManager = null;
            }
            if (storageManager == null) {
                DSLog.et(TAG, "storageManager is null.");
                return;
            }
            List<StorageVolume> storageVolumes = storageManager.getStorageVolumes();
            if (storageVolumes != null && !storageVolumes.isEmpty()) {
                DSLog.it(TAG, "mounted storageVolumes: %s", storageVolumes);
                FileObserverCache fileObserverCache = FileObserverCache.getInstance(this.mContext);
                for (StorageVolume storageVolume : storageVolumes) {
                    String storageVolumePath = StorageVolumeUtils.getStorageVolumePath(storageVolume);
                    // Volumes whose path cannot be resolved are skipped; the other volumes still
                    // get observers.
                    if (!TextUtils.isEmpty(storageVolumePath)) {
                        String resetInnerPath = FileUtils.resetInnerPath(storageVolumePath);
                        // Each volume gets a recursive observer and a whitelist observer, both
                        // keyed by the current user id as a string.
                        fileObserverCache.startRecursiveFileObserver(resetInnerPath, String.valueOf(UserUtils.getCurrentUserId()));
                        fileObserverCache.startWhitelistObserver(resetInnerPath, String.valueOf(UserUtils.getCurrentUserId()));
                    }
                }
                return;
            }
            DSLog.et(TAG, "storageVolumes is null.");
        }).start();
    }

    private void stopRecursiveFileObserver() {
        FileObserverCache instance = FileObserverCache.getInstance(this.mContext);
        try {
            // Only the observer for the canonical external storage directory path is stopped;
            // getCanonicalPath can throw IOException, which is logged and ends the stop.
            instance.stopRecursiveFileObserver(Environment.getExternalStorageDirectory().getCanonicalPath());
        } catch (IOException e) {
            DSLog.et(TAG, "error occurred when stop file observer: " + e.getMessage());
        }
    }

    @Override // android.app.Service
    public void onDestroy() {
        // Stops the app startup monitor and unregisters the hidden-app observer.
        super.onDestroy();
        AppStartupMonitor.getInstance().onDestroy();
        unRegisterHiddenAppObserver();
    }

    @Override // android.app.Service
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
}
