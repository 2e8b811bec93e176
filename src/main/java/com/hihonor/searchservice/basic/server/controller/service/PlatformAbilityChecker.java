package com.hihonor.searchservice.basic.server.controller.service;

// PlatformAbilityChecker 平台能力检测
public abstract class PlatformAbilityChecker {
    /**
     * The tag is kept for logging in subclasses. Checking is left to the platform implementation.
     */
    private static final String TAG = "PlatformAbilityChecker";

    /**
     * isSupportedTypeForAnalysis
     *
     * @param index index name
     * @param filePath file path
     * @return support
     */
    public abstract boolean isSupportedTypeForAnalysis(String index, String filePath);
}
