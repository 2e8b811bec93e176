package com.hihonor.intellianalytics.unifiedaccess;

/**
 * R文件
 *
 */
public final class R {
    private R() {
    }
}
