/*
 * Wraps a FrameExtractor to decode frames from a video file, either inline through
 * getNextFrameInfo or on a pool thread that fills a bounded queue for a consumer. Callers set the
 * file, offset, mode, target rate and callback, then call prepare; the extractor prepares
 * asynchronously, and its onPrepared callback stores the duration, starts extraction and reports
 * success. A single-permit semaphore serializes prepare, each decode call and the release step of
 * cancel. End of stream (isSawOutputEos) and cancellation (mIsCancelFlag) are volatile flags read
 * by the decode thread and by callers, and cancel stops futures, releases the extractor and shuts
 * down the pool.
 */
package com.hihonor.aipluginengine.vision.common.decode;

import android.text.TextUtils;

import com.hihonor.aipluginengine.pdk.utils.log.RunLog;
import com.hihonor.mcs.media.codec.frameextractor.ExtractorListener;
import com.hihonor.mcs.media.codec.frameextractor.FrameExtractor;
import com.hihonor.mcs.media.codec.frameextractor.FrameInfo;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 视频解码代理
 *
 */
public class VideoDecoderProxy {
    private static final String TAG = "VideoDecoderProxy";
    /**
     * Seconds shutdownExecutor waits for running decode tasks to finish after shutdown.
     */
    private static final int AWAIT_TIME = 3;

    // the capacity of mFrameQueue (frames to be consumed)
    private static final int MAX_FRAME_DATA_NUMBER = 3;


    /**
     * Bound of the executor's task queue; with two threads, a submit beyond two running and eight
     * queued tasks is rejected by ThreadPoolExecutor's default policy with an exception.
     */
    private static final int WORK_QUEUE_CAP_CAPACITY = 8;
    private static final int THREAD_POOL_SIZE = 2;
    /**
     * 每解码一帧的最大耗时间间隔(ms)
     */
    public static final int MAX_DECODE_ONE_FRAME_INTERVAL = 5000;

    /**
     * Microseconds per second, used to turn the target frame rate into a skip step; for example 2
     * fps gives 500000 us.
     */
    private static final int TIME_US_IN_ONE_SECOND = 1000 * 1000;
    /**
     * Sentinel for "no target rate"; prepare computes a skip step only when the rate is above
     * zero.
     */
    private static final float MINUS_ONE = -1f;
    /**
     * Set by startDecodeAsync; from then on getNextFrameInfo reads the queue instead of decoding
     * on the caller's thread.
     */
    private static final int RUN_MODE_MULTI_THREAD = 1; // decode frame in different thread
    /**
     * Err value of frames built by buildCancelFrame; isEffectiveFrame does not count these.
     */
    public static final int FRAME_INFO_CODE_CANCEL = -1000;

    /**
     * Modes choosing which extractor call safeDecodeByFrameExtractor makes; setDecodeMode rejects
     * any other value.
     */
    public static final int DECODE_MODE_ALL = 0;
    public static final int DECODE_MODE_SKIP = 1;
    public static final int DECODE_MODE_KYE_FRAME = 2;


    /**
     * Zero means inline decoding inside getNextFrameInfo.
     */
    private int mRunMode = 0;
    private ExtractorCallback mExtractorCallback;
    private FrameExtractor mFrameExtractor;
    /**
     * Start position passed with the path to setDataSource.
     */
    private long mOffset = 0;
    private String mFilePath;
    /**
     * Microsecond distance between requested timestamps in skip mode; keeps its previous value
     * unless prepare sees a positive target rate.
     */
    private long mSkipStepTime = 0;
    /**
     * Filled by onPrepared; skip mode ends once the next requested timestamp exceeds it.
     */
    private long mDuration;

    // frame index for SkipMode
    private int mOutputFrameCount = 0;
    /**
     * Output frames per second wanted in skip mode.
     */
    private float mTargetOutputFrameRate = MINUS_ONE;
    private int mDecodeMode = DECODE_MODE_ALL;

    // used for both decode thread and main thread (Multi-Thread Mode)
    private BlockingQueue<FrameInfo> mFrameQueue = new LinkedBlockingQueue<>(MAX_FRAME_DATA_NUMBER);
    // Thread pool instance
    private ExecutorService mExecutor;
    /**
     * Synchronized because futures are added in submitDecodeThread and iterated and cleared in
     * cancel.
     */
    private Set<Future> mDecodeThreadFutureSet = Collections.synchronizedSet(new HashSet<>());

    private volatile boolean mIsCancelFlag = false;
    private volatile boolean isSawOutputEos = false;

