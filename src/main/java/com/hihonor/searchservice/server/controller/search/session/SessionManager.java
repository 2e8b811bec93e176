/*
 * Caches Closeable sessions by a string key and closes them when full or idle. getSession returns
 * a cached session or builds one with the supplied constructor, keeping the map in access order so
 * its head is the least recently used entry. Each entry has a unique message code; a delayed
 * message with that code is sent to a background Handler, and when it fires the callback closes
 * and removes the session. All map access, including in the callback, holds the same lock.
 */
package com.hihonor.searchservice.server.controller.search.session;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.hihonor.searchservice.basic.server.engine.search.ISessionManager;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.cache.CacheService;

import java.io.Closeable;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 内部记录Session实例，并管理Session存活时间，有超过最大存活时间没有使用则会自动关闭会话。
 * <p>
 * 简单缓存管理
 */
public class SessionManager<T extends Closeable> implements ISessionManager<T> {

    private static final String TAG = "SessionManager";

    /**
     * Cap on cached sessions; reaching it evicts the least recently used one before a new session
     * is added.
     */
    private final int maxSessionCount = 10;

    private final long expire;

    private final int l1CacheNumber;

    /**
     * 主要用于在超时时处理阻断信息
     */
    private Handler sessionHandler;

    /**
     * Insertion-ordered map; removing and re-adding an entry on each hit moves it to the tail, so
     * the head is always the least recently used entry.
     */
    private final LinkedHashMap<String, SessionWrapper<T>> sessionCache = new LinkedHashMap<>();

    private final Object lock = new Object();

    public SessionManager(int l1CacheNumber, long expire) {
        this.l1CacheNumber = l1CacheNumber;
        this.expire = expire;
        HandlerThread sessionThread = new HandlerThread("SessionManager");
        sessionThread.start();
        Looper looper = sessionThread.getLooper();
        // If the thread yields no Looper, sessionHandler stays null and sessions never expire by
        // time; only eviction closes them.
        if (looper != null) {
            sessionHandler = new Handler(looper, new HandlerCallback());
        }
    }

    public long getExpire() {
        return expire;
    }

    @Override
    public int getL1CacheNumber() {
        return this.l1CacheNumber;
    }

    @Override
    public T getSession(String param, ISessionManager.SessionConstruct<String, T> sessionConstruct) {
        T tLiveSession;
        synchronized (lock) {
            SessionWrapper<T> findwrap = sessionCache.get(param);
            if (findwrap != null) {
                findwrap.lastTimeSpan = System.currentTimeMillis();
                tLiveSession = findwrap.session;
                // Remove then put moves the hit entry to the tail of the LRU order.
                sessionCache.remove(param);
                sessionCache.put(param, findwrap);
                if (sessionHandler != null) {
                    Message msg = Message.obtain();
                    msg.what = findwrap.messageWhat;
                    msg.obj = param;
                    // Cancelling the pending expiry for this code and resending it restarts the
                    // idle countdown at expire milliseconds from now.
                    sessionHandler.removeMessages(msg.what);
                    sessionHandler.sendMessageDelayed(msg, expire);
                }
            } else {
                // Example: with 10 sessions cached, a new key evicts and closes the head entry
                // before the new session is built, keeping the count at 10.
                if (sessionCache.size() >= getMaxSessionCount()) {
                    Map.Entry<String, SessionWrapper<T>> oldOne = getHead(sessionCache);
                    if (sessionHandler != null) {
                        Message msg = Message.obtain();
                        msg.what = oldOne.getValue().messageWhat;
                        sessionHandler.removeMessages(msg.what);
                    }
                    sessionCache.remove(oldOne.getKey());
                    // A failure to close the evicted session is ignored; it has already been
                    // removed from the map.
                    try {
                        oldOne.getValue().session.close();
                    } catch (IOException ignore) {
                    }
                }
                // The constructor runs while the lock is held, so concurrent callers wait for it.
                tLiveSession = sessionConstruct.apply(param);
                SessionWrapper<T> sessionWrapper = new SessionWrapper<>(tLiveSession, System.currentTimeMillis());
                sessionCache.put(param, sessionWrapper);

                if (sessionHandler != null) {
                    Message msg = Message.obtain();
                    msg.what = sessionWrapper.messageWhat;
                    msg.obj = param;
                    sessionHandler.sendMessageDelayed(msg, expire);
                }
            }
        }
        return tLiveSession;
    }

    public <K, V> Map.Entry<K, V> getHead(LinkedHashMap<K, V> map) {
        // Takes the first entry of the entry set; it throws if the map is empty, so the caller
        // only uses it when size has reached the cap.
        return map.entrySet().iterator().next();
    }

    public int getMaxSessionCount() {
        return maxSessionCount;
    }

    /**
     * Runs on the session thread when an expiry message fires. It ignores messages whose obj is
     * not a String key or whose key is no longer cached, for example after eviction.
     */
    private class HandlerCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            synchronized (lock) {
                if (!(msg.obj instanceof String)) {
                    return false;
                }
                String key = (String) msg.obj;
                if (sessionCache.containsKey(key)) {
                    SessionWrapper<T> findSession = sessionCache.get(key);
                    try {
                        DSLog.it(TAG, "session close");
                        findSession.session.close();
                    } catch (IOException e) {
                        DSLog.et(TAG, "handler failed");
                    }
                    sessionCache.remove(key);
                    // Once the last session expires, the shared CacheService is cleared as well.
                    if (sessionCache.size() == 0) {
                        CacheService.getInstance().clear();
                    }
                    return true;
                }
                return false;
            }
        }
    }

    private static class SessionWrapper<T extends Closeable> {
        /**
         * Static counter shared by all wrappers, giving each one a distinct message code for its
         * expiry message.
         */
        static int count = 0;

        public T session;

        public long lastTimeSpan;

        public int messageWhat;

        public SessionWrapper(T session, long lastTimeSpan) {
            this.session = session;
            this.lastTimeSpan = lastTimeSpan;
            messageWhat = count++;
        }
    }
}
