package com.hihonor.searchservice.server.controller.cloudsync.listener;

/**
 * cloud configuration changed callback interface.
 *
 */
public interface ICloudConfigChangeListener {

    /**
     * do nothing.
     *
     * @param cloudConfigPath configfilespath
     */
    default void beforeUpdate(String cloudConfigPath) {

    }

    /**
     * update config.
     *
     */
    void afterUpdate();
}
