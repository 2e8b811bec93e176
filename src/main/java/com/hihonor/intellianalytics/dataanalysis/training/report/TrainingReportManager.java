/*
 * Caches analytics events as one JSON record per line in text files under the app's files
 * directory, and uploads them to a cloud statistics endpoint. appendEvent writes to a file named
 * after the current process and may trigger report() once a time interval or a size limit is
 * reached; appendRawData writes to a separate "raw" file that is uploaded only through
 * reportRawData. Each report first sends any record set kept in preferences by TrainingSpManager,
 * then the file contents. Upload pacing depends on in-memory per-category attempt timestamps and
 * on a persisted latest-report timestamp, and events that are dropped are counted in a persisted
 * lost count. The clear methods delete the local files and send a delete request to the cloud.
 */
package com.hihonor.intellianalytics.dataanalysis.training.report;

import android.text.TextUtils;

import com.google.gson.JsonParser;
import com.hihonor.intellianalytics.dataanalysis.training.metadata.ReportingBasicInfo;
import com.hihonor.intellianalytics.dataanalysis.training.metadata.TrainingBasicAttributes;
import com.hihonor.intellianalytics.dataanalysis.training.metadata.TrainingDeleteRequest;
import com.hihonor.intellianalytics.dataanalysis.training.metadata.TrainingDeleteResponse;
import com.hihonor.intellianalytics.dataanalysis.training.report.data.ClientContext;
import com.hihonor.intellianalytics.dataanalysis.training.report.data.ReportingCloudRequest;
import com.hihonor.intellianalytics.dataanalysis.training.report.data.ReportingEvent;
import com.hihonor.intellianalytics.dataanalysis.training.report.strategy.DataCollectionConfigManager;
import com.hihonor.intellianalytics.unifiedaccess.IntelligentAccessAuthType;
import com.hihonor.intellianalytics.unifiedaccess.IntelligentAccessService;
import com.hihonor.intellianalytics.unifiedaccess.access.AccessCodeDesc;
import com.hihonor.intellianalytics.unifiedaccess.access.IntelligentAccessContext;
import com.hihonor.intellianalytics.unifiedaccess.access.IntelligentAccessResponse;
import com.hihonor.intellianalytics.utils.log.RunLog;
import com.hihonor.intellianalytics.utils.terminal.NetworkUtil;
import com.hihonor.intellianalytics.utils.tools.GsonUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Define training report manager.
 */
public class TrainingReportManager {
    private static final String TAG = "TrainingReportManager";

    /**
     * Path of the cloud delete request sent by deleteCloudData.
     */
    private static final String DELETE_PATH_OF_URL = "/aicloud/data-analysis/data-collection/v1/delete";

    /**
     * Path of the statistics upload sent by doReport.
     */
    private static final String PATH_OF_URL = "/aicloud/data-analysis/data-collection/v1/statistics";

    private static final String FOLDER_INTELLI_ANALYSIS = "intelliDataAnalysis";

    /**
     * Serves both as the raw cache file name ("raw.txt") and as the report name that
     * isRawDataCategory uses to choose the raw timestamps and counters.
     */
    private static final String RAW_DATA = "raw";

    /**
     * extendAttr must hold between 1 and 999 entries, so a map of exactly 1000 entries is
     * rejected.
     */
    private static final int MAX_SIZE_OF_DATA = 1000;

    /**
     * 2 MiB (2,097,152 bytes); once raw.txt is larger than this, new raw records are dropped and
     * counted as lost.
     */
    private static final int MAX_RAW_DATA_CACHE_SIZE = 2 * 1024 * 1024;

    /**
     * 3 MiB; after a failed report, an event file larger than this is deleted.
     */
    private static final int MAX_LOCAL_CACHE_SIZE = 3 * 1024 * 1024;

    /**
     * Minimum gap of 30 s between upload attempts of the same category, checked against the
     * in-memory timestamps below.
     */
    private static final long MIN_REPORT_TIME_INTERVAL = 30_000L;

    /**
     * Time of the last non-raw upload attempt, whether it succeeded or not; it starts at 0, so the
     * first attempt after construction always passes the 30 s check.
     */
    private long preReportTimeStamp = 0L;

    private long preRawDataReportTimeStamp = 0L;

    private final ReportingBasicInfo basicInfo;

    private final String dataCachePath;

