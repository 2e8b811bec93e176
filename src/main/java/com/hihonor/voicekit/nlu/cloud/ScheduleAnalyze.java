/*
 * Sends a schedule-analysis request to the cloud and returns the raw response body.
 * getScheduleFromCloud takes the text field out of the incoming JSON, and buildScheduleRequest
 * wraps it with an endpoint object that describes the device. CloudClientUtil.requestSync then
 * posts the request to the given path. Empty input, unparsable content, a null response or a
 * non-zero code each yield an empty string rather than an exception.
 */
package com.hihonor.voicekit.nlu.cloud;

import com.google.gson.JsonObject;
import com.hihonor.aipluginengine.pdk.utils.terminal.TimeUtil;
import com.hihonor.android.os.Build;
import com.hihonor.voicekit.nlu.LogUtil;
import com.hihonor.voicekit.nlu.analyzer.utils.json.InnerJsonException;
import com.hihonor.voicekit.nlu.utils.util.JsonUtils;
import com.hihonor.voicekit.nlu.utils.util.StringUtils;
import com.hihonor.voicekit.nlu.utils.util.SystemPropertiesUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 日程系分析类
 */
public class ScheduleAnalyze {
    private static final String TAG = "ScheduleAnalyze";

    /**
     * cloud的分析
     * @param content 请求内容
     * @param apiPath 请求的路径
     * @return 云侧返回内容
     */
    public String getScheduleFromCloud(String content, String apiPath) {
        if (StringUtils.isEmpty(content)) {
            LogUtil.warning(TAG, "input text is null");
            return "";
        }
        String text = "";
        try {
            // Content that parses but has no text field gives an empty text, and that empty text
            // is still sent as a request.
            text = JsonUtils.stringToJSONObj(content).getString("text", "");
        } catch (InnerJsonException e) {
            LogUtil.error("schedule request err", e);
            return "";
        }

        String requestBody = buildScheduleRequest(text);
        Map<String, String> headers = new HashMap<>();
        headers.put("x-source", "source");
        headers.put("x-target", "target");
        // 20000L is the timeout in the unit that IntelligentAccessContext expects; the fixed x-source
        // and x-target headers go with every request.
        CloudClientUtil.ResponseData responseData = CloudClientUtil.getInstance().requestSync(apiPath, headers, requestBody, 20000L);
        // Only code 0 counts as success; a code of 1, for example, returns "" even if a body came
        // back.
        if (responseData == null) {
            LogUtil.warning(TAG, "requestCloudUpdateConfigInfo filed data is null");
            return "";
        } else if (responseData.getCode() != 0) {
            LogUtil.warning(TAG, "requestCloudUpdateConfigInfo filed code is " + responseData.getCode());
            return "";
        }

        return responseData.getResponseBody();
    }

    private String buildScheduleRequest(String text) {
        // Builds this nesting: endpoint holds device (with base and presentation), locale,
        // countryCode, timeZone and localTime, and text sits beside endpoint at the top level.
        JsonObject base = getBase();
        JsonObject presentation = getPresentation();
        JsonObject device = getDevice(base, presentation);
        JsonObject endpoint = getEndpoint(device);
        JsonObject jsonObject = new JsonObject();
        jsonObject.add("endpoint", endpoint);
        jsonObject.addProperty("text", text);

        return JsonUtils.beanToJson(jsonObject);
    }

    private static JsonObject getBase() {
        JsonObject base = new JsonObject();
        String udid = "";
        try {
            // Any exception while reading the UDID is caught, so deviceId falls back to an empty
            // string instead of stopping the request.
            udid = Build.getUDID();
        } catch (Exception e) {
            LogUtil.error(TAG, "getUDID exception:" + e.getMessage());
        }
        base.addProperty("deviceId", udid);
        base.addProperty("deviceType", "phone");
        base.addProperty("deviceModel",  SystemPropertiesUtil.getDevModel());
        base.addProperty("appVersion", SystemPropertiesUtil.getAppVersion("com.hihonor.voicekit", "1.0"));
        base.addProperty("sysVersion", SystemPropertiesUtil.getRomVersion());
        return base;
    }

    private JsonObject getPresentation() {
        JsonObject presentation = new JsonObject();
        // Orientation, network and location are fixed values, with longitude and latitude left
        // empty, so they do not reflect the device's actual state.
        presentation.addProperty("screenOrientation", "horizontal");
        presentation.addProperty("net", "wifi");

        JsonObject location = new JsonObject();
        location.addProperty("longitude", "");
        location.addProperty("latitude", "");
        location.addProperty("locationSystem", "WGS84");

        presentation.add("location", location);
        return presentation;
    }

    private JsonObject getDevice(JsonObject base, JsonObject presentation) {
        JsonObject device = new JsonObject();
        device.add("base", base);
        device.add("presentation", presentation);
        return  device;
    }

    private JsonObject getEndpoint(JsonObject device) {
        JsonObject endpoint = new JsonObject();
        endpoint.add("device", device);
        endpoint.addProperty("locale", "zh-CN");
        endpoint.addProperty("countryCode", "CN");
        // Locale, country and time zone are fixed, while localTime is taken from the current clock
        // when the request is built, so each request carries its own timestamp.
        endpoint.addProperty("timeZone", "+0800");
        String localTime = TimeUtil.getFullDateWithMill(System.currentTimeMillis());
        endpoint.addProperty("localTime", localTime);
        return endpoint;
    }

}
