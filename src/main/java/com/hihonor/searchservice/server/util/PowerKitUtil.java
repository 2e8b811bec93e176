/*
 * Reference-counts callers that need a PowerKit resource hold. The PowerKit apply call happens
 * only when the count rises from zero, and the unapply call only when it falls to zero or below.
 * All counting and PowerKit calls run inside the shared lock, so the count and the apply and
 * unapply calls stay in step across threads. Each acquireResource should be paired with a
 * releaseResource of the same type, because type is the amount added and subtracted.
 */
package com.hihonor.searchservice.server.util;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import com.hihonor.android.pgmng.plug.PowerKit;
import com.hihonor.searchservice.logger.DSLog;

public abstract class PowerKitUtil {
    private static final int FREQUENCY = 10;
    private static final String TAG = "SearchServicePowerKitUtil";
    private static final long APPLY_CPU_RES_TIME = 300000L;
    private static final Object lock = new Object();
    /**
     * Sum of the type values of outstanding acquisitions.
     */
    private static int ref = 0;

    public static void acquireResource(Context context, String tag) {
        acquireResource(context, tag, 1);
    }

    public static void acquireResource(Context context, String tag, int type) {
        if (context == null || TextUtils.isEmpty(tag)) {
            return;
        }
        synchronized (lock) {
            if (ref == 0) {
                int tryCount = 0;
                PowerKit mPowerKit = PowerKit.getInstance();
                // Retries up to FREQUENCY times, 5000 ms apart, while holding the lock, so other
                // callers can block for up to 50 seconds. An interrupt is logged and the loop
                // keeps going.
                while (mPowerKit == null && tryCount < FREQUENCY) {
                    DSLog.it(TAG, "PowerKit null, retry.");
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        DSLog.et(TAG, "exception: " + e.getMessage());
                    }
                    mPowerKit = PowerKit.getInstance();
                    ++tryCount;
                }
                // Returning here leaves ref at zero, so the next acquire retries the whole lookup.
                if (mPowerKit == null) {
                    DSLog.et(TAG, "PowerKit null error.");
                    return;
                }
                try {
                    boolean result =
                            mPowerKit.applyForResourceUse(context, tag, 1, APPLY_CPU_RES_TIME,
                                    "keep alive");
                    DSLog.it(TAG, "applyForResourceUse: " + tag + " apply result: " + result);
                } catch (RemoteException e) {
                    DSLog.et(TAG, "call PowerKit applyForResourceUse error.");
                }
            }
            // Added even when the apply call threw or returned false. The PowerKit call always
            // passes 1, so type only affects the count. Example: an acquire with type 2, then two
            // releases with type 1, give ref 1 and then 0; only the second release unapplies.
            ref = ref + type;
        }
    }

    public static void releaseResource(Context context, String tag) {
        releaseResource(context, tag, 1);
    }

    public static void releaseResource(Context context, String tag, int type) {
        if (context == null || TextUtils.isEmpty(tag)) {
            return;
        }
        synchronized (lock) {
            ref = ref - type;
            DSLog.it(TAG, "ref: " + ref);
            if (ref > 0) {
                return;
            }
            // A release with no matching acquire drives ref negative. It is set back to 0 here,
            // and unapply is still called.
            ref = 0;
            PowerKit mPowerKit = PowerKit.getInstance();
            if (mPowerKit == null) {
                DSLog.et(TAG, "PowerKit null error.");
                return;
            }
            try {
                boolean result = mPowerKit.unapplyForResourceUse(context, tag, 1);
                DSLog.it(TAG, "releaseResource: " + tag + " unapply result: " + result);
            } catch (RemoteException e) {
                DSLog.et(TAG, "call PowerKit unapplyForResourceUse error.");
            }
        }
    }
}
