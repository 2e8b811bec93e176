/*
 * Wraps a FrameExtractor so callers can pull decoded video frames either on their own thread or
 * from a background producer. Setters configure the file, start offset, decode mode and target
 * rate. prepareAsync opens the source and reports the result through the ExtractorCallback.
 * startDecodeAsync switches to multi-thread mode: a FutureTask loop decodes frames into a
 * three-slot bounded queue, and getNextFrameInfo drains it. A one-permit semaphore keeps prepare,
 * each decode step and cancel from overlapping on the extractor; a frame carrying error 1001 marks
 * end of stream and stops the loop.
 */
package com.hihonor.mcs.intelligence.visionkit.decode;

import com.hihonor.aipluginengine.vision.common.decode.ExtractorCallback;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.media.codec.frameextractor.ExtractorListener;
import com.hihonor.mcs.media.codec.frameextractor.FrameExtractor;
import com.hihonor.mcs.media.codec.frameextractor.FrameInfo;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * 视频解码器代理，解码线程和调用方通过一个阻塞队列方式来完成通信机制，解码器操作之间通过信号量互斥保护。
 */
public class VideoDecoderProxy {
    private static final String TAG = "VideoDecoderProxy";

    /**
     * Decode modes picked in decodeNextFrameSafely: every frame in order, frames sought at fixed
     * time steps, or key frames only.
     */
    public static final int DECODE_MODE_ALL = 0;
    public static final int DECODE_MODE_SKIP = 1;
    public static final int DECODE_MODE_KYE_FRAME = 2;

    /**
     * Milliseconds; the timeout for every semaphore acquire and for the consumer's poll of the
     * frame queue.
     */
    public static final int MAX_DECODE_ONE_FRAME_INTERVAL = 5 * 1000;
    /**
     * Error code on frames returned after cancel, distinct from the end-of-stream code 1001.
     */
    public static final int FRAME_INFO_CODE_CANCEL = -1000;

    private static final int AWAIT_TIME = 3;
    /**
     * Marks that no target rate was set; prepareAsync computes a step only when the rate is
     * positive.
     */
    private static final float MINUS_ONE = -1;
    /**
     * Queue capacity; the producer blocks once three frames are waiting, bounding how far decoding
     * runs ahead of the consumer.
     */
    private static final int MAX_FRAME_DATA_NUMBER = 3;
    /**
     * Milliseconds the producer waits for queue space before it abandons the decode loop.
     */
    private static final int MAX_ANALYSE_ONE_FRAME_INTERVAL = 4 * 1000;
    /**
     * Converts the per-frame interval to microseconds; the step is added to mOffset and compared
     * with mDuration, so those share its unit.
     */
    private static final int TIME_US_IN_ONE_SECOND = 1000000;

    private static final int RUN_MODE_MULTI_THREAD = 0x01;
    /**
     * At 0, getNextFrameInfo decodes on the caller's thread; startDecodeAsync sets the
     * multi-thread bit and nothing clears it.
     */
    private int mRunMode = 0x00;

    private long mOffset = 0;
    private long mSkipStepTime = 0;
    /**
     * Frames decoded in skip mode; together with mSkipStepTime it gives the next seek time.
     */
    private int mOutputFrameCount = 0;
    private long mDuration;
    private float mTargetOutputFrameRate = MINUS_ONE;
    private int mDecodeMode = DECODE_MODE_ALL;
    private String mFilePath;
    /**
     * The three volatile fields are written and read across the caller thread, the decode thread
     * and cancel.
     */
    private volatile boolean mIsCancelFlag = false;
    private volatile FutureTask mFutureTask;
    private volatile boolean isSawOutputEos = false;
    private final Semaphore mSemaphore = new Semaphore(1);
    /**
     * cancel locks on this object, not on the instance monitor. It can therefore run while a
     * synchronized getNextFrameInfo is blocked for up to five seconds in poll.
     */
    private final Object cancelLock = new Object();
    private ExtractorCallback mExtractorCallback;

    private FrameExtractor mFrameExtractor;
    private BlockingQueue<FrameInfo> mFrameQueue;

    /**
     * 构造器.
     */
    public VideoDecoderProxy() {
        mFrameExtractor = new FrameExtractor();
        mFrameQueue = new LinkedBlockingQueue<>(MAX_FRAME_DATA_NUMBER);
        // Puts every configuration field into its default state; the setters must then be called
        // before prepareAsync.
        reset();
    }

