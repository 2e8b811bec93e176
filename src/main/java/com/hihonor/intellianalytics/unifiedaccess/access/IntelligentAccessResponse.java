package com.hihonor.intellianalytics.unifiedaccess.access;

/**
 * access response
 */
public class IntelligentAccessResponse {
    private int code;
    private String desc;
    private String responseBody;
    /**
     * Stays 0 when the request never reached the server or its result could not be parsed.
     */
    private int httpCode;

    /**
     * constructor
     *
     * @param codeDesc code desc
     */
    public IntelligentAccessResponse(AccessCodeDesc codeDesc) {
        this.code = codeDesc.getCode();
        this.desc = codeDesc.getDesc();
    }

    /**
     * constructor
     *
     * @param codeDesc code desc
     * @param httpCode http code
     */
    public IntelligentAccessResponse(AccessCodeDesc codeDesc, int httpCode) {
        this.code = codeDesc.getCode();
        this.desc = codeDesc.getDesc();
        this.httpCode = httpCode;
    }

    /**
     * constructor
     *
     * @param accessCodeDesc code desc
     * @param responseBody response body
     */
    public IntelligentAccessResponse(AccessCodeDesc accessCodeDesc, String responseBody) {
        this.code = accessCodeDesc.getCode();
        this.desc = accessCodeDesc.getDesc();
        this.responseBody = responseBody;
    }

    /**
     * constructor
     *
     * @param accessCodeDesc code desc
     * @param responseBody response body
     * @param httpCode http code
     */
    public IntelligentAccessResponse(
            AccessCodeDesc accessCodeDesc, String responseBody, int httpCode) {
        this.code = accessCodeDesc.getCode();
        this.desc = accessCodeDesc.getDesc();
        this.responseBody = responseBody;
        this.httpCode = httpCode;
    }

    /**
     * code
     *
     * @return code
     */
    public int getCode() {
        return code;
    }

    /**
     * desc
     *
     * @return desc
     */
    public String getDesc() {
        return desc;
    }

    /**
     * response body
     *
     * @return response body
     */
    public String getResponseBody() {
        return responseBody;
    }

    /**
     * http code
     *
     * @return http code
     */
    public int getHttpCode() {
        return httpCode;
    }

    /**
     * set response body
     *
     * @param responseBody response body
     * @return response
     */
    public IntelligentAccessResponse setResponseBody(String responseBody) {
        this.responseBody = responseBody;
        return this;
    }

    @Override
    public String toString() {
        // Leaves out the body and HTTP code, so logging this shows no response content.
        return "code: " + code + ", message: " + desc;
    }

    /**
     * Minimal shape of a cloud error body, used only to read its code when testing for an invalid
     * token.
     */
    public static class CommonCloudResponseBody {
        /**
         * Kept as a string; the invalid-token code is compared as text.
         */
        private String code;
        private String message;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }
}
