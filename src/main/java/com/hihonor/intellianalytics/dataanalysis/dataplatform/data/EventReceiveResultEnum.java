/*
 * Bulk event report statuses, each with a fixed numeric code from 0 to 4 that getCode() returns,
 * SUCCESS being 0.
 */
package com.hihonor.intellianalytics.dataanalysis.dataplatform.data;

/**
 * 批量事件上报状态；SUCCESS 的码与数据平台 EventReceiveResult 的成功码相同
 */
public enum EventReceiveResultEnum {
    SUCCESS(0),
    FAIL(1),
    SERVICE_CONNECT_FAIL(2),
    MISSING_CONTEXT(3),
    MISSING_REQUIRED_PARAM(4);

    private final int code;

    EventReceiveResultEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
