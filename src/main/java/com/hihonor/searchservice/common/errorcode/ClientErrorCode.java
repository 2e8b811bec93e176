/*
 * Pairs each client-side failure with a numeric code and a message: 0 for success, 10001 to 10002
 * for common errors, 10020 to 10022 for search and the 10050 series for transmit errors.
 */
package com.hihonor.searchservice.common.errorcode;

/**
 * 异常枚举类
 */
public enum ClientErrorCode {
    COMMON_CODE_SUCCESS(0, "success"),
    COMMON_CODE_VERSION_NOT_MATCH(10001, "client version not match"),
    COMMON_CODE_INVALID_AUTH_CODE(10002, "invalid auth code"),

    SEARCH_CODE_CONNECT_FAILED(10020, "client connect to server failed"),
    SEARCH_CODE_INVALID_PARAMS(10021, "invalid parameters"),
    SEARCH_CODE_TIME_OUT(10022, "search time out"),

    TRANSMIT_CODE_CONNECT_FAILED(10050, "client connect to server failed"),
    TRANSMIT_CODE_INVALID_PARAMS(10051, "invalid parameters"),
    TRANSMIT_CODE_INVALID_FORMAT(10052, "invalid file format"),
    TRANSMIT_CODE_HASH_EXCEPTION(10053, "client hash algorithm exception"),
    TRANSMIT_CODE_FILE_READ_ERR(10054, "client file read error"),
    TRANSMIT_CODE_SHARE_MEMORY_WRITE_ERR(10055, "client share memory write error"),
    /**
     * This code is 10400, outside the 10050 series around it. It equals
     * ServerErrorCode.TRANSMIT_CODE_FILE_WRITE_ERR and has the same message, so a numeric code
     * alone cannot tell the two apart.
     */
    TRANSMIT_CODE_RECEIVE_FILE_ERR(10400, "server file write error"),
    TRANSMIT_CODE_UNDEFINE_ERR(10057, "undefine error"),
    TRANSMIT_CODE_SIZE_OVER_FLOW(10058, "file size over flow");

    private final int code;

    private final String message;

    ClientErrorCode(int code, String message) {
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
