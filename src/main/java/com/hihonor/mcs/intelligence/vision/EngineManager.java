package com.hihonor.mcs.intelligence.vision;

import android.os.RemoteException;

import com.hihonor.aipluginengine.pdk.utils.log.RunLog;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 引擎管理类，负责引擎的生命周期管理和线程池管理。
 *
 */
public class EngineManager {
    private static final String TAG = "EngineManager";

    /**
     * 用于读写锁，确保引擎创建时，其他操作同步执行。
     */
    private ReadWriteLock rwl = new ReentrantReadWriteLock();

    /**
     * Names of the services currently holding the engine. Entries are added only on a successful
     * or repeated prepare, so a name never appears twice.
     */
    private volatile List<String> mUserList = new LinkedList<>();

    /**
     * True only between a prepareCall that returned 0 and the release that empties mUserList or
     * the release-all call.
     */
    private volatile boolean mIsPrepared = false;

    /**
     * Shared by every EngineManager instance. Only the first constructor's cpuCount sizes the
     * pool; later cpuCount values are ignored.
     */
    private static volatile ThreadPoolExecutor sExecutorService;

    // 任务队列
    private static final int WORK_QUEUE_CAPACITY = 8;
    private static final Object THREADPOOL_CREATE_LOCK = new Object();

    /**
     * 所有引擎操作使用此接口，比如：prepare release等
     */
    public interface IRunnable {
        /**
         * 引擎具体操作
         *
         * @return 操作的执行结果，包括以下两种：
         *               <dl>
         *               <dt>
         *               INNOVATION_SUCCESS
         *               </dt>
         *               <dd>
         *               操作成功
         *               </dd>
         *               <dt>{@link VisionStatusCode}</dt>
         *               <dd>
         *               操作失败时，具体含义请参见VisionKit SDK定义
         *               </dd>
         *               </dl>
         */
        public int run();

    }

    /**
     * 构造方法，根据cpu数量创建线程池，需要采用双检锁的方式。
     */
    public EngineManager(int cpuCount) {
        // Double-checked creation: the volatile field lets the unlocked first check see a fully
        // built pool, and the inner check stops two threads racing past the first one from both
        // creating a pool.
        if (sExecutorService == null) {
            synchronized (THREADPOOL_CREATE_LOCK) {
                if (sExecutorService == null) {
                    sExecutorService = new ThreadPoolExecutor(
                            cpuCount,
                            cpuCount,
                            60,
                            TimeUnit.SECONDS,
                            new LinkedBlockingQueue<Runnable>(WORK_QUEUE_CAPACITY)

                    );
                    // Lets even core threads exit after 60 idle seconds, so an unused pool holds
                    // no threads.
                    sExecutorService.allowCoreThreadTimeOut(true);
                }
            }
        }
    }

    /**
     * 引擎的初始化操作，使用写锁保证线程安全，使用列表mUserList记录引擎的使用者，防止alive读写同步问题。
     *
     * @param callingUid 初始化引擎的UID
     * @param callingServiceName 初始化引擎的ComponentName
     * @param prepareCall 引擎初始化的回调函数
     * @return 调用结果，包括以下两种：
     *             <dl>
     *             <dt>
     *             INNOVATION_SUCCESS
     *             </dt>
     *             <dd>
     *             操作成功
     *             </dd>
     *             <dt>{@link VisionStatusCode}</dt>
     *             <dd>
     *             操作失败时，具体含义请参见VisionKit SDK定义
     *             </dd>
     *             </dl>
     * @throws RemoteException 远程服务不可用
     */
    public int prepare(int callingUid, String callingServiceName, EngineManager.IRunnable prepareCall)
            throws RemoteException {
        int errorCode = 0;
        RunLog.d(TAG, "prepare " + callingUid + " " + callingServiceName);
        try {
            // The write lock keeps engine tasks, which hold the read lock, from running while the
            // engine is initialised.
            rwl.writeLock().lock();
            // 模型已经prepare,记录服务uid，如果还没有初始化，则新建一个
            if (mIsPrepared) {
                // A second prepare by the same service returns success without adding it again, so
                // one release from it is enough to drop it.
                if (mUserList.contains(callingServiceName)) {
                    RunLog.d(TAG, "already prepared " + callingServiceName);
                    return errorCode;
                } else {
                    mUserList.add(callingServiceName);
                    RunLog.d(TAG, "already prepared and request success" + callingServiceName);
                    return errorCode;
                }
            } else {
                RunLog.d(TAG, "not prepared to request " + callingServiceName);
                // 调用厂商侧的初始化
                errorCode = prepareCall.run();
                if (errorCode == 0) {
                    mIsPrepared = true;
                    mUserList.add(callingServiceName);
                } else {
                    // On failure the caller is not recorded, and the next prepare calls
                    // prepareCall again.
                    mIsPrepared = false;
                }
            }
        } finally {
            rwl.writeLock().unlock();
        }
        return errorCode;
    }

