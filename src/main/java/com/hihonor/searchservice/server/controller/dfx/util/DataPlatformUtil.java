package com.hihonor.searchservice.server.controller.dfx.util;

import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.DataPlatformOperationalQueryService;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.business.searchservice.SearchDpDataQueryService;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.CallerInfo;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.citycode.CityCodeResponse;
import com.hihonor.searchservice.common.util.JsonUtil;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.controller.dfx.AppOpenCountData;
import com.hihonor.searchservice.server.controller.dfx.AppOpenTimeData;
import com.hihonor.searchservice.server.controller.dfx.GeographicalData;
import com.hihonor.searchservice.server.controller.dfx.db.manager.FeatureDataManager;
import com.hihonor.searchservice.server.controller.dfx.db.po.UserBehaviorItem;
import com.hihonor.searchservice.tools.EnvUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * DataPlatformUtil, Utils for get DataPlatform data via DataPlatform component
 */
public class DataPlatformUtil {
    public static final String STR_UNKNOWN = "unknown";

    private static final String TAG = "DataPlatformUtil";
    private static final long DAY_MILLIS = TimeUnit.DAYS.toMillis(1);


    private DataPlatformUtil() {
    }

    /**
     * Get city code from Data Platform by provided businessName
     *
     * @param businessName current business module name that invoke Data Platform
     * @return String city code from Data Platform service, if not found, return unknown
     */
    public static String getCityCode(String businessName) {
        // The businessName identifies the caller to the Data Platform query.
        CallerInfo callerInfo = new CallerInfo(businessName);
        Optional<CityCodeResponse> cityCodeOp = DataPlatformOperationalQueryService
            .getInstance()
            .queryCityCode(EnvUtil.getInstance().getContext(), callerInfo);
        String cityCode;
        if (cityCodeOp.isPresent()) {
            cityCode = cityCodeOp.get().getCityCode();
            DSLog.it(TAG,  "city code:" + cityCode);
        } else {
            // An absent response becomes the "unknown" marker rather than null, so callers must
            // compare against STR_UNKNOWN.
            cityCode = DataPlatformUtil.STR_UNKNOWN;
        }
        return cityCode;
    }

    /**
     * Obtain data platform data of top application open times.
     *
     * @param businessName business name
     * @param beginTime query begin time in millis seconds
     * @param endTime query end time in millis seconds
     * @param appNum top application num
     * @return top open application list
     */
    public static Optional<List<AppOpenCountData>> getAppOpenCount(String businessName,
            long beginTime, long endTime, int appNum) {
        CallerInfo callerInfo = new CallerInfo(businessName);
        Optional<List<String>> appOpenCountOp = SearchDpDataQueryService.getInstance(
                EnvUtil.getInstance().getContext(), callerInfo).getAppOpenCount(beginTime,
                endTime, appNum);
        // An absent result and an empty list both come back as Optional.empty, so callers never
        // receive an empty list.
        if (!appOpenCountOp.isPresent()) {
            DSLog.it(TAG,  "appOpenCountOp is empty");
            return Optional.empty();
        }
        List<String> appOpenCountOpV = appOpenCountOp.get();
        if (appOpenCountOpV.isEmpty()) {
            DSLog.it(TAG,  "appOpenCountList is empty");
            return Optional.empty();
        }
        List<AppOpenCountData> appOpenCountDataList = new ArrayList<>();
        // Each element is a JSON string parsed on its own. An entry that fails to parse goes into
        // the list as whatever jsonToBean returns.
        for (String appOpenCountStr : appOpenCountOpV) {
            appOpenCountDataList.add(JsonUtil.jsonToBean(appOpenCountStr, AppOpenCountData.class));
        }
        DSLog.it(TAG,  "appOpenCountList size:" + appOpenCountDataList.size());
        return Optional.of(appOpenCountDataList);
    }

