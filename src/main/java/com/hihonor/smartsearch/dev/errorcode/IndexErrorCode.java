/*
 * Pairs each index-call outcome with a fixed numeric code and a readable message. Only SUCCESS
 * uses 0. Form, write and parameter failures take 30001 to 30004.
 */
package com.hihonor.smartsearch.dev.errorcode;

/**
 * Result codes of index form and index data calls.
 */
public enum IndexErrorCode {
    SUCCESS(0, "success"),
    INDEX_FORM_NOT_FOUND(30001, "index form not found"),
    INDEX_FORM_INVALID(30002, "index form invalid"),
    INDEX_WRITE_FAIL(30003, "index write fail"),
    INDEX_PARAMETER_INVALID(30004, "index parameter invalid"),
    /**
     * The 301xx block is for migration: each code names the one step that failed, from a missing
     * source through backup, copy and the two cleanups.
     */
    MIGRATE_INDEX_SOURCE_NOT_EXIST(30100, "migrate source index not exist"),
    MIGRATE_INDEX_BACKUP_FAIL(30101, "migrate backup original index fail"),
    MIGRATE_INDEX_COPY_FAIL(30102, "migrate copy index fail"),
    MIGRATE_INDEX_DELETE_OLD_VERSION_INDEX_FAIL(30103, "migrate delete old version index fail"),
    MIGRATE_INDEX_DELETE_ORIGINAL_BACKUP_FILE_FAIL(30104, "migrate delete original backup file fail");

    private final int code;

    private final String message;

    IndexErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
