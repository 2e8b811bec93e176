/*
 * Watches screen, battery and charging broadcasts. Once the device is charging, has its screen off
 * and is above 80 percent battery, it posts message 0 to the supplied Handler with a one-minute
 * delay. The check itself runs on ThreadPool.EXECUTOR. isInitStatus acts as a one-shot gate: it is
 * cleared when the message is scheduled and set again by screen-on or discharging, which also
 * cancel any pending message 0.
 */
package com.hihonor.systemserver.searchservice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.PowerManager;

import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.systemserver.searchservice.util.ChargingUtils;
import com.hihonor.systemserver.searchservice.util.ThreadPool;

public class IdlenessStatusReceiver extends BroadcastReceiver {
    private static final String TAG = "IdleStatusReceiver";

    private static final int BATTERY_LEVEL_80 = 80;

    /**
     * Delay in milliseconds before message 0 is delivered, 60000 ms being one minute.
     */
    private static final long DURATION = 60000;

    private final Handler mHandler;

    private boolean isInitStatus = true;

    private Context mContext;

    public IdlenessStatusReceiver(Context context, Handler handler) {
        this.mHandler = handler;
        this.mContext = context;
    }

    public void startTracking() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction(BatteryManager.ACTION_CHARGING);
        intentFilter.addAction(BatteryManager.ACTION_DISCHARGING);

        this.mContext.registerReceiver(this, intentFilter,
            Context.RECEIVER_EXPORTED);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            DSLog.et(TAG, "intent is null,do nothing");
            return;
        }
        if (intent.getAction() == null) {
            DSLog.et(TAG, "action of intent is null,do nothing");
            return;
        }
        String action = intent.getAction();
        switch (action) {
            case Intent.ACTION_SCREEN_OFF:
            case Intent.ACTION_BATTERY_CHANGED:
            case BatteryManager.ACTION_CHARGING:
                // While a message is scheduled isInitStatus is false, so further screen-off and
                // battery broadcasts skip the check.
                if (isInitStatus) {
                    ThreadPool.EXECUTOR.submit(() -> {
                        checkIdleStatus(intent);
                    });
                }
                break;
            case Intent.ACTION_SCREEN_ON:
                DSLog.it(TAG, "screen on event");
                isInitStatus = true;
                // Cancelling the pending message means the device must again stay idle for a full
                // DURATION after the next qualifying event.
                mHandler.removeMessages(0);
                break;
            case BatteryManager.ACTION_DISCHARGING:
                DSLog.it(TAG, "discharging event");
                isInitStatus = true;
                mHandler.removeMessages(0);
                break;
            default:
                break;
        }
    }

    private void checkIdleStatus(Intent intent) {
        int batteryProperty = mContext.getSystemService(BatteryManager.class).getIntProperty(
            BatteryManager.BATTERY_PROPERTY_CAPACITY);
        // 判断电池是否在充电中
        boolean isCharging = ChargingUtils.isChargingEx();
        DSLog.it(TAG, "battery: %s,charging: %s", batteryProperty, isCharging);

        PowerManager powerManager = mContext.getSystemService(PowerManager.class);
        boolean isScreenOff = !powerManager.isInteractive();
        DSLog.it(TAG, "screen_off : %s", isScreenOff);

        // Both conditions must hold; for example, charging with the screen on returns here.
        if (!isCharging || !isScreenOff) {
            DSLog.et(TAG, "not charging&screen_off status.");
            return;
        }

        // The threshold is exclusive: a level of 80 returns here, while 81 goes on.
        if (batteryProperty <= BATTERY_LEVEL_80) {
            DSLog.et(TAG, "battery level not up to threshold(80).");
            return;
        }

        if (isInitStatus) {
            // hasMessages keeps a second worker run, queued by another broadcast before the flag
            // was cleared, from posting a duplicate.
            if (!mHandler.hasMessages(0)) {
                isInitStatus = false;
                mHandler.sendEmptyMessageDelayed(0, DURATION);
            }
        }
    }

}
