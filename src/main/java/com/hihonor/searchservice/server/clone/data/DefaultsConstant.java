/*
 * Shared sentinel values: -1 marks an invalid int, long or float, 0 is the default int, and an
 * empty string constant; the private constructor blocks instances.
 */
package com.hihonor.searchservice.server.clone.data;

/**
 * 各种常量值包括默认值和固定状态值等
 */
public class DefaultsConstant {
    /**
     * 无效整型
     */
    public static final int INVALID = -1;

    /**
     * 字符串常量
     */
    public static final String STR_EMPTY = "";

    /**
     * long 类型无效值
     */
    public static final long INVALID_LONG = -1;

    /**
     * float 类型无效值
     */
    public static final float INVALID_FLOAT = -1f;

    /**
     * 默认int型
     */
    public static final int DEFAULT_VALUE = 0;

    private DefaultsConstant() {
    }
}
