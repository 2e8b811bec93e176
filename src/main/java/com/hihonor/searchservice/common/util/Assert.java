package com.hihonor.searchservice.common.util;

/**
 * 断言
 *
 */
public class Assert {
    /**
     * 判断是否为真
     *
     * @param condition 入参
     * @param message 异常消息
     */
    public static void isTrue(Boolean condition, String message) {
        // A null condition unboxes here and throws NullPointerException instead of
        // AssertException.
        if (!condition) {
            fail(message);
        }
    }

    /**
     * 判断非空
     *
     * @param obj 入参
     * @param message 异常消息
     * @param <T> 泛型
     */
    public static <T> void notNull(T obj, String message) {
        isTrue(obj != null, message);
    }

    /**
     * 判断为空
     *
     * @param obj 入参
     * @param message 异常消息
     * @param <T> 泛型
     */
    public static <T> void isNull(T obj, String message) {
        isTrue(obj == null, message);
    }

    private static void fail(String message) {
        throw new AssertException(message);
    }
}
