/*
 * Keeps CapabilitySP records, one per type key, as JSON strings in the "capability_dfx_sp"
 * preference store, along with a timestamp that paces deletion of user data records. getRecord
 * reads and parses a record, updateRecord has the bean record a service name and then writes it
 * back, and clearRecord overwrites a record with an empty bean. isTimeToDel seeds the timestamp on
 * first use and returns true once 180 days have passed; updateDelTime resets it.
 */
package com.hihonor.searchservice.server.controller.dfx.util;

import com.hihonor.searchservice.common.util.JsonUtil;
import com.hihonor.searchservice.common.util.TextUtils;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.controller.dfx.CapabilitySP;

public class CapabilitySPUpdateUtil {
    private static final String TAG = "CapabilitySPUpdateUtil";
    private static final String CAPABILITY_SP_NAME = "capability_dfx_sp";
    public static final String DEREGISTRATION_KEY = "deRegistration";
    public static final String REGISTRATION_KEY = "registration";
    public static final String CALL_KEY = "call";
    public static final String USERDATA_DEL_TIME_KEY = "delTime";
    /**
     * One day in milliseconds, 86,400,000; the L suffix keeps the product in long arithmetic.
     */
    public static final long DAY_TO_MILLS = 24 * 60 * 60 * 1000L;

    private CapabilitySPUpdateUtil() {}

    /**
     * Check is time to del userData record.
     **/
    public static boolean isTimeToDel() {
        Object delTimeObject = SharedPreferencesUtil.getPreference(
                CAPABILITY_SP_NAME, USERDATA_DEL_TIME_KEY, 0L);
        long nowTime = System.currentTimeMillis();
        boolean isToDel = false;
        if (delTimeObject instanceof Long) {
            long delTime = (long) delTimeObject;
            // A stored 0, which is also the default when nothing is stored, means no time has been
            // recorded yet. The current time is saved and false is returned, so the first deletion
            // comes 180 days later.
            if (delTime == 0L) {
                updateDelTime(System.currentTimeMillis());
            } else {
                // 180 days is 15,552,000,000 ms. For example, a stored delTime of T gives true
                // only when the current time is past T plus that amount.
                isToDel = delTime + (180L * DAY_TO_MILLS) < nowTime;
            }
            DSLog.it( TAG,  "last delTime:%s, isTimeToDel：%s", delTime, isToDel);
        }
        return isToDel;
    }

    /**
     * Update the last userData record delete time.
     **/
    public static void updateDelTime(long time) {
        SharedPreferencesUtil.setPreference(CAPABILITY_SP_NAME, USERDATA_DEL_TIME_KEY, time);
    }

    /**
     * Get record by type, registration or deRegistration.
     */
    public static CapabilitySP getRecord(String type) {
        CapabilitySP capabilitySP = new CapabilitySP();
        if (TextUtils.isEmpty(type)) {
            DSLog.wt(TAG, "type is null");
            return capabilitySP;
        }
        Object recordObj = SharedPreferencesUtil.getPreference(CAPABILITY_SP_NAME, type, "");
        // A stored value that is not a String, or is empty, leaves the fresh empty bean as the
        // result.
        if (recordObj instanceof String && !TextUtils.isEmpty((String) recordObj)) {
            capabilitySP = JsonUtil.jsonToBean((String) recordObj, CapabilitySP.class);
        }
        return capabilitySP;
    }

    /**
     * Update record by type, registration or deRegistration.
     */
    public static void updateRecord(String serviceName, String type, CapabilitySP capabilitySP) {
        // With a null bean, the stored record for the type is loaded, so updates build on what was
        // already saved. The second null check covers a parse that returns null.
        if (capabilitySP == null) {
            capabilitySP = getRecord(type);
            if (capabilitySP == null) {
                capabilitySP = new CapabilitySP();
            }
        }
        capabilitySP.updateRecord(serviceName);
        SharedPreferencesUtil.setPreference(CAPABILITY_SP_NAME, type, JsonUtil.beanToJson(capabilitySP));
    }

    /**
     * clear record by type.
     */
    public static CapabilitySP clearRecord(String type) {
        // The method returns the same empty bean it has just stored.
        CapabilitySP sp = new CapabilitySP();
        SharedPreferencesUtil.setPreference(CAPABILITY_SP_NAME, type, JsonUtil.beanToJson(sp));
        DSLog.it( TAG,  "success, clear %s record.", type);
        return sp;
    }
}