    /**
     * One permit, each holder waiting at most MAX_DECODE_ONE_FRAME_INTERVAL ms, so the extractor
     * is touched by one of prepare, getFrameInfo or cancel's release at a time.
     */
    private final Semaphore mSemaphore = new Semaphore(1);

    /**
     * Does nothing without a path; on timeout or interrupt while waiting for the permit it reports
     * onFail(1002) instead of preparing.
     */
    public void prepare() {
        RunLog.i(TAG, "prepare start " + mFilePath);
        if (TextUtils.isEmpty(mFilePath)) {
            RunLog.e(TAG, "file path is empty!");
            return;
        }
        // Records whether the permit was obtained so finally releases only a permit this call
        // holds.
        boolean canReleaseSemaphore = false;
        try {
            canReleaseSemaphore = mSemaphore.tryAcquire(MAX_DECODE_ONE_FRAME_INTERVAL, TimeUnit.MILLISECONDS);
            if (canReleaseSemaphore) {
                // clear flag register
                isSawOutputEos = false;

                // Step is one period in microseconds; for example 2.5 fps gives (1 / 2.5) *
                // 1000000 = 400000 us.
                if (mTargetOutputFrameRate > 0) {
                    mSkipStepTime = (long) ((1 / mTargetOutputFrameRate) * TIME_US_IN_ONE_SECOND);
                }
                // Reset so getDuration falls back to querying the extractor until onPrepared
                // stores the real value.
                mDuration = 0;

                // clear queue
                mFrameQueue.clear();

                // FrameExtractor init
                mFrameExtractor = new FrameExtractor();
                // These callbacks fire after prepareAsync, possibly after prepare has already
                // returned and released the permit.
                mFrameExtractor.setOnEventListener(new ExtractorListener() {
                    @Override
                    public void onPrepared() {
                        RunLog.i(TAG, "onPrepared " + mFilePath);
                        // Stored before start so skip mode has its end bound once decoding begins.
                        mDuration = mFrameExtractor.getDuration();
                        mFrameExtractor.start();
                        if (mExtractorCallback != null) {
                            mExtractorCallback.onSuccess();
                        }
                    }

                    @Override
                    public void onError(int i) {
                        RunLog.e(TAG, "FrameExtractor onError! code: " + i);
                        if (mExtractorCallback != null) {
                            mExtractorCallback.onFail(i);
                        }
                    }
                });
                mFrameExtractor.setDataSource(mFilePath, mOffset);
                // Returns before preparation completes; the outcome arrives only through the
                // listener above.
                mFrameExtractor.prepareAsync(1);
            } else {
                if (mExtractorCallback != null) {
                    mExtractorCallback.onFail(1002);
                }
                RunLog.e(TAG, "prepare fail!");
            }
        } catch (InterruptedException e) {
            // An interrupted wait is reported with the same code as a timeout.
            if (mExtractorCallback != null) {
                mExtractorCallback.onFail(1002);
            }
            RunLog.e(TAG, "semaphore wait timeout! msg: " + e.getMessage());
        } finally {
            if (canReleaseSemaphore) {
                mSemaphore.release();
            }
        }
    }

    /**
     * set decode task in thread
     *
     * @param mainLatch mainLatch
     * @return true started successfully, false failed
     */
    public boolean startDecodeAsync(CountDownLatch mainLatch) {

        // Refuses only when the proxy was cancelled and end of stream was also reached; either
        // flag alone still lets a task be submitted.
        final boolean modeError = mIsCancelFlag && isSawOutputEos;

        if (modeError) {
            RunLog.e(TAG, "startDecodeAsync failed!");
            return false;
        }

        // Must be set before any getNextFrameInfo call so consumers poll the queue rather than
        // decode inline.
        mRunMode = RUN_MODE_MULTI_THREAD;
        submitDecodeThread(mainLatch);

        RunLog.i(TAG, "startDecodeAsync in multi-thread mode" + mFilePath);
        return true;
    }

