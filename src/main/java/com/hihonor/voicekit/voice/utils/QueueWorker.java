/*
 * Runs queued jobs and messages one at a time on a single background HandlerThread, which the
 * eager singleton starts when the class loads. newHandler hands out QueueHandler wrappers whose
 * InnerHandler is bound to that thread's looper. Work sent through any of them therefore shares
 * one queue and runs serially by due time. Each message or QueueRunnable is wrapped in a fresh
 * Message whose obj is the original, and InnerHandler unwraps it on dispatch, timing each item and
 * warning when one takes 5000 ms or more.
 */
package com.hihonor.voicekit.voice.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

/**
 * 队列工作组件，提供消息队列的能力，保证 Job 的执行顺序、串行执行
 */
public class QueueWorker {

    private static final String TAG = "AsrQueueWorker";
    private static final String THREAD_NAME = "AsrQueueWorker";
    /**
     * Threshold in milliseconds; dispatch compares with >=, so a job taking exactly 5000 ms is
     * reported.
     */
    private static final int TIME_TOO_LONG = 5000;

    private static final QueueWorker INSTANCE = new QueueWorker();

    private HandlerThread mHandlerThread;

    /**
     * 获取 Handler 用于发送 Job
     *
     * @param name QueueHandler Name
     * @return QueueHandler
     */
    public static QueueHandler newHandler(String name) {
        return newHandler(name, null);
    }

    /**
     * 获取 Handler 用于发送 Job
     *
     * @param name     QueueHandler Name
     * @param callback 消息回调
     * @return QueueHandler
     */
    public static QueueHandler newHandler(String name, Handler.Callback callback) {
        // Each handler gets its own name and callback but the same looper, so a slow job from one
        // handler delays the jobs of all others.
        return new QueueHandler(new InnerHandler(name, INSTANCE.mHandlerThread.getLooper(), callback));
    }

    private QueueWorker() {
        mHandlerThread = new HandlerThread(THREAD_NAME);
        mHandlerThread.start();
    }

    /**
     * 指明任务的 handler
     */
    public static final class QueueHandler {
        private InnerHandler mInnerHandler;

        private QueueHandler(InnerHandler innerHandler) {
            mInnerHandler = innerHandler;
        }

        /**
         * The caller's Message is not queued itself; it becomes obj of a new Message carrying the
         * same what, and it is handed to the callback when that wrapper is dispatched.
         */
        public void sendMessage(Message msg) {
            sendMessageDelayed(msg, 0);
        }

        public void sendMessageDelayed(Message msg, long delayMillis) {
            sendMessageInner(msg, delayMillis);
        }

        public void post(QueueRunnable r) {
            postDelayed(r, 0);
        }

        public void postDelayed(QueueRunnable r, long delayMillis) {
            sendMessageInner(r, delayMillis);
        }

        public final void removeMessages(int what) {
            mInnerHandler.removeMessages(what);
        }

        public final void removeCallbacks(Runnable r) {
            removeMessages(getWhat(r));
        }

        public void removeCallbacksAndMessages() {
            mInnerHandler.removeCallbacksAndMessages(null);
        }

        public final boolean hasMessages(int what) {
            return mInnerHandler.hasMessages(what);
        }

        public final boolean hasCallbacks(Runnable r) {
            return hasMessages(getWhat(r));
        }

        private void sendMessageInner(Object messageOrRunnable, long delayMillis) {
            Message msg = Message.obtain();
            // Runnables are keyed by hashCode as their what value, which is how removeCallbacks
            // and hasCallbacks find them later. removeMessages and hasMessages match a queued
            // runnable and a message alike whenever their what values are equal.
            msg.what = getWhat(messageOrRunnable);
            msg.obj = messageOrRunnable;
            mInnerHandler.sendMessageDelayed(msg, delayMillis);
        }

        /**
         * A null maps to -1, a Message to its own what, and anything else to its hashCode.
         */
        private int getWhat(Object messageOrRunnable) {
            int what;
            if (messageOrRunnable instanceof Message) {
                what = ((Message) messageOrRunnable).what;
            } else if (messageOrRunnable == null) {
                what = -1;
            } else {
                what = messageOrRunnable.hashCode();
            }
            return what;
        }
    }

    /**
     * 任务队列
     */
    private static class InnerHandler extends Handler {
        private String mName;

        public InnerHandler(String name, Looper looper, Callback callback) {
            super(looper, callback);
            mName = name;
        }

        @Override
        public void dispatchMessage(Message msg) {
            String tag;
            long startTime = System.currentTimeMillis();
            // A QueueRunnable is run directly and never reaches the callback; a wrapped Message
            // goes to the base dispatch, which offers it to the callback or handleMessage.
            if (msg.obj instanceof QueueRunnable) {
                QueueRunnable runnable = (QueueRunnable) msg.obj;
                tag = runnable.mJobName;
                runnable.run();
            } else if (msg.obj instanceof Message) {
                Message message = (Message) msg.obj;
                tag = String.valueOf(message.what);
                super.dispatchMessage(message);
            } else {
                // Reached when obj is null, for example after post(null); nothing runs and the tag
                // stays null.
                tag = null;
                LogUtil.warning(TAG, "invalid type");
            }
            long result = System.currentTimeMillis() - startTime;
            if (result >= TIME_TOO_LONG) {
                LogUtil.warning(TAG, mName + "_" + tag + " msg consume too long " + result);
            }
        }
    }

    /**
     * 队列任务
     */
    public static abstract class QueueRunnable implements Runnable {
        private String mJobName;

        public QueueRunnable(String jobName) {
            mJobName = jobName;
        }
    }
}
