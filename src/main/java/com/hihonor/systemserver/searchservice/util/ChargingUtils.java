package com.hihonor.systemserver.searchservice.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.hihonor.searchservice.tools.EnvUtil;

/**
 * Charging state from the sticky battery broadcast.
 */
public class ChargingUtils {
    private ChargingUtils() {
    }

    /**
     * Returns true while the battery is charging or full on a plugged-in charger.
     */
    public static boolean isChargingEx() {
        Context context = EnvUtil.getInstance().getContext();
        if (context == null) {
            return false;
        }
        // A null receiver only reads the sticky broadcast, so nothing is registered that would
        // have to be removed.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return false;
        }
        // A missing status reads as -1 and counts as not charging.
        int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
    }
}
