/*
 * Business sources that query the data platform, each paired with a fixed name string. Because
 * CallerInfo sends the ordinal, each constant's number is its position in this list: ANTI_FRAUD is
 * 0, PRELOAD is 1, and USER_PROFILING, the last of the 31, is 30, so the receiving side must hold
 * the same order.
 */
package com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data;

/**
 * 业务来源。getName() 是数据平台查询 provider 按业务分发时的方法名。
 * CallerInfo 以 ordinal 传递，常量按各业务查询类所在包 (inquiry.business.*) 的顺序排列，新增只能追加在末尾。
 */
public enum BusinessEnum {
    ANTI_FRAUD("antiFraud"),
    PRELOAD("preload"),
    APP_RECOMMEND("appRecommend"),
    ATTENDANCE("attendance"),
    COPY_RECOMMEND("copyRecommend"),
    DECISION_INTENT("decisionIntent"),
    DIKERNEL("dikernel"),
    COMMON("common"),
    DATA_PLATFORM_SAMPLE("dataPlatformSample"),
    FLIGHT("flight"),
    GO_ABROAD("goAbroad"),
    HYPER_HOLD("hyperHold"),
    LEARNING_PLATFORM("learningPlatform"),
    LINK_TURBO("linkTurbo"),
    QR_CODE_METRO("qrCodeMetro"),
    MOVIE("movie"),
    MULTI_RECOMMEND("multiRecommend"),
    MULTI_SOURCE_ORDER("multiSourceOrder"),
    PAGE_FEATURE("pageFeature"),
    PAYMENT_CODE("paymentCode"),
    RISK_DETECT("riskDetect"),
    SCENE("scene"),
    SCENE_AWARE_CUSTOM("sceneAwareCustom"),
    SCENE_AWARE("sceneAware"),
    SEARCH_SERVICE("searchService"),
    SMS_NOTIFY("smsNotify"),
    SUBSCRIBE_FOR_NEW_EVENTS("subscribeForNewEvents"),
    SUPER_TERMINAL("superTerminal"),
    TYPHOON("typhoon"),
    UPQNR_BUSINESS("upqnrBusiness"),
    USER_PROFILING("userProfiling");

    private final String businessName;

    BusinessEnum(String businessName) {
        this.businessName = businessName;
    }

    /**
     * Returns the string given in the constructor, not name(); for FLIGHT this is flight rather
     * than FLIGHT.
     */
    public String getName() {
        return businessName;
    }
}
