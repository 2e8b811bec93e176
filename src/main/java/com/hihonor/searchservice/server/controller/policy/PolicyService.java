/*
 * Drives a start/stop callback from device state: the callback is started while the phone is
 * charging, the screen is off, the battery is above half and the temperature is below the
 * threshold, and is stopped otherwise. registerPolicy registers one shared receiver for screen-on,
 * power-disconnected and battery-changed broadcasts, and also hands the callback to
 * TemperatureUtil so thermal reports follow the same rules. setPolicyCallback must run first,
 * because both take the callback at registration. Screen-on, power loss or a failed idle check
 * stop the callback and unregister the receiver. Low battery or high temperature only stop it.
 */
package com.hihonor.searchservice.server.controller.policy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.PowerManager;

import com.hihonor.searchservice.basic.server.framework.taskflow.Task;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.tools.EnvUtil;
import com.hihonor.systemserver.searchservice.util.ChargingUtils;

/**
 * 策略注册服务
 *
 */
public class PolicyService {
    private static final String TAG = "PolicyService";

    private static final int PERCENT = 100;

    /**
     * The receiver that is currently registered, or null. Both unRegisterPolicy and unregisterSelf
     * clear it under the PolicyService.class lock, so whichever runs first unregisters and the
     * other then sees null.
     */
    private static BroadcastReceiver policyReceiver;

    /**
     * Read only in registerPolicy, so changing it later does not reach a receiver that has already
     * been created.
     */
    private static PolicyCallback sPolicyCallback;

    public interface PolicyCallback {
        void start();

        void stop();
    }

    private static class PolicyReceiver extends BroadcastReceiver {
        private static final String TAG = "PolicyReceiver";

        private static final int BATTERY_LEVEL_THRESHOLD = 50;

        // 37摄氏度
        private static final int TEMPERATURE_LEVEL_THRESHOLD = 1;

        private PolicyCallback policyCallback;

        /**
         * Created once and kept after unregistering, so a later registerPolicy reuses it with the
         * callback it was first built with.
         */
        private static volatile PolicyReceiver instance = null;

        public PolicyReceiver(PolicyCallback callback) {
            policyCallback = callback;
        }

