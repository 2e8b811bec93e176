// Stand-in for the device framework's PowerKit: keeps the set of resource holders, and gives the thermal level from
// the battery temperature of the sticky battery broadcast (1 at 37 degrees C or above, else 0), or -1 when there is none.
package com.hihonor.android.pgmng.plug;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.RemoteException;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PowerKit {
    private static final PowerKit INSTANCE = new PowerKit();

    private static final int HOT_TENTHS = 370;

    private final Set<String> holders = ConcurrentHashMap.newKeySet();

    public static PowerKit getInstance() {
        return INSTANCE;
    }

    public boolean applyForResourceUse(Context context, String tag, int resourceType, long timeoutMs, String reason)
        throws RemoteException {
        holders.add(resourceType + "/" + tag);
        return true;
    }

    public boolean unapplyForResourceUse(Context context, String tag, int resourceType) throws RemoteException {
        return holders.remove(resourceType + "/" + tag);
    }

    public int getThermalInfo(Context context, int zoneType) throws RemoteException {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int tenths = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
        return tenths < 0 ? -1 : (tenths >= HOT_TENTHS ? 1 : 0);
    }
}
