package com.hihonor.smartsearch.search;

/**
 * 执行前动作
 *
 */
public interface IProcessContext {

    /**
     * 前置流程
     */
    void preProcess();
}
