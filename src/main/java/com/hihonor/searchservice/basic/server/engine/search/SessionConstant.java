package com.hihonor.searchservice.basic.server.engine.search;

/**
 * session常量类
 */
public interface SessionConstant {
    /**
     * 会话过期时间
     */
    int EXPIRE_TIME = 50;

    /**
     * 一级缓存大小：10个
     */
    int l1_CACHE_NUMBER = 10;

    /**
     * 会话管理类容量最大为10
     */
    int SESSION_MAX_SIZE = 10;
}