    /**
     * Training report manager constructor.
     *
     * @param iBasicInfo basic info.
     */
    public TrainingReportManager(ReportingBasicInfo iBasicInfo) {
        this.basicInfo = iBasicInfo;
        // Cache files live in <filesDir>/intelliDataAnalysis, and each one is named
        // <reportName>.txt.
        this.dataCachePath = iBasicInfo.getContext().getFilesDir().getAbsolutePath()
                + File.separator + FOLDER_INTELLI_ANALYSIS;
    }

    /**
     * Update collection id.
     *
     * @param collectionId collection id.
     */
    public void updateCollectionId(String collectionId) {
        basicInfo.setCollectionId(collectionId);
    }

    /**
     * Report cached data if required when initializing.
     */
    public void reportIfRequiredWhenInitializing() {
        // When collection is disallowed, the local files are removed and the persisted timestamp
        // is reset, with no report made.
        if (!basicInfo.isAllowedToCollect()) {
            RunLog.e(TAG, "is not allowed to collect by user");
            deleteLocalData();
            return;
        }

        // A stored version that differs from the current one means cached records were written
        // under the previous version, so they are reported with that stored version string before
        // it is overwritten.
        String applatestversion = TrainingSpManager.getLatestAppVersion(basicInfo.getContext());
        if (!applatestversion.equals(basicInfo.getAppVersion())) {
            RunLog.i(TAG, "related version changed");
            if (!NetworkUtil.isNetworkConnected(basicInfo.getContext())) {
                RunLog.w(TAG, "network is not connected when initializing");
            } else {
                reportWithForOldSp(applatestversion, TrainingSpManager.getCurrentProcessName());
                reportWithForNewDataFile(applatestversion, TrainingSpManager.getCurrentProcessName());
            }
            // The new version is stored even when offline, so records still cached are later
            // reported under the current version.
            TrainingSpManager.putLatestAppVersion(basicInfo.getContext(), basicInfo.getAppVersion());
            return;
        }

        // With an unchanged version, a report happens at start only when the max interval has
        // elapsed; on the very first run this call just seeds the persisted timestamp.
        if (achieveMaxIntervalTime()) {
            RunLog.i(TAG, "time of interval is more than setting");
            report();
        } else {
            RunLog.d(TAG, "not need to report when initializing");
        }
    }

    /**
     * Append event.
     *
     * @param attributes training attributes, may be null.
     * @param extendAttr training extend attr info.
     */
    public void appendEvent(TrainingBasicAttributes attributes, LinkedHashMap<String, String> extendAttr) {
        if (!isValidEvent(attributes, extendAttr)) {
            return;
        }

        // Each process appends to its own file, named after the process.
        final String dataFileName = TrainingSpManager.getCurrentProcessName();
        Optional<File> outputFileWrapper = getDataFileBy(dataFileName);
        if (!outputFileWrapper.isPresent()) {
            RunLog.e(TAG, "get file failed when appendEvent");
            return;
        }

        ReportingEvent reportingEvent = makeReportingEvent(attributes, extendAttr);

        // A failed append deletes the whole file, which discards earlier cached events as well.
        if (!writeData(GsonUtils.createInstanceByDefault().toJson(reportingEvent), outputFileWrapper.get())) {
            deleteFile(outputFileWrapper.get());
            return;
        }

        // Reports when the interval has elapsed or the file is larger than the configured
        // auto-report size; report() can still fail because of the network, the 30 s throttle or
        // the server response.
        if (achieveMaxIntervalTime() || achieveMaxCacheFileSize(outputFileWrapper.get(),
                basicInfo.getAutoReportCacheSize(), dataFileName)) {
            // If the report fails and the file is already over 3 MiB, the cache is dropped so that
            // it cannot keep growing while uploads fail.
            if (!report() && achieveMaxCacheFileSize(outputFileWrapper.get(), MAX_LOCAL_CACHE_SIZE, dataFileName)) {
                RunLog.e(TAG, "local cache data is deleted because size is too large");
                deleteFile(outputFileWrapper.get());
            }
        }
    }

