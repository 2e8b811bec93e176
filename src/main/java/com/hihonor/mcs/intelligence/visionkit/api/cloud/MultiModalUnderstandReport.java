/*
 * Bundles one call's business, app package, session ID, API name, result and elapsed time into an
 * object that is fixed at construction and has no setters. reportToCloud serializes the instance
 * to JSON with GsonUtil, wraps that string in a HiView event under the caller's report ID together
 * with the context, submits it, then logs the same JSON.
 */
package com.hihonor.mcs.intelligence.visionkit.api.cloud;

import android.content.Context;

import com.hihonor.android.app.HiView;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.utils.GsonUtil;

/**
 * 端云多模理解上报类
 */
public class MultiModalUnderstandReport {
    public static final String TAG = "MultiModalUnderstandReport";
    /**
     * Non-static, so Gson writes it into the JSON payload, while the static TAG and MODULE_NAME
     * are skipped because Gson ignores static fields by default.
     */
    private String moduleName = "MultiModalUnderstand";
    private String business;
    private String appPackageName;
    private String sessionId;
    private String result;
    private String apiName;
    private long costTime;
    public static final String MODULE_NAME = "MultiModalUnderstand";

    /**
     * 构造端云多模理解上报类
     *
     * @param business       业务包名
     * @param appPackageName 应用包名
     * @param sessionId      会话ID
     * @param apiName        接口名称
     * @param result         接口调用结果
     * @param costTime       耗时
     */
    public MultiModalUnderstandReport(
            String business,
            String appPackageName,
            String sessionId,
            String apiName,
            String result,
            long costTime) {
        this.business = business;
        this.appPackageName = appPackageName;
        this.sessionId = sessionId;
        this.apiName = apiName;
        this.result = result;
        this.costTime = costTime;
    }

    /**
     * 端云多模理解结果上报
     *
     * @param context  应用上下文
     * @param reportId 上报ID
     */
    public void reportToCloud(Context context, int reportId) {
        // The whole payload comes from this instance's fields, so adding or renaming a field
        // changes the keys sent.
        String jsonResult = GsonUtil.toJson(this);
        // Event creation, context attachment and submission happen in one expression, so the
        // report ID and JSON must be ready first.
        HiView.report(
                HiView.byJson(reportId, jsonResult).putAppInfo(context)
        );
        VisionLog.error(TAG, "Report finish " + reportId + " all result return: " + jsonResult);
    }
}
