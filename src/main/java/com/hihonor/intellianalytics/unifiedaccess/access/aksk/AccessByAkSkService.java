/*
 * Binds the shared access flow to AK/SK authentication, so every call through the base service
 * authenticates with IntelligentAccessAuthType.AK_SK.
 */
package com.hihonor.intellianalytics.unifiedaccess.access.aksk;

import com.hihonor.intellianalytics.unifiedaccess.IntelligentAccessAuthType;
import com.hihonor.intellianalytics.unifiedaccess.access.AbstractAccessService;

/**
 * aksk access service
 */
public class AccessByAkSkService extends AbstractAccessService {
    /**
     * Log tag returned by getLogTag for the base class's parse and token-expiry messages.
     */
    private static final String TAG = "AccessByAkSkService";

    @Override
    protected IntelligentAccessAuthType getAuthType() {
        return IntelligentAccessAuthType.AK_SK;
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }
}
