/*
 * Gathers calls into a daily summary kept in a named SharedPreferences file, and sends that
 * summary once at least a whole day has passed since the period began. report stamps the period
 * start if it is missing and asks getDay how many whole days have passed. If one or more have, it
 * sends the stored values through BoardReportHelper, clears every key, and records the current
 * call as the first of a new period. Each call merges the current user type, city code and calling
 * package into comma-separated lists without duplicates, overwrites the solution and ability
 * fields, and adds one to count. report is synchronized on the class, so concurrent calls through
 * it do not interleave their read-then-write steps.
 */
package com.hihonor.mcs.intelligence.vision.report;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Binder;
import android.text.TextUtils;

import com.hihonor.aipluginengine.pdk.utils.log.RunLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * BoardReporter
 */
public class BoardReporter {
    private static final String TAG = "BoardReport";

    /**
     * report
     *
     * @param context      context
     * @param preferName   preferName
     * @param dataType     dataType
     * @param solutionId   solutionId
     * @param solutionName solutionName
     * @param abilityName  abilityName
     */
    public static synchronized void report(Context context, String preferName, int dataType,
                                           String solutionId, String solutionName, String abilityName) {
        // The start is stamped only when none is stored, such as on the very first call. Without
        // it getDay would parse an empty string, fail and return 0, and no summary would ever be
        // sent.
        if (TextUtils.isEmpty(context.getSharedPreferences(preferName, 0).getString("statisticalDate", ""))) {
            context.getSharedPreferences(preferName, 0)
                    .edit().putString("statisticalDate", getStatisticalDate()).commit();
        }
        boolean isDateReset = false;
        // Counts whole days, truncated: 23 hours gives 0 and 47 hours gives 1. A call a week later
        // still sends a single summary.
        long dayTime = getDay(context, preferName);
        if (dayTime >= 1) {
            // The summary has to be read before clearSharedPreferences wipes the keys. The clear
            // has to come before the write, so that the merged lists and the count restart from
            // the current call alone.
            reportToHiview(context, dataType, preferName);
            // 清空数据
            clearSharedPreferences(context, preferName);
            // Tells the write step to stamp a new period start, because the clear left it empty.
            isDateReset = true;
        }
        wirteSharedPreferences(context, solutionId, solutionName, abilityName, preferName, isDateReset);
    }

