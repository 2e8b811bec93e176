/*
 * Keeps a cached copy of the A/B platform's experiment data and resolves the policy for one
 * experiment from it. getExpConfValue reads the cached AbTestResp JSON from SharedPreferences
 * ("searchCloudConfig"/"ab_resp_key"), then queues updateAbGroupValueIfNeed on
 * Task.DEFAULT_EXECUTOR. That task calls updateAbGroupValue when there is no cache or the cache is
 * more than 24 hours old. updateAbGroupValue POSTs to the platform and stores the response with
 * its update time. An empty reply still stores a time-stamped record, so the next try waits a day.
 */
package com.hihonor.searchservice.server.controller.cloudsync.abtest;

import com.google.gson.JsonObject;
import com.hihonor.searchservice.basic.server.framework.taskflow.Task;
import com.hihonor.searchservice.common.util.JsonUtil;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.controller.cloudsync.abtest.data.AbConfig;
import com.hihonor.searchservice.server.controller.cloudsync.abtest.data.AbTestResp;
import com.hihonor.searchservice.server.controller.cloudsync.abtest.data.ExpGroupValue;
import com.hihonor.searchservice.server.controller.dfx.util.ServiceSwitchUtil;
import com.hihonor.searchservice.server.util.SharedPrefsUtils;
import com.hihonor.searchservice.server.util.SwitchControllerUtils;
import com.hihonor.searchservice.server.util.SystemUtils;
import com.hihonor.searchservice.tools.DeviceUtil;
import com.hihonor.searchservice.tools.EnvUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AbTestingRequestUtil {
    private static final String TAG = "AbTestingRequestUtil";

    private static final String TENANT_ID_KEY = "tenantId";

    private static final String APP_ID_KEY = "appId";

    private static final String GROUP_ID_KEY = "groupId";

    private AbTestingRequestUtil() {
    }

    /**
     * Obtain ab information from the platform.
     *
     * @param abConfig ab查询参数配置
     */
    public static void updateAbGroupValue(AbConfig abConfig) {
        // A closed config also skips the network call when it reaches this method from the
        // background refresh.
        if (abConfig == null || abConfig.isClose()) {
            DSLog.it(TAG, "ab is close");
            return;
        }
        AbConfig.PlatformInfo platformInfo = abConfig.getPlatform();
        // Every gate must pass: platform info present, SystemUtils.isChina(), network access
        // allowed, and the service switch on; otherwise nothing is requested or stored.
        if (platformInfo == null
                || !SystemUtils.isChina()
                || !SwitchControllerUtils.isNetworkAccess()
                || !ServiceSwitchUtil.getServiceSwitchStatus()) {
            DSLog.et(TAG, "platformInfo is null or not support request");
            return;
        }

        try {
            String requestBody = getRequestBody(platformInfo);
            Map<String, String> header = new HashMap<>();
            String abResponse =
                    OkHttpUtil.post(platformInfo.getGetExpInfoUrl(), requestBody, header);
            AbTestResp abTestResp = JsonUtil.jsonToBean(abResponse, AbTestResp.class);
            // An empty reply stores a record holding only the current time. This replaces any
            // earlier cached experiments and holds off another request for 24 hours.
            if (abTestResp == null
                    || abTestResp.getData() == null
                    || abTestResp.getData().isEmpty()) {
                DSLog.et(TAG, "request ab platform failed");
                saveAbTestRespWithUpdateTime(System.currentTimeMillis());
                return;
            }
            abTestResp.setUpdateTime(System.currentTimeMillis());
            SharedPrefsUtils.setStringPreference(
                    EnvUtil.getInstance().getContext(),
                    "searchCloudConfig",
                    "ab_resp_key",
                    JsonUtil.beanToJson(abTestResp));
            DSLog.it(TAG, "update ab suc");
        } catch (IOException e) {
            DSLog.et(TAG, "Get abConfig from cloud failed : " + e.getMessage());
        }
    }

    /**
     * Builds {"tenantId":..,"appId":..,"groupId":..,"abRouterVariable":{"udid":<device id>}}; the
     * device id is what the platform can use to route this device to a group.
     */
    private static String getRequestBody(AbConfig.PlatformInfo wisePlatform) {
        JsonObject requestBodyJson = new JsonObject();
        requestBodyJson.addProperty(TENANT_ID_KEY, wisePlatform.getTenantId());
        requestBodyJson.addProperty(APP_ID_KEY, wisePlatform.getAppId());
        requestBodyJson.addProperty(GROUP_ID_KEY, wisePlatform.getGroupId());
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty(
                "udid",
                DeviceUtil.getDevicesId(EnvUtil.getInstance().getContext()));
        requestBodyJson.add("abRouterVariable", jsonObject);
        return JsonUtil.beanToJson(requestBodyJson);
    }

    private static void saveAbTestRespWithUpdateTime(long updateTime) {
        AbTestResp abTestResp = new AbTestResp();
        abTestResp.setUpdateTime(updateTime);
        SharedPrefsUtils.setStringPreference(
                EnvUtil.getInstance().getContext(),
                "searchCloudConfig",
                "ab_resp_key",
                JsonUtil.beanToJson(abTestResp));
    }

    /**
     * 获取abTest 的 value值
     *
     * @param abConfig ab 查询参数
     * @param isBestPolicy 当前未使用
     * @return 当前配置的值实例
     */
    public static ExpGroupValue.AbPolicy getExpConfValue(AbConfig abConfig, boolean isBestPolicy) {
        AbTestResp abTestResp = getAbTestResp();
        ExpGroupValue.AbPolicy abPolicy = new ExpGroupValue.AbPolicy();
        // The refresh runs asynchronously and works from the snapshot read above, so this call
        // always answers from the old cache and an update shows up only on a later call.
        Task.DEFAULT_EXECUTOR.execute(() -> updateAbGroupValueIfNeed(abTestResp, abConfig));
        if (abTestResp == null) {
            DSLog.et(TAG, "abTestResp is null");
            return abPolicy;
        }
        List<ExpGroupValue> expGroupValues = abTestResp.getData();
        if (expGroupValues == null || expGroupValues.isEmpty()) {
            DSLog.et(TAG, "expGroupValues is null or empty");
            return abPolicy;
        }
        // Experiments from every group are merged into one list; groups with no experiments are
        // skipped.
        List<ExpGroupValue.Experiment> expList = new ArrayList<>();
        for (ExpGroupValue expGroupValue : expGroupValues) {
            if (expGroupValue.getExperiments() == null
                    || expGroupValue.getExperiments().isEmpty()) {
                continue;
            }
            expList.addAll(expGroupValue.getExperiments());
        }
        // The loop does not stop at the first match, so the first policy of the last experiment
        // with a matching name wins. If a matching experiment has no policies, whatever abPolicy
        // holds at that moment is returned: a blank one, or one from an earlier match.
        for (ExpGroupValue.Experiment exp : expList) {
            if (!exp.getExpName().equals(abConfig.getExpName())) {
                continue;
            }
            List<ExpGroupValue.AbPolicy> abPolicies = exp.getPolicy();
            if (abPolicies == null || abPolicies.isEmpty()) {
                DSLog.et(TAG, "abPolicies is null or empty");
                return abPolicy;
            }
            abPolicy = abPolicies.get(0);
            // Setting the name on the deserialized copy is what lets AbPolicyUtil.invalidInfo
            // recognise a matched policy.
            abPolicy.setExpName(abConfig.getExpName());
        }
        return abPolicy;
    }

    /**
     * The static synchronized lock makes queued refreshes run one at a time. Each one checks the
     * snapshot it was given, not a fresh read of the cache.
     */
    private static synchronized void updateAbGroupValueIfNeed(
            AbTestResp abTestResp, AbConfig abConfig) {
        if (abTestResp == null
                || abTestResp.getUpdateTime() < (System.currentTimeMillis() - (24 * 3600 * 1000L))) {
            updateAbGroupValue(abConfig);
        }
    }

    /**
     * Callers treat a null result as having no cached response.
     */
    private static AbTestResp getAbTestResp() {
        return JsonUtil.jsonToBean(
                SharedPrefsUtils.getStringPreference(
                        EnvUtil.getInstance().getContext(),
                        "searchCloudConfig",
                        "ab_resp_key",
                        ""),
                AbTestResp.class);
    }
}
