/*
 * Runs Runnable tasks one at a time on a dedicated daemon background thread. The constructor
 * starts that thread through getLooper and binds the private MyHandler to its looper. sendMsg and
 * sendMsgDelay wrap a task in a message with code MSG_DO, and handleMessage unwraps and runs it.
 * postDelay hands the task straight to the handler instead, so removeMsg, which drops only MSG_DO
 * messages, does not cancel those tasks. If no looper is obtained, mHandler stays null and every
 * send or remove call does nothing.
 */
package com.hihonor.intellianalytics.dataanalysis.handler;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.hihonor.intellianalytics.utils.log.RunLog;

/**
 * AbstractHandlerInstance
 *
 */
public abstract class AbstractHandlerInstance {
    /**
     * do Runnable
     */
    private static final int MSG_DO = 1;

    /**
     * Taken from the runtime class, so each subclass logs under its own simple name.
     */
    private final String logTag = getClass().getSimpleName();

    private Handler mHandler;
    private HandlerThread handlerThread;

    protected AbstractHandlerInstance() {
        // getLooper calls the overridable getHandlerThreadName before any subclass constructor
        // body has run, so implementations must not depend on subclass instance fields. Both shown
        // subclasses return a static constant.
        Looper looper = getLooper();
        if (looper == null) {
            RunLog.e(logTag, "initHandler: getLooper is null");
            return;
        }

        mHandler = new MyHandler(looper);
    }

    protected abstract String getHandlerThreadName();

    /**
     * 懒汉模式创建HandlerThread
     *
     * @return HandlerThread的Looper
     */
    protected synchronized Looper getLooper() {
        // Synchronized and null-checked so concurrent callers share one thread that is started
        // only once.
        if (handlerThread == null) {
            handlerThread = new HandlerThread(getHandlerThreadName());
            // A daemon thread does not keep the JVM alive on its own.
            handlerThread.setDaemon(true);
            handlerThread.start();
        }
        // HandlerThread.getLooper waits until the started thread has prepared its looper.
        return handlerThread.getLooper();
    }

    /**
     * 删除指定任务
     */
    public void removeMsg() {
        if (mHandler != null) {
            // Removes only queued messages with code MSG_DO, which come from sendMsg and
            // sendMsgDelay. A task already running is not stopped.
            mHandler.removeMessages(MSG_DO);
        }
    }

    /**
     * 发送任务
     *
     * @param run 要执行的任务
     */
    public void sendMsg(Runnable run) {
        if (mHandler != null) {
            // obtainMessage takes a message from the shared pool, and sendToTarget queues it on
            // this handler.
            mHandler.obtainMessage(MSG_DO, run).sendToTarget();
        }
    }

    /**
     * 在指定的延迟后发送给定的任务
     */
    public void sendMsgDelay(Runnable run, long time) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(MSG_DO, run);
            // The delay is in milliseconds, counted from the uptime clock used by
            // sendMessageDelayed.
            mHandler.sendMessageDelayed(msg, time);
        }
    }

    /**
     * The delay goes straight to postDelayed, which takes milliseconds.
     */
    public void postDelay(Runnable run, long delayMillis) {
        if (mHandler != null) {
            // The task becomes the message callback and bypasses handleMessage, so removeMsg does
            // not remove it.
            mHandler.postDelayed(run, delayMillis);
        }
    }

    /**
     * 处理消息.
     *
     * @param run 要执行的任务
     */
    private void msgRun(Runnable run) {
        if (run == null) {
            RunLog.e(logTag, "msgRun : run is null");
            return;
        }
        run.run();
    }

    private class MyHandler extends Handler {
        MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages with any other code are logged and dropped.
            if (msg.what != MSG_DO) {
                RunLog.e(logTag, "unHandled msg : " + msg.what);
            } else if (!(msg.obj instanceof Runnable)) {
                // A null task also lands here, because null never passes instanceof.
                RunLog.e(logTag, "it's not instanceof Runnable");
            } else {
                msgRun((Runnable) msg.obj);
            }
        }
    }
}
