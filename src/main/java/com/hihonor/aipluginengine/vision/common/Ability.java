package com.hihonor.aipluginengine.vision.common;

/**
 * Reports per-feature support and the engine version; implementations decide how each feature id
 * maps to a status.
 */
public interface Ability {
    /**
     * get status of target feature
     *
     * @param featureId target feature.
     * @return status of target feature, like {@link FeatureAbility#SUPPORT}* or {@link FeatureAbility#UN_SUPPORT}.
     */
    FeatureAbility getStatus(int featureId);

    /**
     * get the version of E-engine.
     *
     * @return version of E-engine.
     */
    String getEngineVersion();
}
