/*
 * Builds flat JSON event payloads for image-segmentation calls, sends them through HiView and logs
 * each payload at debug level. Both report methods fill a LinkedHashMap in a fixed order, which
 * the JSON fields keep. Each serializes the map with Gson and reports it only if the HiView class
 * can be loaded. A third helper joins string lists with a pipe.
 */
package com.hihonor.mcs.intelligence.vision.report;

import android.content.Context;

import com.google.gson.Gson;
import com.hihonor.aipluginengine.pdk.utils.log.RunLog;
import com.hihonor.android.app.HiView;

import java.util.LinkedHashMap;
import java.util.List;

public class ReportUtils {
    private static final String TAG = "ReportUtils";

    private ReportUtils() {}

    /**
     * Each call counts as one event, since counts is fixed at 1, and stores costTime and resCode
     * under costTime and result. If HiView cannot be loaded, Class.forName throws, the report is
     * skipped and the error is logged, but the debug line still prints. Only that exception is
     * caught, so anything else thrown by the report call reaches the caller.
     */
    public static void reportCommon(Context context, int eventID, String softName, String softPkg,
        String spanId, long costTime, String resCode, String methods) {
        LinkedHashMap<String, Object> reportMap = new LinkedHashMap<>();
        reportMap.put("userType", DataPlatformUtil.getUserType());
        reportMap.put("cityCode", DataPlatformUtil.getCityCode(context, softName));
        reportMap.put("business", softName);
        reportMap.put("appPackageName", softPkg);
        reportMap.put("sessionId", spanId);
        reportMap.put("serviceName", "vision-processing-service");
        reportMap.put("moduleName", "ImageSegment");
        reportMap.put("apiName",methods);
        reportMap.put("result",resCode);
        reportMap.put("costTime",costTime);
        reportMap.put("counts", 1);
        String json = new Gson().toJson(reportMap);

        try {
            if (Class.forName("com.hihonor.android.app.HiView") != null) {
                HiView.report(HiView.byJson(eventID, json).putAppInfo(context));
            }
        } catch (final ClassNotFoundException e) {
            RunLog.e(TAG, "ClassNotFoundException = " + e.getMessage());
        }
        RunLog.d(TAG, "report eventId = " + eventID + " content = " + json);
    }

    /**
     * Differs from reportCommon only in storing resCode under type instead of result and in
     * carrying no costTime.
     */
    public static void reportImageSegment(Context context, int eventId, String softName, String softPkg,
        String spanId, String resCode, String methods) {
        LinkedHashMap<String, Object> reportMap = new LinkedHashMap<>();
        reportMap.put("userType", DataPlatformUtil.getUserType());
        reportMap.put("cityCode", DataPlatformUtil.getCityCode(context, softName));
        reportMap.put("business", softName);
        reportMap.put("appPackageName", softPkg);
        reportMap.put("sessionId", spanId);
        reportMap.put("serviceName", "vision-processing-service");
        reportMap.put("moduleName", "ImageSegment");
        reportMap.put("apiName",methods);
        reportMap.put("type",resCode);
        reportMap.put("counts", 1);
        String json = new Gson().toJson(reportMap);

        try {
            if (Class.forName("com.hihonor.android.app.HiView") != null) {
                HiView.report(HiView.byJson(eventId, json).putAppInfo(context));
            }
        } catch (final ClassNotFoundException e) {
            RunLog.e(TAG, "ClassNotFoundException = " + e.getMessage());
        }
        RunLog.d(TAG, "report eventId = " + eventId + " content = " + json);
    }

    /**
     * Joins in list order, so ["a", "b"] gives "a|b" and a one-element list gives that element
     * unchanged.
     */
    public static String valueListToString(List<String> arrayList) {
        return String.join("|", arrayList);
    }
}
