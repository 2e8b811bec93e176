package com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.business.smsnotify;

import android.content.Context;
import android.os.Bundle;

import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.AbstractDataPlatformQueryService;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.BusinessEnum;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.CallerInfo;

import java.util.List;
import java.util.Optional;

/**
 * SMS notification business data query service
 */
public class SmsNotifyDpDataQueryService extends AbstractDataPlatformQueryService {
    private final Context context;

    private final CallerInfo callerInfo;

    private SmsNotifyDpDataQueryService(Context context, CallerInfo callerInfo) {
        this.context = context;
        this.callerInfo = callerInfo;
    }

    /**
     * Obtain the SmsNotifyDpDataQueryService instance
     *
     * @param context tool context
     * @param callerInfo caller service information
     *
     * @return SMSNotifyDpDataQueryService instance
     */
    public static SmsNotifyDpDataQueryService getInstance(Context context, CallerInfo callerInfo) {
        return new SmsNotifyDpDataQueryService(context, callerInfo);
    }

    /**
     * Get is have cache
     *
     * @return flag true mean have cache , false mean have no cache, empty mean invoke interface failed
     */
    public Optional<Boolean> isHaveCache() {
        // Empty here means the call did not happen or did not return, which is distinct from a
        // false cache flag.
        if (missingBasicInvokingInfo(this.context, this.callerInfo)) {
            return Optional.empty();
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("callerInfo", new CallerInfo(callerInfo.getBusinessName(),
            callerInfo.getBusinessType()));
        Bundle result = callDpInquiryProvider(this.context, BusinessEnum.SMS_NOTIFY.getName(), "isHaveCache",
            bundle);
        if (result != null) {
            // getBoolean returns false when "result" is absent, so a reply without the key reads
            // as "no cache" rather than empty.
            return Optional.ofNullable(result.getBoolean("result"));
        }
        return Optional.empty();
    }

    /**
     * Get SMS notification data
     *
     * @param smsId push SMS ID
     * @param startTimeStamp push notification start time point
     * @return eg：[{"smsId":1001,"smsContent":"SMS1", "smsTime":111},{"smsId":1002,"smsContent":"SMS2",
     * "smsTime":122}]
     */

    public Optional<List<String>> querySmsNotifyData(long smsId, long startTimeStamp) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }
        Bundle bundle = new Bundle();
        // The smsId is sent as a long here, while querySmsDataBy sends it as a string.
        bundle.putLong("smsId", smsId);
        bundle.putLong("startTimeStamp", startTimeStamp);
        // Only the business name and type of the caller are copied into the request.
        bundle.putParcelable("callerInfo", new CallerInfo(callerInfo.getBusinessName(),
            callerInfo.getBusinessType()));
        Bundle result = callDpInquiryProvider(context, BusinessEnum.SMS_NOTIFY.getName(), "querySmsNotifyData",
            bundle);
        if (result != null) {
            return Optional.ofNullable(result.getStringArrayList("result"));
        }
        return Optional.empty();
    }

    /**
     * Obtain the pushed SMS formatting data based on the SmsId
     *
     * @param smsId push SMS ID
     * @return A json like [{ "smsId":1001,"expDate":"2022-11-11","linkList": [{"link": "xxxx"}] }]
     */
    public Optional<String> querySmsDataBy(String smsId) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }
        Bundle bundle = new Bundle();
        // The provider key is "identifier", not "smsId", even though the parameter is named smsId.
        bundle.putString("identifier", smsId);
        bundle.putParcelable("callerInfo", new CallerInfo(callerInfo.getBusinessName(),
            callerInfo.getBusinessType()));
        Bundle result = callDpInquiryProvider(context, BusinessEnum.SMS_NOTIFY.getName(), "querySmsDataBy",
            bundle);
        if (result != null) {
            return Optional.ofNullable(result.getString("result"));
        }
        return Optional.empty();
    }
}
