package com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.business.typhoon;

import android.content.Context;
import android.os.Bundle;

import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.AbstractDataPlatformQueryService;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.BusinessEnum;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.CallerInfo;

import java.util.Optional;

/**
 * Data query business implementation layer for Today city capability
 */
public class CityDataQueryService extends AbstractDataPlatformQueryService {
    /**
     * This tag is declared but not used by the methods shown.
     */
    private static final String TAG = "CityDataQueryService";

    private final Context context;

    private final CallerInfo callerInfo;

    private CityDataQueryService(Context context, CallerInfo callerInfo) {
        this.context = context;
        this.callerInfo = callerInfo;
    }

    /**
     * Obtain the CityDataQueryService instance
     *
     * @param context tool context
     * @param callerInfo caller service information
     * @return CityDataQueryService instance
     */
    public static CityDataQueryService getInstance(Context context, CallerInfo callerInfo) {
        return new CityDataQueryService(context, callerInfo);
    }

    /**
     * Query city information based on start and end time
     *
     * @param startTime start time, unit millisecond
     * @param endTime end time, unit millisecond
     * @return like ["丰台","东城"]
     */
    public Optional<String> queryCityInPeriod(long startTime, long endTime) {
        // Without basic invoking info, the method returns empty before any provider call.
        if (missingBasicInvokingInfo(context, this.callerInfo)) {
            return Optional.empty();
        }
        Bundle bundle = new Bundle();
        bundle.putLong("startTime", startTime);
        bundle.putLong("endTime", endTime);
        bundle.putParcelable("callerInfo",
            new CallerInfo(this.callerInfo.getBusinessName(), this.callerInfo.getBusinessType()));
        // City queries are routed under the TYPHOON business name.
        Bundle result = callDpInquiryProvider(this.context,
            BusinessEnum.TYPHOON.getName(), "queryCityInPeriod", bundle);
        if (result != null) {
            // The cities come back as one JSON array string, for example ["丰台","东城"], not as a
            // Java list.
            return Optional.ofNullable(result.getString("result"));
        }
        return Optional.empty();
    }
}
