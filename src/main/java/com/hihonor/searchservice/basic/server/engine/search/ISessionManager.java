package com.hihonor.searchservice.basic.server.engine.search;

import java.io.Closeable;

/**
 * 会话管理类接口
 * @param <T> 会话管理类对象
 */
public interface ISessionManager<T extends Closeable> {
    /**
     * 获取一级缓存大小
     * @return 一级缓存大小
     */
    int getL1CacheNumber();

    /**
     * 创建新的会话
     * @param sessionName 会话名称
     * @param builder 创建会话功能接口
     * @return 会话对象
     */
    T getSession(String sessionName, SessionConstruct<String, T> builder);

    /**
     * This builds a session from its name when the manager has no session under that name.
     */
    @FunctionalInterface
    interface SessionConstruct<T, R> {
        R apply(T input);
    }
}