        /**
         * 单例模式获取PolicyReceiver
         */
        private static PolicyReceiver getInstance(PolicyCallback callback) {
            // Double-checked locking over the volatile field; the callback argument matters only
            // on the call that creates the instance.
            if (instance == null) {
                synchronized (PolicyReceiver.class) {
                    if (instance == null) {
                        instance = new PolicyReceiver(callback);
                    }
                }
            }
            return instance;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            // The checks run on the executor rather than in onReceive itself, which returns at
            // once, so the PowerKit and PowerManager calls happen off the receiver's thread.
            Task.DEFAULT_EXECUTOR.execute(() -> {
                if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                    DSLog.it(TAG, "received screen_on broadcast");
                    policyCallback.stop();
                    unregisterSelf(context);
                    return;
                }
                if (intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)) {
                    DSLog.it(TAG, "received action power dis broadcast");
                    policyCallback.stop();
                    unregisterSelf(context);
                    return;
                }
                if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                    DSLog.dt(TAG, "receive battery_change broadcast");
                    // The intent is not consulted here. Charging is read live from ChargingUtils,
                    // and losing it ends the policy and unregisters.
                    if (checkOutCharging(intent)) {
                        DSLog.it(TAG, "received out_charging broadcast");
                        policyCallback.stop();
                        unregisterSelf(context);
                        return;
                    }
                    // A failed read returns -1, which is below the threshold and so counts as
                    // cool.
                    int tempLevel = TemperatureUtil.getShellTemp(context, -2);
                    int batteryLevel = getBatteryLevel(intent);
                    DSLog.it(TAG, "current shell temperature level: %s, current battery level: %s",
                            tempLevel, batteryLevel);
                    // Low battery or heat only stop the callback and keep the receiver registered,
                    // so a later battery-changed broadcast can start the task again once
                    // conditions recover. Example: level 50 stops, while level 51 goes on to the
                    // temperature check.
                    if (batteryLevel <= BATTERY_LEVEL_THRESHOLD) {
                        DSLog.it(TAG, "received battery_level_low(%d) broadcast", batteryLevel);
                        policyCallback.stop();
                    } else {
                        if (tempLevel >= TEMPERATURE_LEVEL_THRESHOLD) {
                            DSLog.it(TAG, "temp >= 37");
                            policyCallback.stop();
                            return;
                        } else {
                            DSLog.it(TAG, "temperature(%s)<%s,"
                                            + "battery(%s)>%s", tempLevel,
                                    TEMPERATURE_LEVEL_THRESHOLD, batteryLevel,
                                    BATTERY_LEVEL_THRESHOLD);
                            checkIdleStatus(context, intent);
                        }
                    }
                }
            });
        }

        private void checkIdleStatus(Context context, Intent intent) {
            boolean isCharging = ChargingUtils.isChargingEx();
            DSLog.it(TAG, ",is charging: " + isCharging);
            PowerManager pm = context.getSystemService(PowerManager.class);
            if (pm == null) {
                DSLog.et(TAG, "pm is null");
                return;
            }
            // isInteractive is false when the screen is off, so start is called only when charging
            // with the screen off; any other combination stops and unregisters.
            boolean isScreenOff = !pm.isInteractive();
            DSLog.it(TAG, "is screen_off : " + isScreenOff);
            if (isCharging && isScreenOff) {
                policyCallback.start();
            } else {
                DSLog.et(TAG, "not charging&screen_off status，stop task");
                policyCallback.stop();
                unregisterSelf(context);
            }
        }

        private void unregisterSelf(Context context) {
            synchronized (PolicyService.class) {
                // Only the receiver still stored in policyReceiver unregisters itself, which
                // avoids a second unregisterReceiver call (that would throw) after
                // unRegisterPolicy or an earlier event has already done it.
                if (policyReceiver == this) {
                    context.unregisterReceiver(this);
                    policyReceiver = null;
                }
            }
        }

        private int getBatteryLevel(Intent intent) {
            // Missing extras default to 0. A scale of 0 yields level 0, which the caller treats as
            // low battery and stops.
            int rawLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
            int level = 0;
            if (scale == 0) {
                DSLog.it(TAG, "Battery Level is 0");
            } else {
                // Truncated percentage: raw 37 with scale 40 gives 0.925 * 100 = 92.
                level = (int) (rawLevel / (float) scale * PERCENT);
            }
            return level;
        }

        private boolean checkOutCharging(Intent intent) {
            return !ChargingUtils.isChargingEx();
        }
    }

    /**
     * 注册系统级广播监听器
     */
    public static void registerPolicy() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        // Battery-changed is a sticky broadcast, so registering delivers the current battery state
        // at once and the policy is evaluated right away.
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        policyReceiver = PolicyReceiver.getInstance(sPolicyCallback);
        EnvUtil.getInstance().getContext()
                .registerReceiver(policyReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        // Thermal reports from iaware reach the callback through TemperatureUtil, independently of
        // whether this receiver is still registered.
        TemperatureUtil.getInstance().registerCallback(sPolicyCallback);
        DSLog.it(TAG, "has register");
    }

    /**
     * 设置回调
     *
     * @param callback 回调
     */
    public static void setPolicyCallback(PolicyCallback callback) {
        sPolicyCallback = callback;
    }

    /**
     * 获取广播接收器
     */
    public BroadcastReceiver getPolicyReceiver() {
        return policyReceiver;
    }

    /**
     * 反注册广播接收器
     */
    public static synchronized void unRegisterPolicy() {
        // Does nothing if no receiver was registered or it has already unregistered itself.
        if (policyReceiver != null) {
            EnvUtil.getInstance().getContext().unregisterReceiver(policyReceiver);
            policyReceiver = null;
            DSLog.it(TAG, "unReg policyReceiver success");
        }
    }
}
