package com.hihonor.aipluginengine.pdk.utils.terminal;

import android.os.Build;
import android.text.TextUtils;

import com.hihonor.aipluginengine.pdk.utils.log.RunLog;
import com.hihonor.aipluginengine.pdk.utils.properties.SystemPropertiesUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * device information util
 *
 */
public final class DeviceUtil {
    private static final String TAG = "DeviceUtil";

    /**
     * constant for pad device
     */
    public static final String DEVICE_TYPE_PAD = "pad";

    /**
     * constant for phone device
     */
    public static final String DEVICE_TYPE_PHONE = "phone";

    /**
     * constant for tv device
     */
    public static final String DEVICE_TYPE_TV = "tv";

    private static final String PROPERTY_PRODUCT_TYPE = "ro.build.characteristics";

    /**
     * Read once when the class loads; getDeviceType never sees later changes to the property.
     */
    private static String productType = SystemPropertiesUtils.getProp(PROPERTY_PRODUCT_TYPE, "");

    private static final String BUILD_EX = "com.hihonor.android.os.Build";

    private static final String GET_UDID_METHOD = "getUDID";

    private DeviceUtil() {
    }

    /**
     * get Unique Device Identifier
     *
     * @return Unique Device Identifier
     */
    public static String getUdid() {
        String udid = null;
        try {
            Class<?> clazz = Class.forName(BUILD_EX);
            Method method = clazz.getDeclaredMethod(GET_UDID_METHOD);
            // getUDID is called with the class object as the receiver, which works only when the
            // method is static.
            Object obj = method.invoke(clazz);
            if (obj instanceof String) {
                udid = (String) obj;
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException
                | InvocationTargetException | SecurityException e) {
            RunLog.e(TAG, "get uid failed ");
        }
        // Returns null when the lookup fails or the result is not a String.
        return udid;
    }

    /**
     * get device type, include phone, tv, pad
     *
     * @return device type, include phone, tv, pad
     */
    public static String getDeviceType() {
        // An empty property, or any value other than "tablet" or "tv", reports the device as a
        // phone.
        if (TextUtils.isEmpty(productType)) {
            RunLog.w(TAG, "productType is empty");
            return DEVICE_TYPE_PHONE;
        }
        // The property value "tablet" maps to "pad"; "tv" is passed through unchanged.
        if ("tablet".equals(productType)) {
            return DEVICE_TYPE_PAD;
        }
        if (DEVICE_TYPE_TV.equals(productType)) {
            return DEVICE_TYPE_TV;
        }
        return DEVICE_TYPE_PHONE;
    }

    /**
     * get device name
     *
     * @return device name
     */
    public static String getDeviceName() {
        final String model = Build.MODEL;
        // Falls back to Build.PRODUCT when MODEL is empty.
        return TextUtils.isEmpty(model) ? Build.PRODUCT : model;
    }

    /**
     * get os version
     *
     * @return os version
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * get android rom version
     *
     * @return android rom version
     */
    public static String getRomVersion() {
        return Build.DISPLAY;
    }

    /**
     * get system version
     *
     * @return system version
     */
    public static String getSysVersion() {
        // Each of these getters returns an empty string when the property is missing or cannot be
        // read.
        return SystemPropertiesUtils.getProp("ro.build.version.magic", "");
    }

    /**
     * get device brand
     *
     * @return device brand
     */
    public static String getDeviceBrand() {
        return SystemPropertiesUtils.getProp("ro.product.brand", "");
    }

    /**
     * get device manufacturer
     *
     * @return device manufacturer
     */
    public static String getDeviceManufacturer() {
        return SystemPropertiesUtils.getProp("ro.product.manufacturer", "");
    }
}
