/*
 * Starts file observation once storage is ready and keeps it in step with package events. process
 * or processDelay registers a LauncherApps callback, then on a pool thread asks FileObserverCache
 * to observe each storage volume, and also the app-twins user's emulated directory when that user
 * exists. Package-added events for the app-twins user post a delayed message to a private handler
 * thread. That thread re-checks every 3000 ms until FileUtils reports the app-twins directory
 * ready, then starts its observer. onUDiskMounted adds observers for a newly mounted removable
 * volume under the current user.
 */
package com.hihonor.systemserver.searchservice;

import android.content.Context;
import android.content.pm.LauncherApps;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.UserHandle;
import android.os.UserManager;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.hihonor.android.os.UserHandleEx;
import com.hihonor.searchservice.common.util.TextUtils;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.util.FileUtils;
import com.hihonor.searchservice.server.util.StorageVolumeUtils;
import com.hihonor.searchservice.server.util.UserUtils;
import com.hihonor.systemserver.searchservice.connect.NotifyServiceClient;
import com.hihonor.systemserver.searchservice.util.AppOption;
import com.hihonor.systemserver.searchservice.util.ThreadPool;

import java.util.List;

public class MediaMountedProcessor {

    private static final String TAG = "MediaMountedProcessor";
    /**
     * Message code handled by mServiceHandler. onPackageAdded posts it for the app-twins user, and
     * the handler posts it again to itself while the directory is not ready.
     */
    private static final int MSG_APP_TWINS_USER_ADDED = 8;

    /**
     * delay after app-twins user created.
     * in case app-twins dir not ready.
     */
    private static final long DELAY_AFTER_APP_TWINS_ADDED = 3000L;
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile MediaMountedProcessor instance;
    /**
     * Stays null when createHandler gets no looper from its thread.
     */
    private Handler mServiceHandler;
    private Context mContext;

    private MediaMountedProcessor(Context context) {
        mContext = context;
        createHandler();
    }

    /**
     * Only the context passed on the first call is kept; later calls return the same instance and
     * ignore their argument.
     */
    public static MediaMountedProcessor getInstance(Context context) {
        if (instance == null) {
            synchronized (MediaMountedProcessor.class) {
                if (instance == null) {
                    instance = new MediaMountedProcessor(context);
                }
            }
        }
        return instance;
    }