    /**
     * Append raw data.
     *
     * @param attributes training attributes, may be null.
     * @param extendAttr training extend attr info.
     */
    public void appendRawData(TrainingBasicAttributes attributes, LinkedHashMap<String, String> extendAttr) {
        if (!isValidEvent(attributes, extendAttr)) {
            return;
        }

        Optional<File> outputFileWrapper = getDataFileBy(RAW_DATA);
        if (!outputFileWrapper.isPresent()) {
            RunLog.e(TAG, "get file failed when appendRawData");
            return;
        }

        // The size is checked before writing, so the file can grow past 2 MiB by at most the last
        // record appended; nothing here starts a report.
        if (achieveMaxCacheFileSize(outputFileWrapper.get(), MAX_RAW_DATA_CACHE_SIZE, RAW_DATA)) {
            RunLog.d(TAG, "the size of raw data exceeds max cache");
            int count = TrainingSpManager.getRecordOfLostCount(basicInfo.getContext());
            TrainingSpManager.putRecordOfLostCount(basicInfo.getContext(), count + 1);
            return;
        }

        ReportingEvent reportingEvent = makeReportingEvent(attributes, extendAttr);
        writeData(GsonUtils.createInstanceByDefault().toJson(reportingEvent), outputFileWrapper.get());
    }

    /**
     * A missing file is not created here; only its parent directory is ensured. The file appears
     * on the first writeData call, and a read before that finds no file, so loadDataFromCache
     * returns an empty set.
     */
    private Optional<File> getDataFileBy(String dataFileName) {
        File dataFile = new File(dataCachePath + File.separator + dataFileName + ".txt");
        if (!dataFile.exists()) {
            if (createNewFileDir(dataFile)) {
                return Optional.of(dataFile);
            }
            return Optional.empty();
        }
        return Optional.of(dataFile);
    }

    /**
     * Succeeds when the parent directory already exists or mkdirs creates it; fails when there is
     * no parent or it cannot be made.
     */
    private boolean createNewFileDir(File dataFile) {
        File fileDir = dataFile.getParentFile();

        // parent dir can not be null, fileDir may exist.
        if (fileDir == null || !(fileDir.exists() || fileDir.mkdirs())) {
            RunLog.e(TAG, "Sampling file parent dir create failed");
            return false;
        }

        return true;
    }

