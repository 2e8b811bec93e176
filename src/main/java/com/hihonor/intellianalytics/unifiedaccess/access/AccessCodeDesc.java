/*
 * Result codes of an access request, from 0 to 10, each with an English description. Codes 2 to 6
 * share names with AuthCodeDesc but are one higher: NET_DISCONNECT is 3 here and 2 there. Never
 * pass a code from one enum through the other.
 */
package com.hihonor.intellianalytics.unifiedaccess.access;

/**
 * 接入请求结果码；0 为成功，与云侧成功码 "0" 一致
 */
public enum AccessCodeDesc {
    ACCESS_SUCCESS(0, "access success"),
    ACCESS_FAILED(1, "access failed"),
    AUTH_FAILED(2, "auth failed"),
    NET_DISCONNECT(3, "network is not connected"),
    UN_MATCHING_AUTH_TYPE(4, "un matching auth type"),
    HAS_NOT_INIT(5, "has not init"),
    GET_CERT_FAILED_OF_PKI(6, "get cert failed of pki"),
    /**
     * Codes 7 to 10 have no counterpart in AuthCodeDesc.
     */
    UPLOAD_FILES_EMPTY(7, "upload files empty"),
    REPORT_MISSING_REQUIRED_PARAMS(8, "report missing required params"),
    REPORT_OVER_MAXIMUM_SIZE(9, "report over maximum size"),
    REPORT_NOT_ALLOWED(10, "report not allowed");

    private final int code;
    private final String desc;

    AccessCodeDesc(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
