package com.hihonor.aipluginengine.vision.common;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Feature status description class
 *
 */
public class FeatureStatus {
    /**
     * Feature support.
     */
    public static final int SUPPORT = 1;

    /**
     * Feature download model did not succeed.
     */
    public static final int MODEL_UN_DOWNLOADED = 2;

    /**
     * Unsupported feature
     */
    public static final int UN_SUPPORT = 3;

    /**
     * get status failed.
     */
    public static final int QUERY_ABILITY_FAILED = -1;

    /**
     * Feature status type
     *
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Prefix {
    }

    /**
     * Holds only constants; not meant to be instantiated.
     */
    private FeatureStatus() {
    }
}