    /**
     * prepare frames async.
     */
    public synchronized void prepareAsync() {
        // 下面的步骤是先获得信号量，确保只有一个线程在执行prepare相关操作
        VisionLog.info(TAG, "prepare start... path: " + mFilePath);
        // A cancelled proxy cannot be prepared again; this path reports failure code 1002.
        if (mIsCancelFlag) {
            VisionLog.error(TAG, "decoder can not initial after cancel!");
            mExtractorCallback.onFail(1002);
            return;
        }

        boolean hasTryAcquired = false;
        try {
            // Waits up to five seconds so that preparing never overlaps a decode step or cancel on
            // the extractor.
            hasTryAcquired = mSemaphore.tryAcquire(
                MAX_DECODE_ONE_FRAME_INTERVAL, TimeUnit.MILLISECONDS);
            if (hasTryAcquired) {
                // 计算采样步长，挂载事件回调，打开文件并异步初始化解码器
                if (mTargetOutputFrameRate > 0) {
                    VisionLog
                        .info(TAG, "sampling frame rate is: " + mTargetOutputFrameRate);
                    // Example: a rate of 2.0 gives (1 / 2.0) * 1000000 = 500000 per step. With no
                    // positive rate, the step stays at its previous value, 0 after reset.
                    mSkipStepTime = (long) ((1.0F / mTargetOutputFrameRate)
                        * TIME_US_IN_ONE_SECOND);
                }
                // On preparation the listener caches the duration, starts the extractor and only
                // then reports success. Extractor errors are passed on with their own code.
                mFrameExtractor.setOnEventListener(new ExtractorListener() {
                    @Override
                    public void onPrepared() {
                        mDuration = mFrameExtractor.getDuration();
                        mFrameExtractor.start();
                        VisionLog.info(TAG, "onPrepared duration: " + mDuration);
                        if (mExtractorCallback != null) {
                            mExtractorCallback.onSuccess();
                        }
                    }

                    @Override
                    public void onError(int errorCode) {
                        VisionLog.error(TAG, "FrameExtractor onError! code: " + errorCode);
                        if (mExtractorCallback != null) {
                            mExtractorCallback.onFail(errorCode);
                        }
                    }
                });
                mFrameExtractor.setDataSource(mFilePath, mOffset);
                // The permit is released in finally as soon as this returns, so onPrepared may
                // fire after other callers have acquired it.
                mFrameExtractor.prepareAsync(1, 1);
            } else {
                // A permit timeout is reported as code 1007.
                if (mExtractorCallback != null) {
                    mExtractorCallback.onFail(1007);
                }
                VisionLog.error(TAG, "semaphore wait timeout!");
            }
        } catch (InterruptedException e) {
            VisionLog.error(TAG, "prepare fail! msg: " + e.getMessage());
            if (mExtractorCallback != null) {
                mExtractorCallback.onFail(1002);
            }
        } finally {
            if (hasTryAcquired) {
                mSemaphore.release();
            }
        }
    }

    /**
     * 开始异步解码.
     */
    public synchronized boolean startDecodeAsync(CountDownLatch mainLatch) {
        // Refuses only when the proxy is both cancelled and already at end of stream. Otherwise
        // the mode switches so getNextFrameInfo reads from the queue.
        if (mIsCancelFlag && isEnd()) {
            VisionLog.error(TAG, "startDecodeAsync failed!");
            return false;
        }
        mRunMode = RUN_MODE_MULTI_THREAD;
        submitDecodeThread(mainLatch);
        VisionLog.info(TAG, "startDecodeAsync in multi-thread mode " + mFilePath);
        return true;
    }

