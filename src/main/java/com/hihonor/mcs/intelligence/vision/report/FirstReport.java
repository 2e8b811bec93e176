/*
 * Base report record extended by each module report. It holds the fields that become the payload,
 * and its constructor fills in the caller's package name and city code through ReportAllUtil.
 * Subclass constructors then set the service, module, solution id and attribute. sessionId,
 * apiName, value, the two versions and counts stay null until their setters are called. There is
 * no logic beyond getters and setters, so what is sent is whatever the fields hold when a subclass
 * converts the object to JSON.
 */
package com.hihonor.mcs.intelligence.vision.report;

import android.content.Context;

/**
 * all data reported
 */
public class FirstReport {
    private static final String TAG = "FirstReport";
    private String sessionId;
    private String apiName;
    private String serviceName;
    private String moduleName;
    /**
     * Semicolon-separated attribute names, set by each subclass, for example "costTime;result".
     */
    private String attribute;
    private String value;
    private String solutionId;
    /**
     * This initializer runs before the constructor body, so the city-code lookup there always uses
     * "visionPlatform". A later setBusiness changes only this field, not the city code already
     * fetched.
     */
    private String business = "visionPlatform";
    private String cityCode;
    /**
     * Defaults to ReportAllUtil.USER_TYPE until setUserType replaces it.
     */
    private String userType = ReportAllUtil.USER_TYPE;
    private String appPackageName;
    private String kitVersion;
    private String pluginVersion;
    /**
     * Boxed, so it can stay null when no count is set.
     */
    private Integer counts;

    /**
     * constructor
     *
     * @param context context
     */
    public FirstReport(Context context) {
        this.appPackageName = ReportAllUtil.getAppPackageName(context);
        this.cityCode = ReportAllUtil.getCityCode(context, business);
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public void setBusiness(String business) {
        this.business = business;
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public void setApiName(String apiName) {
        this.apiName = apiName;
    }

    public void setCounts(Integer counts) {
        this.counts = counts;
    }

    public void setSolutionId(String solutionId) {
        this.solutionId = solutionId;
    }

    public void setKitVersion(String kitVersion) {
        this.kitVersion = kitVersion;
    }

    public void setPluginVersion(String pluginVersion) {
        this.pluginVersion = pluginVersion;
    }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getUserType() {
        return userType;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getBusiness() {
        return business;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getApiName() {
        return apiName;
    }

    public Integer getCounts() {
        return counts;
    }

    public String getSolutionId() {
        return solutionId;
    }

    public String getKitVersion() {
        return kitVersion;
    }

    public String getPluginVersion() {
        return pluginVersion;
    }

    public String getAttribute() {
        return attribute;
    }

    public String getValue() {
        return value;
    }
}
