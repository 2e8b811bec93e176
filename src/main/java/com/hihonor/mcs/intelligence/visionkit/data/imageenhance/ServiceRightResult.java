/*
 * Result of a service-right query, holding a message, a third-party result code string, the
 * remaining call count and the daily quota. convertToBundle writes the four fields under fixed
 * keys. convertToVisionResult reads them back into this same instance and attaches it to the
 * VisionResult only on success.
 */
package com.hihonor.mcs.intelligence.visionkit.data.imageenhance;

import android.os.Bundle;

import com.hihonor.mcs.intelligence.visionkit.data.IDataProcessor;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;

/**
 * 权益查询返回实体
 *
 */
public class ServiceRightResult implements IDataProcessor<ServiceRightResult> {
    private static final int INVALID_VALUE = -1;
    private static final String KEY_MSG = "key_msg";
    private static final String KEY_THIRD_RESULT_CODE = "third_result_code";
    /**
     * The remaining count travels under key_left_auto, a name unlike the field, so both converters
     * must keep using this constant.
     */
    private static final String KEY_TIME_LIMIT = "key_left_auto";
    private static final String KEY_DAILY_QUTO = "daily_quto";
    private static final String TAG = "TimeLimitQueryResult";

    private String msg;
    private String thirdResultCode;
    private int leftQuto;
    private int dailyQuto;

    /**
     * 获取描述内容
     *
     * @return 描述内容
     */
    public String getMsg() {
        return msg;
    }

    /**
     * 设置描述内容
     *
     * @param msg 描述内容
     */
    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * 获取底层返回码
     *
     * @return 底层返回码
     */
    public String getThirdResultCode() {
        return thirdResultCode;
    }

    /**
     * 设置底层返回码
     *
     * @param thirdResultCode 底层返回码
     */
    public void setThirdResultCode(String thirdResultCode) {
        this.thirdResultCode = thirdResultCode;
    }

    /**
     * 获取剩余调用次数
     *
     * @return 剩余调用次数
     */
    public int getLeftQuto() {
        return leftQuto;
    }

    /**
     * 设置剩余调用次数
     *
     * @param leftQuto 剩余调用次数
     */
    public void setLeftQuto(int leftQuto) {
        this.leftQuto = leftQuto;
    }

    public int getDailyQuto() {
        return dailyQuto;
    }

    /**
     * 设置每日额度
     *
     * @param dailyQuto 每日额度
     */
    public void setDailyQuto(int dailyQuto) {
        this.dailyQuto = dailyQuto;
    }

    @Override
    public Bundle convertToBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_MSG, msg);
        bundle.putString(KEY_THIRD_RESULT_CODE, thirdResultCode);
        bundle.putInt(KEY_TIME_LIMIT, leftQuto);
        bundle.putInt(KEY_DAILY_QUTO, dailyQuto);
        return bundle;
    }

    @Override
    public VisionResult<ServiceRightResult> convertToVisionResult(Bundle bundle) {
        // A missing resultCode takes Bundle.getInt's default of 0, so a reply without one is
        // treated as success, unlike the other results here.
        final int resultCode = bundle.getInt("resultCode");
        VisionResult<ServiceRightResult> result = new VisionResult<>();
        result.setResultCode(resultCode);
        // On failure the VisionResult carries only the code, with no result object, and this
        // instance is left unchanged.
        if (resultCode == 0) {
            // Missing keys fall back as follows: msg keeps its current value, the code becomes
            // "-1", and both counts become -1.
            msg = bundle.getString(KEY_MSG, msg);
            thirdResultCode = bundle.getString(KEY_THIRD_RESULT_CODE, String.valueOf(INVALID_VALUE));
            leftQuto = bundle.getInt(KEY_TIME_LIMIT, INVALID_VALUE);
            dailyQuto = bundle.getInt(KEY_DAILY_QUTO, INVALID_VALUE);
            result.setResult(this);
        }
        return result;
    }
}
