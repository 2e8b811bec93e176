package com.hihonor.smartsearch.dev.querydsl.aggregation;

/**
 * Collect mode for the child aggregations of a terms aggregation.
 */
public enum TermsAggregationCollectMode {
    /**
     * The constructor argument is the JSON spelling returned by jsonValue, e.g. DepthFirst maps to
     * "depth_first".
     */
    DepthFirst("depth_first"),

    BreadthFirst("breadth_first");

    private final String jsonValue;

    TermsAggregationCollectMode(String jsonValue) {
        this.jsonValue = jsonValue;
    }

    /**
     * Get the json value of enum
     *
     * @return the json value
     */
    public String jsonValue() {
        return jsonValue;
    }
}
