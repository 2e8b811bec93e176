/*
 * Holds a model's current and upgrade version numbers as plain ints, read and written through
 * getters and setters.
 */
package com.hihonor.mcs.intelligence.vision.image.bean;

/**
 * 服务端模型版本的返回结果
 */
public class ModelVersionInfo {
    /**
     * error version
     */
    private static final int ERROR_VERSION = -1;
    /**
     * current version
     */
    private int currentVersion = ERROR_VERSION;
    /**
     * upgrade version
     */
    private int upgradeVersion = ERROR_VERSION;

    public int getCurrentVersion() {
        return currentVersion;
    }

    public void setCurrentVersion(int currentVersion) {
        this.currentVersion = currentVersion;
    }

    public int getUpgradeVersion() {
        return upgradeVersion;
    }

    public void setUpgradeVersion(int upgradeVersion) {
        this.upgradeVersion = upgradeVersion;
    }
}
