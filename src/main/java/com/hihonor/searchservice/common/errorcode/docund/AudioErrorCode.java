package com.hihonor.searchservice.common.errorcode.docund;

/**
 * Certain errors in audio indexing
 *
 */
public enum AudioErrorCode {
    /**
     * Indicates certain errors in audio indexing
     */
    CODE_0(14600, "");

    private int code;

    private String message;

    /**
     * The constructor takes a boxed Integer that is unboxed into an int field, so a null code
     * would fail with NullPointerException when the constant is initialised.
     */
    AudioErrorCode(Integer code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * get message
     *
     * @return message
     */
    public String getMessage() {
        return message;
    }

    /**
     * get code
     *
     * @return code
     */
    public int getCode() {
        return code;
    }

}
