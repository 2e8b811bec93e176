/*
 * Status code and message are kept as strings with getters only, so they stay null until parsing
 * fills them.
 */
package com.hihonor.intellianalytics.dataanalysis.training.metadata;

/**
 * 云侧删除训练数据的响应
 */
public class TrainingDeleteResponse {
    private String statusCode;

    private String message;

    public String getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }
}
