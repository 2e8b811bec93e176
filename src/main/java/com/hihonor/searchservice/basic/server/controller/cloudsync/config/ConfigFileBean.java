package com.hihonor.searchservice.basic.server.controller.cloudsync.config;

/**
 * 配置文本
 *
 * @param <T> 配置类型
 */
public class ConfigFileBean<T> {
    /**
     * 配置的版本号
     */
    public long versionCode;
    /**
     * 配置来源
     */
    public String from;

    /**
     * 配置内容
     */
    public T content;
}
