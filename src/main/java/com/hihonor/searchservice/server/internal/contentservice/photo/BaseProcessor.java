/*
 * Base for processors that own a recognition engine: subclasses set the engine up in prepare, and
 * stop frees it through release.
 */
package com.hihonor.searchservice.server.internal.contentservice.photo;

/**
 * 抽象处理器
 *
 */
public abstract class BaseProcessor {
    private static final String TAG = "BaseProcessor";

    protected abstract void prepare();

    protected abstract void release();

    /**
     * 停止处理并释放资源
     *
     */
    public void stop() {
        this.release();
    }
}
