package com.hihonor.searchservice.basic.server.framework.taskflow;

/**
 * 可取消的
 */
public interface ICancelable {
    /**
     * cancel
     */
    void cancel();
}
