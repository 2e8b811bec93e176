package com.hihonor.searchservice.server;

/**
 * Automatically generated file. DO NOT MODIFY.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.hihonor.searchservice.server";
    public static final String FLAVOR = "china";
    public static final String CHANNEL = "china";
    public static final String BUILD_TYPE = "release";
}
