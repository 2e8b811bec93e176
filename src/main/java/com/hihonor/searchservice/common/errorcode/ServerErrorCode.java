/*
 * Lists server-side results with numeric codes grouped by range: 101xx for index and signature
 * checks, 10200 for null results, 104xx for file transmit errors with 10499 as the catch-all,
 * 110xx for cross-device failures and 12000 for cloud sync.
 */
package com.hihonor.searchservice.common.errorcode;

public enum ServerErrorCode {
    SUCCESS(0, "success"),
    SERVER_INDEX_UPDATES_FAIL(10100, "index updates fail"),
    SERVER_INDEX_READING_FAIL(10101, "index reading fail"),
    SERVER_SIGN_VERIFY_FAIL(10102, "caller sign verify fail"),
    SERVER_RETURN_RESULT_NULL(10200, "server return result is null"),
    /**
     * This constant and CLIENT_CLOUD_SYNC_CODE_0 carry an empty message, so getMessage returns an
     * empty string for them.
     */
    CONTEXT_CODE_0(10300, ""),
    TRANSMIT_CODE_FILE_WRITE_ERR(10400, "server file write error"),
    TRANSMIT_CODE_SHARE_MEMORY_READ_ERR(10401, "server share memory read error"),
    TRANSMIT_CODE_HASH_EXCEPTION(10402, "server hash algorithm exception"),
    TRANSMIT_CODE_HASH_COMPARE_FAILED(10403, "server file hash compare failed"),
    TRANSMIT_CODE_NOT_SUPPORT_FILE_TYPE(10404, "server not support file type"),
    TRANSMIT_CODE_FILE_NOT_EXIST(10405, "server file not exist"),
    TRANSMIT_CODE_INSERT_DB_ERR(10406, "server insert db error"),
    TRANSMIT_CODE_SHARE_BUFFER_OVERFLOW(10407, "server share memory buffer overflow"),
    TRANSMIT_OTHER(10499, "undefine error"),
    CROSS_DISCOVERY_ANOTHER_DEVICE_FAIL(11000, "discovery another device fail"),
    CROSS_CONNECT_TO_ANOTHER_DEVICE_FAIL(11001, "connect to another device fail"),
    CLIENT_CLOUD_SYNC_CODE_0(12000, "");

    private final int code;

    private final String message;

    /**
     * The code arrives as an Integer and is unboxed into the int field; every constant passes a
     * literal, so unboxing never meets null.
     */
    ServerErrorCode(Integer code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
