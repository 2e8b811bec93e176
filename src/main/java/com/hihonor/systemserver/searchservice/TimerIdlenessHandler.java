/*
 * Schedules a daily check with java.util.Timer, first at the moment TimeUtils computes for
 * 02:00:01, then every 24 hours. A run proceeds only between 02:00 and 05:00 with the screen off,
 * the device charging and the battery above 80 percent. It then sends an empty message with code 4
 * to the handler given to the constructor.
 */
package com.hihonor.systemserver.searchservice;

import android.content.Context;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.PowerManager;

import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.systemserver.searchservice.util.ChargingUtils;
import com.hihonor.systemserver.searchservice.util.TimeUtils;

import java.util.Timer;
import java.util.TimerTask;

public class TimerIdlenessHandler {
    private static final String TAG = "TimerIdlenessHandler";

    private static final long PERIOD = 86400000L; // 24h;
    private static final int BATTERY_LEVEL_80 = 80;
    private Context mContext;
    private Handler mHandler;

    public TimerIdlenessHandler(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    public void run() {
        // Each call creates a new Timer with its own thread and schedules another task; none of
        // them is cancelled here.
        Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // 1. 在给定时间内看，这里是02:00到05:00的时间范围
                if (!TimeUtils.betweenHours(2, 5)) {
                    DSLog.wt(TAG, "not scheduled time zone(02:00~05:00)");
                    return;
                }
                DSLog.it(TAG, "start run timer-idleness check");
                BatteryManager batteryManager =
                        mContext.getSystemService(BatteryManager.class);
                if (batteryManager == null) {
                    return;
                }
                // 2. 获取电池电量大于80；充电
                int level = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                boolean isCharging = ChargingUtils.isChargingEx();
                DSLog.it(TAG, "battery level: %s,is charging: %s", level, isCharging);
                // 3. 息屏
                PowerManager powerManager = mContext.getSystemService(PowerManager.class);
                boolean screenOff = !powerManager.isInteractive();
                DSLog.it(TAG, "is screen_off : %s", screenOff);

                if (!isCharging || !screenOff) {
                    DSLog.et(TAG, "not charging&screen_off status.");
                    return;
                }

                // Example: at 03:00, charging, screen off, a level of 80 returns here, while 81
                // goes on to send the message.
                if (level <= BATTERY_LEVEL_80) {
                    DSLog.et(TAG, "battery level not up to threshold(80).");
                    return;
                }
                mHandler.sendEmptyMessage(4);
                DSLog.it(TAG, "end run timer-idleness check");
            }
        };
        // 设置每隔24小时触发，每天的02:00:01开始触发
        timer.schedule(timerTask, TimeUtils.getScheduledTimeInHourMinSec(2, 0, 1), PERIOD);
    }
}