    /**
     * Readiness checks run on a dedicated max-priority HandlerThread rather than on the caller or
     * pool threads. getLooper waits until the thread has prepared its looper and returns null only
     * if the thread is no longer alive.
     */
    private void createHandler() {
        HandlerThread obServerThread =
                new HandlerThread("ObserverServiceThread", Thread.MAX_PRIORITY);
        obServerThread.start();
        Looper looper = obServerThread.getLooper();
        if (looper == null) {
            return;
        }
        mServiceHandler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_APP_TWINS_USER_ADDED) {
                    if (FileUtils.isAppTwinsDirReady()) {
                        DSLog.it(TAG, "dir of app-twins has been ready, start watching");
                        // arg1 holds the numeric user id; its string form is both the observer's
                        // user id and the last segment of /storage/emulated/<id>.
                        startRecursiveFileObserverForAppTwins(String.valueOf(msg.arg1));
                    } else {
                        DSLog.it(TAG, "dir of app-twins has not ready, re-wait %s ms",
                                DELAY_AFTER_APP_TWINS_ADDED);
                        // Re-posts the same message code after another 3000 ms, repeating until
                        // the directory reports ready.
                        sendMessageDelayed(Message.obtain(this, MSG_APP_TWINS_USER_ADDED, UserUtils.APP_TWINS_USERID, 0), DELAY_AFTER_APP_TWINS_ADDED);
                    }
                }
            }
        };
    }

    /**
     * 媒体扫描挂载完成
     */
    public void process() {
        // The callback is registered before the volume walk starts, and each call registers a new
        // callback object.
        registerAppTwinsCreateEvent();
        // Observer setup walks whole directory trees, so it runs on the shared pool instead of the
        // calling thread.
        ThreadPool.EXECUTOR.submit(() -> {
            startRecursiveFileObserver();
            Object service = mContext.getSystemService(Context.USER_SERVICE);
            if (service instanceof UserManager
                    && UserUtils.isAppTwinsUserExist(mContext, (UserManager) service)) {
                // The app-twins user gets only a recursive observer, started from a second pool
                // task, with no whitelist observer.
                startRecursiveFileObserverForAppTwins(String.valueOf(UserUtils.APP_TWINS_USERID));
            } else {
                DSLog.it(TAG, "app-twins user not exist.");
            }
        });
    }

    /**
     * Does the same work as process, but the pool task first sleeps 60 seconds; an interrupt only
     * ends the wait early and setup still runs.
     */
    public void processDelay() {
        registerAppTwinsCreateEvent();
        ThreadPool.EXECUTOR.submit(() -> {
            // 延迟60秒去获取存储路径，获取文件列表
            try {
                Thread.sleep(60000);
            } catch (InterruptedException e) {
                // ignore
            }
            startRecursiveFileObserver();
            Object service = mContext.getSystemService(Context.USER_SERVICE);
            if (service instanceof UserManager
                    && UserUtils.isAppTwinsUserExist(mContext, (UserManager) service)) {
                startRecursiveFileObserverForAppTwins(String.valueOf(UserUtils.APP_TWINS_USERID));
            } else {
                DSLog.it(TAG, "app-twins user not exist.");
            }
        });
    }

    /**
     * Handles each volume StorageManager reports, skipping those with an empty path. It maps the
     * path through FileUtils.resetInnerPath and chooses the owning user, then starts both a
     * recursive observer and a whitelist observer for that path under that user id.
     */
    private void startRecursiveFileObserver() {
        StorageManager storageManager = null;
        Object obj = mContext.getSystemService(Context.STORAGE_SERVICE);
        if (obj instanceof StorageManager) {
            storageManager = (StorageManager) obj;
        }
        if (storageManager == null) {
            DSLog.et(TAG, "storageManager is null.");
            return;
        }
        List<StorageVolume> storageVolumes = storageManager.getStorageVolumes();
        if (storageVolumes == null || storageVolumes.isEmpty()) {
            DSLog.et(TAG, "storageVolumes is null.");
            return;
        }

        FileObserverCache fileObserverCache = FileObserverCache.getInstance(mContext);
        for (StorageVolume storageVolume : storageVolumes) {
            String volumePath = StorageVolumeUtils.getStorageVolumePath(storageVolume);
            DSLog.it(TAG, "volume path: %s ", volumePath);
            if (TextUtils.isEmpty(volumePath)) {
                continue;
            }
            String resetEmulatedPath = FileUtils.resetInnerPath(volumePath);
            int willRegisterObserverUserId = UserUtils.getCurrentUserId();
            if (FileUtils.isParallelHomePath(resetEmulatedPath)
                    && UserUtils.isParallelUserExist(mContext)) {
                // Example: a volume whose reset path is the parallel home is observed under the
                // parallel-space user id rather than the current one, but only when that user
                // exists.
                willRegisterObserverUserId = UserUtils.getParallelSpaceUserId(mContext);
            }
            fileObserverCache.startRecursiveFileObserver(
                    resetEmulatedPath, String.valueOf(willRegisterObserverUserId));
            fileObserverCache.startWhitelistObserver(
                    resetEmulatedPath, String.valueOf(willRegisterObserverUserId));
        }
    }

    /**
     * Submits to the pool even when called from the handler thread, so the tree walk does not
     * delay further readiness checks.
     */
    private void startRecursiveFileObserverForAppTwins(String userId) {
        ThreadPool.EXECUTOR.submit(() -> {
            FileObserverCache fileObserverCache = FileObserverCache.getInstance(mContext);
            fileObserverCache.startRecursiveFileObserver("/storage/emulated/" + userId, userId);
        });
    }

    /**
     * Events for users other than the current user and the app-twins user return early. A
     * NullPointerException from registerCallback is logged and swallowed, leaving no callback
     * registered.
     */
    private void registerAppTwinsCreateEvent() {
        Object obj = mContext.getSystemService(Context.LAUNCHER_APPS_SERVICE);
        if (!(obj instanceof LauncherApps)) {
            DSLog.et(TAG, "get launcher app service error, return");
            return;
        }
        LauncherApps launcherApps = (LauncherApps) obj;
        try {
            launcherApps.registerCallback(new LauncherApps.Callback() {
                @Override
                public void onPackageAdded(String packageName, UserHandle user) {
                    // Converts the handle to a numeric user id so it can be compared with the
                    // current and app-twins ids.
                    int userId = UserHandleEx.getIdentifier(user);
                    // 只取当前用户和应用分身（128）的数据
                    DSLog.it(TAG, "package added event, package name: %s, userid:%s, process userid:%s",
                            packageName, userId, UserUtils.getCurrentUserId());
                    // Current-user events skip the else-if and reach only AppEnabelProcessor;
                    // app-twins events also notify NotifyServiceClient and schedule the directory
                    // watch.
                    if (userId != UserUtils.APP_TWINS_USERID
                            && userId != UserUtils.getCurrentUserId()) {
                        return;
                    } else if (userId == UserUtils.APP_TWINS_USERID) {
                        NotifyServiceClient.getInstance(mContext).onPackageAdd(packageName);
                        // 延迟开启应用分身目录监听
                        Message msg = Message.obtain();
                        msg.what = MSG_APP_TWINS_USER_ADDED;
                        msg.arg1 = userId;
                        DSLog.dt(TAG, "start watching after %s ms", DELAY_AFTER_APP_TWINS_ADDED);
                        // The handler checks directory readiness when the message arrives; each
                        // added app-twins package posts its own message.
                        mServiceHandler.sendMessageDelayed(msg, DELAY_AFTER_APP_TWINS_ADDED);
                    }
                    AppEnabelProcessor.getInstance().appEnableNotify("PackageAdded", packageName, user);
                }

                @Override
                public void onPackageRemoved(String packageName, UserHandle user) {
                    int userId = UserHandleEx.getIdentifier(user);
                    // 只取当前用户和应用分身（128）的数据
                    DSLog.it(TAG, "package remove event, package name: %s,userid: %s, process userid:%s",
                            packageName, userId, UserUtils.getCurrentUserId());
                    if (userId != UserUtils.APP_TWINS_USERID
                            && userId != UserUtils.getCurrentUserId()) {
                        return;
                    }
                    // The option tells NotifyServiceClient which copy was removed: CLONE_APP for
                    // the app-twins user, CLONE_AND_NOT_CLONE_APP for the current user.
                    NotifyServiceClient.getInstance(mContext).onPackageRemove(packageName,
                            userId == UserUtils.APP_TWINS_USERID
                                    ? AppOption.CLONE_APP.getOption()
                                    : AppOption.CLONE_AND_NOT_CLONE_APP.getOption());
                    AppEnabelProcessor.getInstance().appEnableNotify("PackageRemoved", packageName, user);
                }

                @Override
                public void onPackageChanged(String packageName, UserHandle user) {
                    // Changed events go only to AppEnabelProcessor; NotifyServiceClient is not
                    // told.
                    int userId = UserHandleEx.getIdentifier(user);
                    // 只取当前用户和应用分身（128）的数据
                    if (userId != UserUtils.APP_TWINS_USERID
                            && userId != UserUtils.getCurrentUserId()) {
                        return;
                    }
                    AppEnabelProcessor.getInstance().appEnableNotify("PackageChanged", packageName, user);
                }

                // Batches of available or unavailable packages are not acted on; both overrides
                // have empty bodies.
                @Override
                public void onPackagesAvailable(String[] packageNames, UserHandle user,
                                                boolean replacing) {
                }

                @Override
                public void onPackagesUnavailable(String[] packageNames, UserHandle user,
                                                  boolean replacing) {
                    // Ignore package unavailable event.
                }
            });
        } catch (NullPointerException ex) {
            DSLog.et(TAG, "launcherApps.registerCallback error,ex:" + ex.getMessage());
        }
    }

    /**
     * 挂载U盘等拔插设备
     *
     * @param volumePath 路径
     */
    public void onUDiskMounted(final String volumePath) {
        // The current user id is read when the pool task runs, not when this method is called.
        ThreadPool.EXECUTOR.submit(() -> {
            // 注册监听
            String userId = String.valueOf(UserUtils.getCurrentUserId());
            FileObserverCache fileObserverCache = FileObserverCache.getInstance(mContext);

            fileObserverCache.startRecursiveFileObserver(volumePath, userId);
            fileObserverCache.startWhitelistObserver(volumePath, userId);
        });
    }
}
