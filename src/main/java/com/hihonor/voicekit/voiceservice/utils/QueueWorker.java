/*
 * Runs queued jobs for many callers on one shared background HandlerThread, which the singleton
 * starts when the class is first used. newHandler hands out QueueHandler wrappers, each over its
 * own InnerHandler on that thread's looper, so jobs from all handlers run one at a time. Every
 * posted QueueRunnable or Message is wrapped in a fresh Message whose obj is the original.
 * InnerHandler unwraps it, runs it and logs a warning when a job takes five seconds or more.
 */
package com.hihonor.voicekit.voiceservice.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

public class QueueWorker {
    private static final String TAG = "VSQueueWorker";

    private static final String THREAD_NAME = "VSQueueWorker";

    private static final int TIME_TOO_LONG = 5000;

    private static final QueueWorker INSTANCE = new QueueWorker();

    private HandlerThread mHandlerThread;

    private QueueWorker() {
        mHandlerThread = new HandlerThread(THREAD_NAME);
        mHandlerThread.start();
    }

    public static QueueHandler newHandler(String name) {
        return newHandler(name, null);
    }

    public static QueueHandler newHandler(String name, Handler.Callback callback) {
        return new QueueHandler(new InnerHandler(name, INSTANCE.mHandlerThread.getLooper(), callback));
    }

    private static class InnerHandler extends Handler {
        private String mName;

        public InnerHandler(String name, Looper looper, Callback callback) {
            super(looper, callback);
            mName = name;
        }

        @Override
        public void dispatchMessage(Message msg) {
            long msgStartMills = System.currentTimeMillis();
            String id = null;
            // The id used in the slow-job warning is the job name for a QueueRunnable and the what
            // code for a wrapped Message; any other obj leaves it null.
            if (msg.obj instanceof QueueRunnable) {
                QueueRunnable runnable = (QueueRunnable) msg.obj;
                id = runnable.mJobName;
                runnable.run();
            } else if (msg.obj instanceof Message) {
                Message msgReal = (Message) msg.obj;
                id = msgReal.what + "";
                // super.dispatchMessage applies normal Handler routing to the inner Message: first
                // its own callback, then the Handler.Callback given to newHandler. Without either,
                // it reaches the default handleMessage, which does nothing.
                super.dispatchMessage(msgReal);
            } else {
                LogUtil.warning(TAG, "invalid type");
            }
            long useTime = System.currentTimeMillis() - msgStartMills;
            // Only the job's run time is measured, not its queueing delay; a 6000 ms job logs
            // name_id plus the duration.
            if (useTime >= TIME_TOO_LONG) {
                LogUtil.warning(TAG, mName + "_" + id + " msg consume too long " + useTime);
            }
        }
    }

    public abstract static class QueueRunnable implements Runnable {
        private String mJobName;

        public QueueRunnable(String jobName) {
            this.mJobName = jobName;
        }
    }

    public static final class QueueHandler {
        private InnerHandler mInnerHandler;

        private QueueHandler(InnerHandler innerHandler) {
            this.mInnerHandler = innerHandler;
        }

        public void sendMessage(Message msg) {
            sendMessageDelayed(msg, 0);
        }

        public void sendMessageDelayed(Message msg, long delayMills) {
            sendMessageInner(msg, delayMills);
        }

        public void post(QueueRunnable run) {
            postDelayed(run, 0);
        }

        public void postDelayed(QueueRunnable run, long delayMills) {
            sendMessageInner(run, delayMills);
        }

        public final void removeMessages(int what) {
            mInnerHandler.removeMessages(what);
        }

        public final void removeCallbacks(Runnable run) {
            // A runnable is keyed by its hashCode, so this drops every pending entry of this
            // handler whose what equals that hash, including a Message sent with that what code.
            removeMessages(getWhat(run));
        }

        public void removeCallbacksAndMessages() {
            // Passing null clears all pending runnables and messages of this handler only; other
            // handlers on the shared thread keep theirs.
            mInnerHandler.removeCallbacksAndMessages(null);
        }

        public final boolean hasMessages(int what) {
            return mInnerHandler.hasMessages(what);
        }

        public final boolean hasCallbacks(Runnable run) {
            return hasMessages(getWhat(run));
        }

        private int getWhat(Object object) {
            // A Message keeps its what, null becomes -1 and any other object uses its hashCode;
            // the same key is used for sending, removing and checking.
            return object instanceof Message ? ((Message) object).what : object == null ? -1 : object.hashCode();
        }

        private void sendMessageInner(Object object, long delayTime) {
            Message msg = Message.obtain();
            msg.what = getWhat(object);
            msg.obj = object;
            mInnerHandler.sendMessageDelayed(msg, delayTime);
        }
    }
}