    /**
     * Each key is committed in its own edit, so one failed commit does not undo the others.
     * Failures are only logged once as a group and are not passed back to the caller. The merge
     * helpers read what is already stored, so right after a clear they see empty values.
     */
    private static void wirteSharedPreferences(Context context, String solutionId,
                                               String solutionName, String abilityName, String preferName, boolean isDateReset) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferName, 0);
        boolean userTypeEdit = sharedPreferences
                .edit().putString("userType", getUserType(context, preferName)).commit();
        boolean cityCodeEdit = sharedPreferences
                .edit().putString("cityCode", getCityCode(context, preferName)).commit();
        boolean solutionIdEdit = sharedPreferences
                .edit().putString("solutionId", solutionId).commit();
        boolean solutionNameEdit = sharedPreferences
                .edit().putString("solutionName", solutionName).commit();
        boolean abilityNameEdit = sharedPreferences
                .edit().putString("abilityName", abilityName).commit();
        // The start moves only on a reset. Otherwise the stamp from the period's first call is
        // kept.
        if (isDateReset) {
            sharedPreferences
                    .edit().putString("statisticalDate", getStatisticalDate()).commit();
        }
        boolean apkPackageNameEdit = sharedPreferences
                .edit().putString("appPackageName", getAppPackageName(context, preferName)).commit();
        // cpNum is written as 0 on every call.
        boolean cpNumEdit = sharedPreferences
                .edit().putInt("cpNum", 0).commit();
        // addCount reads the count before this commit, so a stored 4 becomes 5. After a clear the
        // stored 0 becomes 1.
        boolean countEdit = sharedPreferences
                .edit().putInt("count", addCount(context, preferName)).commit();
        if (!(userTypeEdit && cityCodeEdit && solutionIdEdit && abilityNameEdit && apkPackageNameEdit
                && cpNumEdit && countEdit && solutionNameEdit)) {
            RunLog.e(TAG, "wirteSharedPreferences failed");
        }
    }

    /**
     * Rebuilds the summary from the stored keys, using "" and 0 for any key that is missing.
     */
    private static void reportToHiview(Context context, int dataType, String preferName) {
        String userType = context.getSharedPreferences(preferName, 0).getString("userType", "");
        String cityCode = context.getSharedPreferences(preferName, 0).getString("cityCode", "");
        String solutionId = context.getSharedPreferences(preferName, 0).getString("solutionId", "");
        String solutionName = context.getSharedPreferences(preferName, 0).getString("solutionName", "");
        String abilityName = context.getSharedPreferences(preferName, 0).getString("abilityName", "");
        String statisticalDate = context.getSharedPreferences(preferName, 0).getString("statisticalDate", "");
        String apkPackageName = context.getSharedPreferences(preferName, 0).getString("appPackageName", "");
        int businessNum = 0;
        // Splitting "" would give one empty entry, so an empty package list is counted as 0.
        // "a,b,c" gives 3.
        if (!TextUtils.isEmpty(apkPackageName)) {
            businessNum = apkPackageName.split(",").length;
        }
        // The record always carries cpNum 0, whatever value is stored.
        int cpNum = 0;
        int count = context.getSharedPreferences(preferName, 0).getInt("count", 0);
        // 组装数据上报
        BoardReportHelper boardReportHelper = new BoardReportHelper(userType, cityCode, solutionId, solutionName,
                abilityName, statisticalDate, businessNum, cpNum, count);
        boardReportHelper.reportToCloud(context, dataType);
    }

    /**
     * Compares the stored start with the current time. The current time is formatted through
     * stampToDate and parsed back with the same pattern, so both sides are cut to whole seconds in
     * the same way. A parse failure, such as an empty or malformed stored start, is logged and
     * leaves the result at 0, so that call sends no summary.
     */
    private static long getDay(Context context, String preferName) {
        long day = 0;
        // 86,400,000 ms per day, which fits in an int with no overflow.
        long millisecond = 24 * 60 * 60 * 1000;
        try {
            String saveTime = context.getSharedPreferences(preferName, 0).getString("statisticalDate", "");
            String time = Long.toString(System.currentTimeMillis());
            String nowTime = stampToDate(time);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date saveDate = simpleDateFormat.parse(saveTime);
            Date date = simpleDateFormat.parse(nowTime);
            // Long division truncates toward zero, so a stored start in the future gives 0 or less
            // and never triggers a report.
            day = (date.getTime() - saveDate.getTime()) / millisecond;
        } catch (ParseException e) {
            RunLog.e(TAG, "getDay exception:" + e.getMessage());
        }
        return day;
    }

    /**
     * Each key is written as "" or 0 instead of being removed. The readers default to those same
     * values, so later reads behave as if the key were absent.
     */
    private static void clearSharedPreferences(Context context, String preferName) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferName, 0);
        boolean isUserTypeCleared = sharedPreferences
                .edit().putString("userType", "").commit();
        boolean isCityCodeCleared = sharedPreferences
                .edit().putString("cityCode", "").commit();
        boolean isSolutionIdCleared = sharedPreferences
                .edit().putString("solutionId", "").commit();
        boolean isSolutionNameCleared = sharedPreferences
                .edit().putString("solutionName", "").commit();
        boolean isAbilityNameCleared = sharedPreferences
                .edit().putString("abilityName", "").commit();
        boolean isStatisticalDateCleared = sharedPreferences
                .edit().putString("statisticalDate", "").commit();
        boolean isAppPackageNameCleared = sharedPreferences
                .edit().putString("appPackageName", "").commit();
        boolean isCpNumCleared = sharedPreferences
                .edit().putInt("cpNum", 0).commit();
        boolean isCountCleared = sharedPreferences
                .edit().putInt("count", 0).commit();

        if (!(isUserTypeCleared && isCityCodeCleared && isSolutionIdCleared && isAbilityNameCleared
                && isStatisticalDateCleared && isAppPackageNameCleared && isCpNumCleared
                && isCountCleared && isSolutionNameCleared)) {
            RunLog.e(TAG, "clearSharedPreferences failed");
        }
    }

    /**
     * Adds the current user type to the stored comma list by exact string match. A stored "1" with
     * a current "0" gives "1,0", and a current "1" leaves "1".
     */
    private static String getUserType(Context context, String preferName) {
        String userType = DataPlatformUtil.getUserType();
        String oldUserType = context.getSharedPreferences(preferName, 0).getString("userType", "");
        List<String> updateUserType = new ArrayList<>();
        if (!TextUtils.isEmpty(oldUserType)) {
            updateUserType = new ArrayList<>(Arrays.asList(oldUserType.split(",")));
            if (!updateUserType.contains(userType)) {
                updateUserType.add(userType);
            }
        } else {
            updateUserType.add(userType);
        }
        return String.join(",", updateUserType);
    }

    private static String getCityCode(Context context, String preferName) {
        // The city code is fetched under the "visionPlatform" business. An "unknown" result is
        // added to the list like any other code.
        String cityCode = DataPlatformUtil.getCityCode(context, "visionPlatform");
        String oldCityCode = context.getSharedPreferences(preferName, 0).getString("cityCode", "");
        List<String> updateCityCodes = new ArrayList<>();
        if (!TextUtils.isEmpty(oldCityCode)) {
            updateCityCodes = new ArrayList<>(Arrays.asList(oldCityCode.split(",")));
            if (!updateCityCodes.contains(cityCode)) {
                updateCityCodes.add(cityCode);
            }
        } else {
            updateCityCodes.add(cityCode);
        }
        return String.join(",", updateCityCodes);
    }

    /**
     * The current time, formatted in the device's default time zone.
     */
    private static String getStatisticalDate() {
        return stampToDate(Long.toString(System.currentTimeMillis()));
    }

    /**
     * Both callers pass Long.toString output, so the text always parses back to the same
     * milliseconds.
     */
    private static String stampToDate(String s) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long lt = new Long(s);
        Date date = new Date(lt);
        return simpleDateFormat.format(date);
    }

    private static String getAppPackageName(Context context, String preferName) {
        // The name comes from the Binder calling uid. Inside a binder call that is the caller's
        // package; outside one it is this process's own uid.
        String packageName = context.getPackageManager().getNameForUid(Binder.getCallingUid());
        String oldPackageName = context.getSharedPreferences(preferName, 0).getString("appPackageName", "");
        List<String> updatePackageName = new ArrayList<>();
        if (!TextUtils.isEmpty(oldPackageName)) {
            // Same merge as getUserType: a new package is appended and a repeated one is ignored,
            // so the entry count gives businessNum.
            updatePackageName = new ArrayList<>(Arrays.asList(oldPackageName.split(",")));
            if (!updatePackageName.contains(packageName)) {
                updatePackageName.add(packageName);
            }
        } else {
            updatePackageName.add(packageName);
        }
        return String.join(",", updatePackageName);
    }

    /**
     * Returns the stored count plus one without writing it.
     */
    private static int addCount(Context context, String preferName) {
        int count = context.getSharedPreferences(preferName, 0).getInt("count", 0);
        return count + 1;
    }
}
