/*
 * Finds a config file among the device's downloaded customization directories under searchservice
 * and returns the first match's path, or null.
 */
package com.hihonor.searchservice.server.controller.cloudsync.config;

import com.hihonor.android.cust.HwCfgFilePolicy;
import com.hihonor.searchservice.basic.server.controller.cloudsync.config.ICloudConfigLoader;

import java.io.File;

/**
 * 从OUC定制目录中获取定制文件
 *
 */
public class OUCCloudConfigLoader implements ICloudConfigLoader {
    @Override
    public String getDownloadConfig(String fileName) {
        // 下载目录
        String[] modePaths = HwCfgFilePolicy.getDownloadCfgFile("searchservice", "searchservice" + File.separator + fileName);
        // Only the first path is used; a null result means there is no downloaded copy.
        if (modePaths != null) {
            return modePaths[0];
        }
        return null;
    }
}
