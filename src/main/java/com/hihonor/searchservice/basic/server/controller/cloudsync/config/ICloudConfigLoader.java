package com.hihonor.searchservice.basic.server.controller.cloudsync.config;

/**
 * ICloudConfigLoader接口
 */
public interface ICloudConfigLoader {
    /**
     * 获取指定配置的下载地址
     *
     * @param configType 配置类型
     * @return 返回目标下载地址，需要异常处理
     */
    String getDownloadConfig(String configType);
}
