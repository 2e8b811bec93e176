/*
 * Sends risk-detection queries to the data platform. Each method runs the inherited
 * missingBasicInvokingInfo guard on the stored context and caller info, packs its arguments into a
 * Bundle under fixed keys, and passes it to callDpInquiryProvider with the RISK_DETECT business
 * name and a method-name string. The reply Bundle's "result" entry becomes the Optional value. A
 * failed guard or a null reply gives an empty Optional.
 */
package com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.business.riskdetect;

import android.content.Context;
import android.os.Bundle;

import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.AbstractDataPlatformQueryService;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.BusinessEnum;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.CallerInfo;

import java.util.Optional;

/**
 * RiskDetectDpDataQueryService
 */
public class RiskDetectDpDataQueryService extends AbstractDataPlatformQueryService {
    /**
     * Set once by the constructor and handed unchanged to every guard check and provider call made
     * by this instance.
     */
    private Context context;
    private CallerInfo callerInfo;

    /**
     * Private, so instances come only from getInstance.
     */
    private RiskDetectDpDataQueryService(Context context, CallerInfo callerInfo) {
        this.context = context;
        this.callerInfo = callerInfo;
    }

    /**
     * getInstance
     *
     * @param context context
     * @param callerInfo callerInfo
     * @return RiskDetectDpDataQueryService
     */
    public static RiskDetectDpDataQueryService getInstance(Context context,
        CallerInfo callerInfo) {
        // Builds a fresh instance on every call; nothing is cached or shared between instances.
        return new RiskDetectDpDataQueryService(context, callerInfo);
    }

    /**
     * querySleepTime
     *
     * @param startTimeStamp startTimeStamp
     * @param endTimeStamp  endTimeStamp
     * @param sleepType  sleepType
     * @return long
     */
    public Optional<Long> querySleepTime(long startTimeStamp, long endTimeStamp,
        String sleepType) {
        // When the inherited check reports missing context or caller data, no Bundle is built and
        // no provider call is made.
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }
        Bundle bundle = new Bundle();
        bundle.putLong("startTimeStamp", startTimeStamp);
        bundle.putLong("endTimeStamp", endTimeStamp);
        bundle.putString("sleepType", sleepType);
        // Only the business name and type are copied into the CallerInfo sent with the request, so
        // any other state on the held callerInfo is not transmitted.
        bundle.putParcelable("callerInfo",
            new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));
        Bundle resultBundle = callDpInquiryProvider(context, BusinessEnum.RISK_DETECT.getName(),
            "querySleepTime", bundle);
        if (resultBundle != null) {
            // getLong returns a primitive that is autoboxed, so once a reply Bundle exists this
            // Optional is never empty; a reply with no "result" entry reads as Optional.of(0L).
            return Optional.ofNullable(resultBundle.getLong("result"));
        } else {
            return Optional.empty();
        }
    }

    /**
     * queryEarphoneVolume
     *
     * @param startTimeStamp startTimeStamp
     * @param endTimeStamp  endTimeStamp
     * @return int
     */
    public Optional<Integer> queryEarphoneVolume(long startTimeStamp, long endTimeStamp) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }
        Bundle bundle = new Bundle();
        bundle.putLong("startTimeStamp", startTimeStamp);
        bundle.putLong("endTimeStamp", endTimeStamp);
        bundle.putParcelable("callerInfo",
            new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));
        Bundle resultBundle = callDpInquiryProvider(context, BusinessEnum.RISK_DETECT.getName(),
            "queryEarphoneVolume", bundle);
        if (resultBundle != null) {
            // As with sleep time, getInt yields 0 for a reply lacking "result", giving
            // Optional.of(0) rather than an empty Optional.
            return Optional.ofNullable(resultBundle.getInt("result"));
        } else {
            return Optional.empty();
        }
    }
}
