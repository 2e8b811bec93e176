package com.hihonor.searchservice.basic.server.controller.cloudsync;

/**
 * 抽象云同步util
 */
public abstract class AbstractSearchCloudUtil {
    /**
     * 读取并校验，更新json
     */
    public abstract void processCloudPropInfo();
}