    private void submitDecodeThread(CountDownLatch mainLatch) {
        VisionLog.info(TAG, "submit future task. ");
        // A still-running earlier producer is interrupted before the new task replaces it in
        // mFutureTask.
        if (isFutureTaskRunning(mFutureTask)) {
            mFutureTask.cancel(true);
        }
        mFutureTask = new FutureTask<>(() -> {
            VisionLog.info(TAG, "DECODE THREAD entrance...");
            int frameCount = 0;
            int frameDropCount = 0;
            long startTime = System.currentTimeMillis();
            FrameInfo frameInfo;
            while (true) {
                // The flags are checked before each decode. The end-of-stream frame is still
                // queued on the last pass, so the consumer receives it before the loop exits.
                if (mIsCancelFlag || isEnd()) {
                    VisionLog.info(TAG, "exit decode loop, cancel: " + mIsCancelFlag + ", isEnd: "
                        + isEnd());
                    break;
                }
                // decodeNextFrame turns timeouts, exceptions and fatal errors into an
                // end-of-stream frame, so frameInfo is never null here.
                frameInfo = decodeNextFrame();
                try {
                    if (mFrameQueue.offer(frameInfo, MAX_ANALYSE_ONE_FRAME_INTERVAL,
                        TimeUnit.MILLISECONDS)) {
                        // Frames with error 1001 count as dropped; every other queued frame counts
                        // as delivered.
                        if (isEffectiveFrame(frameInfo)) {
                            frameCount++;
                        } else {
                            frameDropCount++;
                        }
                    } else {
                        VisionLog.error(TAG, "exit decode loop, producer timeout!, len: "
                            + mFrameQueue.size());
                        break;
                    }
                } catch (InterruptedException e) {
                    VisionLog.info(TAG, "exit decode loop, decode Interrupted");
                    // An interrupt comes from cancel or a replacing task, so frames still waiting
                    // in the queue are discarded.
                    mFrameQueue.clear();
                    break;
                }
            }
            try {
                // The extractor is released whenever the loop ends, even without cancel. The latch
                // is counted down in finally, so a waiting caller is freed even if release throws.
                safeReleaseFrameExtractor();
            } finally {
                latchCountdown(mainLatch);
                VisionLog.info(TAG, "DECODE THREAD exit. " + snapshotProgress(startTime,
                    frameCount, frameDropCount));
            }
        }, "");
        try {
            // Each call runs the task on a fresh thread; a start failure is only logged and the
            // latch is then never counted down.
            new Thread(mFutureTask).start();
        } catch (IllegalThreadStateException e) {
            VisionLog.error(TAG, "IllegalThreadStateException happend when start decode thread. "
                + e.getMessage());
        }
    }

    /**
     * Only end-of-stream frames are treated as not effective; other error codes still count as
     * delivered frames.
     */
    private static boolean isEffectiveFrame(FrameInfo frameInfo) {
        return frameInfo.getErr() != 1001;
    }

    /**
     * cancel action.
     */
    public void cancel() {
        VisionLog.info(TAG, "VideoDecoderProxy.cancel start " + mFilePath);
        synchronized (cancelLock) {
            // The flag is set before interrupting, so the loop and getNextFrameInfo see the cancel
            // as soon as they next check.
            mIsCancelFlag = true;
            if (isFutureTaskRunning(mFutureTask)) {
                boolean result = mFutureTask.cancel(true);
                VisionLog.debug(TAG, "future cancel, result: " + result);
            } else {
                VisionLog.debug(TAG, "future is already done");
            }
            boolean hasTryAcquired = false;
            try {
                // Waits up to five seconds for an in-flight decode step to give back the permit.
                // The extractor is released in finally even if that wait times out or is
                // interrupted.
                hasTryAcquired = mSemaphore.tryAcquire(
                    MAX_DECODE_ONE_FRAME_INTERVAL, TimeUnit.MILLISECONDS);
                if (!hasTryAcquired) {
                    VisionLog.error(TAG, "wait stop semaphore failed!");
                }
            } catch (InterruptedException e) {
                VisionLog.info(TAG,
                    "stop semaphore.tryAcquire was interrupted. " + "msg: " + e.getMessage());
            } finally {
                safeReleaseFrameExtractor();
                if (hasTryAcquired) {
                    mSemaphore.release();
                }
            }
        }
        VisionLog.info(TAG, "VideoDecoderProxy.cancel end");
    }

    private boolean isFutureTaskRunning(FutureTask futureTask) {
        return futureTask != null && !futureTask.isCancelled() && !futureTask
            .isDone();
    }

