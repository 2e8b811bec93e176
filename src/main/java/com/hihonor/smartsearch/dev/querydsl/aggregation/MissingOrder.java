package com.hihonor.smartsearch.dev.querydsl.aggregation;

public enum MissingOrder {
    /**
     * API name: {@code first}
     */
    First("first"),
    /**
     * API name: {@code last}
     */
    Last("last"),

    Default("default");
    private final String jsonValue;

    MissingOrder(String jsonValue) {
        this.jsonValue = jsonValue;
    }

    public String jsonValue() {
        return this.jsonValue;
    }
}
