/*
 * Runs a one-shot countdown per client and, when it expires, calls the TimeUpListener on a
 * background thread, so an idle client can be released after a set time. reset restarts the
 * countdown and cancel stops it; both post their work to the main looper, so every change to
 * countDownTimer happens on one thread in posting order. The listener runs on a single-thread
 * executor shared by every instance and created lazily by the first constructor.
 */
package com.hihonor.mcs.intelligence.visionkit.core;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;

import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 开启釋放實例計時器
 */
public class KeepAliveTimer {
    private static final String TAG = "KeepAliveTimer";

    private static final long KEEP_ALIVE_TIME = 60L;

    private static final int MAX_XI_MUM_POOL_SIZE = 1;

    private static final int CORE_POOL_SIZE = 1;

    private static final int WORK_QUEUE_CAPACITY = 64;

    /**
     * Shared by all instances: one thread, at most 64 queued callbacks, and the thread may exit
     * after 60 idle seconds because core thread timeout is allowed.
     */
    private static volatile ThreadPoolExecutor executorService;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final TimeUpListener timeUpListener;

    private volatile CountDownTimer countDownTimer;

    private long keepAliveTime;

    private final String clientId;

    private static final int SECOND_UNIT = 1000;

    interface TimeUpListener {
        /**
         * 計時器倒計時完成
         */
        void onFinish();
    }

    KeepAliveTimer(TimeUpListener timerUpListener, long releaseLaterProcessTimeSeconds, String clientId) {
        this.timeUpListener = timerUpListener;
        // The constructor takes seconds and stores milliseconds, for example 30 becomes 30000,
        // whereas setKeepAliveTime stores its argument unchanged.
        this.keepAliveTime = releaseLaterProcessTimeSeconds * SECOND_UNIT;
        this.clientId = clientId;
        initThreadPool();
    }

    private void initThreadPool() {
        if (executorService == null) {
            synchronized (KeepAliveTimer.class) {
                if (executorService == null) {
                    executorService =
                            new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_XI_MUM_POOL_SIZE, KEEP_ALIVE_TIME, TimeUnit.SECONDS,
                                    new LinkedBlockingQueue<>(WORK_QUEUE_CAPACITY));
                    executorService.allowCoreThreadTimeOut(true);
                }
            }
        }
    }

    /**
     * reset timer
     */
    void reset() {
        handler.post(() -> {
            // The old timer is cancelled first so that only one countdown per instance can be
            // running.
            cancelInner();
            // keepAliveTime is read at each reset, so a value set through setKeepAliveTime applies
            // only from the next reset.
            countDownTimer = createTimer(timeUpListener, keepAliveTime, clientId);
            countDownTimer.start();
            VisionLog.info(TAG, clientId + " start timer.");
        });
    }

    /**
     * cancel timer
     */
    void cancel() {
        handler.post(this::cancelInner);
    }

    private void cancelInner() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
            VisionLog.info(TAG, clientId + " cancel timer.");
        }
    }

    /**
     * get keep alive time
     */
    long getKeepAliveTime() {
        return keepAliveTime;
    }

    /**
     * 設置保活時間
     */
    void setKeepAliveTime(long keepAliveTime) {
        this.keepAliveTime = keepAliveTime;
    }

    private CountDownTimer createTimer(final TimeUpListener timeUpListener, long keepAliveTime,
        String appId) {
        // The interval equals the total time and onTick does nothing, so only onFinish matters.
        return new CountDownTimer(keepAliveTime, keepAliveTime) {
            @Override
            public void onFinish() {
                try {
                    executorService.submit(() -> {
                        VisionLog.info(TAG, appId + " onFinish by timeout begin.");
                        timeUpListener.onFinish();
                        VisionLog.info(TAG, appId + " onFinish by timeout end.");
                    });
                } catch (RejectedExecutionException e) {
                    // With 64 callbacks already queued the submit is rejected and the listener is
                    // not called for this expiry.
                    VisionLog.error(TAG, "reject execution exception");
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
            }
        };
    }
}
