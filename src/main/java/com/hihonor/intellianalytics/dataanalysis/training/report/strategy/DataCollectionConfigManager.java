/*
 * Decides whether an analytics event may be collected, using limits fetched from a cloud endpoint
 * and counters that TrainingSpManager keeps per process. At most once per 24 hours,
 * initCollectionConfig clears the counters, queries the cloud synchronously and, on a valid
 * response, replaces the stored config. couldBeCollected checks the total and per-event limits and
 * increments the matching counters for each accepted event. Until a non-zero config version is
 * stored, every event is accepted. A single instance is reached through getInstance.
 */
package com.hihonor.intellianalytics.dataanalysis.training.report.strategy;

import android.content.Context;
import android.text.TextUtils;

import com.hihonor.intellianalytics.dataanalysis.training.metadata.ReportingBasicInfo;
import com.hihonor.intellianalytics.dataanalysis.training.report.TrainingSpManager;
import com.hihonor.intellianalytics.dataanalysis.training.report.data.ClientContext;
import com.hihonor.intellianalytics.dataanalysis.training.report.strategy.data.ConfigQueryCloudRequest;
import com.hihonor.intellianalytics.dataanalysis.training.report.strategy.data.ConfigQueryResponse;
import com.hihonor.intellianalytics.unifiedaccess.IntelligentAccessAuthType;
import com.hihonor.intellianalytics.unifiedaccess.IntelligentAccessService;
import com.hihonor.intellianalytics.unifiedaccess.access.AccessCodeDesc;
import com.hihonor.intellianalytics.unifiedaccess.access.IntelligentAccessContext;
import com.hihonor.intellianalytics.unifiedaccess.access.IntelligentAccessResponse;
import com.hihonor.intellianalytics.utils.log.RunLog;
import com.hihonor.intellianalytics.utils.tools.GsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class DataCollectionConfigManager {
    private static final String TAG = "DataCollectionConfigManager";

    private static final String QUERY_PATH_OF_URL = "/aicloud/data-analysis/data-collection/v1/configrules";

    /**
     * One day in milliseconds (24*60*60*1000 = 86,400,000). It is the minimum gap between cloud
     * queries and also the length of a counting window.
     */
    private static final long MAX_QUERY_TIME_INTERVAL = 24 * 60 * 60 * 1000;

    private DataCollectionConfigManager() {
    }

    /**
     * The holder class is initialized by the JVM on the first call, and that initialization
     * creates the single instance.
     */
    public static DataCollectionConfigManager getInstance() {
        return DataCollectionConfigManagerHolder.instance;
    }

    /**
     * Returns at once if a query happened within the last 24 hours; otherwise it makes a blocking
     * network request on the calling thread.
     */
    public void initCollectionConfig(Context context, ReportingBasicInfo reportingBasicInfo) {
        refreshCollectionConfigAndClearRecordIfRequired(context, reportingBasicInfo);
    }

    /**
     * An unknown process name also passes this check, because the version getter then returns 0.
     * Example: with a total limit of 100 and 100 already counted, the method returns false before
     * looking at the event's own limit.
     */
    public boolean couldBeCollected(Context context, String geId) {
        if (TrainingSpManager.getConfigOfVersionCode(context) == 0) {
            return true;
        }
        int totalCount = TrainingSpManager.getRecordOfTotalCount(context);
        int totalMaxCount = TrainingSpManager.getConfigOfTotalMaxCount(context);
        if (totalMaxCount > 0 && totalCount >= totalMaxCount) {
            RunLog.d(TAG, "count is too large");
            return false;
        }

        // a negative max count means this event has no own limit, only the total one applies
        int maxCountOfGeId = TrainingSpManager.getConfigOfGeIdMaxCount(context, geId);
        if (maxCountOfGeId < 0) {
            TrainingSpManager.putRecordOfTotalCount(context, totalCount + 1);
            return true;
        }

        // The upload flag is consulted only for events that have their own limit.
        if (!TrainingSpManager.getConfigOfGeIdCouldBeUpload(context, geId)) {
            RunLog.d(TAG, "could not be uploaded");
            return false;
        }

        // Example: with a limit of 3 and 3 already counted, the event is rejected; with 2 counted,
        // 3 is stored and the event is accepted. A limit of 0 rejects every occurrence.
        int countOfGeId = TrainingSpManager.getRecordOfGeIdCount(context, geId);
        if (countOfGeId >= maxCountOfGeId) {
            RunLog.d(TAG, "count of geId is too large");
            return false;
        }
        TrainingSpManager.putRecordOfGeIdCount(context, geId, countOfGeId + 1);
        TrainingSpManager.putRecordOfTotalCount(context, totalCount + 1);
        return true;
    }

    /**
     * The record is cleared as soon as the interval has passed and before the query runs, so the
     * counters restart even when the query fails.
     */
    private void refreshCollectionConfigAndClearRecordIfRequired(Context context,
        ReportingBasicInfo reportingBasicInfo) {
        long latestTimeStamp = TrainingSpManager.getLatestConfigQueryTimeStamp(context);
        if (System.currentTimeMillis() - latestTimeStamp < MAX_QUERY_TIME_INTERVAL) {
            return;
        }
        RunLog.w(TAG, "lost count of raw data is : " +
            TrainingSpManager.getRecordOfLostCount(reportingBasicInfo.getContext()));
        TrainingSpManager.clearRecord(context);
        RunLog.i(TAG, "time is long enough to refresh config and clear record");
        Optional<ConfigQueryResponse> configQueryResponse = doQueryConfigFromCloud(reportingBasicInfo);
        // On any failure the old config is kept but the timestamp still advances, so the next
        // attempt waits another 24 hours.
        if (!configQueryResponse.isPresent() || configQueryResponse.get().getStatusCode() != 0
            || configQueryResponse.get().getConfig() == null) {
            TrainingSpManager.putLatestConfigQueryTimeStamp(context, System.currentTimeMillis());
            RunLog.w(TAG, "configQueryResponse is invalid");
            return;
        }
        // Clearing first drops the limits of events missing from the new response. It also erases
        // the query timestamp, which is why the timestamp is written after updateConfig.
        TrainingSpManager.clearConfig(context);
        updateConfig(context, configQueryResponse.get());
        TrainingSpManager.putLatestConfigQueryTimeStamp(context, System.currentTimeMillis());
    }

    /**
     * Negative total limits are stored as 0, meaning no total limit. A null upload-limit block or
     * list yields no per-event entries, entries with an empty id are skipped, and for a repeated
     * id the later entry overwrites the earlier one.
     */
    private void updateConfig(Context context, ConfigQueryResponse configQueryResponse) {
        TrainingSpManager.putConfigOfTotalMaxCount(context,
            Math.max(configQueryResponse.getConfig().getTotalMaxCount(), 0)
        );
        TrainingSpManager.putConfigOfVersionCode(context, configQueryResponse.getConfig().getVersionCode());
        List<ConfigQueryResponse.ConfigEvent> configEventList
            = Optional.ofNullable(configQueryResponse.getConfig().getUploadLimitConfig())
            .map(ConfigQueryResponse.UploadLimitConfig::getGeIdList)
            .orElse(new ArrayList<>());
        if (!configEventList.isEmpty()) {
            configEventList.stream()
                .filter(configEvent -> !TextUtils.isEmpty(configEvent.getGeId()))
                .forEach(configEvent -> updateConfigOfOneGeId(context, configEvent));
        }
    }

    private void updateConfigOfOneGeId(Context context, ConfigQueryResponse.ConfigEvent configEvent) {
        TrainingSpManager.putConfigOfGeIdCouldBeUpload(context,
            configEvent.getGeId(), configEvent.isUpload()
        );
        TrainingSpManager.putConfigOfGeIdMaxCount(context,
            configEvent.getGeId(), configEvent.getMaxCount()
        );
    }

    /**
     * Sends the request body as JSON with PKI auth through a synchronous call. A null response or
     * any code other than success gives an empty Optional; otherwise GsonUtils parses the body
     * into a ConfigQueryResponse.
     */
    private Optional<ConfigQueryResponse> doQueryConfigFromCloud(ReportingBasicInfo reportingBasicInfo) {
        IntelligentAccessContext requestContext
            = new IntelligentAccessContext.Builder(IntelligentAccessAuthType.PKI)
            .setPath(QUERY_PATH_OF_URL)
            .build();
        IntelligentAccessResponse accessResponse
            = IntelligentAccessService.getInstance().requestSync(requestContext,
            GsonUtils.createInstanceByDefault().toJson(makeQueryRequestBody(reportingBasicInfo))
        );
        if (accessResponse == null || accessResponse.getCode() != AccessCodeDesc.ACCESS_SUCCESS.getCode()) {
            RunLog.w(TAG, "query response is empty");
            return Optional.empty();
        }
        String resultStr = accessResponse.getResponseBody();
        RunLog.d(TAG, resultStr);
        return GsonUtils.parseStrToObject(resultStr, ConfigQueryResponse.class);
    }

    /**
     * Builds the client context from the reporting info: app package and version; device type,
     * model, system version and ROM version; and a data info of "app".
     */
    private ConfigQueryCloudRequest makeQueryRequestBody(ReportingBasicInfo reportingBasicInfo) {
        ClientContext.AppInfo appInfo
            = new ClientContext.AppInfo(reportingBasicInfo.getPkgName(), reportingBasicInfo.getAppVersion());
        ClientContext.DeviceInfo deviceInfo
            = new ClientContext.DeviceInfo(reportingBasicInfo.getDeviceType(), reportingBasicInfo.getDeviceModel(),
            reportingBasicInfo.getSysVersion(), reportingBasicInfo.getRomVersion());
        ClientContext clientContext = new ClientContext(deviceInfo, appInfo,
            new ClientContext.DataInfo("app"));
        return new ConfigQueryCloudRequest(clientContext);
    }

    private static class DataCollectionConfigManagerHolder {
        private static DataCollectionConfigManager instance = new DataCollectionConfigManager();
    }

}
