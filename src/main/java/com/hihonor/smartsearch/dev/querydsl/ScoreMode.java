package com.hihonor.smartsearch.dev.querydsl;

import com.google.gson.annotations.SerializedName;

/**
 * scoreMode参数.
 */
public enum ScoreMode {

    /**
     * none.
     */
    @SerializedName("none")
    None,

    /**
     * avg.
     */
    @SerializedName("avg")
    Avg,

    /**
     * max.
     */
    @SerializedName("max")
    Max,

    /**
     * total.
     */
    @SerializedName("total")
    Total,

    /**
     * min.
     */
    @SerializedName("min")
    Min
}