    /**
     * Synchronized so concurrent submits and shutdownExecutor do not race on mExecutor.
     */
    private synchronized void submitDecodeThread(CountDownLatch mainLatch) {
        RunLog.i(TAG, "decode thread submitTaskInTreadPool");
        // A pool nulled or shut down by cancel is recreated here, so decoding can be restarted on
        // the same proxy.
        if (mExecutor == null || mExecutor.isShutdown()) {
            // create thread pool as necessary
            mExecutor = new ThreadPoolExecutor(
                    THREAD_POOL_SIZE,
                    THREAD_POOL_SIZE,
                    0L,
                    TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<>(WORK_QUEUE_CAP_CAPACITY));
        }

        Future future = mExecutor.submit(() -> {
            // executed in decode thread
            RunLog.i(TAG, "DECODE THREAD entrance... " + mFilePath);
            long timeStamp = System.currentTimeMillis();
            FrameInfo frameInfo = null;
            // frameCount 有效帧数
            int frameCount = 0;
            // 未取得帧的次数
            int frameDropCount = 0;
            while (!mIsCancelFlag && !isSawOutputEos) {
                // After end is reached no new decode happens; frameInfo keeps its last value and
                // isStopDecode ends the loop.
                if (!isEnd()) {
                    frameInfo = getFrameInfo();
                }
                // getFrameInfo returns null when the permit wait times out or is interrupted; such
                // rounds count as drops.
                if (frameInfo != null) {
                    try {
                        // Blocks while three frames are waiting, so decoding never runs more than
                        // the queue capacity ahead of the consumer.
                        mFrameQueue.put(frameInfo);
                        // 有效帧计数
                        if (isEffectiveFrame(frameInfo)) {
                            frameCount++;
                        }
                    } catch (InterruptedException e) {
                        // put() may blocks while the queue is full and be interrupted
                        RunLog.i(TAG, "decode Interrupted. " + snapshotProgress(timeStamp, frameCount, frameDropCount));
                        // Frames left in the queue are discarded once the task is interrupted,
                        // normally by cancel.
                        mFrameQueue.clear();
                        break;
                    }
                } else {
                    frameDropCount++;
                }

                // Checked after the put, so an end-of-stream or error frame is already queued for
                // the consumer before the loop stops.
                if (isStopDecode(frameInfo)) {
                    RunLog.i(TAG, "decode finished. " + snapshotProgress(timeStamp, frameCount, frameDropCount));
                    break;
                }
            }
            // Runs once the loop exits, whether by end, error, cancel flag or interrupt, so a
            // waiter on the latch is released.
            latchCountdown(mainLatch);
            RunLog.i(TAG, "DECODE THREAD exit. path:" + mFilePath);
        });

        mDecodeThreadFutureSet.add(future);
    }

    /**
     * Counts frames whose err is neither 1001, the value buildEosFrame uses for end of stream, nor
     * the cancel code.
     */
    private static boolean isEffectiveFrame(FrameInfo frameInfo) {
        return frameInfo.getErr() != 1001
                && frameInfo.getErr() != FRAME_INFO_CODE_CANCEL;
    }

    /**
     * Sets the flag first so the decode loop and getNextFrameInfo stop before the extractor is
     * released.
     */
    public synchronized void cancel() {
        RunLog.i(TAG, "VideoDecoderProxy.cancel start " + mFilePath);
        mIsCancelFlag = true;

        // cancel decode thread
        mDecodeThreadFutureSet.forEach(future -> {
            if (!future.isDone()) {
                // cancel(true) interrupts a decode thread, which may be blocked in put or waiting
                // for the permit.
                RunLog.d(TAG, "future cancel, result: " + future.cancel(true));
            } else {
                RunLog.d(TAG, "future is already done");
            }
        });
        mDecodeThreadFutureSet.clear();

        boolean canReleaseSemaphore = false;
        // release FrameExtractor
        try {
            // Waits for any decode call in progress to return its permit before releasing the
            // extractor.
            canReleaseSemaphore = this.mSemaphore.tryAcquire(MAX_DECODE_ONE_FRAME_INTERVAL, TimeUnit.MILLISECONDS);
            if (!canReleaseSemaphore) {
                RunLog.e(TAG, "wait stop semaphore failed!");
            }
        } catch (InterruptedException e) {
            RunLog.i(TAG, "stop semaphore.tryAcquire was interrupted. msg: " + e.getMessage());
        } finally {
            // Runs even when the permit was not obtained within the wait.
            safeReleaseFrameExtractor();
            // close thread pool
            shutdownExecutor();

            if (canReleaseSemaphore) {
                mSemaphore.release();
            }
        }

        RunLog.i(TAG, "VideoDecoderProxy.cancel end");
    }

