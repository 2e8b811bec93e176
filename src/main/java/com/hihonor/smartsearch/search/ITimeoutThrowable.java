package com.hihonor.smartsearch.search;

import com.hihonor.smartsearch.utils.TimeExceededException;

/**
 * 查询超时异常
 *
 */
public interface ITimeoutThrowable {
    /**
     * 判断是否超时
     *
     * @throws TimeExceededException 超时
     */
    void throwIfTimeout() throws TimeExceededException;
}
