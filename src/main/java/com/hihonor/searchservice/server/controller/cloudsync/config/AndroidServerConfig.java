/*
 * Singleton ServerConfig whose config directory is the app's file directory from FileUtils;
 * everything else comes from the parent class.
 */
package com.hihonor.searchservice.server.controller.cloudsync.config;

import com.hihonor.searchservice.basic.server.controller.cloudsync.config.ServerConfig;
import com.hihonor.searchservice.server.util.FileUtils;

/**
 * android上获取客户端配置文件的目录
 *
 */
public class AndroidServerConfig extends ServerConfig {
    private static volatile AndroidServerConfig instance;

    private AndroidServerConfig() {
        super("AndroidServerConfig");
    }

    /**
     * 获取元能力通用服务配置文件
     *
     * @return 配置文件工作对象
     */
    public static AndroidServerConfig getInstance() {
        if (instance == null) {
            // Locks on the parent class object, so creation here is serialized with any other code
            // that locks ServerConfig.class.
            synchronized (ServerConfig.class) {
                if (instance == null) {
                    instance = new AndroidServerConfig();
                }
            }
        }
        return instance;
    }

    @Override
    protected String getConfigDir() {
        return FileUtils.getDirectory().getPath();
    }
}
