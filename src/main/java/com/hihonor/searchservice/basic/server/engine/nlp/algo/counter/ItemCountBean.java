package com.hihonor.searchservice.basic.server.engine.nlp.algo.counter;

/**
 * A record whose named features feed the score calculators.
 */
public interface ItemCountBean {
    /**
     * getFeatureData
     *
     * @param featureName   featureName
     * @param defaultResult defaultResult
     * @return Object
     */
    Object getFeatureData(String featureName, Object defaultResult);
}
