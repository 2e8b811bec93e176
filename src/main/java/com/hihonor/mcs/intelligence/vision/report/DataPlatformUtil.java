/*
 * Reads device properties and the data-platform query service to describe the device for reports:
 * its city code, user type and package name, and whether its region is domestic. The string
 * lookups fall back to "unknown" when the information is missing, instead of failing.
 */
package com.hihonor.mcs.intelligence.vision.report;

import android.content.Context;
import android.text.TextUtils;

import com.hihonor.aipluginengine.pdk.utils.log.RunLog;
import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.DataPlatformOperationalQueryService;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.CallerInfo;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.citycode.CityCodeResponse;

import java.util.Optional;

/**
 * class for get system information
 */
public class DataPlatformUtil {
    private static final String TAG = "DataPlatformUtil";
    private static final String STR_UNKNOWN = "unknown";
    private static final String TYPE_DEMO = "2";
    private static final String TYPE_PRODUCE = "1";
    private static final String TYPE_BETA = "0";

    private DataPlatformUtil() {
    }

    /**
     * get current city code
     *
     * @param context context
     * @param business business
     * @return city code
     */
    public static String getCityCode(Context context, String business) {
        // Outside the CN region the query service is never called.
        if (!isDomesticVersion()) {
            RunLog.i(TAG, "system version is oversea");
            return STR_UNKNOWN;
        }
        String cityCode = STR_UNKNOWN;
        CallerInfo callerInfo = new CallerInfo(business);
        // The query returns an Optional. An empty response leaves the code as "unknown".
        Optional<CityCodeResponse> response = DataPlatformOperationalQueryService.getInstance().queryCityCode(context,
                callerInfo);
        if (response.isPresent()) {
            cityCode = response.get().getCityCode();
            RunLog.i(TAG, "city code:" + cityCode);
        }
        return cityCode;
    }

    /**
     * get current user type
     *
     * @return user type
     */
    public static String getUserType() {
        // The raw property is mapped, not returned as is: "1" gives "1" and "3" gives "0". Any
        // other value, including a missing one, falls through to the vendor check, where "demo"
        // gives "2" and anything else gives "unknown".
        String type = SystemPropertiesEx.get("ro.logsystem.usertype", STR_UNKNOWN);
        RunLog.i(TAG, "get userType = " + type);
        if (TextUtils.equals(type, "1")) {
            return TYPE_PRODUCE;
        } else if (TextUtils.equals(type, "3")) {
            return TYPE_BETA;
        } else {
            String config = SystemPropertiesEx.get("msc.sys.vendor", STR_UNKNOWN);
            if (TextUtils.equals(config, "demo")) {
                return TYPE_DEMO;
            } else {
                return STR_UNKNOWN;
            }
        }
    }

    /**
     * get current package name
     *
     * @param context context
     * @return package name
     */
    public static String getPackageName(Context context) {
        // A null context gives "unknown" instead of throwing.
        if (context == null) {
            RunLog.e(TAG, "context is null!");
            return STR_UNKNOWN;
        }
        return context.getPackageName();
    }

    public static boolean isDomesticVersion() {
        // A missing region property defaults to "CN", so a device without it counts as domestic.
        String region = SystemPropertiesEx.get("ro.product.locale.region", "CN");
        return TextUtils.equals(region, "CN");
    }

}
