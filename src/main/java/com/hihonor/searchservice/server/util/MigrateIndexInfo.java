/*
 * Holds the outcome of migrating one domain's index from an old version to a new one: whether the
 * original index is kept, plus an error code, with plain getters and setters. getCodeFromResponse
 * derives that error code from a MigrateResponse.
 */
package com.hihonor.searchservice.server.util;

import com.hihonor.smartsearch.dev.response.MigrateResponse;

import java.util.Map;

public class MigrateIndexInfo {
    public static String SP_FILE_NAME = "MigrateIndexInfo";

    private String domain;
    private String oldIndexVersion;
    private String newIndexVersion;
    private boolean isKeepOriginIndex;
    private int errorCode;

    public MigrateIndexInfo(String domain, String oldIndexVersion, String newIndexVersion, boolean isKeepOriginIndex, int errorCode) {
        this.domain = domain;
        this.oldIndexVersion = oldIndexVersion;
        this.newIndexVersion = newIndexVersion;
        this.isKeepOriginIndex = isKeepOriginIndex;
        this.errorCode = errorCode;
    }

    public boolean getIsKeepOriginIndex() {
        return isKeepOriginIndex;
    }

    public String getNewIndexVersion() {
        return newIndexVersion;
    }

    public String getDomain() {
        return domain;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getOldIndexVersion() {
        return oldIndexVersion;
    }

    public void setNewIndexVersion(String newIndexVersion) {
        this.newIndexVersion = newIndexVersion;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setIsKeepOriginIndex(boolean isKeepOriginIndex) {
        this.isKeepOriginIndex = isKeepOriginIndex;
    }

    public void setOldIndexVersion(String oldIndexVersion) {
        this.oldIndexVersion = oldIndexVersion;
    }

    /**
     * Returns 0 for a null response. Otherwise it prefers the inner_code execution variable,
     * falling back to code() when the vars map or that entry is missing. Example: vars
     * {inner_code=3} with code() 0 gives 3.
     */
    public static int getCodeFromResponse(MigrateResponse migrateResponse) {
        if (migrateResponse == null) {
            return 0;
        }
        Map<String, Object> vars = migrateResponse.executionVars();
        if (vars != null) {
            if (vars.get("inner_code") == null) {
                return migrateResponse.code();
            } else {
                // The cast unboxes, so the stored value must be an Integer; any other type throws
                // ClassCastException.
                return (int) vars.get("inner_code");
            }
        } else {
            return migrateResponse.code();
        }
    }
}
