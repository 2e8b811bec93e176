/*
 * Base for the config entities in this package: it sets the app's file directory from FileUtils as
 * the place configs live, and passes the local file name and log tag up unchanged.
 */
package com.hihonor.searchservice.server.controller.cloudsync.config;

import com.hihonor.searchservice.basic.server.controller.cloudsync.config.ConfigEntity;
import com.hihonor.searchservice.server.util.FileUtils;

/**
 * android上获取客户端配置文件的目录
 *
 */
public abstract class AndroidConfigEntity<T> extends ConfigEntity<T> {
    protected AndroidConfigEntity(String localCfgName, String tag) {
        super(localCfgName, tag);
    }

    @Override
    protected String getConfigDir() {
        return FileUtils.getDirectory().getPath();
    }
}
