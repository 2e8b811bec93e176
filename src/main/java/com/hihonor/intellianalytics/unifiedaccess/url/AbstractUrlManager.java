/*
 * Resolves a gateway base URL, asking the subclass to load the URL fields through initAccessUrl
 * before a lookup reads them. A known gateway name picks its field directly, and any other name
 * falls back to the numeric gateway type set through setRequestGateWay. The data-platform URL
 * comes from the subclass through getDataPlatformUrl rather than from a field here.
 */
package com.hihonor.intellianalytics.unifiedaccess.url;

import android.text.TextUtils;

/**
 * 基类，初始化配置类实例，根据网关类型，选择url
 *
 */
public abstract class AbstractUrlManager {
    /**
     * 网关类型
     */
    private int requestGateWay;

    protected String accessUrl = "";
    protected String openAccessUrl = "";
    protected String voiceUrl = "";

    /**
     * 设置网关类型
     *
     * @param requestGateWay 网关类型
     */
    public void setRequestGateWay(int requestGateWay) {
        this.requestGateWay = requestGateWay;
    }

    /**
     * 网关名称获取accessUrl
     *
     * @param gateWayName 网关名称
     * @return accessUrl
     */
    public String getAccessUrl(String gateWayName) {
        // Calls initAccessUrl whenever either URL is still empty, before any branch below reads
        // the fields.
        if (TextUtils.isEmpty(accessUrl) || TextUtils.isEmpty(openAccessUrl)) {
            initAccessUrl();
        }
        if ("businessGateway".equals(gateWayName)) {
            return accessUrl;
        } else if ("openAiGateway".equals(gateWayName)) {
            return openAccessUrl;
        } else if ("dataPlatformGateway".equals(gateWayName)) {
            return getDataPlatformUrl();
        } else if ("voiceGateway".equals(gateWayName)) {
            return voiceUrl;
        }
        // Unrecognised or null names end here; e.g. getAccessUrl("other") with requestGateWay 3
        // returns voiceUrl, and with the default 0 returns accessUrl.
        return mappingUrlByGateWay();
    }

    private String mappingUrlByGateWay() {
        // 网关类型: 1-openAiGateway, 2-dataPlatformGateway, 3-voiceGateway
        // 其他未知的传入值,默认使用BusinessGateway网关
        if (requestGateWay == 1) {
            return openAccessUrl;
        } else if (requestGateWay == 2) {
            return getDataPlatformUrl();
        } else if (requestGateWay == 3) {
            return voiceUrl;
        } else {
            return accessUrl;
        }
    }

    /**
     * 初始化accessUrl
     */
    protected abstract void initAccessUrl();

    protected abstract String getDataPlatformUrl();
}
