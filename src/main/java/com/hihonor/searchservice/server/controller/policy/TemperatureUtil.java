/*
 * Feeds thermal information into the policy callback in two ways: getShellTemp polls PowerKit on
 * demand, while registerCallback subscribes a Binder callback with iaware that pushes thermal
 * levels into onTempChanged. onTempChanged stops the callback when the level first reaches the
 * threshold and ignores further hot reports. For cooler levels it requires battery above 50%,
 * charging and the screen off before it calls start. State lives in one lazily created singleton
 * that holds the latest policy callback and the last reported level.
 */
package com.hihonor.searchservice.server.controller.policy;

import android.content.Context;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Parcel;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;

import com.hihonor.android.iaware.IAwareSdkEx;
import com.hihonor.android.pgmng.plug.PowerKit;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.tools.EnvUtil;
import com.hihonor.systemserver.searchservice.util.ChargingUtils;

/**
 * 获取温度接口类
 *
 */
public class TemperatureUtil {
    private static final String TAG = "TemperatureUtil";

    // 37摄氏度
    private static final int TEMPERATURE_LEVEL_THRESHOLD = 1;

    private static final int BATTERY_LEVEL_THRESHOLD = 50;

    private static TemperatureUtil mInstance;

    private ThermalCallback mCallback;

    private PolicyService.PolicyCallback mPolicyCallback;

    /**
     * Starts at 0, below the threshold, so the first hot report is treated as a crossing and stops
     * the callback.
     */
    private int lastTemperatureLevel;

    /**
     * Makes the iaware registration happen at most once per instance; later registerCallback calls
     * only replace mPolicyCallback.
     */
    private boolean hasReg = false;

    private TemperatureUtil() {
    }

    public static synchronized TemperatureUtil getInstance() {
        if (mInstance == null) {
            mInstance = new TemperatureUtil();
        }
        return mInstance;
    }

    /**
     * 注册感知回调
     *
     * @param policyCallback 回调
     */
    public void registerCallback(PolicyService.PolicyCallback policyCallback) {
        // Replaced on every call, so thermal reports go to the most recent callback, unlike the
        // PolicyService receiver, which keeps its first one.
        mPolicyCallback = policyCallback;
        // 向iaware注册温度回调
        if (!hasReg) {
            mCallback = new ThermalCallback();
            IAwareSdkEx.registerCallback(3034,
                    "com.hihonor.searchservice", mCallback);
            hasReg = true;
        }
    }

    /**
     * 获取当前板子温度
     *
     * @param context context
     * @param zoneType zoneType
     * @return 当前温度值，获取失败时返回-1
     */
    public static int getShellTemp(Context context, int zoneType) {
        // Returns -1 when PowerKit is missing or the remote call fails; callers comparing against
        // the threshold see this as cool.
        int thermoResult = -1;
        PowerKit powerKit = PowerKit.getInstance();
        if (powerKit == null) {
            Log.i(TAG, "powerKit is null");
            return thermoResult;
        }
        try {
            return powerKit.getThermalInfo(context, zoneType);
        } catch (RemoteException e) {
            DSLog.et(TAG, "powerKit RemoteException error");
            return thermoResult;
        }
    }

    /**
     * 实现感知回调
     */
    public class ThermalCallback extends Binder {
        private static final int TRANSACTION_ASYNC_THERMAL_REPORT_CALLBACK = 1;

        private static final String DESCRIPTOR = "com.hihonor.iaware.sdk.ThermalCallback";

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply,
                int flags) throws RemoteException {
            // Only transaction code 1 with both parcels present is handled: the interface token is
            // checked, one int level is read and a no-exception reply is written. Any other
            // transaction falls through to Binder's default handling.
            if (code == TRANSACTION_ASYNC_THERMAL_REPORT_CALLBACK && data != null && reply != null) {
                data.enforceInterface(DESCRIPTOR);
                reportThermalData(data.readInt());
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private void reportThermalData(int level) {
            DSLog.it(TAG, "report shell temperature level: %s", level);
            onTempChanged(level);
        }
    }

    private void onTempChanged(int tempLevel) {
        // Example sequence 0, 1, 2, 0: the 1 crosses the threshold and stops the callback, the 2
        // is ignored as still hot, and the 0 runs the battery, charging and screen checks that may
        // start it again.
        if (tempLevel >= TEMPERATURE_LEVEL_THRESHOLD
                && lastTemperatureLevel >= TEMPERATURE_LEVEL_THRESHOLD) {
            // 如果温度大于37度且上一次上报温度大于37度，则不处理
            DSLog.it(TAG, "current temp=%s, last temp=%s, do nothing", tempLevel,
                    lastTemperatureLevel);
            lastTemperatureLevel = tempLevel;
            return;
        }

        if (tempLevel >= TEMPERATURE_LEVEL_THRESHOLD
                && lastTemperatureLevel < TEMPERATURE_LEVEL_THRESHOLD) {
            DSLog.it(TAG, "temp >= 37");
            mPolicyCallback.stop();
            lastTemperatureLevel = tempLevel;
            return;
        }

        // A cool level is recorded before the other checks, so a later hot report counts as a new
        // crossing even if this call returns early.
        lastTemperatureLevel = tempLevel;

        BatteryManager batteryManager =
                EnvUtil.getInstance().getContext().getSystemService(BatteryManager.class);
        // Capacity is a percentage, and 50 or below stops, matching the receiver's battery rule.
        // Unlike the receiver, none of the stops here unregisters anything.
        int batteryLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        if (batteryLevel <= BATTERY_LEVEL_THRESHOLD) {
            DSLog.it(TAG, "battery level < %s", BATTERY_LEVEL_THRESHOLD);
            mPolicyCallback.stop();
            return;
        }

        if (!ChargingUtils.isChargingEx()) {
            DSLog.it(TAG, "not charging");
            mPolicyCallback.stop();
            return;
        }

        PowerManager pm = EnvUtil.getInstance().getContext().getSystemService(PowerManager.class);
        // Without a PowerManager the method returns without calling start or stop, leaving the
        // task in whatever state it had.
        if (pm == null) {
            DSLog.et(TAG, "pm is null");
            return;
        }
        boolean isScreenOff = !pm.isInteractive();
        if (!isScreenOff) {
            DSLog.et(TAG, "not screen_off");
            mPolicyCallback.stop();
            return;
        }

        DSLog.it(TAG, "temperature(%s)<%s,"
                + "battery(%s)>%s", tempLevel, TEMPERATURE_LEVEL_THRESHOLD, batteryLevel,
                BATTERY_LEVEL_THRESHOLD);
        mPolicyCallback.start();
    }
}
