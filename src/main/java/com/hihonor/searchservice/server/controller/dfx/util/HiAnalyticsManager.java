package com.hihonor.searchservice.server.controller.dfx.util;

import android.content.Context;
import android.text.TextUtils;

import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.hianalytics.process.HiAnalyticsConfig;
import com.hihonor.hianalytics.process.HiAnalyticsInstance;
import com.hihonor.hianalytics.util.HiAnalyticTools;
import com.hihonor.searchservice.basic.server.framework.component.ComponentAware;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.util.SharedPrefsUtils;
import com.hihonor.searchservice.server.util.SwitchControllerUtils;
import com.hihonor.searchservice.server.util.SystemUtils;
import com.hihonor.searchservice.tools.DeviceUtil;
import com.hihonor.searchservice.tools.EnvUtil;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * hianalytics management class, which can process and report hianalytics events
 *
 */

public class HiAnalyticsManager extends ComponentAware {
    /**
     * singleton instance
     */
    private static final HiAnalyticsManager INSTANCE = new HiAnalyticsManager();

    /**
     * log tag
     */
    private static final String TAG = "HiAnalyticsManager";

    /**
     * operation type used for events and reports
     */
    private static final int OPERATION_TYPE = 0;
    /**
     * limit size.
     */
    private static final int LIMIT_SIZE = 50;

    /**
     * HiAnalyticsInstance
     */
    private final HiAnalyticsInstance analyticsInstance;

    /**
     * Outside China the instance stays null for the whole process lifetime, and isReport then
     * blocks every event.
     */
    private HiAnalyticsManager() {
        analyticsInstance = createHiAnalytics(EnvUtil.getInstance().getContext());
    }

    /**
     * single instance bean holder
     *
     * @return HiAnalyticsManager
     */
    public static HiAnalyticsManager getInstance() {
        return INSTANCE;
    }

    /**
     * initialization hiAnalytics, determined by config
     *
     * @param context Context
     * @return HiAnalyticsInstance
     */
    private HiAnalyticsInstance createHiAnalytics(Context context) {
        if (!SystemUtils.isChina()) {
            DSLog.it(TAG, "! isChina");
            return null;
        }
        HiAnalyticTools.enableLog(context);
        // The network switch is read once, here. Later changes to it are still enforced through
        // isReport.
        HiAnalyticTools.enableReport(SwitchControllerUtils.isNetworkAccess());
        String haReportUrl = getHaUrl();
        HiAnalyticsConfig analyticsConfig = new HiAnalyticsConfig.Builder()
                .setCollectURL(haReportUrl)
                .setUdid(DeviceUtil.getDevicesId(context))
                .setAutoReportThreshold(LIMIT_SIZE)
                .build();
        HiAnalyticsInstance.Builder builder = new HiAnalyticsInstance.Builder(context)
                .setOperConf(analyticsConfig)
                .setAppId(context.getPackageName());
        // The tag string identifies this instance to the analytics SDK and must stay stable, so
        // that events and reports go to the same instance.
        return builder.refresh("search_service_tag");
    }

    /**
     * get the hianalytics report address
     *
     * @return url
     */
    private static String getHaUrl() {
        String haUrl = SystemPropertiesEx.get("intelli_ha_access_url");
        String configHaUrl = getConfig().getConfigItem("ha_url", "");
        // A non-empty system property takes priority over the cloud config value, and the config
        // value defaults to empty.
        return TextUtils.isEmpty(haUrl) ? configHaUrl : haUrl;
    }

    /**
     * process and report hianalytics events, report not immediately, but report in three ways
     * 1. reach the limit quantity of LIMIT_SIZE entries.
     * 2. send data to the network through a random report time
     * 3. main mode, active reporting, need to call local notifications to trigger immediate sending
     *
     * @param eventName the event name (for classification sequencing, the statistical contents are aggregated by this)
     * @param eventMap  the event detailed contents (in the form of map, each item occupies a row)
     */
    public void onEvent(String eventName, Map<String, String> eventMap) {
        if (!isReport()) {
            return;
        }
        LinkedHashMap<String, String> hashMap;
        if (eventMap != null && !eventMap.isEmpty()) {
            // The caller's map is copied, so a later change to it by the caller cannot alter the
            // queued event.
            hashMap = new LinkedHashMap<>(eventMap);
        } else {
            hashMap = new LinkedHashMap<>();
        }
        analyticsInstance.onEventNew(OPERATION_TYPE, eventName, hashMap);
        // Every accepted event may trigger a flush, as soon as the randomized interval has passed
        // since the last upload.
        checkReport();
    }

    /**
     * judge if hianalytics events can be uploaded
     *
     * @return return 'true' if can be reported
     */
    private boolean isReport() {
        if (!SystemUtils.isChina()) {
            DSLog.it(TAG, "! isChina");
            return false;
        }
        if (!SwitchControllerUtils.isNetworkAccess()) {
            return false;
        }
        Context context = EnvUtil.getInstance().getContext();
        if (!SystemUtils.isUserAuthorized(context)) {
            DSLog.it(TAG, "report: isAgreementEnabled is false!");
            return false;
        }
        if (analyticsInstance == null) {
            DSLog.it(TAG, "analyticsInstance is null");
            return false;
        }
        return true;
    }

    /**
     * random mode to report hianalytics records
     */
    private void checkReport() {
        Context context = EnvUtil.getInstance().getContext();
        // get last report time
        long lastReportTime = SharedPrefsUtils.getLongPreference(context,
                "searchCloudConfig", "ha_report_time", 0L);
        // get report interval
        long lastReportInterval = SharedPrefsUtils.getLongPreference(context,
                "searchCloudConfig", "ha_report_random_time", 0L);
        // base report time
        long reportTimeInterval = 4 * 60 * 60 * 1000L;
        // maximum random fluctuation of the interval in seconds
        long secondInterval = 60 * 30;
        long curTime = System.currentTimeMillis();
        // final report interval = base interval plus or minus a random interval
        if (curTime < lastReportTime || curTime - lastReportTime > lastReportInterval) {
            // nextInt(10) % 2 is even for 5 of the 10 outcomes, so each sign has an equal chance.
            long randomSign = new SecureRandom().nextInt(10) % 2 == 0 ? 1 : -1; // 1 to increase; -1 is decreased
            // The offset is up to 1799 seconds either way. For example, with a sign of -1 and a
            // draw of 600, the result is -600000 ms, which makes the next interval 3h50m.
            long randomInterval = randomSign * new SecureRandom().nextInt((int) secondInterval) * 1000L;
            reportTimeInterval += randomInterval;
            SharedPrefsUtils.setLongPreference(context,
                    "searchCloudConfig", "ha_report_random_time", reportTimeInterval);
            // The new interval is saved even if onReport then declines to send, while the stored
            // time is updated only on a real upload.
            onReport();
        }
    }

    /**
     * main mode, actively report hianalytics records, call local notification trigger immediate sending
     */
    public void onReport() {
        if (!isReport()) {
            return;
        }
        analyticsInstance.onReportNew(OPERATION_TYPE);
        // to record the latest hianalytics upload time
        SharedPrefsUtils.setLongPreference(EnvUtil.getInstance().getContext(),
                "searchCloudConfig",
                "ha_report_time", System.currentTimeMillis());
    }
}
