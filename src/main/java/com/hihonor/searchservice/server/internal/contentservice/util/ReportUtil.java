/*
 * Builds event-reporting records and session IDs. report copies each non-empty key with a non-null
 * value from the ordered map into a JSONObject, then sends the object under the given event ID
 * with app info attached. Nothing is sent when the map is null or empty, or when no entry survives
 * the filtering. getSessionId joins a fixed prefix, a business name mapped from the package name
 * and the current local time, using a separator.
 */
package com.hihonor.searchservice.server.internal.contentservice.util;

import android.content.Context;
import android.text.TextUtils;

import com.hihonor.android.app.HiView;
import com.hihonor.searchservice.logger.DSLog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * hiview 事件打点工具
 *
 */
public class ReportUtil {

    // 搜索业务
    public static final int SEARCH_REPORT = 991713001;

    // 搜索点击
    public static final int CLICK_REPORT = 991713002;

    public static final int MAGIC_TEXT_REPORT = 991713003;

    public static final int DATA_SEND_REPORT = 991713004;

    public static final int AI_ANALYSIS_REPORT = 991713005;

    public static final int CV_START_REPORT = 991713007;
    public static final int CV_INTERUPTTED_REPORT = 991713008;
    private static final String TAG = "ReportUtil";

    // SessionId构成: SID#businessName#time
    private static final String DEFAULT_BUSINESS_NAME = "mms";

    private static final String SID_PREFIX = "SID";

    private static final String SID_SEPARATOR = "#";

    /**
     * Only two package names have their own business names; any other package, including null,
     * falls back to DEFAULT_BUSINESS_NAME.
     */
    private static final Map<String, String> BUSINESS_MAP = new HashMap<String, String>() {
        {
            put("com.hihonor.notepad", "notepad");
            put("com.hihonor.photos", "gallery");
        }
    };

    /**
     * SimpleDateFormat is not thread-safe, so getSessionId formats inside a block synchronized on
     * this shared instance; it uses the default time zone.
     */
    private static final DateFormat SID_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    /**
     * hiview 事件上报方法
     *
     * @param context 上下文
     * @param eventId 事件id
     * @param paramMap 参数map, key为string类型
     */
    public static void report(Context context, int eventId, LinkedHashMap<String, Object> paramMap) {
        if (paramMap == null || paramMap.isEmpty()) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        for (String key : paramMap.keySet()) {
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            Object value = paramMap.get(key);
            if (value == null) {
                continue;
            }
            try {
                jsonObject.put(key, value);
            } catch (JSONException e) {
                // A key that fails is logged and skipped, and the remaining keys still go into the
                // record.
                DSLog.e(TAG, "json exception" + key);
            }
        }
        if (jsonObject.length() == 0) {
            return;
        }
        try {
            // Any exception thrown while building or sending the record is logged instead of
            // reaching the caller.
            HiView.report(HiView.byJson(eventId, jsonObject).putAppInfo(context.getApplicationContext()));
        } catch (Exception e) {
            DSLog.et(TAG, "Hiview report exception %s", e.getMessage());
        }
    }

    public static String getBusinessName(String pkgName) {
        return BUSINESS_MAP.getOrDefault(pkgName, DEFAULT_BUSINESS_NAME);
    }

    public static String getSessionId(String pkgName) {
        String time;
        synchronized (SID_FORMAT) {
            time = SID_FORMAT.format(System.currentTimeMillis());
        }
        // For a package mapped to "gallery", the result looks like SID#gallery#yyyy-MM-dd
        // HH:mm:ss.SSS filled with the current time.
        return SID_PREFIX + SID_SEPARATOR + getBusinessName(pkgName) + SID_SEPARATOR
                + time;
    }

}
