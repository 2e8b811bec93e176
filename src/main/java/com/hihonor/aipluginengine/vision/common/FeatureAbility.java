package com.hihonor.aipluginengine.vision.common;

/**
 * Status of a feature
 *
 */
public enum FeatureAbility {

    /**
     * SUPPORT maps to FeatureStatus.SUPPORT; order here does not follow the FeatureStatus int
     * values.
     */
    SUPPORT,

    UN_SUPPORT,

    MODEL_UN_DOWNLOADED,

    QUERY_ABILITY_FAILED,
}
