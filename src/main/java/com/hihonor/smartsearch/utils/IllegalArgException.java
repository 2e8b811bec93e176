package com.hihonor.smartsearch.utils;

/**
 * 非法参数异常
 *
 */

public class IllegalArgException extends SmartsearchException {
    /**
     * IllegalArgException构造函数
     *
     * @param message 非法参数消息
     * @param args    参数
     */
    public IllegalArgException(String message, Object... args) {
        // The message is wrapped as "IllegalArgument [message]", and null is passed as the second
        // argument.
        super("IllegalArgument [" + message + "]", null, args);
    }
}
