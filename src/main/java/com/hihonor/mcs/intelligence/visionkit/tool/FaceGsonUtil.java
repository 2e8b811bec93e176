package com.hihonor.mcs.intelligence.visionkit.tool;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

/**
 * json工具类.
 */
public class FaceGsonUtil {
    private static final String TAG = "FaceGsonUtil";

    private FaceGsonUtil() {
    }

    /**
     * 获取json解析类.
     *
     * @return Gson.
     */
    public static Gson getInstance() {
        return GsonHolder.INSTANCE;
    }

    private static class GsonHolder {
        /**
         * serializeSpecialFloatingPointValues lets NaN and Infinity be written as JSON instead of
         * making Gson throw.
         */
        private static final Gson INSTANCE = new GsonBuilder().serializeSpecialFloatingPointValues().create();
    }

    /**
     * json转对象.
     *
     * @param content json字符串.
     * @param type    需要转换的类类型.
     * @param <T>     范型.
     * @return 标准化输出.
     */
    public static <T> Optional<T> fromJson(final String content, final Type type) {
        // Empty input or a null type returns an empty Optional without parsing.
        if (TextUtils.isEmpty(content) || type == null) {
            VisionLog.error(TAG, "Failed to parse json, invalid parameter");
            return Optional.empty();
        }
        Optional<T> value = Optional.empty();
        // Only syntax errors are caught and turned into an empty Optional; other Gson runtime
        // exceptions still propagate.
        try {
            // A JSON literal null parses to null, which ofNullable also turns into an empty
            // Optional.
            value = Optional.ofNullable(FaceGsonUtil.getInstance().fromJson(content, type));
        } catch (JsonSyntaxException exception) {
            VisionLog.error(TAG, "fromJson fail:" + exception.getMessage());
        }
        return value;
    }

    /**
     * json转对象.
     *
     * @param content json字符串.
     * @param type    需要转换的类类型.
     * @param <T>     范型.
     * @return 标准化输出.
     */
    public static <T> Optional<T> fromJson(final String content, final Class<T> type) {
        if (TextUtils.isEmpty(content) || type == null) {
            VisionLog.error(TAG, "Failed to parse json, invalid parameter");
            return Optional.empty();
        }
        Optional<T> value = Optional.empty();
        try {
            value = Optional.ofNullable(FaceGsonUtil.getInstance().fromJson(content, type));
        } catch (JsonSyntaxException exception) {
            VisionLog.error(TAG, "fromJson fail:" + exception.getMessage());
        }
        return value;
    }

    /**
     * 对象转Json.
     *
     * @param object 需要转换的对象.
     * @param <T>    范型.
     * @return 转换后的json字符串.
     */
    public static <T> String toJson(final T object) {
        // Unlike toBytes, a null object is passed straight to Gson here, which writes the text
        // "null".
        return FaceGsonUtil.getInstance().toJson(object);
    }

    /**
     * 对象转Json.
     *
     * @param jsnobject  需要转换的对象.
     * @param objectType 需要转换对象的类类型.
     * @param <T>        范型.
     * @return 转换后的json字符串.
     */
    public static <T> String toJson(final T jsnobject, final Type objectType) {
        return FaceGsonUtil.getInstance().toJson(jsnobject, objectType);
    }

    /**
     * 对象转Bytes.
     *
     * @param object 需要转换的对象.
     * @param <T>    范型.
     * @return 转换后的bytes数据.
     */
    public static <T> Optional<byte[]> toBytes(final T object) {
        if (object == null) {
            return Optional.empty();
        }
        // Null input and an empty serialization both give an empty Optional; the result otherwise
        // is UTF-8 JSON bytes.
        final String jsonStr = toJson(object);
        if (TextUtils.isEmpty(jsonStr)) {
            return Optional.empty();
        }
        return Optional.of(jsonStr.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * bytes转对象.
     *
     * @param objectData json字符串.
     * @param clazz      需要转换的类类型.
     * @param <T>        范型.
     * @return 标准化输出.
     */
    public static <T> Optional<T> toObject(final byte[] objectData, final Class<T> clazz) {
        if (objectData == null || objectData.length == 0) {
            VisionLog.error(TAG, "param is illegal");
            return Optional.empty();
        }
        // Bytes are decoded as UTF-8, matching toBytes, so a toBytes result round-trips through
        // here.
        return fromJson(new String(objectData, StandardCharsets.UTF_8), clazz);
    }
}
