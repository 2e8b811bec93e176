package com.hihonor.mcs.intelligence.visionkit.data.cameraalgowrap;

/**
 * 算法封装信息
 */
public class CameraAlgoWrapInfo {
    /**
     * 算法名
     */
    private String algoName;

    /**
     * 是否初始化
     */
    private boolean isInit;

    /**
     * 是否 DeInit
     */
    private boolean deInit;

    /**
     * 是否支持
     */
    private boolean isSupport;

    /**
     * 获取算法名称
     *
     * @return 算法名称
     */
    public String getAlgoName() {
        // All four fields start as null or false until set.
        return algoName;
    }

    /**
     * 设置算法名称
     *
     * @param algoName 算法名称
     */
    public void setAlgoName(String algoName) {
        this.algoName = algoName;
    }

    /**
     * 算法是否被初始化标志
     *
     * @return true—已进行初始化
     */
    public boolean isInit() {
        return isInit;
    }

    /**
     * 设置初始化标志
     *
     * @param init true—初始化标志
     */
    public void setInit(boolean init) {
        // Nothing ties this flag to deInit; both may be true at once, and callers must keep them
        // consistent.
        isInit = init;
    }

    /**
     * 当前算法状态，是否已去初始化
     *
     * @return true—已去初始化
     */
    public boolean isDeInit() {
        return deInit;
    }

    /**
     * 设置去初始化标志
     *
     * @param deInit 去初始化标志
     */
    public void setDeInit(boolean deInit) {
        // Set independently of isInit; setting one does not clear the other.
        this.deInit = deInit;
    }

    /**
     * 当前算法是否被支持
     *
     * @return true—支持
     */
    public boolean isSupport() {
        return isSupport;
    }

    /**
     * 设置当前算法是否支持标志
     *
     * @param support true—支持
     */
    public void setSupport(boolean support) {
        // Not checked against isInit, so an unsupported algorithm can still be marked initialised.
        isSupport = support;
    }

    /**
     * Lists every field, so a new field must also be added here to show in logs.
     */
    @Override
    public String toString() {
        return "CameraAlgoWrapInfo{"
            + "algoName='" + algoName + '\''
            + ", isInit=" + isInit
            + ", deInit=" + deInit
            + ", isSupport=" + isSupport
            + '}';
    }
}
