package com.hihonor.searchservice.common.errorcode.docund;

/**
 * Certain errors in document indexing
 *
 */
public enum DocumentErrorCode {
    /**
     * Indicates certain errors in document indexing
     */
    CODE_0(14400, "file not exist"),

    /**
     * IO exception
     */
    CODE_1(14401, "IO exception"),

    /**
     * Exception when pull the xml file
     */
    CODE_2(14402, "XmlPullParserException"),

    /**
     * Memory overflow when parsing files
     */
    CODE_3(14403, "file parse out of memory"),
    /**
     * Other error
     */
    CODE_OTHER(14409, "unknown error");
    private int code;

    private String message;

    /**
     * The codes run from 14400 to 14403, with 14409 reserved for anything else. New codes should
     * stay inside this block so they do not collide with other error enums.
     */
    DocumentErrorCode(Integer code, String message) {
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
