package com.hihonor.searchservice;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    // Field from default config.
    public static final String APPLICATION_ID = "com.hihonor.searchservice";
    // Field from build type: release
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    // Field from product flavor: chinaFull
    public static final String FLAVOR = "chinaFull";
    public static final String FLAVOR_region = "china";
    public static final String FLAVOR_size = "full";
    public static final String CHANNEL = "china";
    // Field from default config.
    public static final int VERSION_CODE = 1402002125;
    // Field from default config.
    public static final String VERSION_NAME = "140.20.2.125";
}
