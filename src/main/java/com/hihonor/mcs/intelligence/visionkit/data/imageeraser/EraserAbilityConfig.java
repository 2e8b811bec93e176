/*
 * Reads the provider type stored under the "service_provider_type" key of a caller's extra-info
 * map and reports whether it equals 0, the type value of the enum's first constant. A null map, a
 * missing key or a value that is not an Integer all yield false.
 */
package com.hihonor.mcs.intelligence.visionkit.data.imageeraser;

import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

import java.util.Map;
import java.util.Optional;

/**
 * 取图算法配置类
 *
 */
public class EraserAbilityConfig {
    private static final String TAG = "EraserAbilityConfig";

    private EraserAbilityConfig() {
    }

    /**
     * Returns true only when the lookup yields an Integer equal to 0. For example, a map holding
     * Integer 1 gives false, and so does one holding the Long 0L.
     */
    public static boolean isHonorAbility(Map<Object, Object> extraInfo) {
        Optional<Integer> type = getAbilityType(extraInfo);
        if (!type.isPresent()) {
            return false;
        }
        VisionLog.info(TAG, "extraInfo ability type is: " + type.get());
        return type.get().intValue() == AbilityType.HONOR.getType();
    }

    /**
     * An empty Optional means there is no usable type: the map is null, the key is absent, or the
     * value is not an Integer.
     */
    private static Optional<Integer> getAbilityType(Map<Object, Object> extraInfo) {
        if (extraInfo == null) {
            VisionLog.error(TAG, "extraInfo is null when getAbilityType");
            return Optional.empty();
        }

        final String serviceProviderType = "service_provider_type";
        if (!extraInfo.containsKey(serviceProviderType)) {
            VisionLog.warn(TAG, "key not found in extraInfo when getAbilityType");
            return Optional.empty();
        }

        Object obj = extraInfo.get(serviceProviderType);
        if (obj instanceof Integer) {
            return Optional.of((Integer) obj);
        }

        return Optional.empty();
    }

    /**
     * 算法类型
     *
     */
    public enum AbilityType {
        HONOR(0),
        GOOGLE(1);

        private final int type;

        AbilityType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }
}
