/*
 * Base class for per-client engine state, keyed by a client ID. It records creation and last-touch
 * timestamps, a prepared flag, and a single-permit semaphore that admits one holder at a time.
 * Each successful lockSemaphore must be paired with releaseSemaphore. Subclasses supply
 * getEngineInfo, which SessionManager prints in its log snapshot.
 */
package com.hihonor.mcs.intelligence.vision.multiclient;

import com.hihonor.aipluginengine.pdk.utils.log.RunLog;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Engine基类，需要被Engine实现该基础类，所有Client信息被保存在EngineContext中
 *
 */
public abstract class EngineContext {
    private static final String TAG = "EngineContext";

    private final long createTs;

    private final transient Semaphore semaphore;

    private final String clientId;

    /**
     * Stays 0 until touch is first called.
     */
    private long lastTouchTs;

    private boolean isPrepared;

    public EngineContext(String clientId) {
        this.clientId = clientId;
        this.createTs = System.currentTimeMillis();
        this.semaphore = new Semaphore(1);
    }

    public String getClientId() {
        return clientId;
    }

    public boolean isPrepared() {
        return isPrepared;
    }

    public void setPrepared(boolean prepared) {
        isPrepared = prepared;
    }

    public long getCreateTs() {
        return createTs;
    }

    public long getLastTouchTs() {
        return lastTouchTs;
    }

    public void touch() {
        lastTouchTs = System.currentTimeMillis();
    }

    /**
     * 加锁信号量
     *
     * @param timeout 超时时间
     * @param unit 超时时间单位
     * @throws InterruptedException 中断异常
     * @return 是否加锁成功
     */
    public boolean lockSemaphore(int timeout, TimeUnit unit) throws InterruptedException {
        RunLog.i(TAG, "load semaphore, current state: " + semaphore.availablePermits());
        // Waits up to the timeout for the single permit and returns false if it runs out. It
        // throws InterruptedException if the thread is interrupted while waiting.
        return semaphore.tryAcquire(timeout, unit);
    }

    /**
     * 释放信号量
     */
    public void releaseSemaphore() {
        RunLog.i(TAG, "before release semaphore state: " + semaphore.availablePermits());
        // Releasing only when no permit is free keeps the count at one at most. A release without
        // a matching acquire, or a second release, is logged and ignored instead of raising the
        // count to 2.
        if (semaphore.availablePermits() == 0) {
            RunLog.i(TAG, "no semaphore to use, should release");
            semaphore.release();
        } else {
            RunLog.e(TAG, "session wait signal time out");
        }
    }

    /**
     * 获取EngineContext快照
     *
     * @return 快照
     */
    public String getSnapshot() {
        return "EngineContext{"
                + "createTs=" + createTs
                + ", semaphore=" + semaphore.availablePermits()
                + ", clientId='" + clientId + '\''
                + ", lastTouchTs=" + lastTouchTs
                + ", isPrepared=" + isPrepared
                + '}';
    }

    /**
     * 获取Engine信息
     *
     * @return engineInfo
     */
    public abstract String getEngineInfo();

    /**
     * 检查ID是否无效
     *
     * @param clientId 客户端ID
     * @return 是否无效
     */
    public static boolean checkIdInvalid(String clientId) {
        // Only null and empty IDs count as invalid; a whitespace-only ID such as " " passes.
        if (clientId == null || clientId.isEmpty()) {
            RunLog.e(TAG, "clientId is null");
            return true;
        }
        return false;
    }
}
