/*
 * Holds one routed code (its value, its type and the intents it routes to) and converts it to and
 * from a flat Bundle under three keys. Decoding succeeds only when the intent list is present; the
 * value and type fall back to defaults when they are absent.
 */
package com.hihonor.mcs.intelligence.visionkit.data.infoextractionservice;

import android.content.Intent;
import android.os.Bundle;

import com.hihonor.mcs.intelligence.visionkit.data.IDataProcessor;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

import java.util.ArrayList;

/**
 * RouteResult
 */
public class RouteResult implements IDataProcessor<RouteResult> {
    private static final String TAG = "RouteResult";
    private ArrayList<Intent> intents;
    private String codeValue;
    private int codeType;

    public String getCodeValue() {
        return codeValue;
    }

    public void setCodeValue(String codeValue) {
        this.codeValue = codeValue;
    }

    public ArrayList<Intent> getIntents() {
        return intents;
    }

    public void setIntents(ArrayList<Intent> intents) {
        this.intents = intents;
    }

    public int getCodeType() {
        return codeType;
    }

    public void setCodeType(int codeType) {
        this.codeType = codeType;
    }

    /**
     * 数据转Bundle处理; bundle格式：
     * bundle_key_code_value: 码值内容
     * bundle_key_code_type: 码类型
     * bundle_key_result_intent: 路由Intent列表
     *
     * @return 数据转为Bundle的处理后结果
     */
    @Override
    public Bundle convertToBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("bundle_key_code_value", this.codeValue);
        bundle.putInt("bundle_key_code_type", this.codeType);
        // A null intents field is stored as a null entry, which convertToVisionResult then reads
        // back as the 101 failure.
        bundle.putParcelableArrayList("bundle_key_result_intent", this.intents);
        return bundle;
    }

    /**
     * Bundle转数据处理; bundle格式：
     * bundle_key_code_value: 码值内容
     * bundle_key_code_type: 码类型
     * bundle_key_result_intent: 路由Intent列表
     *
     * @param bundle 需要转换处理的信息
     * @return 带有ResultCode和Bundle转换处理后结果的VisionResult结构
     */
    @Override
    public VisionResult<RouteResult> convertToVisionResult(Bundle bundle) {
        if (bundle == null) {
            VisionLog.error(TAG, "bundle is null");
            return new VisionResult<>(101, null);
        }
        RouteResult result = new RouteResult();
        // A missing value decodes as the empty string and a missing type as -1, so a bundle
        // holding only intents still decodes with code 0.
        result.setCodeValue(bundle.getString(
                "bundle_key_code_value", ""));
        result.setCodeType(bundle.getInt(
                "bundle_key_code_type", -1));
        // A key holding something other than an intent list also yields null here and takes the
        // 101 branch.
        ArrayList<Intent> intents = bundle.getParcelableArrayList("bundle_key_result_intent");
        if (intents != null) {
            result.setIntents(intents);
            return new VisionResult<>(0, result);
        } else {
            return new VisionResult<>(101, null);
        }
    }

    @Override
    public String toString() {
        // Prints only the code value and type; the intents are left out.
        return "CodeRouterResult{codeValue=\'" + this.codeValue + "\', codeType=" + this.codeType + "}";
    }
}