    @Deprecated
    public synchronized void shutdownExecutor() {
        RunLog.i(TAG, "shutdownExecutor start");
        if (mExecutor == null || mExecutor.isShutdown()) {
            return;
        }
        mExecutor.shutdown();
        try {
            if (!mExecutor.awaitTermination(AWAIT_TIME, TimeUnit.SECONDS)) {
                RunLog.e(TAG, "executor termination failed!");
            }
        } catch (InterruptedException e) {
            RunLog.e(TAG, "executor termination failed! msg: " + e.getMessage());
        }
        // Nulled so the next submitDecodeThread builds a fresh pool.
        mExecutor = null;
        RunLog.i(TAG, "shutdownExecutor end");
    }

    /**
     * 获取下一帧数据
     *
     * @return frame info
     * @throws InterruptedException In multi-thread mode, the poll() method throws this Exception
     */
    public FrameInfo getNextFrameInfo() throws InterruptedException {
        // After cancel, every call returns a cancel frame instead of touching the queue or
        // extractor.
        if (mIsCancelFlag) {
            return buildCancelFrame();
        }

        if (mRunMode == RUN_MODE_MULTI_THREAD) {
            // Returns null when no frame arrives within MAX_DECODE_ONE_FRAME_INTERVAL ms.
            return mFrameQueue.poll(MAX_DECODE_ONE_FRAME_INTERVAL, TimeUnit.MILLISECONDS);
        } else {
            return getFrameInfo();
        }
    }

    /**
     * Returns a decoded frame, a built end-of-stream or error frame, or null when the permit could
     * not be taken.
     */
    private FrameInfo getFrameInfo() {
        FrameInfo frameInfo = null;

        boolean canReleaseSemaphore = false;
        try {
            canReleaseSemaphore = mSemaphore.tryAcquire(MAX_DECODE_ONE_FRAME_INTERVAL, TimeUnit.MILLISECONDS);
            if (canReleaseSemaphore) {
                // invoke decodeNext() API
                if (mFrameExtractor == null) {
                    RunLog.e(TAG, "getFrameInfo: mFrameExtractor is null");
                    // Marks the end so the decode loop stops after queuing this error frame.
                    isSawOutputEos = true;
                    frameInfo = new FrameInfo();
                    frameInfo.setErr(1002);
                    return frameInfo;
                }
                if (isEnd()) {
                    RunLog.e(TAG, "run decode after decode end!");
                    return buildEosFrame();
                }
                frameInfo = safeDecodeByFrameExtractor();
                // A null result, including one from a caught extractor exception, is turned into
                // an end-of-stream frame.
                if (frameInfo == null) {
                    RunLog.e(TAG, "native decode error!");
                    // already stopped, end of stream
                    frameInfo = buildEosFrame();
                }
            } else {
                // this case should not happened
                RunLog.e(TAG, "this case should not happened!");
                // A permit timeout sets the cancel flag, which stops the decode loop and makes
                // later getNextFrameInfo calls return cancel frames; this call returns null.
                mIsCancelFlag = true;
            }
        } catch (InterruptedException e) {
            RunLog.e(TAG, "getFrameInfo InterruptedException! msg: " + e.getMessage());
        } finally {
            if (canReleaseSemaphore) {
                mSemaphore.release();
            }
        }
        return frameInfo;
    }

    private FrameInfo safeDecodeByFrameExtractor() {
        FrameInfo frameInfo = null;
        try {
            switch (mDecodeMode) {
                case DECODE_MODE_KYE_FRAME:
                    frameInfo = mFrameExtractor.decodeKeyFrameNext();
                    if (frameInfo != null) {
                        if (frameInfo.getErr() == 1001) {
                            markDecodeFinish();
                        }
                    }
                    break;
                case DECODE_MODE_SKIP:
                    // Timestamp of the next sampled frame; for example a step of 400000 with count
                    // 3 asks for 1200000, and with a duration of 1000000 the stream ends here.
                    long displayTimeUs = mOutputFrameCount * mSkipStepTime;
                    if (displayTimeUs > mDuration) {
                        // break the decoder and stop decoding
                        markDecodeFinish();

                        frameInfo = buildEosFrame(); // end of stream
                    } else {
                        frameInfo = mFrameExtractor.decodeWithAccurateTime(displayTimeUs);
                        // The count advances even when the decode returns null, so a failed
                        // timestamp is not retried.
                        mOutputFrameCount++;
                        if (frameInfo != null) {
                            if (frameInfo.getErr() == 1001) {
                                markDecodeFinish();
                            }
                        }
                    }
                    break;
                case DECODE_MODE_ALL:
                default:
                    frameInfo = mFrameExtractor.decodeFrameNext();
                    if (frameInfo != null) {
                        if (frameInfo.getErr() == 1001) {
                            markDecodeFinish();
                        }
                    }
                    break;
            }
        } catch (IllegalStateException | NullPointerException e) {
            RunLog.e(TAG, "decode exception: " + e.getMessage());
        }
        return frameInfo;
    }