    /**
     * Opens in append mode and ends each record with a line separator, which is the boundary
     * loadDataFromCache reads back as one record per line.
     */
    private boolean writeData(String data, File outputFile) {
        try (FileOutputStream fos = new FileOutputStream(outputFile, true);
             BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(fos, StandardCharsets.UTF_8))) {
            writer.write(data);
            writer.newLine();
            writer.flush();
            return true;
        } catch (IOException e) {
            RunLog.e(TAG, "Error occurred while writing file");
            return false;
        }
    }

    /**
     * Failures are only logged; callers never learn whether the file is gone.
     */
    private void deleteFile(File file) {
        if (!file.exists()) {
            RunLog.i(TAG, "deleteFile file not exist: " + file.getPath());
            return;
        }
        if (!file.delete()) {
            RunLog.w(TAG, "file delete error: " + file.getPath());
        }
    }

    /**
     * The comparison is strictly greater, so a file of exactly maxCacheSize bytes does not count;
     * reportName only selects the log text.
     */
    private boolean achieveMaxCacheFileSize(File cacheFile, int maxCacheSize, String reportName) {
        long fileSize = cacheFile.length();
        if (fileSize > maxCacheSize) {
            return true;
        } else if (isRawDataCategory(reportName)) {
            RunLog.d(TAG, "appendRawData does not achieve max cache size: " + fileSize);
            return false;
        } else {
            RunLog.d(TAG, "appendEvent does not achieve max cache size: " + fileSize);
            return false;
        }
    }

    /**
     * An event passes only if the required attributes are present, extendAttr holds 1 to 999
     * entries and, in the two listed processes, the collection config allows its event id.
     */
    private boolean isValidEvent(TrainingBasicAttributes attributes, LinkedHashMap<String, String> extendAttr) {
        if (attributes == null || attributes.missingRequiredParam()) {
            RunLog.w(TAG, "attributes is not complete");
            return false;
        }

        if (extendAttr == null || extendAttr.size() == 0 || extendAttr.size() >= MAX_SIZE_OF_DATA) {
            RunLog.w(TAG, "the size of data is not Compliant");
            return false;
        }

        // check collection config
        String processName = TrainingSpManager.getCurrentProcessName();
        // Only these two process names consult the collection config; the config is initialised on
        // every such call, and each rejected event adds one to the same lost counter that raw
        // overflow uses.
        if ("com.hihonor.awareness".equals(processName) || "com.hihonor.apetest".equals(processName)) {
            DataCollectionConfigManager.getInstance().initCollectionConfig(basicInfo.getContext(), basicInfo);
            if (!DataCollectionConfigManager.getInstance().couldBeCollected(basicInfo.getContext(),
                    attributes.getEventId())) {
                int count = TrainingSpManager.getRecordOfLostCount(basicInfo.getContext());
                TrainingSpManager.putRecordOfLostCount(basicInfo.getContext(), count + 1);
                return false;
            }
        }

        return true;
    }

    /**
     * The event time is formatted as a 17-digit local timestamp (year through milliseconds), with
     * Locale.ROOT keeping the digits ASCII. The properties are turned into JSON and parsed back
     * into a JsonObject, which keeps the LinkedHashMap's insertion order.
     */
    private ReportingEvent makeReportingEvent(TrainingBasicAttributes attributes,
                                              LinkedHashMap<String, String> properties) {
        long time = System.currentTimeMillis();
        return new ReportingEvent.Builder()
                .setEventId(attributes.getEventId())
                .setEventTime(new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.ROOT).format(time))
                .setCategory(attributes.getCategory())
                .setModuleName(attributes.getModuleName())
                .setPersonalData(attributes.isPersonalData())
                .setIsAssociatedByUdid(attributes.isAssociatedByUdid())
                .setUnLinkableData(attributes.isUnLinkableData())
                .setEventProperties(JsonParser.parseString(
                        GsonUtils.createInstanceByDefault().toJson(properties)).getAsJsonObject()).build();
    }

    /**
     * A persisted timestamp of 0 means it was never set: it is seeded with the current time and
     * false is returned. For example, with a max interval of 3,600,000 ms seeded at T, a call at
     * T+3,599,999 returns false and one at T+3,600,000 returns true. Only successful non-raw
     * reports move the timestamp forward.
     */
    private boolean achieveMaxIntervalTime() {
        final long latestTimeStamp = TrainingSpManager.getLatestTimeStamp(basicInfo.getContext());
        if (latestTimeStamp == 0
                || System.currentTimeMillis() - latestTimeStamp < basicInfo.getMaxIntervalTime()) {
            RunLog.d(TAG, "do not achieve max interval time: " + latestTimeStamp);
            if (latestTimeStamp == 0) {
                TrainingSpManager.putLatestTimeStamp(basicInfo.getContext(), System.currentTimeMillis());
            }
            return false;
        }

        return true;
    }

    /**
     * Report training attributes.
     *
     * @return result
     */
    public boolean report() {
        // The preference set is sent first and its result is ignored. If that step made an upload
        // attempt, preReportTimeStamp has just been set, so the file step sees less than 30 s and
        // returns false; the file then waits for a later call.
        reportWithForOldSp(basicInfo.getAppVersion(), TrainingSpManager.getCurrentProcessName());
        return reportWithForNewDataFile(basicInfo.getAppVersion(), TrainingSpManager.getCurrentProcessName());
    }

    /**
     * Report raw data.
     *
     * @return result
     */
    public boolean reportRawData() {
        // Same sequence as report(), but for the raw category, with its own timestamp and
        // lost-count reset.
        reportWithForOldSp(basicInfo.getAppVersion(), RAW_DATA);
        return reportWithForNewDataFile(basicInfo.getAppVersion(), RAW_DATA);
    }

    /**
     * Clear local and cloud data.
     */
    public void clear() {
        // Local data is removed first, then a default-built delete request is sent to the cloud
        // without a network check.
        deleteLocalData();
        deleteCloudData(new TrainingDeleteRequest.Builder().build());
    }

    /**
     * Clear local and cloud data.
     *
     * @param deleteRequest training delete request.
     */
    public void clear(TrainingDeleteRequest deleteRequest) {
        deleteLocalData();
        // A null request is replaced by a default-built one.
        deleteCloudData(deleteRequest == null ? new TrainingDeleteRequest.Builder().build() : deleteRequest);
    }

    /**
     * Checks run in order: network, empty preference set, then the 30 s throttle, and none of
     * these failures updates the attempt timestamp. Once a request has been sent, the attempt
     * timestamp is updated whatever the result, so a failure at T blocks a retry at T+10,000 (10 s
     * < 30 s) without any network call.
     */
    private boolean reportWithForOldSp(String iAppVerInfo, String reportName) {
        if (!NetworkUtil.isNetworkConnected(basicInfo.getContext())) {
            RunLog.w(TAG, "network is not connected when report");
            return false;
        }

        Set<String> data = TrainingSpManager.getReportValue(basicInfo.getContext(), reportName);
        if (data.isEmpty()) {
            RunLog.i(TAG, "report value of sp is empty");
            return false;
        }
        long timeIntervalSincePreReport = System.currentTimeMillis() - (isRawDataCategory(reportName)
                ? preRawDataReportTimeStamp : preReportTimeStamp);
        if (timeIntervalSincePreReport < MIN_REPORT_TIME_INTERVAL) {
            RunLog.w(TAG, "too short time to report: " + timeIntervalSincePreReport);
            return false;
        }
        boolean isSuccess = doReport(makeReportingRequestBody(iAppVerInfo, data));
        RunLog.i(TAG, "do report is or not successful: " + isSuccess);
        if (isSuccess) {
            // On success the stored set is replaced by an empty one. Non-raw reports restart the
            // max-interval window, and raw reports log and then zero the lost count.
            TrainingSpManager.putReportValue(basicInfo.getContext(), new HashSet<>(), reportName);
            if (!isRawDataCategory(reportName)) {
                TrainingSpManager.putLatestTimeStamp(basicInfo.getContext(), System.currentTimeMillis());
            } else {
                RunLog.w(TAG, "lost count of raw data is : "
                        + TrainingSpManager.getRecordOfLostCount(basicInfo.getContext()));
                TrainingSpManager.putRecordOfLostCount(basicInfo.getContext(), 0);
            }
        }

        if (isRawDataCategory(reportName)) {
            preRawDataReportTimeStamp = System.currentTimeMillis();
        } else {
            preReportTimeStamp = System.currentTimeMillis();
        }

        return isSuccess;
    }

    /**
     * Works like reportWithForOldSp, but reads the cache file and deletes it once the upload
     * succeeds.
     */
    private boolean reportWithForNewDataFile(String iAppVerInfo, String reportName) {
        if (!NetworkUtil.isNetworkConnected(basicInfo.getContext())) {
            RunLog.w(TAG, "network is not connected when report");
            return false;
        }

        Optional<File> inputFileWrapper = getDataFileBy(reportName);
        if (!inputFileWrapper.isPresent()) {
            RunLog.e(TAG, "get file failed when report");
            return false;
        }

        // Records are collected into a HashSet, so identical lines are sent once and their order
        // is not kept.
        Set<String> data = loadDataFromCache(inputFileWrapper.get());
        if (data.isEmpty()) {
            RunLog.w(TAG, "report value of dataFile is empty");
            return false;
        }

        long timeIntervalSincePreReport = System.currentTimeMillis() - (isRawDataCategory(reportName)
                ? preRawDataReportTimeStamp : preReportTimeStamp);
        if (timeIntervalSincePreReport < MIN_REPORT_TIME_INTERVAL) {
            RunLog.w(TAG, "too short time to report: " + timeIntervalSincePreReport);
            return false;
        }
        boolean isSuccess = doReport(makeReportingRequestBody(iAppVerInfo, data));
        RunLog.i(TAG, "do report is or not successful: " + isSuccess);
        if (isSuccess) {
            // Deleting the whole file after the upload also removes any line that failed to parse
            // and was left out of the request.
            deleteFile(inputFileWrapper.get());
            if (!isRawDataCategory(reportName)) {
                TrainingSpManager.putLatestTimeStamp(basicInfo.getContext(), System.currentTimeMillis());
            } else {
                RunLog.w(TAG, "lost count of raw data is : "
                        + TrainingSpManager.getRecordOfLostCount(basicInfo.getContext()));
                TrainingSpManager.putRecordOfLostCount(basicInfo.getContext(), 0);
            }
        }

        if (isRawDataCategory(reportName)) {
            preRawDataReportTimeStamp = System.currentTimeMillis();
        } else {
            preReportTimeStamp = System.currentTimeMillis();
        }

        return isSuccess;
    }

    /**
     * A missing file or a read error is only logged; the lines read up to that point are returned,
     * which may be an empty set.
     */
    private Set<String> loadDataFromCache(File cacheFile) {
        Set<String> dataSet = new HashSet<>();
        try (FileInputStream fis = new FileInputStream(cacheFile);
             BufferedReader reader = new BufferedReader(new InputStreamReader(fis, StandardCharsets.UTF_8))) {
            String data;
            while ((data = reader.readLine()) != null) {
                dataSet.add(data);
            }
        } catch (IOException e) {
            RunLog.e(TAG, "Error occurred while loadDataFromCacheFile");
        }
        return dataSet;
    }

    private boolean isRawDataCategory(String category) {
        return RAW_DATA.equals(category);
    }

    /**
     * Builds the client context from basicInfo, passes the given version string as the app
     * version, and uses fixed data-info values "train" and "app".
     */
    private ReportingCloudRequest makeReportingRequestBody(String iAppVerInfo, Set<String> iEventRawData) {
        ClientContext.AppInfo appInfo = new ClientContext.AppInfo(basicInfo.getPkgName(), iAppVerInfo);
        ClientContext.DeviceInfo deviceInfo = new ClientContext.DeviceInfo(basicInfo.getAppId(),
                basicInfo.getDeviceType(), basicInfo.getDeviceModel(), basicInfo.getSysVersion(),
                basicInfo.getRomVersion(), basicInfo.getCollectionId());
        ClientContext.DataInfo dataInfo = new ClientContext.DataInfo(
                "train", "app", ClientContext.DataInfo.isDomesticBeta());
        ClientContext clientContext = new ClientContext(deviceInfo, appInfo, dataInfo);

        // Each line is parsed back into a ReportingEvent, and lines that do not parse are left out
        // without a log.
        Set<ReportingEvent> reportEvents = iEventRawData.stream()
                .map(dataStr -> GsonUtils.parseStrToObject(dataStr, ReportingEvent.class))
                .filter(Optional::isPresent).map(Optional::get).collect(Collectors.toSet());

        return new ReportingCloudRequest(clientContext, reportEvents);
    }

    /**
     * Sends the request with PKI auth to the statistics path. Success means a non-null response
     * whose code equals ACCESS_SUCCESS; the response body is not read.
     */
    private boolean doReport(ReportingCloudRequest cloudRequest) {
        RunLog.d(TAG, "begin to report to cloud");
        IntelligentAccessContext ServiceContext = new IntelligentAccessContext.Builder(IntelligentAccessAuthType.PKI)
                .setPath(PATH_OF_URL).build();
        IntelligentAccessResponse response = IntelligentAccessService.getInstance().requestSync(ServiceContext,
                GsonUtils.createInstanceByDefault().toJson(cloudRequest));
        return response != null && response.getCode() == AccessCodeDesc.ACCESS_SUCCESS.getCode();
    }

    /**
     * Resetting the timestamp to 0 makes the next achieveMaxIntervalTime reseed it. Only the
     * current process's file and the raw file are deleted, and the preference sets read by
     * reportWithForOldSp are not touched.
     */
    private void deleteLocalData() {
        TrainingSpManager.putLatestTimeStamp(basicInfo.getContext(), 0L);
        getDataFileBy(TrainingSpManager.getCurrentProcessName()).ifPresent(this::deleteFile);
        getDataFileBy(RAW_DATA).ifPresent(this::deleteFile);
    }

    /**
     * The outcome is only logged: an empty body, an unparsable body or a non-success code is
     * reported through RunLog and nothing is returned.
     */
    private void deleteCloudData(TrainingDeleteRequest deleteRequest) {
        IntelligentAccessContext context = new IntelligentAccessContext
                .Builder(IntelligentAccessAuthType.PKI).setPath(DELETE_PATH_OF_URL).build();
        IntelligentAccessResponse response = IntelligentAccessService.getInstance().requestSync(context,
                GsonUtils.createInstanceByDefault().toJson(deleteRequest));
        if (response != null && response.getCode() == AccessCodeDesc.ACCESS_SUCCESS.getCode()) {
            String responseMsg = response.getResponseBody();
            if (TextUtils.isEmpty(responseMsg)) {
                RunLog.e(TAG, "result from cloud is empty in delete interface");
                return;
            }

            Optional<TrainingDeleteResponse> deleteResponse = GsonUtils.parseStrToObject(
                    responseMsg, TrainingDeleteResponse.class);
            if (deleteResponse.isPresent()) {
                RunLog.i(TAG, "deleteCloudData res code: " + deleteResponse.get().getStatusCode()
                        + " message: " + deleteResponse.get().getMessage());
            } else {
                RunLog.w(TAG, "deleteCloudData may be failed");
            }
        } else {
            RunLog.e(TAG, "response of intelligent is empty or error");
        }
    }
}
