package com.hihonor.mcs.intelligence.visionkit.data.clippackager;

/**
 * Feature values are bit flags meant to be OR-ed into one task mask; CLIP_PACKAGE is 0, so it
 * holds no bit.
 */
public enum ClipPackageTask {
    CLIP_PACKAGE((long) 0),

    CLIP((long) 1),

    CLIP_FINE_TUNE((long) 2),

    CLIP_LABEL((long) 4);

    private final long feature;

    ClipPackageTask(long feature){
        this.feature = feature;
    }

    public long getFeature(){
        return this.feature;
    }

    /**
     * 判断模型是否需要
     *
     * @param feature 需要的功能
     * @param currentTask 当前任务
     * @return true 模型需要
     * @return false 模型不需要
     */
    public static boolean isTaskNeeded(long feature, ClipPackageTask currentTask){
        // True only when every bit of currentTask is set in feature; for CLIP_PACKAGE (0) it is
        // always true. Example: feature 5 holds CLIP (1) and CLIP_LABEL (4) but not CLIP_FINE_TUNE
        // (2).
        return ((feature & currentTask.getFeature()) == currentTask.getFeature());
    }

    /**
     * 判断之前加载的模型是否包含本次任务所需的全部模型
     *
     * @param modelType 之前加载的所有模型类型
     * @param targetType 本次任务需要的模型类型
     * @return true 包含
     * @return false 不包含
     */
    public static boolean isAllModelsOpenedBefore(long modelType, long targetType) {
        // Subset test: with modelType 3 and targetType 2 it is true; with targetType 4 it is
        // false.
        return (modelType & targetType) == targetType;
    }
}
