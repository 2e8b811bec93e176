package com.hihonor.searchservice.common.util;

import com.hihonor.searchservice.logger.DSLog;

import java.util.List;

/**
 * common util
 *
 */
public class ConvertDataUtil {
    /**
     * Long类型默认值
     */
    public static final Long DEFAULT_LONG = 0L;

    /**
     * Float类型默认值
     */
    public static final Float DEFAULT_FLOAT = 0F;

    /**
     * Double类型默认值
     */
    public static final Double DEFAULT_DOUBLE = 0d;

    /**
     * Integer类型默认值
     */
    public static final Integer DEFAULT_INTEGER = 0;

    private static final String TAG = "ConvertDataUtil";

    // 构造函数
    private ConvertDataUtil() {
    }

    /**
     * convertIntegerValue
     * string to int
     *
     * @param value        value
     * @param defaultValue defaultValue
     * @return int
     */
    public static int convertToInteger(String value, int defaultValue) {
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        try {
            // Integer parsing is tried first; on failure a float form such as "3.7" is accepted
            // and truncated toward zero, giving 3.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            DSLog.et(TAG, "NumberFormatException in Integer.parseInt");
            try {
                Float valueFloat = Float.valueOf(value.trim());
                return valueFloat.intValue();
            } catch (NumberFormatException e1) {
                DSLog.et(TAG, "NumberFormatException in Float.valueOf ");
            }
        }
        // Reached only when both integer and float parsing fail.
        return defaultValue;
    }

    /**
     * convertLongValue
     * string to long
     *
     * @param value        value
     * @param defaultValue defaultValue
     * @return long
     */
    public static Long convertToLong(String value, long defaultValue) {
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            DSLog.et(TAG, "Long.parseLong Exception");
        }
        return defaultValue;
    }

    /**
     * convertDoubleValue
     * string to double
     *
     * @param value        value
     * @param defaultValue defaultValue
     * @return Double
     */
    public static double convertToDouble(String value, double defaultValue) {
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            DSLog.et(TAG, "Double.parseDouble Exception");
        }
        return defaultValue;
    }

    /**
     * convertFloatValue
     * string to Float
     *
     * @param value        value
     * @param defaultValue defaultValue
     * @return float
     */
    public static float convertToFloat(String value, float defaultValue) {
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        try {
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            DSLog.et(TAG, "Float.parseFloat Exception");
        }
        return defaultValue;
    }

    /**
     * List to float array
     *
     * @param list list
     * @return float array
     */
    public static float[] transListToArray(List<Float> list) {
        // Returns null, not an empty array, for a null or empty list. A null element throws
        // NullPointerException on unboxing.
        if (list == null || list.isEmpty()) {
            return null;
        }
        float[] arr = new float[list.size()];
        for (int i = 0; i < list.size(); i++) {
            arr[i] = list.get(i);
        }
        return arr;
    }
}
