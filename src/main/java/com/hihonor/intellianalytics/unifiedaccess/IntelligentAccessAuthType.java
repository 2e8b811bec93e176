package com.hihonor.intellianalytics.unifiedaccess;

/**
 * 鉴权类型：AK/SK 或 PKI 证书链
 */
public enum IntelligentAccessAuthType {
    /**
     * PKI needs a certificate chain, and failing to get one has its own result code.
     */
    AK_SK,
    PKI
}
