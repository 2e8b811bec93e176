/*
 * Request body pairing the client context with the events; a Set holds them, so duplicates by its
 * equality collapse.
 */
package com.hihonor.intellianalytics.dataanalysis.training.report.data;

import java.util.Set;

/**
 * 训练数据上报云侧的请求体
 */
public class ReportingCloudRequest {
    private final ClientContext clientContext;

    private final Set<ReportingEvent> events;

    public ReportingCloudRequest(ClientContext clientContext, Set<ReportingEvent> events) {
        this.clientContext = clientContext;
        this.events = events;
    }
}
