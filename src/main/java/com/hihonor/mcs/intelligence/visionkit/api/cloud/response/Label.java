/*
 * Pairs a label ID with a confidence that may be null.
 */
package com.hihonor.mcs.intelligence.visionkit.api.cloud.response;

/**
 * 标签类
 */
public class Label {
    private String labelId;
    private Double confidence;
}
