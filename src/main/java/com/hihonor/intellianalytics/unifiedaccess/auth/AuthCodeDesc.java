/*
 * Authentication result codes, 0 for success and 1 to 5 for failures. Every failure code here is
 * one lower than the AccessCodeDesc value of the same name.
 */
package com.hihonor.intellianalytics.unifiedaccess.auth;

/**
 * 鉴权结果码；0 为成功
 */
public enum AuthCodeDesc {
    AUTH_SUCCESS(0, "auth success"),
    AUTH_FAILED(1, "auth failed"),
    NET_DISCONNECT(2, "network is not connected"),
    UN_MATCHING_AUTH_TYPE(3, "un matching auth type"),
    HAS_NOT_INIT(4, "has not init"),
    GET_CERT_FAILED_OF_PKI(5, "get cert failed of pki");

    private final int code;
    private final String desc;

    AuthCodeDesc(int code, String desc) {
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
