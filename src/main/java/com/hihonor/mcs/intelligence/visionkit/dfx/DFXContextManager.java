/*
 * Keeps one DFXContext per thread in a process-wide singleton, so DFXLog can find the current
 * call's context without it being passed around. Contexts are installed from an incoming Bundle or
 * handed over to a worker thread, read by the logging calls, and removed at the end. Every access
 * holds the same lock.
 */
package com.hihonor.mcs.intelligence.visionkit.dfx;

import android.os.Bundle;

import java.util.concurrent.locks.ReentrantLock;

public class DFXContextManager {
    private static final String TAG = "DFXContextManager";
    /**
     * volatile makes the double-checked creation in getInstance publish a fully built instance.
     */
    private static volatile DFXContextManager dfxContextManager;
    private final ThreadLocal<DFXContext> threadDFXContext = new ThreadLocal<>();
    private final ReentrantLock mLock = new ReentrantLock();


    private DFXContextManager() {
    }

    public static DFXContextManager getInstance() {
        if (dfxContextManager == null) {
            synchronized (DFXContextManager.class) {
                if (dfxContextManager == null) {
                    dfxContextManager = new DFXContextManager();
                }
            }
        }
        return dfxContextManager;
    }

    public void updateDFXContextAfterAidl(Bundle bundle, CallStackInfo callStackInfo) {
        mLock.lock();
        try {
            DFXContext context = DFXContext.fromBundle(bundle, callStackInfo);
            threadDFXContext.set(context);
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Installs the same object, not a copy, and overwrites its service thread id, so any other
     * holder of that context sees the new id. A null context leaves the thread's current value
     * untouched.
     */
    public void updateDFXContextCrossThread(DFXContext context) {
        mLock.lock();
        try {
            if (context != null) {
                context.updateServiceThreadId();
                threadDFXContext.set(context);
            }
        } finally {
            mLock.unlock();
        }
    }

    public DFXContext readThreadDFXContext() {
        mLock.lock();
        try {
            return threadDFXContext.get();
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Without this, a reused thread keeps logging with the previous call's context.
     */
    public void removeThreadDFXContext() {
        mLock.lock();
        try {
            threadDFXContext.remove();
        } finally {
            mLock.unlock();
        }
    }
}
