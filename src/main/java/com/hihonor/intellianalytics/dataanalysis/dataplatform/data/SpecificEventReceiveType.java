/*
 * Three possible outcomes of checking whether a specific event may be collected.
 */
package com.hihonor.intellianalytics.dataanalysis.dataplatform.data;

/**
 * 特定事件能否收集：允许、不在配置内、超过当日上限
 */
public enum SpecificEventReceiveType {
    ALLOWED,
    REJECT,
    EXCEED_MAX_COUNT
}