    /**
     * 返回下一帧信息, 取消后返回取消帧, 多线程模式下从队列获取, 否则直接解码.
     */
    public synchronized FrameInfo getNextFrameInfo() throws InterruptedException {
        // After cancel a cancel frame is returned without touching the extractor. In multi-thread
        // mode poll returns null if no frame arrives within five seconds. Otherwise the frame is
        // decoded on the caller's thread.
        return mIsCancelFlag ? buildCancelFrame() : (mRunMode == RUN_MODE_MULTI_THREAD ?
            mFrameQueue.poll(MAX_DECODE_ONE_FRAME_INTERVAL,
                TimeUnit.MILLISECONDS) : decodeNextFrame());
    }

    private FrameInfo decodeNextFrame() {
        boolean hasTryAcquired = false;
        FrameInfo frameInfo = null;
        try {
            // A timeout or interrupt becomes an end-of-stream frame, which the finally block then
            // records as the end of decoding.
            hasTryAcquired = mSemaphore.tryAcquire(MAX_DECODE_ONE_FRAME_INTERVAL,
                TimeUnit.MILLISECONDS);
            if (hasTryAcquired) {
                frameInfo = decodeNextFrameSafely();
            } else {
                VisionLog.error(TAG, "decoder mutual protection timeout! interval: "
                    + MAX_DECODE_ONE_FRAME_INTERVAL);
                frameInfo = buildEosFrame();
            }
        } catch (InterruptedException e) {
            VisionLog.info(TAG, "getFrameInfo interrupted. msg: " + e.getMessage());
            frameInfo = buildEosFrame();
        } finally {
            if (hasTryAcquired) {
                mSemaphore.release();
            }
            // Any frame with code 1001, whether from the extractor or built here, marks the stream
            // ended and stops later producer passes.
            if (frameInfo.getErr() == 1001) {
                isSawOutputEos = true;
            }
        }
        return frameInfo;
    }

    private FrameInfo decodeNextFrameSafely() {
        FrameInfo frameInfo = null;
        try {
            switch (mDecodeMode) {
                case DECODE_MODE_SKIP:
                    // Example: offset 0, step 500000, 3 frames already output gives a target of
                    // 1500000. Beyond the duration, end of stream is returned and the count is not
                    // advanced.
                    long accurateTime = mOffset + (mOutputFrameCount) * mSkipStepTime;
                    if (accurateTime > mDuration) {
                        VisionLog.error(TAG, "decode end. targetTime: " + accurateTime
                            + ", duration: " + mDuration);
                        frameInfo = buildEosFrame();
                    } else {
                        VisionLog.debug(TAG, "accurate time to decode: " + accurateTime);
                        frameInfo = mFrameExtractor.decodeWithAccurateTime(accurateTime);
                        mOutputFrameCount++;
                    }
                    break;
                case DECODE_MODE_KYE_FRAME:
                    frameInfo = mFrameExtractor.decodeKeyFrameNext();
                    break;
                case DECODE_MODE_ALL:
                default:
                    frameInfo = mFrameExtractor.decodeFrameNext();
                    break;
            }
        } catch (IllegalStateException | NullPointerException e) {
            VisionLog.error(TAG, "safe decode exception: " + e.getMessage());
        } finally {
            // A null frame or error code 1003, 1005 or 1007 becomes an end-of-stream frame, so
            // callers see one terminal code.
            if (frameInfo == null || isFatalDecodingError(frameInfo)) {
                VisionLog.error(TAG, "decoding can not continue! mDecodeMode: " + mDecodeMode);
                frameInfo = buildEosFrame();
            }
        }
        return frameInfo;
    }

    private static FrameInfo buildEosFrame() {
        FrameInfo frameInfo = new FrameInfo();
        frameInfo.setErr(1001);
        return frameInfo;
    }

    private static FrameInfo buildCancelFrame() {
        FrameInfo frameInfo = new FrameInfo();
        frameInfo.setErr(FRAME_INFO_CODE_CANCEL);
        return frameInfo;
    }

    /**
     * Builds a log summary; the elapsed time is in milliseconds.
     */
    private static String snapshotProgress(long startTime, int frameCount, int frameDropCount) {
        return "frameCount: " + frameCount
            + ", frameDropCount:" + frameDropCount
            + ", elapse: " + (System.currentTimeMillis() - startTime);
    }

