/*
 * Holds two values shared by one reporting session: the calling app's package name, read through
 * ReportAllUtil when the object is built, and a random UUID session id. genSessionId replaces the
 * id with a new one, and setAppPackageName reads the name again from a new Context.
 */
package com.hihonor.mcs.intelligence.vision.report;

import android.content.Context;

import java.util.UUID;

/**
 * BaseReportContext
 */
public class BaseReportContext {
    private String appPackageName;
    private String sessionId;

    /**
     * constructor
     *
     * @param context context
     */
    public BaseReportContext(Context context) {
        appPackageName = ReportAllUtil.getAppPackageName(context);
        sessionId = UUID.randomUUID().toString();
    }

    public void setAppPackageName(Context context) {
        this.appPackageName = ReportAllUtil.getAppPackageName(context);
    }

    public void genSessionId() {
        this.sessionId = UUID.randomUUID().toString();
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public String getSessionId() {
        return sessionId;
    }
}
