/*
 * Holds one camera move type and its timestamp, both plain settable values. The constructor starts
 * both at -2, so a result that keeps -2 has not been filled in by a setter.
 */
package com.hihonor.mcs.intelligence.visionkit.data.cameraalgowrap.data;

/**
 * 镜像检测算法结果
 */
public class MirrorResult {
    /**
     * 镜像相机状态值，-2默认初始化状态
     */
    private int cameraMoveType;

    /**
     * 运镜时间
     */
    private long timeStamp;

    /**
     * 镜像移动相机状态默认值
     */
    private static final int DEFAULT_MOVE_TYPE = -2;

    /**
     * 镜像时间戳默认值
     */
    private static final long DEFAULT_TIMESTAMP = -2;

    /**
     * 镜像检测算法结果，构造方法，默认初始值未知
     */
    public MirrorResult() {
        // The two defaults live in separate constants of different types, so changing one leaves
        // the other at -2.
        cameraMoveType = DEFAULT_MOVE_TYPE;
        timeStamp = DEFAULT_TIMESTAMP;
    }

    /**
     * 获取移动类型
     *
     * @return 移动类型
     */
    public int getCameraMoveType() {
        return cameraMoveType;
    }

    /**
     * 设置移动类型
     *
     * @param cameraMoveType 移动类型
     */
    public void setCameraMoveType(int cameraMoveType) {
        this.cameraMoveType = cameraMoveType;
    }

    /**
     * 获取时间戳
     *
     * @return 时间戳
     */
    public long getTimeStamp() {
        return timeStamp;
    }

    /**
     * 设置时间戳
     *
     * @param timeStamp 时间戳
     */
    public void setTimeStamp(long timeStamp) {
        // The setters do not check their input, so passing -2 makes a result look unset again.
        this.timeStamp = timeStamp;
    }
}
