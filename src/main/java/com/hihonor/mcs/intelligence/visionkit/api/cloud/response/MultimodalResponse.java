/*
 * Holds a cloud reply's numeric code, message text and untyped data payload. The constructor sets
 * all three; code and data can be replaced afterwards, while the message keeps its constructed
 * value.
 */
package com.hihonor.mcs.intelligence.visionkit.api.cloud.response;

/**
 * A cloud answer: its code, message and data.
 */
public class MultimodalResponse {
    private long code;
    private String message;
    private Object data;

    public MultimodalResponse(int code, String message, Object data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public long getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
