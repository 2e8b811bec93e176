/*
 * Decides whether a file path can be analysed for a caller package, and returns false if either
 * value is empty. The system file package, matched case-insensitively, gets parseable-content
 * types only. Other packages also accept image types.
 */
package com.hihonor.searchservice.server.controller.service;

import com.hihonor.searchservice.basic.server.controller.service.PlatformAbilityChecker;
import com.hihonor.searchservice.common.util.FileUtils;
import com.hihonor.searchservice.common.util.TextUtils;

public class PlatformAbilityCheckerForAndroid extends PlatformAbilityChecker {
    private static final String SYSTEM_FILE_PACKAGE_NAME = "com.hihonor.searchservice.file";

    public PlatformAbilityCheckerForAndroid() {
    }

    @Override
    public boolean isSupportedTypeForAnalysis(String cp, String path) {
        if (!TextUtils.isEmpty(cp) && !TextUtils.isEmpty(path)) {
            return cp.equalsIgnoreCase(SYSTEM_FILE_PACKAGE_NAME) ? FileUtils.isSupportParseContent(path) : FileUtils.isSupportParseContent(path) || FileUtils.isSupportForImage(path);
        } else {
            return false;
        }
    }
}