    /**
     * A null latch is tolerated and only logged, so startDecodeAsync may be called without a
     * waiter.
     */
    private static void latchCountdown(CountDownLatch mainLatch) {
        if (mainLatch != null) {
            mainLatch.countDown();
            VisionLog.info(TAG, "mainLatch countdown");
        } else {
            VisionLog.error(TAG, "latchCountdown mainLatch is null!");
        }
    }

    /**
     * Called from both the decode thread and cancel. The extractor is stopped before it is
     * released, and state or null errors are logged instead of thrown.
     */
    private void safeReleaseFrameExtractor() {
        try {
            if (mFrameExtractor != null) {
                VisionLog.info(TAG, "safeReleaseFrameExtractor start");
                mFrameExtractor.stopSafely();
                mFrameExtractor.releaseSafely();
                VisionLog.info(TAG, "safeReleaseFrameExtractor end");
            }
        } catch (IllegalStateException | NullPointerException e) {
            VisionLog.error(TAG, "safeReleaseFrameExtractor exception: " + e.getMessage());
        }
    }

    /**
     * 设置解码文件.
     */
    public void setFile(String filePath) {
        this.mFilePath = filePath;
    }

    /**
     * 设置文件解码回调.
     */
    public void setExtractorCallback(ExtractorCallback extractorCallback) {
        this.mExtractorCallback = extractorCallback;
    }

    /**
     * 设置起始解码时间点.
     */
    public void setOffset(long offset) {
        this.mOffset = offset;
    }

    /**
     * 设置解码模式.
     */
    public void setDecodeMode(int mode) {
        // An unknown mode is ignored and the previous mode is kept.
        if (mode == DECODE_MODE_ALL || mode == DECODE_MODE_SKIP || mode == DECODE_MODE_KYE_FRAME) {
            mDecodeMode = mode;
        } else {
            VisionLog.error(TAG, "input decode mode error");
        }
    }

    /**
     * 获得视频长度.
     */
    public long getDuration() {
        // Returns the duration cached in onPrepared; before that it asks the extractor directly,
        // or returns 0 when there is none.
        return mDuration > 0 ? mDuration
            : (mFrameExtractor != null ? mFrameExtractor.getDuration() : 0);
    }

    /**
     * 获得视频宽.
     */
    public int getWidth() {
        return mFrameExtractor != null ? mFrameExtractor.getVideoWidth() : 0;
    }

    /**
     * 获得视频高.
     */
    public int getHeight() {
        return mFrameExtractor != null ? mFrameExtractor.getVideoHeight() : 0;
    }

    /**
     * 获得视频角度.
     */
    public int getRotation() {
        return mFrameExtractor != null ? mFrameExtractor.getRotation() : 0;
    }

    /**
     * 获得视频FPS.
     */
    public int getFrameRate() {
        return mFrameExtractor != null ? mFrameExtractor.getFps() : 0;
    }

    /**
     * 设置输出帧率.
     */
    public void setTargetOutputFrameRate(float targetOutputFrameRate) {
        // Only read in prepareAsync, so it must be set before preparing to affect skip-mode
        // stepping.
        this.mTargetOutputFrameRate = targetOutputFrameRate;
    }

    /**
     * 判断是否解码结束.
     */
    public boolean isEnd() {
        // Turns true once a frame with code 1001 has passed through decodeNextFrame; nothing in
        // the code resets it after the constructor.
        return isSawOutputEos;
    }

    /**
     * Codes 1003, 1005 and 1007 end decoding; other non-zero codes pass through to the caller
     * unchanged.
     */
    private static boolean isFatalDecodingError(FrameInfo frameInfo) {
        if (frameInfo.getErr() == 1003
            || frameInfo.getErr() == 1005
            || frameInfo.getErr() == 1007) {
            VisionLog.error(TAG, "fatal decoding error! errorCode: " + frameInfo.getErr());
            return true;
        }
        return false;
    }

    /**
     * Called from the constructor to set every field to its default; the callback is cleared as
     * well.
     */
    private void reset() {
        mOffset = 0;
        mSkipStepTime = 0;
        mOutputFrameCount = 0;
        mTargetOutputFrameRate = MINUS_ONE;
        mDecodeMode = DECODE_MODE_ALL;
        mFilePath = "";
        mDuration = 0L;
        mIsCancelFlag = false;
        isSawOutputEos = false;
        mExtractorCallback = null;
    }

}
