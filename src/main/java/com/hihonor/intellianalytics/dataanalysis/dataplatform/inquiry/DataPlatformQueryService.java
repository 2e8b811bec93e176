/*
 * Forwards app-plan, airport-city, app-behavior and app-statistic queries to the data-platform
 * provider. Each public method first checks context and callerInfo through
 * missingBasicInvokingInfo plus its own arguments, then a private builder packs the request and
 * caller info into a Bundle under fixed keys and calls the provider method named for that query.
 * Replies are read under a per-query key; rejected input or a null reply gives an empty Optional
 * or a new empty list instead of an exception. The service keeps no state, so getInstance hands
 * out a new instance each time.
 */
package com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.CallerInfo;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.appbehavior.AppBehaviorRequest;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.appbehavior.AppBehaviorResDataItem;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.appbehavior.AppBehaviorStatistic;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.appplan.AppPlanRequest;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.appplan.AppPlanResponse;
import com.hihonor.intellianalytics.utils.log.RunLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class DataPlatformQueryService extends AbstractDataPlatformQueryService implements IDataPlatformQueryService {
    private static final String TAG = "DpQueryService";

    private DataPlatformQueryService() {

    }

    public static IDataPlatformQueryService getInstance() {
        return new DataPlatformQueryService();
    }

    @Override
    public Optional<AppPlanResponse> queryAppPlans(Context context, AppPlanRequest appPlanRequest, CallerInfo callerInfo) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }
        // Beyond the shared check, the request must exist and report its own required fields
        // present.
        if (appPlanRequest == null || appPlanRequest.missingRequiredParam()) {
            RunLog.w(TAG, "missing appPlanRequest when queryAppPlans");
            return Optional.empty();
        }
        RunLog.d(TAG, "query " + appPlanRequest.getItemTypeId() + " in " + appPlanRequest.getPackageName() + " by " + callerInfo.getBusinessName());
        AppPlanResponse plans;
        Bundle bundle;
        bundle = queryPlansFromDataPlatform(context, appPlanRequest, callerInfo);
        // The plans come back as an AppPlanResponse under plansRes; a null Bundle or a failed
        // unmarshal gives an empty Optional.
        plans = getResultsFrom(bundle, "plansRes", AppPlanResponse.class);
        return Optional.ofNullable(plans);
    }

    @Override
    public List<String> queryAirportCity(Context context, String airportName, CallerInfo callerInfo) {
        if (missingBasicInvokingInfo(context, callerInfo) || TextUtils.isEmpty(airportName)) {
            RunLog.w(TAG, "missing param when queryAirportCity.");
            return new ArrayList<>();
        }
        RunLog.d(TAG, "query airport city by " + airportName);
        // The airport name travels as the generic commonKey, so queryDataByCommonKeyFromDp can
        // serve any provider method that takes a single string key.
        Bundle bundle = queryDataByCommonKeyFromDp(context, airportName, "queryAirportCity", callerInfo);
        return bundle != null ? bundle.getStringArrayList("airportCityResult") : new ArrayList<>();
    }

    private Bundle queryDataByCommonKeyFromDp(Context context, String commonKey, String methodName,
        CallerInfo callerInfo) {
        Bundle bundle = new Bundle();
        bundle.putString("commonKey", commonKey);
        bundle.putParcelable("callerInfo", callerInfo);
        return callDataPlatformInquiryProvider(context, methodName, bundle);
    }

    @Override
    public List<AppBehaviorResDataItem> queryOriginAppBehaviors(Context context, CallerInfo callerInfo, AppBehaviorRequest appBehaviorRequest) {
        if (missingBasicInvokingInfo(context, callerInfo) || appBehaviorRequest == null) {
            RunLog.d(TAG, "Missing basic invoking info.");
            return new ArrayList<>();
        }
        Bundle bundle = queryOriginAppBehaviorsFromDp(context, callerInfo, appBehaviorRequest);
        if (bundle != null) {
            // The list items are AppBehaviorResDataItem Parcelables, so the loader is set before
            // reading appOriBehaviors, as getResultsFrom does for single values.
            bundle.setClassLoader(AppBehaviorResDataItem.class.getClassLoader());
            return bundle.getParcelableArrayList("appOriBehaviors");
        }
        return new ArrayList<>();
    }

    @Override
    public Optional<AppBehaviorStatistic> queryAppStatisticByType(Context context, AppBehaviorRequest request,
                                                                  String statisticType, CallerInfo callerInfo) {
        if (missingBasicInvokingInfo(context, callerInfo) || request == null || TextUtils.isEmpty(statisticType)) {
            RunLog.w(TAG, "missing param when queryAppStatisticByType.");
            return Optional.empty();
        }
        RunLog.d(TAG, "start query app statistic result by " + statisticType);
        // The request, caller info and statisticType go together in one Bundle to
        // queryAppStatisticResult, and the reply is read under appBehaviorStatisticRes.
        Bundle bundle = queryAppStatisticResultFromDp(context, request, statisticType, callerInfo);
        AppBehaviorStatistic appBehaviorStatistic = getResultsFrom(bundle, "appBehaviorStatisticRes", AppBehaviorStatistic.class);
        return Optional.ofNullable(appBehaviorStatistic);
    }

    /**
     * The origin-behavior and statistic queries both put the request under the appBehaviorsReq
     * key.
     */
    private Bundle queryOriginAppBehaviorsFromDp(Context context, CallerInfo callerInfo, AppBehaviorRequest appBehaviorRequest) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("callerInfo", callerInfo);
        bundle.putParcelable("appBehaviorsReq", appBehaviorRequest);
        return callDataPlatformInquiryProvider(context, "queryOriAppBehaviors", bundle);
    }

    private Bundle queryAppStatisticResultFromDp(Context context, AppBehaviorRequest request, String statisticType,
                                                 CallerInfo callerInfo) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("appBehaviorsReq", request);
        bundle.putParcelable("callerInfo", callerInfo);
        bundle.putString("statisticType", statisticType);
        return callDataPlatformInquiryProvider(context, "queryAppStatisticResult", bundle);
    }

    private Bundle queryPlansFromDataPlatform(Context context, AppPlanRequest appPlanRequest, CallerInfo callerInfo) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("plansReq", appPlanRequest);
        bundle.putParcelable(CALLER_INFO, callerInfo);
        return callDataPlatformInquiryProvider(context, "queryAppPlans", bundle);
    }

}
