package com.hihonor.mcs.intelligence.visionkit.data.cameraalgowrap.data;

/**
 * 相机画质算法数据
 */
public class QualityResult {
    /**
     * 清晰度值
     */
    private float clarity;

    /**
     * 清晰度算法耗时
     */
    private long clarityCostTime;

    /**
     * 获取清晰度值
     *
     * @return 清晰度值
     */
    public float getClarity() {
        // Defaults to 0.0f when unset, which cannot be told apart from a measured clarity of zero.
        return clarity;
    }

    /**
     * 设置清晰度值
     *
     * @param clarity 清晰度值
     */
    public void setClarity(float clarity) {
        this.clarity = clarity;
    }

    /**
     * 获取清晰度算法耗时
     *
     * @return 清晰度算法耗时
     */
    public long getClarityCostTime() {
        // Defaults to 0 when unset, the same as a zero-cost run.
        return clarityCostTime;
    }

    /**
     * 设置清晰度算法耗时
     *
     * @param clarityCostTime 清晰度算法耗时
     */
    public void setClarityCostTime(long clarityCostTime) {
        this.clarityCostTime = clarityCostTime;
    }
}
