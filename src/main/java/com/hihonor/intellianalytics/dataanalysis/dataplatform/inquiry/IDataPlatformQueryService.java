/*
 * Data platform queries for app plans, airport cities, app behavior records and behavior
 * statistics; each takes a Context and a CallerInfo naming the caller, and single-result queries
 * return an Optional while multi-result ones return a List.
 */
package com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry;

import android.content.Context;

import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.CallerInfo;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.appbehavior.AppBehaviorRequest;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.appbehavior.AppBehaviorResDataItem;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.appbehavior.AppBehaviorStatistic;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.appplan.AppPlanRequest;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.appplan.AppPlanResponse;

import java.util.List;
import java.util.Optional;

/**
 * 数据平台查询服务
 */
public interface IDataPlatformQueryService {
    /**
     * The request names an item type and a package; AppPlanRequest.missingRequiredParam reports
     * when either is unset.
     */
    Optional<AppPlanResponse> queryAppPlans(Context context, AppPlanRequest appPlanRequest, CallerInfo callerInfo);

    List<String> queryAirportCity(Context context, String airportName, CallerInfo callerInfo);

    List<AppBehaviorResDataItem> queryOriginAppBehaviors(Context context, CallerInfo callerInfo,
        AppBehaviorRequest appBehaviorRequest);

    Optional<AppBehaviorStatistic> queryAppStatisticByType(Context context, AppBehaviorRequest request,
        String statisticType, CallerInfo callerInfo);
}
