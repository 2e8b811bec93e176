/*
 * Static helpers for the Inner JSON wrappers: one shared Gson JsonParser, class checks that decide
 * how a value is stored, and conversion of parsed Gson numbers into Integer, Long or Double. The
 * wrappers call the check methods to choose a path. Strings and the four boxed number types become
 * JSON primitives; other values are parsed from their toString text. When a number is read back,
 * parseNumber gives Java callers a concrete boxed type instead of Gson's lazy number.
 */
package com.hihonor.voicekit.nlu.analyzer.utils.json;

import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.internal.LazilyParsedNumber;
import com.hihonor.voicekit.nlu.analyzer.LogUtil;

import java.util.Collection;
import java.util.Objects;
import java.util.TimeZone;

/**
 * GsonUtils.
 *
 */
public class GsonUtils {
    private static final int HEXADECIMAL_UNIT = 16;
    private static final int DECIMAL_UNIT = 10;
    private static final int OCTAL_UNIT = 8;
    private static final int HEXADECIMAL_NUM_INDEX_START = 2;
    private static final int OCTAL_NUM_INDEX_START = 1;
    private static final String TAG = "GsonUtils";
    /**
     * A single parser instance, handed to every caller through getJsonParser.
     */
    private static JsonParser parser = new JsonParser();

    private GsonUtils() {

    }

    /**
     * 获取Gson的JsonParser实例.
     *
     * @return JsonParser
     */
    public static JsonParser getJsonParser() {
        return parser;
    }

    /**
     * isNumber.
     *
     * @param object object is a numberValue
     * @return true if it is a numberValue
     */
    public static boolean isNumber(Object object) {
        if (Objects.isNull(object)) {
            return false;
        } else if (Integer.class.isAssignableFrom(object.getClass())) {
            return true;
        } else if (Long.class.isAssignableFrom(object.getClass())) {
            return true;
        } else if (Float.class.isAssignableFrom(object.getClass())) {
            return true;
        } else if (Double.class.isAssignableFrom(object.getClass())) {
            return true;
        }
        return false;
    }

    /**
     * isCollection.
     *
     * @param object object is a collectionValue
     * @return true if it is a collection
     */
    public static boolean isCollection(Object object) {
        if (Objects.isNull(object)) {
            return false;
        }
        // Matches any implementation of Collection, such as a List or a Set.
        return Collection.class.isAssignableFrom(object.getClass());
    }

    /**
     * parseNumber.
     *
     * @param value value is a JsonPrimitive
     * @return Object
     */
    public static Object parseNumber(JsonPrimitive value) {
        if (Objects.isNull(value)) {
            return null;
        }
        Number jsonNum = value.getAsNumber();
        // Only numbers that Gson parsed from text (LazilyParsedNumber) are converted; a Number
        // that was added directly comes back unchanged at the end.
        if (LazilyParsedNumber.class.isAssignableFrom(jsonNum.getClass())) {
            String numValue = value.getAsString();
            int point = numValue.indexOf('.');

            // Text without a decimal point is first tried as an integer. Text with an exponent,
            // such as "1e5", has no point, fails the integer parse and ends as 100000.0 from
            // Double.valueOf.
            if (point == -1) {
                String digits = numValue;
                int radix = DECIMAL_UNIT;
                if (digits.startsWith("0x") || digits.startsWith("0X")) {
                    digits = digits.substring(HEXADECIMAL_NUM_INDEX_START);
                    radix = HEXADECIMAL_UNIT;
                } else if (digits.startsWith("0") && numValue.length() > 1) {
                    radix = OCTAL_UNIT;
                    digits = digits.substring(OCTAL_NUM_INDEX_START);
                }
                try {
                    long num = Long.parseLong(digits, radix);
                    // Values that fit in an int come back as Integer. For example, "42" gives
                    // Integer 42, while "3000000000" exceeds Integer.MAX_VALUE and gives Long.
                    if (num > Integer.MAX_VALUE || num < Integer.MIN_VALUE) {
                        return num;
                    } else {
                        return (int) num;
                    }
                } catch (NumberFormatException e) {
                    // The error is logged and parsing falls through to Double. For example, "09"
                    // is not valid octal, so it becomes 9.0.
                    LogUtil.error(TAG, "number format error.", e);
                }
            }
            try {
                return Double.valueOf(numValue);
            } catch (NumberFormatException e) {
                LogUtil.error(TAG, "number format error.", e);
            }
        }
        // If both parses fail, the caller gets Gson's own number object.
        return jsonNum;
    }

    /**
     * isString.
     *
     * @param object object is String
     * @return true if it is a String
     */
    public static boolean isString(Object object) {
        if (Objects.isNull(object)) {
            return false;
        }
        return String.class.isAssignableFrom(object.getClass());
    }

    /**
     * isTimeZone.
     *
     * @param object object is TimeZone
     * @return true if it is a TimeZone
     */
    public static boolean isTimeZone(Object object) {
        if (Objects.isNull(object)) {
            return false;
        }
        return TimeZone.class.isAssignableFrom(object.getClass());
    }
}