    /**
     * 指定client退出，释放引擎操作。
     * 使用写锁保证线程安全，使用列表mUserList记录引擎的使用者，防止alive读写同步问题。
     *
     * @param callingUid          调用者的uid值
     * @param callingServiceName  调用者的ComponentName
     * @param releaseCall         资源释放的回调函数
     * @return 调用结果，包括以下两种：
     * <dl>
     * <dt>INNOVATION_SUCCESS
     * </dt>
     * <dd>
     * 操作成功
     * </dd>
     * <dt>{@link VisionStatusCode}</dt>
     * <dd>
     * 操作失败时，具体含义请参见VisionKit SDK定义
     * </dd>
     * </dl>
     */
    public int release(int callingUid, String callingServiceName, EngineManager.IRunnable releaseCall)
            throws RemoteException {
        int errorCode = 0;
        RunLog.d(TAG, "release callingUid is" + callingServiceName + " " + callingUid);
        try {
            rwl.writeLock().lock();
            // 模型没有初始化直接删除该包记录
            if (!mIsPrepared) {
                // Removing a name that is not in the list is a no-op, so releasing an unknown or
                // already released service does nothing.
                mUserList.remove(callingServiceName);
            } else {
                // 服务在列表中，但是删除后,列表至少有1个,返回
                mUserList.remove(callingServiceName);
                // The engine is released only when the last user leaves. The result of releaseCall
                // is ignored, and this method always returns 0.
                if (mUserList.size() <= 0) {
                    releaseCall.run();
                    mIsPrepared = false;
                }
            }
        } finally {
            rwl.writeLock().unlock();
        }
        return errorCode;
    }

    /**
     * 释放所有引擎。
     *
     * @param releaseCall  资源释放的回调函数
     * @return 调用结果，包括以下两种：
     * <dl>
     * <dt>INNOVATION_SUCCESS
     * </dt>
     * <dd>
     * 操作成功
     * </dd>
     * <dt>{@link VisionStatusCode}</dt>
     * <dd>
     * 操作失败时，具体含义请参见VisionKit SDK定义
     * </dd>
     * </dl>
     */
    public int release(int mExecutorPoint, EngineManager.IRunnable releaseCall) {
        int errorCode = 0;
        RunLog.d(TAG, "releaseAll");
        try {
            rwl.writeLock().lock();
            // Drops every user whether or not the engine was prepared; releaseCall runs only if it
            // was.
            mUserList.clear();
            if (mIsPrepared) {
                // 复用返回值
                errorCode = releaseCall.run();
                mIsPrepared = false;
            }
        } finally {
            rwl.writeLock().unlock();
        }
        return errorCode;
    }

    /**
     * 执行引擎的各种操作的入口
     *
     * @param runnable 需要执行的引擎操作
     */
    public void run(final EngineManager.IRunnable runnable) {
        sExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                // A read lock, so many tasks can run at once but never during prepare or release.
                // The read lock is released even if runnable.run throws.
                rwl.readLock().lock();
                try {
                    runnable.run();
                } finally {
                    rwl.readLock().unlock();
                }

            }
        });
    }

}
