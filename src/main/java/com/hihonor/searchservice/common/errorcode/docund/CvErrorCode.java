package com.hihonor.searchservice.common.errorcode.docund;

/**
 * Certain errors in computer vision
 *
 */
public enum CvErrorCode {
    /**
     * Indicates certain errors in computer vision
     */
    LABEL_CODE_CONF_OR_ENGINE_NULL(14100, "get visionConfiguration is null OR IAIPluginVisionEngine is null"),

    /**
     * Error occurred during operation
     */
    LABEL_CODE_RUN_ERR(14101, "run error"),

    /**
     * Timeout error
     */
    LABEL_CODE_TIME_OUT(14102, "time out for running"),

    /**
     * Context service or health service is null
     */
    LABEL_CODE_CONTEXT_SERVICE_NULL(14103, "remote context or health service is null"),

    /**
     * AsInterface is null
     */
    LABEL_CODE_ASINTERFACE_NULL(14104, "get engine asInterface is null"),

    /**
     * PluginService is null
     */
    LABEL_CODE_PLUGINSERVICE_NULL(14105, "pluginService is null"),

    /**
     * Obtaining remote resources error
     */
    LABEL_CODE_IBINDER_OR_MODEL_NULL(14106, "get engine iBinder is null or engine model is null"
            + " or mix-built create error"),

    /**
     * Reflection error
     */
    LABEL_CODE_REFLECT_NULL(14107, "reflect is null"),

    /**
     * Acquire picture collection fail
     */
    LABEL_CODE_COLLECTION_NULL(14108, "image collection is null"),

    /**
     * Other error
     */
    LABEL_CODE_OTHER(14109, "Unknown error"),

    /**
     * Get Magic text instance fail
     */
    OCR_CODE_MAGICTEXT_FAILED(14120, "magic text instance get failed"),

    /**
     * Parse ocr value error
     */
    OCR_CODE_PARSE_EXCEPTION(14121, "ocr value parse exception"),

    /**
     * ocr result is null
     */
    OCR_CODE_NULL(14122, "ocr result is null"),

    /**
     * Other error
     */
    CODE_OTHER(14129, "Unknown error");

    private int code;

    private String message;

    /**
     * The Integer parameter is unboxed on assignment, so every constant must pass a non-null code.
     */
    CvErrorCode(Integer code, String message) {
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

    /**
     * get errorCode by value
     *
     * @param errorCode input value
     * @return errorCode
     */
    public static CvErrorCode getCvErrorCode(int errorCode) {
        // This is a linear scan over all constants, which is fine for this small fixed set. If two
        // constants ever shared a code, the first one in declaration order would win.
        CvErrorCode[] values = values();
        for (CvErrorCode errorNo : values) {
            if (errorNo.code == errorCode) {
                return errorNo;
            }
        }
        // Any unknown code falls back to CODE_OTHER and never to null. LABEL_CODE_OTHER (14109) is
        // only returned when it is asked for by its exact code.
        return CODE_OTHER;
    }
}
