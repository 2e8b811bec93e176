package com.hihonor.searchservice.server.controller.dfx.util;

import android.content.Context;

import com.hihonor.android.app.HiView;
import com.hihonor.android.util.NoExtAPIException;
import com.hihonor.searchservice.common.util.JsonUtil;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.util.SystemUtils;
import com.hihonor.searchservice.server.util.UserUtils;
import com.hihonor.searchservice.tools.EnvUtil;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class HiviewReportUtil {
    /**
     * log tag
     */
    private static final String TAG = "HiviewReportUtil";

    /**
     * report info keys.
     */
    private static String REPORT_NUM = "reportNum";
    /**
     * Each event id's preference value is a JSON map. Search events store the media and all-search
     * counters, other events store reportNum, and both store the date string used for the daily
     * reset.
     */
    private static String UPDATETIME = "updateTime";

    /**
     * hiview report times.
     */
    private static final int UE_RELEASE_NUM = 100;
    /**
     * These are per-day caps. DFX limits apply to event ids starting with "941", UE limits to all
     * others, and beta users get the higher values.
     */
    private static final int UE_BETA_NUM = 2000;
    private static final int DFX_RELEASE_NUM = 20;
    private static final int DFX_BETA_NUM = 100;

    private static String All_SEARCH_NUM = "allSearchNum";

    private static String MEDIAPROCESS_REPORT_NUM = "mediaprocessReportNum";

    /**
     * shared preferences name of the report info.
     */
    private static final String HIVIEW_SP_NAME = "hiviewReportInfo";

    /**
     * current user type.
     */
    private static final String USERTYPE = SystemUtils.getUserType();

    /**
     * user type of beta users.
     */
    private static final String TYPE_BETA = "0";

    private HiviewReportUtil() {
    }

    /**
     * report hiview event
     *
     * @param eventId   eventId
     * @param content   json content
     * @param pkgName   pkgName
     */
    public static void report(int eventId, String content, String pkgName) {
        // Outside China every call is silently dropped, without logging.
        if (SystemUtils.isChina()) {
            Context context = EnvUtil.getInstance().getContext();
            if (content == null) {
                DSLog.et(TAG, "content is null.");
                return;
            }
            // Only user 0 reports. Secondary users are rejected before any counter is incremented.
            if (UserUtils.getCurrentUserId() != 0) {
                DSLog.et(TAG, "not primary user");
                return;
            }
            // isReport both checks the limit and increments the stored counter, so calling it
            // counts as one report even if HiView.report then fails.
            if (!isReport(eventId, pkgName)) {
                return;
            }
            try {
                HiView.report(HiView.byJson(eventId, content).putAppInfo(context.getApplicationContext()));
            } catch (NoExtAPIException | NoClassDefFoundError e) {
                DSLog.et(TAG, "NoClassDefFoundError.");
            }
        }
    }


    /**
     * report hiview event
     *
     * @param eventId   eventId
     * @param content   json content
     */
    public static void report(int eventId, String content) {
        report(eventId, content, "");
    }

    /**
     * whether hiview can be reported.
     *
     * @param eventId eventId
     * @param pkgName pkgName
     * @return Boolean
     */
    private static boolean isReport(int eventId, String pkgName) {
        //get limitNum
        int limitNum = getReportNum(eventId);
        DSLog.dt(TAG, "%d report limit num:%d ", eventId, limitNum);
        // This id gets a separate quota for the media package inside the shared all-search count.
        if (991716001 == eventId) {
            return isSearchReport(eventId, pkgName, limitNum);
        } else {
            return isDefaultReport(eventId, limitNum);
        }
    }

    /**
     * getReportNum
     *
     * @param eventId eventId
     * @return num
     */
    private static int getReportNum(int eventId) {
        int num;
        if (String.valueOf(eventId).startsWith("941")) {
            num = TYPE_BETA.equals(USERTYPE) ? DFX_BETA_NUM : DFX_RELEASE_NUM;
        } else {
            num = TYPE_BETA.equals(USERTYPE) ? UE_BETA_NUM : UE_RELEASE_NUM;
        }
        return num;
    }

    /**
     * getReportInfo
     *
     * @param spName spName
     * @param keyName  key
     * @return Map<String, String>
     */
    private static Map<String, String> getReportInfo(String spName, String keyName) {
        return JsonUtil.jsonToBean((String) SharedPreferencesUtil.getPreference(spName, keyName, ""), Map.class);
    }

    /**
     * special determine of search representation
     *
     * @param eventId eventId.
     * @param pkgName pkgName.
     * @param limitNum daily report limit.
     *
     * @return True if pass determine and allow to report.
     */
    private synchronized static boolean isSearchReport(int eventId, String pkgName, int limitNum) {
        String keyName = String.valueOf(eventId);
        Map<String, String> reportInfo = getReportInfo(HIVIEW_SP_NAME, keyName);
        String addTime = getCalendar();
        boolean isMediaPkgName = "com.hihonor.mediaprocessor".equals(pkgName);
        // The second condition is always false here, because only id 991716001 reaches this
        // method.
        if (reportInfo == null || 991716001 != eventId) {
            DSLog.it(TAG, "eventid:%d, reportInfo is null", eventId);
            if (isMediaPkgName) {
                // report number and date have not been updated
                updateReportSp(1, 1, addTime, keyName);
            } else {
                updateReportSp(0, 1, addTime, keyName);
            }
            return true;
        } else if (reportInfo.get(UPDATETIME) == null || !addTime.equals(reportInfo.get(UPDATETIME))) { // not the same day
            DSLog.it(TAG, "eventid:%d, date is updating", eventId);
            if (isMediaPkgName) {
                updateReportSp(1, 1, addTime, keyName);
            } else {
                updateReportSp(0, 1, addTime, keyName);
            }
            return true;
        } else {  //updated once
            // Objects.requireNonNull(obj, message) uses "-1" only as the exception message, so a
            // missing counter throws NullPointerException instead of producing the -1 sentinel
            // checked below.
            int mediaSearchNum = Integer.parseInt(Objects.requireNonNull(reportInfo.get(MEDIAPROCESS_REPORT_NUM), "-1"));
            int allSearchNum = Integer.parseInt(Objects.requireNonNull(reportInfo.get(All_SEARCH_NUM), "-1"));
            DSLog.dt(TAG, "media:%d, all:%d, pkgName:%s", mediaSearchNum, allSearchNum, pkgName);
            if (mediaSearchNum == -1 || allSearchNum == -1) {
                DSLog.it(TAG, "mediaprocess Num or allSearchNum is null");
                return false;
            }
            mediaSearchNum = isMediaPkgName ? mediaSearchNum + 1 : mediaSearchNum;
            allSearchNum = allSearchNum + 1;
            // The media package may use up to 80% of the daily limit. For a release user the limit
            // is 100, so media reports stop after 80, while all searches stop after 100.
            if (mediaSearchNum > limitNum * 0.8 && isMediaPkgName) {
                DSLog.it(TAG, "media report num exceeds the limit");
                return false;
            }
            if (allSearchNum > limitNum) {
                DSLog.it(TAG, "all search num exceeds the limit");
                return false;
            }
            updateReportSp(mediaSearchNum, allSearchNum, addTime, keyName);
            return true;
        }
    }

    /**
     * getCalendar
     *
     * @return current date as year-month-day
     */
    private static String getCalendar() {
        LocalDate localDate = LocalDate.now();
        // The date fields are not zero padded, as in "2024-1-5". That is still unique per day, but
        // it must stay in this form because it is compared as a string.
        return localDate.getYear() + "-" + localDate.getMonthValue() + "-" + localDate.getDayOfMonth();
    }

    /**
     * updateReportSp
     *
     * @param mediaNum mediaNum.
     * @param allNum allNum.
     * @param time time.
     * @param keyName key.
     */
    private static void updateReportSp(int mediaNum, int allNum, String time, String keyName){
        HashMap<String, String> dateInfo = new HashMap<>();
        dateInfo.put(MEDIAPROCESS_REPORT_NUM, String.valueOf(mediaNum));
        dateInfo.put(All_SEARCH_NUM, String.valueOf(allNum));
        if (time != null) {
            dateInfo.put(UPDATETIME, time);
        }
        SharedPreferencesUtil.setPreference(HIVIEW_SP_NAME, keyName, JsonUtil.beanToJson(dateInfo));
    }

    /**
     * updateReportSp
     *
     * @param num report num.
     * @param time time.
     * @param keyName key.
     */
    public static void updateReportSp(int num, String time, String keyName){
        HashMap<String, String> dateInfo = new HashMap<>();
        dateInfo.put(REPORT_NUM, String.valueOf(num));
        if (time != null) {
            dateInfo.put(UPDATETIME, time);
        }
        SharedPreferencesUtil.setPreference(HIVIEW_SP_NAME, keyName, JsonUtil.beanToJson(dateInfo));
    }

    /**
     * whether the default event can be reported
     *
     * @param limitNum to limit num.
     * @param eventId eventId.
     * @return True if allowed to report.
     */
    private synchronized static boolean isDefaultReport(int eventId, int limitNum) {
        String keyName = String.valueOf(eventId);
        Map<String, String> reportInfo = getReportInfo(HIVIEW_SP_NAME, keyName);
        String addTime = getCalendar();
        if (reportInfo == null) {
            DSLog.it(TAG, "eventid:%d, reportInfo is null", eventId);
            // report number and date have not been updated
            updateReportSp(1, addTime, keyName);
            return true;
        } else {
            if (reportInfo.get(UPDATETIME) == null || !addTime.equals(reportInfo.get(UPDATETIME))) {
                DSLog.it(TAG, "eventid:%d,date is updating", eventId);
                // have not been updated
                updateReportSp(1, addTime, keyName);
                return true;
            } else { //updated once
                // As above, a missing reportNum throws NullPointerException instead of returning
                // the -1 sentinel.
                int reportNum = Integer.parseInt(Objects.requireNonNull(reportInfo.get(REPORT_NUM), "-1"));
                DSLog.dt(TAG, "eventid:%d, reportNum:%d", eventId, reportNum);
                if (reportNum == -1) {
                    DSLog.it(TAG, "eventid:%d, reportNum is null", eventId);
                    return false;
                }
                reportNum += 1;
                // The counter is incremented before the comparison. With a limit of 20, reports 1
                // to 20 pass and the 21st is rejected and not stored.
                if (reportNum > limitNum) {
                    DSLog.it(TAG, "eventid:%d,report num exceeds the limit:%d", eventId, limitNum);
                    return false;
                }
                updateReportSp(reportNum, addTime, keyName);
                return true;
            }
        }
    }
}