    private static FrameInfo buildEosFrame() {
        FrameInfo eosFrame = new FrameInfo();
        eosFrame.setErr(1001); // end of stream
        return eosFrame;
    }

    private static FrameInfo buildCancelFrame() {
        FrameInfo cancelledFrame = new FrameInfo();
        cancelledFrame.setErr(FRAME_INFO_CODE_CANCEL);
        return cancelledFrame;
    }

    /**
     * Builds the progress text for log lines: counts plus milliseconds since the task began.
     */
    private static String snapshotProgress(long timeStamp, int frameCount, int frameDropCount) {
        return "frameCount: " + frameCount + ", frameDropCount:" + frameDropCount +
                ", elapse: " + (System.currentTimeMillis() - timeStamp);
    }

    /**
     * A null latch is only logged, so decoding also works without a waiter.
     */
    private static void latchCountdown(CountDownLatch mainLatch) {
        if (mainLatch != null) {
            mainLatch.countDown();
            RunLog.i(TAG, "mainLatch countdown");
        } else {
            RunLog.e(TAG, "latchCountdown mainLatch is null!");
        }
    }

    private void markDecodeFinish() {
        this.isSawOutputEos = true;
    }

    /**
     * Stops then releases the extractor; exceptions from either call are logged rather than
     * thrown.
     */
    private void safeReleaseFrameExtractor() {
        try {
            if (mFrameExtractor != null) {
                RunLog.i(TAG, "safeReleaseFrameExtractor start " + mFilePath);
                mFrameExtractor.stopSafely();
                mFrameExtractor.releaseSafely();
                RunLog.i(TAG, "safeReleaseFrameExtractor end");
            }
        } catch (IllegalStateException | NullPointerException e) {
            RunLog.e(TAG, "safeReleaseFrameExtractor exception: " + e.getMessage());
        }
    }

    public void setFile(String filePath) {
        this.mFilePath = filePath;
    }

    public void setExtractorCallback(ExtractorCallback extractorCallback) {
        this.mExtractorCallback = extractorCallback;
    }

    public void setOffset(long offset) {
        this.mOffset = offset;
    }

    /**
     * Out-of-range values leave the current mode unchanged.
     */
    public void setDecodeMode(int decodeMode) {
        if (decodeMode == DECODE_MODE_ALL
                || decodeMode == DECODE_MODE_SKIP
                || decodeMode == DECODE_MODE_KYE_FRAME) {
            this.mDecodeMode = decodeMode;
        } else {
            RunLog.e(TAG, "input decode mode error");
        }
    }

    public long getDuration() {
        // Before onPrepared stores a positive duration, asks the extractor directly, or returns 0
        // without one.
        return mDuration <= 0 ? (mFrameExtractor == null ? 0 : mFrameExtractor.getDuration()) : mDuration;
    }

    public int getWidth() {
        return mFrameExtractor == null ? 0 : mFrameExtractor.getVideoWidth();
    }

    public int getHeight() {
        return mFrameExtractor == null ? 0 : mFrameExtractor.getVideoHeight();
    }

    public int getRotation() {
        return mFrameExtractor == null ? 0 : mFrameExtractor.getRotation();
    }

    public int getFrameRate() {
        return mFrameExtractor == null ? 0 : mFrameExtractor.getFps();
    }

    /**
     * Only prepare reads this, so it must be set before prepare to affect the skip step.
     */
    public void setTargetOutputFrameRate(float targetOutputFrameRate) {
        this.mTargetOutputFrameRate = targetOutputFrameRate;
    }

    public boolean isEnd() {
        return isSawOutputEos;
    }

    /**
     * Err 0 and 1005 let decoding continue; any other nonzero err, such as the 1002 built for a
     * missing extractor, marks the end and stops the loop.
     */
    private boolean isStopDecode(FrameInfo frameInfo) {
        if (isEnd()) {
            RunLog.i(TAG, "decode end");
            return true;
        } else if (frameInfo != null && frameInfo.getErr() != 0
                && frameInfo.getErr() != 1005) {
            RunLog.e(TAG, "decode error: " + frameInfo.getErr());
            isSawOutputEos = true;
            return true;
        }
        return false;
    }
}
