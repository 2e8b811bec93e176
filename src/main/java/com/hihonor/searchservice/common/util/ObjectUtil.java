package com.hihonor.searchservice.common.util;

import com.hihonor.searchservice.logger.DSLog;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;

/**
 * Description:An utility class about object.
 */
public class ObjectUtil {
    private static final String TAG = "ObjectUtil";

    /**
     * Static helpers only; the class is not meant to be instantiated.
     */
    private ObjectUtil() {
    }

    /**
     * 判断对象是否为null或者对象指代的信息为空。
     *
     * @param object 任意类型对象
     * @param <T> 判定对象的类型
     * @return 判定结果
     */
    public static <T> boolean isNull(T object) {
        // Same test as isEmpty, so "" or an empty list also counts as null here.
        return isEmpty(object);
    }

    /**
     * 检查传入对象是否为null，不是null就返回，是null就抛出空指针异常。
     *
     * @param object 任意类型对象
     * @param <T> 需要检查为null的对象的类型
     * @return 对象本身
     */
    public static <T> T checkNotNull(T object) {
        // Throws NullPointerException on null; otherwise returns the argument unchanged.
        return Objects.requireNonNull(object);
    }

    /**
     * 让入参对象在无法被中断的情况下等待。
     *
     * @param object 任意类型入参对象
     * @param <T> 对象类型
     */
    public static <T> void waitWithoutInterrupt(T object) {
        // The caller must hold the monitor of object, or wait throws IllegalMonitorStateException.
        // Returns after a notify, or after an interrupt, which is only logged.
        if (object == null) {
            return;
        }

        try {
            object.wait();
        } catch (InterruptedException e) {
            DSLog.i(TAG, "unexpected interrupt: " + object);
        }
    }

    /**
     * 对对象进行判定并返回布尔值。false表示对象为null或者对象指代的信息为空。
     *
     * @param object 任意类型对象
     * @param <T> 对象的类型
     * @return 判定结果
     */
    public static <T> boolean isNotNull(T object) {
        return !isNull(object);
    }

    /**
     * 判断入参是否为空，包含null和空集合两种情况，判断的集合类型包含列表、集合、数组和Map。
     *
     * @param object 任意类型对象
     * @param <T> 需要进行判定的对象类型
     * @return true表示对象不为null且对象指代的集合不为空
     */
    public static <T> boolean isNotEmpty(T object) {
        return !isEmpty(object);
    }

    /**
     * 判断对象是否为空。
     *
     * @param object 任意类型对象
     * @param <T> 入参对象的类型
     * @return true表示对象为空
     */
    public static <T> boolean isEmpty(T object) {
        if (object == null) {
            return true;
        }
        // Array.getLength also handles primitive arrays such as int[], which are not Object[].
        if (object.getClass().isArray()) {
            return Array.getLength(object) == 0;
        } else if (object instanceof CharSequence) {
            // Only length counts here, so "  " is not empty, unlike TextUtils.isEmpty.
            return ((CharSequence) object).length() == 0;
        } else if (object instanceof Collection) {
            return ((Collection<?>) object).isEmpty();
        } else if (object instanceof Map) {
            return ((Map<?, ?>) object).isEmpty();
        }
        // Any other non-null object is never empty.
        return false;
    }
}
