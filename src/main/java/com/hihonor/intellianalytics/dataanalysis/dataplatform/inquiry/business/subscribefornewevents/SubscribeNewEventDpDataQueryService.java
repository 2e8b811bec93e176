package com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.business.subscribefornewevents;

import android.content.Context;
import android.os.Bundle;

import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.AbstractDataPlatformQueryService;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.BusinessEnum;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.CallerInfo;

import java.util.Optional;

/**
 * Data query business implementation layer for Subscribe for new event capability
 */
public class SubscribeNewEventDpDataQueryService extends AbstractDataPlatformQueryService {
    private final Context context;

    private final CallerInfo callerInfo;

    private SubscribeNewEventDpDataQueryService(Context context, CallerInfo callerInfo) {
        this.context = context;
        this.callerInfo = callerInfo;
    }

    /**
     * Obtain the SubscribeNewEventDpDataQueryService instance
     *
     * @param context tool context
     * @param callerInfo caller service information
     * @return SubscribeNewEventDpDataQueryService instance
     */
    public static SubscribeNewEventDpDataQueryService getInstance(Context context, CallerInfo callerInfo) {
        return new SubscribeNewEventDpDataQueryService(context, callerInfo);
    }

    /**
     * Query whether a subscription with the specified condition exists
     *
     * @param itemType item type， see today session this moudule
     * @param pkgName subscribe package name
     * @param extQueryParams extra query params
     * @return true means exist，false mean no sub exist, empty mean invoke interface failed
     */
    public Optional<Boolean> isSubscribeNewEventExist(int itemType, String pkgName, Bundle extQueryParams) {
        // Without basic invoking info, the method returns empty and never queries the provider.
        if (missingBasicInvokingInfo(context, this.callerInfo)) {
            return Optional.empty();
        }
        Bundle bundle = new Bundle();
        bundle.putInt("itemTypeId", itemType);
        bundle.putString("packageName", pkgName);
        // extQueryParams is nested as a child bundle; a null value is stored under the key as is.
        bundle.putBundle("extQueryParams", extQueryParams);
        bundle.putParcelable("callerInfo",
            new CallerInfo(this.callerInfo.getBusinessName(), this.callerInfo.getBusinessType()));
        Bundle result = callDpInquiryProvider(this.context,
            BusinessEnum.SUBSCRIBE_FOR_NEW_EVENTS.getName(), "isSubscribeNewEventExist", bundle);
        if (result != null) {
            // Optional.of is safe here because getBoolean never returns null; a missing key yields
            // Optional.of(false).
            return Optional.of(result.getBoolean("result"));
        }
        return Optional.empty();
    }
}
