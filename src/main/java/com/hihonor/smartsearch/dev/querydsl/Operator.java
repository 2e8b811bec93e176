/*
 * Boolean operator enum whose Gson names are lowercase, accepting the uppercase forms when
 * reading.
 */
package com.hihonor.smartsearch.dev.querydsl;

import com.google.gson.annotations.SerializedName;

public enum Operator {
    @SerializedName(value = "and", alternate = "AND")
    And,
    @SerializedName(value = "or", alternate = "OR")
    Or
}
