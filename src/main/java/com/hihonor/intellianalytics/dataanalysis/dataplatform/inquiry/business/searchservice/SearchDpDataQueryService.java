package com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.business.searchservice;

import android.content.Context;
import android.os.Bundle;

import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.AbstractDataPlatformQueryService;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.BusinessEnum;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.CallerInfo;

import java.util.List;
import java.util.Optional;

/**
 * Search business data query service
 */
public class SearchDpDataQueryService extends AbstractDataPlatformQueryService {
    /**
     * The context is held for the life of this object and is used for every provider call.
     */
    private final Context context;

    private final CallerInfo callerInfo;

    /**
     * The constructor is private so instances are made only through getInstance.
     */
    private SearchDpDataQueryService(Context context, CallerInfo callerInfo) {
        this.context = context;
        this.callerInfo = callerInfo;
    }

    /**
     * Obtain the SearchDpDataQueryService instance
     *
     * @param context tool context
     * @param callerInfo caller service information
     *
     * @return SearchDpDataQueryService instance
     */
    public static SearchDpDataQueryService getInstance(Context context, CallerInfo callerInfo) {
        // Each call builds a new instance rather than returning a shared one.
        return new SearchDpDataQueryService(context, callerInfo);
    }

    /**
     * Query the top N most frequently opened third-party applications within the specified time period
     *
     * @param startTimeMs query start time, unit millisecond
     * @param endTimeMs query end time, unit millisecond
     * @param topCount Top count
     *
     * @return Specify the applications with the top N number of openings within the time period, and sort
     * them in ascending order
     */
    public Optional<List<String>> getAppOpenCount(long startTimeMs, long endTimeMs, int topCount) {
        // If the basic invoking info is missing, the method returns empty without calling the
        // provider, so empty covers both a skipped call and a failed one.
        if (missingBasicInvokingInfo(context, this.callerInfo)) {
            return Optional.empty();
        }
        Bundle bundle = new Bundle();
        bundle.putLong("startTime", startTimeMs);
        bundle.putLong("endTime", endTimeMs);
        bundle.putInt("topN", topCount);
        // A new CallerInfo with only the business name and type is sent, so any other state on the
        // held callerInfo does not reach the provider.
        bundle.putParcelable("callerInfo",
            new CallerInfo(this.callerInfo.getBusinessName(), this.callerInfo.getBusinessType()));
        // The provider method name must match the string the provider expects; a rename on either
        // side makes the call fail.
        Bundle result = callDpInquiryProvider(this.context, BusinessEnum.SEARCH_SERVICE.getName(), "getAppOpenCount",
            bundle);
        if (result != null) {
            // A reply without a "result" list also gives empty, so callers cannot tell a missing
            // list from a failed call.
            return Optional.ofNullable(result.getStringArrayList("result"));
        }
        return Optional.empty();
    }

    /**
     * Query the top N third-party applications with the longest opening duration within a certain period of time
     *
     * @param duration ScreenDuration,1 represents from 0 point to present in the day, 7 last 7 days, 30 last 30 days
     * @param topCount Top count
     *
     * @return Specify Top N application these usage duration within the last time period. eg:returns
     * [{"packageName":"com.xx.yy","name":"xxx","displayTime":100}]
     */
    public Optional<List<String>> getAppOpenTime(int duration, int topCount) {
        // Same guard as getAppOpenCount: without basic invoking info, no provider call is made.
        if (missingBasicInvokingInfo(context, this.callerInfo)) {
            return Optional.empty();
        }
        Bundle bundle = new Bundle();
        // The duration is passed through unchecked; per the method doc, 1, 7 and 30 select today,
        // the last 7 days and the last 30 days.
        bundle.putInt("duration", duration);
        bundle.putInt("topN", topCount);
        bundle.putParcelable("callerInfo",
            new CallerInfo(this.callerInfo.getBusinessName(), this.callerInfo.getBusinessType()));
        Bundle result = callDpInquiryProvider(this.context, BusinessEnum.SEARCH_SERVICE.getName(), "getAppOpenTime",
            bundle);
        if (result != null) {
            return Optional.ofNullable(result.getStringArrayList("result"));
        }
        return Optional.empty();
    }

    /**
     * Obtain the address included in the information based on the screen content or small stories
     *
     * @return text_json eg:[{"address":"XX路XX弄","latitude":1,"longtitude" :2}], display address data in a bundle
     */
    public Optional<String> queryGeographicalInfo() {
        // This method sends no query parameters, only the caller identity.
        if (missingBasicInvokingInfo(context, this.callerInfo)) {
            return Optional.empty();
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("callerInfo",
            new CallerInfo(this.callerInfo.getBusinessName(), this.callerInfo.getBusinessType()));
        Bundle result = callDpInquiryProvider(this.context,
            BusinessEnum.SEARCH_SERVICE.getName(), "queryGeographicalInfo", bundle);
        if (result != null) {
            // The result is read as a single JSON string, not as a list.
            return Optional.ofNullable(result.getString("result"));
        }
        return Optional.empty();
    }
}
