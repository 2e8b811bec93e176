/*
 * The query body carries nothing but the client context, passed in at construction.
 */
package com.hihonor.intellianalytics.dataanalysis.training.report.strategy.data;

import com.hihonor.intellianalytics.dataanalysis.training.report.data.ClientContext;

/**
 * 向云侧查询采集配置的请求体
 */
public class ConfigQueryCloudRequest {
    private final ClientContext clientContext;

    public ConfigQueryCloudRequest(ClientContext clientContext) {
        this.clientContext = clientContext;
    }
}
