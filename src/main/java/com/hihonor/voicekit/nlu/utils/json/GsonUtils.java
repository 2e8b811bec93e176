/*
 * Wraps a single shared Gson JsonParser and supplies the type checks and number conversion that
 * the Inner JSON wrappers use when they store or read values. The checks look at the runtime class
 * of a value, and parseNumber turns a parsed JSON number into the narrowest Java number type it
 * can.
 */
package com.hihonor.voicekit.nlu.utils.json;

import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.internal.LazilyParsedNumber;
import com.hihonor.voicekit.nlu.LogUtil;

import java.util.Collection;
import java.util.Objects;
import java.util.TimeZone;

/**
 * 基于Gson的JSON数据解析工具
 */
public class GsonUtils {
    private static final String TAG = "GsonUtils";
    /**
     * 十进制
     */
    private static final int DECIMAL_UNIT = 10;
    /**
     * 八进制
     */
    private static final int OCTAL_UNIT = 8;
    /**
     * 十六进制
     */
    private static final int HEXADECIMAL_UNIT = 16;
    /**
     * 进制字符串起始位置
     */
    private static final int OCTAL_NUM_INDEX_START = 1;
    private static final int HEXADECIMAL_NUM_INDEX_START = 2;
    /**
     * One parser instance is shared by every caller through getJsonParser.
     */
    private static JsonParser parser = new JsonParser();

    private GsonUtils() {
    }

    /**
     * 获取json解析器
     *
     * @return json解析器
     */
    public static JsonParser getJsonParser() {
        return parser;
    }

    /**
     * 判断对象是否为数字,Integer|Long|Float|Double
     *
     * @param asObject 待判断的对象
     * @return 返回类型: boolean
     */
    public static boolean isNumber(Object asObject) {
        if (Objects.isNull(asObject)) {
            return false;
        }

        // The four boxed number classes are final, so each check matches only that exact class;
        // Short, Byte or BigDecimal give false.
        if (Integer.class.isAssignableFrom(asObject.getClass())) {
            return true;
        }

        if (Long.class.isAssignableFrom(asObject.getClass())) {
            return true;
        }

        if (Float.class.isAssignableFrom(asObject.getClass())) {
            return true;
        }

        if (Double.class.isAssignableFrom(asObject.getClass())) {
            return true;
        }

        return false;

    }

    /**
     * 判断对象是否为集合类型
     *
     * @param asObject 待判断的对象
     * @return 返回类型: boolean
     */
    public static boolean isCollection(Object asObject) {
        if (Objects.isNull(asObject)) {
            return false;
        }

        return Collection.class.isAssignableFrom(asObject.getClass());
    }

    /**
     * 将数字解析为Integer、Long或Double型数据
     *
     * @param json 待解析的JsonPrimitive对象
     * @return 解析后的数据
     */
    public static Object parseNumber(JsonPrimitive json) {
        if (Objects.isNull(json)) {
            return null;
        }

        Number num = json.getAsNumber();

        // Numbers that are not lazily parsed already have a concrete type and are returned
        // unchanged.
        if (!LazilyParsedNumber.class.isAssignableFrom(num.getClass())) {
            return num;
        }

        String numString = json.getAsString();

        // Text without a dot is tried as a whole number first; text such as "1e3" also enters
        // here, fails to parse as a long and ends up as the Double 1000.0 below.
        if (numString.indexOf('.') == -1) {
            String digits;
            int toRadix;
            // A hex prefix is cut off before parsing, so "0x1F" becomes digits "1F" in radix 16,
            // giving 31.
            if (numString.startsWith("0x") || numString.startsWith("0X")) {
                digits = numString.substring(HEXADECIMAL_NUM_INDEX_START);
                toRadix = HEXADECIMAL_UNIT;
            } else if (numString.startsWith("0") && numString.length() > OCTAL_NUM_INDEX_START) {
                digits = numString.substring(OCTAL_NUM_INDEX_START);
                toRadix = OCTAL_UNIT;
            } else {
                digits = numString;
                toRadix = DECIMAL_UNIT;
            }
            try {
                long longValue = Long.parseLong(digits, toRadix);
                // Values in int range come back as Integer, larger ones as Long, e.g. 3000000000
                // stays a Long.
                if (longValue <= Integer.MAX_VALUE && longValue >= Integer.MIN_VALUE) {
                    return (int) longValue;
                }
                return longValue;
            } catch (NumberFormatException ex1) {
                // A failed whole-number parse falls through to the Double attempt; for example
                // "08" is not valid octal, so it becomes 8.0.
                LogUtil.error(TAG, "number format error.", ex1);
            }
        }

        // 整数解析失败或带小数点时按Double解析
        try {
            num = Double.valueOf(numString);
        } catch (NumberFormatException ex1) {
            LogUtil.error(TAG, "number format error.", ex1);
        }

        // If the Double parse also fails, the original lazily parsed number is returned.
        return num;
    }

    /**
     * 判断对象是否为字符串
     *
     * @param asObject 待判断的对象
     * @return 返回类型: boolean
     */
    public static boolean isString(Object asObject) {
        if (Objects.isNull(asObject)) {
            return false;
        }

        return String.class.isAssignableFrom(asObject.getClass());
    }

    /**
     * 判断对象是否为{@link java.util.TimeZone}
     *
     * @param asObject 待判断的对象
     * @return 返回类型: boolean
     */
    public static boolean isTimeZone(Object asObject) {
        if (Objects.isNull(asObject)) {
            return false;
        }

        return TimeZone.class.isAssignableFrom(asObject.getClass());
    }
}
