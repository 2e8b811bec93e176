package com.hihonor.searchservice.basic.server.controller.tasker;

/**
 * 任务完成后回调
 */
@FunctionalInterface
public interface TaskCompletion {
    /**
     * 任务执行完成回调
     *
     * @param sucCount 成功数量
     * @param failCount 失败数量
     * @param costTime 耗时(毫秒)
     */
    void onComplete(int sucCount, int failCount, long costTime);
}
