/*
 * Decides whether the current A/B experiment should run policy "a" or "b", and builds the matching
 * report entity. Both methods read the AbConfig from ConfigManager and fetch the cached experiment
 * policy through AbTestingRequestUtil.getExpConfValue, which can also queue a background refresh
 * of that cache. A result counts as valid only when the config and the policy have the same
 * non-empty experiment name. Any closed, missing or invalid state yields the default policy or an
 * empty report.
 */
package com.hihonor.searchservice.server.controller.cloudsync.abtest;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.hihonor.searchservice.common.util.JsonUtil;
import com.hihonor.searchservice.server.controller.cloudsync.abtest.data.AbConfig;
import com.hihonor.searchservice.server.controller.cloudsync.abtest.data.AbReportEntity;
import com.hihonor.searchservice.server.controller.cloudsync.abtest.data.ExpGroupValue;
import com.hihonor.searchservice.server.controller.cloudsync.config.ConfigManager;

import java.util.Optional;

/**
 * ab 策略选择
 *
 */
public class AbPolicyUtil {
    private static final String TAG = "AbPolicyUtil";

    private static final String VALUE = "value";

    private AbPolicyUtil() {
    }

    /**
     * 获取ab test 策略
     */
    public static String getPolicy() {
        AbConfig abConfig = ConfigManager.getInstance().getAbConfig();
        // With no config at all, the result is hard-coded to "b" rather than a default policy.
        if (abConfig == null) {
            return "b";
        }
        // Writes "b" into the AbConfig object that ConfigManager returned, so later reads of that
        // object see the filled-in default.
        if (TextUtils.isEmpty(abConfig.getDefaultPolicy())) {
            abConfig.setDefaultPolicy("b");
        }
        // This check comes before the policy lookup, so a closed experiment never queues a cache
        // refresh.
        if (abConfig.isClose()) {
            return abConfig.getDefaultPolicy();
        }
        ExpGroupValue.AbPolicy curPolicy = AbTestingRequestUtil.getExpConfValue(abConfig, false);
        if (invalidInfo(abConfig, curPolicy)) {
            return abConfig.getDefaultPolicy();
        }

        // A full rollout returns "b" only after the policy has passed validation; an invalid
        // policy still gets the default.
        if (abConfig.isFull()) {
            return "b";
        }
        String expConfValue = getExpConfValue(curPolicy.getExpConfValue());
        if (TextUtils.isEmpty(expConfValue)) {
            expConfValue = abConfig.getDefaultPolicy();
        }
        // Only the first letter counts: "a1" gives "a", or "b" when reversed; any value not
        // starting with "a" (for example "x") gives "b", or "a" when reversed.
        if (abConfig.isReverse()) {
            return expConfValue.startsWith("a") ? "b" : "a";
        }
        return expConfValue.startsWith("a") ? "a" : "b";
    }

    /**
     * Reads only the first element of a JSON array such as [{"value":"a1"}] and returns its
     * "value" string ("a1"). An empty or null input, or an empty array, gives "" so that the
     * caller uses the default policy.
     */
    private static String getExpConfValue(String curExpConfValue) {
        if (TextUtils.isEmpty(curExpConfValue)) {
            return "";
        }
        JsonArray jsonArray = JsonUtil.getJsonArray(curExpConfValue);
        if (jsonArray == null || jsonArray.size() <= 0) {
            return "";
        }
        return jsonArray.get(0).getAsJsonObject().get(VALUE).getAsString();
    }

    /**
     * 构造ab 上报参数
     */
    public static AbReportEntity getReportEntity() {
        AbConfig abConfig = ConfigManager.getInstance().getAbConfig();
        AbReportEntity abReportEntity = new AbReportEntity();
        if (abConfig == null || abConfig.isClose()) {
            return abReportEntity;
        }
        ExpGroupValue.AbPolicy curPolicy = AbTestingRequestUtil.getExpConfValue(abConfig, false);
        if (invalidInfo(abConfig, curPolicy)) {
            return abReportEntity;
        }
        abReportEntity.setAcCloud(
                abConfig.getPlatform() != null ? abConfig.getPlatform().getTenantId() : "");
        abReportEntity.setPolicyId(curPolicy.getExpConfCode());
        abReportEntity.setGroupId(
                abConfig.getPlatform() != null ? abConfig.getPlatform().getGroupId() : "");
        return abReportEntity;
    }

    /**
     * getExpConfValue sets the policy's expName to the config's name only when it finds a matching
     * experiment, and the equality check relies on that. The first two checks come first so that
     * the equals call never runs on a missing config name.
     */
    private static boolean invalidInfo(AbConfig abConfig, ExpGroupValue.AbPolicy curPolicy) {
        return isAbConfigInvalid(abConfig)
                || isAbPolicyInvalid(curPolicy)
                || !abConfig.getExpName().equals(curPolicy.getExpName());
    }

    private static boolean isAbConfigInvalid(AbConfig abConfig) {
        // A null config and a null name both end in an empty Optional, so orElse(true) treats them
        // as invalid, the same as an empty name.
        return Optional.ofNullable(abConfig)
                .map(AbConfig::getExpName)
                .map(TextUtils::isEmpty)
                .orElse(true);
    }

    private static boolean isAbPolicyInvalid(ExpGroupValue.AbPolicy abPolicy) {
        return Optional.ofNullable(abPolicy)
                .map(ExpGroupValue.AbPolicy::getExpName)
                .map(TextUtils::isEmpty)
                .orElse(true);
    }
}
