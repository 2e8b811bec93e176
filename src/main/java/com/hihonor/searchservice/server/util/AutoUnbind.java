/*
 * Base for components that bind lazily and unbind after a period without use. Each call runs under
 * the read lock, binds through tryBind, and on success reschedules a delayed message keyed by the
 * instance's hashCode on one shared handler thread. When that message fires with no newer call,
 * destroy takes the write lock, waiting for running calls, and runs unbind.
 */
package com.hihonor.searchservice.server.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.hihonor.searchservice.basic.server.framework.component.ComponentAware;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.dev.util.LockHolder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.Function;
import java.util.function.Supplier;

public abstract class AutoUnbind extends ComponentAware {
    /**
     * Maps hashCode to instance so the handler can find the component named by msg.what.
     */
    private static final Map<Integer, AutoUnbind> INSTANCES = new ConcurrentHashMap<>();

    private static Handler UNBINDHANDLER;

    static {
        final HandlerThread handlerThread = new HandlerThread("unBindHandler");
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        // If the looper is null, UNBINDHANDLER stays null and expire does nothing, so no instance
        // is unbound automatically.
        if (looper != null) {
            UNBINDHANDLER = new Handler(looper, msg -> {
                AutoUnbind instance = INSTANCES.get(msg.what);
                if (instance != null) {
                    DSLog.it(instance.name, "auto unbind");
                    instance.destroy();
                }
                return true;
            });
        }
    }

    private final String name;

    private final int delayMils;

    protected final ReadWriteLock rwLock = new ReentrantReadWriteLock();

    public AutoUnbind(String name, int delayMils) {
        super();
        this.name = name;
        this.delayMils = delayMils;
        INSTANCES.put(this.hashCode(), this);
    }

    /**
     * Any exception, including a failed bind, is logged and replaced by error's result; expire
     * runs only after success, so failures do not extend the timer.
     */
    protected <T> T call(String methodName, Supplier<T> method, Function<Exception, T> error) {
        try (LockHolder ignore = new LockHolder(rwLock.readLock())) {
            if (!tryBind()) {
                throw new RuntimeException("bind false");
            }
            T ret = method.get();
            expire();
            return ret;
        } catch (Exception e) {
            DSLog.et(name, "call %s exception: %s: %s", methodName, e.getClass().getSimpleName(), e.getMessage());
            return error.apply(e);
        }
    }

    protected void call(String methodName, Runnable method) {
        try (LockHolder ignore = new LockHolder(rwLock.readLock())) {
            if (!tryBind()) {
                throw new RuntimeException("bind false");
            }
            method.run();
            expire();
        } catch (Exception e) {
            DSLog.et(name, "call %s error: %s", methodName, e.getMessage());
        }

    }

    /**
     * Example: with delayMils 5000, calls at 0 ms and 3000 ms leave one pending message, which
     * fires at 8000 ms.
     */
    protected void expire() {
        if (UNBINDHANDLER != null) {
            UNBINDHANDLER.removeMessages(hashCode());
            UNBINDHANDLER.sendEmptyMessageDelayed(hashCode(), delayMils);
        }
    }

    protected abstract boolean tryBind();

    protected abstract void unbind();

    public void init() {
        call("init", this::tryBind);
    }

    public void destroy() {
        try (LockHolder ignore = new LockHolder(rwLock.writeLock())) {
            unbind();
        }
    }

}
