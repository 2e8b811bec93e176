/*
 * Reports whether network access is switched on, using an int flag in the Migrate_trigger
 * preferences. The first time the flag is found missing, an older stored state is migrated into
 * it.
 */
package com.hihonor.searchservice.server.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.hihonor.searchservice.common.model.SwitchType;
import com.hihonor.searchservice.tools.EnvUtil;

/**
 * SwitchControllerUtils
 */

public class SwitchControllerUtils {
    /**
     * Marks an absent key: getInt returns this default when nothing is stored, so comparing with
     * it detects a missing value.
     */
    public static final int NONE_STATUS = -1;
    public static final int ZERO = 0;
    public static final int ONE = 1;
    private static final String TAG = "SwitchControllerUtils";

    /**
     * query networkSwitch
     *
     * @return true: have network access false: don't have network access
     */
    public static boolean isNetworkAccess() {
        Context context = EnvUtil.getInstance().getContext();
        SharedPreferences migrateTrigger =
                context.getSharedPreferences("Migrate_trigger", Context.MODE_PRIVATE);
        int cloudServiceStatus =
                migrateTrigger.getInt("com.hihonor.search_"
                        + SwitchType.NETWORK_SWITCH.getType(), NONE_STATUS);
        if (cloudServiceStatus == NONE_STATUS) {
            int oldControllerSwitch =
                    migrateTrigger
                            .getInt("holiday_create_status", NONE_STATUS);
            // no switch stored yet: enable it if the older holiday status exists
            if (oldControllerSwitch != NONE_STATUS) {
                String key = "com.hihonor.search_"
                        + SwitchType.NETWORK_SWITCH.getType();
                // Any stored holiday status, even 0, writes ONE, so later calls take the direct
                // path and return true.
                migrateTrigger.edit().putInt(key, ONE).apply();
                return true;
            }
            return false;
        }
        // Only a stored ONE means on; ZERO, or any other stored value, gives false.
        return cloudServiceStatus == ONE;
    }
}
