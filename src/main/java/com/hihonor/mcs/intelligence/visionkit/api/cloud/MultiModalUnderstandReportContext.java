/*
 * Holds a request ID and business name for one multimodal understanding session, plus a fixed
 * report ID. It also defines shared string constants: a time key and a result key for each stage
 * (open, process, close), and API names. Only requestId and businessName have setters. getReportId
 * is static, so callers can read the ID without an instance.
 */
package com.hihonor.mcs.intelligence.visionkit.api.cloud;

/**
 * 端云多模理解上报上下文
 */
public class MultiModalUnderstandReportContext {

    private String requestId;
    private String businessName;
    private String multiModalUnderstandOpenTime;
    private long costTime;

    /**
     * Returned unchanged by getReportId, as an int that fits the reportId parameter of
     * MultiModalUnderstandReport.reportToCloud.
     */
    public static final int REPORT_ID = 991619020;
    /**
     * Keys come in time/result pairs per stage, so a new stage needs both a time key and a result
     * key.
     */
    public static final String MULTI_MODAL_UNDERSTAND_OPEN_TIME = "multiModalUnderstandOpenTime";
    public static final String MULTI_MODAL_UNDERSTAND_OPEN_RESULT = "multiModalUnderstandOpenResult";
    public static final String MULTI_MODAL_UNDERSTAND_PROCESS_TIME = "multiModalUnderstandProcessTime";
    public static final String MULTI_MODAL_UNDERSTAND_PROCESS_RESULT = "multiModalUnderstandProcessResult";
    public static final String CLOSE_TIME = "closeTime";
    public static final String CLOSE_RESULT = "closeResult";

    /**
     * Names of the API calls, usable as the apiName string passed to MultiModalUnderstandReport.
     */
    public static final String API_OPEN = "open";
    public static final String API_REQUEST = "request";
    public static final String API_CLOSE = "close";
    public static final String API_MULTI_MODAL_UNDERSTAND_PROCESS = "multiModalUnderstandProcess";

    /**
     * 设置请求ID
     * @param requestId 请求ID
     */
    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    /**
     * 设置业务名称
     * @param businessName 业务名称
     */
    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    /**
     * 获取端云多模理解打开开始时间
     * @return 端云多模理解打开开始时间
     */
    public String getMultiModalUnderstandOpenTime() {
        return multiModalUnderstandOpenTime;
    }

    /**
     * 获取请求ID
     * @return 请求ID
     */
    public String getRequestId() {
        return requestId;
    }

    /**
     * 获取业务名称
     * @return 业务名称
     */
    public String getBusinessName() {
        return businessName;
    }

    /**
     * 获取上报ID
     * @return 上报ID
     */
    public static int getReportId() {
        return REPORT_ID;
    }
}
