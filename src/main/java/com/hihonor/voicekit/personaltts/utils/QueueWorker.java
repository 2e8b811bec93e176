/*
 * Runs posted jobs and messages one at a time on a single background HandlerThread that starts
 * when the class loads. Each QueueHandler from newHandler wraps its own InnerHandler on that
 * thread's Looper, so all handlers share one thread and a slow task delays every other. Sending
 * wraps the QueueRunnable or Message as the obj of a new Message whose what is derived from it. On
 * dispatch, InnerHandler unwraps that obj, runs it and times it, warning when a run takes 5000 ms
 * or more.
 */
package com.hihonor.voicekit.personaltts.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

/**
 * QueueHandler implementation in multi-threaded scenarios
 *
 */
public class QueueWorker {
    private static final String TAG = "QueueWorker";

    /**
     * Threshold in milliseconds for the slow-task warning in dispatchMessage.
     */
    private static final int TIME_TOO_LONG = 5000;

    /**
     * Created once at class initialization, which starts the single worker thread; nothing here
     * ever quits it.
     */
    private static final QueueWorker INSTANCE = new QueueWorker();

    private static final String THREAD_NAME = "QueueWorker";

    private HandlerThread mHandlerThread;

    private QueueWorker() {
        mHandlerThread = new HandlerThread(THREAD_NAME);
        mHandlerThread.start();
    }

    public static QueueHandler newHandler(String name) {
        return newHandler(name, null);
    }

    /**
     * create a newHandler to execute Runnable
     */
    public static QueueHandler newHandler(String name, Handler.Callback callback) {
        // The optional callback goes to the Handler constructor and sees only unwrapped Messages,
        // through super.dispatchMessage.
        return new QueueHandler(new InnerHandler(name, INSTANCE.mHandlerThread.getLooper(), callback));
    }

    public abstract static class QueueRunnable implements Runnable {
        private String mJobName;

        public QueueRunnable(String jobName) {
            mJobName = jobName;
        }
    }

    private static class InnerHandler extends Handler {

        private String mName;

        public InnerHandler(String name, Looper looper, Handler.Callback callback) {
            super(looper, callback);
            mName = name;
        }

        @Override
        public void dispatchMessage(Message msg) {
            String message = null;
            long startTime = System.currentTimeMillis();
            if (msg.obj instanceof QueueRunnable) {
                QueueRunnable r = (QueueRunnable) msg.obj;
                message = r.mJobName;
                r.run();
            } else if (msg.obj instanceof Message) {
                message = String.valueOf(((Message) msg.obj).what);
                super.dispatchMessage((Message) msg.obj);
            } else {
                // Reached when obj is neither type, e.g. when null was passed to sendMessage or
                // post.
                LogUtil.warning(TAG, "invalid type");
            }
            long endTime = System.currentTimeMillis();
            long interval = endTime - startTime;
            if (interval >= TIME_TOO_LONG) {
                LogUtil.warning(TAG, (mName + "_" + message) + " msg consume too long " + interval);
            }
        }
    }

    public static final class QueueHandler {
        private InnerHandler mInnerHandler;

        private QueueHandler(InnerHandler handler) {
            mInnerHandler = handler;
        }

        public void sendMessage(Message message) {
            sendMessageDelayed(message, 0);
        }

        public void sendMessageDelayed(Message message, long delayMillis) {
            sendMessageInner(message, delayMillis);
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
            // Removal is by what, which for a runnable is its hashCode, so any queued Message
            // whose what equals that value is removed too; hasCallbacks matches the same way.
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

        /**
         * A Message keeps its own what, null maps to -1, and anything else uses hashCode; a
         * Message with what 3 is queued under what 3, so removeMessages(3) finds it.
         */
        private int getWhat(Object object) {
            if (object instanceof Message) {
                return ((Message) object).what;
            }
            if (object == null) {
                return -1;
            }
            return object.hashCode();
        }

        private void sendMessageInner(Object object, long delayMillis) {
            // Only the wrapper comes from the Message pool; the caller's Message or runnable
            // travels as its obj.
            Message message = Message.obtain();
            message.what = getWhat(object);
            message.obj = object;
            mInnerHandler.sendMessageDelayed(message, delayMillis);
        }
    }
}