    /**
     * Obtain data platform data of top application open time.
     *
     * @param businessName business name
     * @param days query duration
     * @param appNum top application num
     * @return top open time application list
     */
    public static Optional<List<AppOpenTimeData>> getAppOpenTime(String businessName, int days, int appNum) {
        CallerInfo callerInfo = new CallerInfo(businessName);
        Optional<List<String>> appOpenTimeOp = SearchDpDataQueryService.getInstance(
            EnvUtil.getInstance().getContext(), callerInfo).getAppOpenTime(days, appNum);
        if (!appOpenTimeOp.isPresent()) {
            DSLog.it(TAG,  "appOpenTimeOp is empty");
            return Optional.empty();
        }
        List<String> appOpenTimeList = appOpenTimeOp.get();
        if (appOpenTimeList.isEmpty()) {
            DSLog.it(TAG,  "appOpenTimeList is empty");
            return Optional.empty();
        }
        List<AppOpenTimeData> appOpenTimeDataList = new ArrayList<>();
        for (String appOpenTimeStr : appOpenTimeList) {
            appOpenTimeDataList.add(JsonUtil.jsonToBean(appOpenTimeStr, AppOpenTimeData.class));
        }
        DSLog.it(TAG,  "appOpenTimeDataList size:" + appOpenTimeDataList.size());
        return Optional.of(appOpenTimeDataList);
    }

    /**
     * Get geographical info from Data Platform by provided businessName
     *
     * @param businessName current business module name that invoke Data Platform
     * @return geographical data from Data Platform service
     */
    public static Optional<GeographicalData> getGeographicalInfo(String businessName) {
        CallerInfo callerInfo = new CallerInfo(businessName);
        Optional<String> geographicalDataOp = SearchDpDataQueryService.getInstance(EnvUtil
            .getInstance()
            .getContext(), callerInfo).queryGeographicalInfo();
        if (!geographicalDataOp.isPresent()) {
            DSLog.it(TAG,  "geographicalDataOp is empty");
            return Optional.empty();
        }
        // The Optional is present whenever the platform returned a string. Optional.of throws if
        // jsonToBean returns null.
        return Optional.of(JsonUtil.jsonToBean(geographicalDataOp.get(), GeographicalData.class));
    }

    /**
     * Obtain user usage
     *
     * @param packages apps
     * @return user feat info
     */
    public static Map<String, Integer> getUserClickFloorCount(Set<String> packages) {
        // The result is keyed by the package name passed in, while the DAO is queried by the floor
        // id converted from that package.
        Map<String, Integer> featInfo = new HashMap<>();
        FeatureDataManager featureDataManager = FeatureDataManager.getInstance(EnvUtil.getInstance().getContext());

        packages.forEach(packageName -> {
            // This list is filled but never read; only featInfo is returned.
            List<Integer> res = new ArrayList<>();
            /* Calculate the usage of each floor within 180 days */
            String floorId = SearchInfoConvertUtil.convertPackageToFloorId(packageName);
            // Counts clicks after a cutoff of now minus 180 days (15,552,000,000 ms). The cutoff
            // is passed as a decimal string of milliseconds.
            int oldCount = featureDataManager.getUserBehaviorItemDao()
                    .queryCountByFloorId(floorId,
                            DFXConstant.OPERATION_CLICK,
                            String.valueOf(System.currentTimeMillis() - (DAY_MILLIS * 180)));
            res.add(oldCount);

            featInfo.put(packageName, oldCount);
        });
        return featInfo;
    }

    /**
     * Obtain user usage record
     *
     * @param query user input
     * @param floorIndex clicked backend service floor index
     * @return user feat info
     */
    public static List<UserBehaviorItem> getUserClickTimeGap(String query, int floorIndex) {
        // Returns the records matching both this query and this floor index, limited to the last
        // 30 days, which is 2,592,000,000 ms.
        FeatureDataManager featureDataManager = FeatureDataManager.getInstance(EnvUtil.getInstance().getContext());

        /* Obtain the user's click record over past 30 days */
        return  featureDataManager.getUserBehaviorItemDao().queryByQuery(query, floorIndex,
                (System.currentTimeMillis() - (30 * DAY_MILLIS)));
    }

}
