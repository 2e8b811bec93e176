/*
 * Asks the data-platform inquiry provider, under the PAYMENT_CODE business name, for recently used
 * app package names in a time range and for the latest payment time given the current time and
 * city. Both methods return empty without calling the provider when the inherited
 * missingBasicInvokingInfo check fails. Otherwise they pack their arguments and a new CallerInfo
 * holding the business name and type into a Bundle. They then read "result" from the reply,
 * returning empty when the reply is null.
 */
package com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.business.paymentcode;

import android.content.Context;
import android.os.Bundle;

import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.AbstractDataPlatformQueryService;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.BusinessEnum;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.CallerInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * 付款码数据平台查询
 */
public class PaymentCodeDpDataQueryService extends AbstractDataPlatformQueryService {

    /**
     * These fields are set only in the constructor and nothing here reassigns them.
     */
    private Context context;

    private CallerInfo callerInfo;

    private PaymentCodeDpDataQueryService(Context context, CallerInfo callerInfo) {
        this.context = context;
        this.callerInfo = callerInfo;
    }

    public static PaymentCodeDpDataQueryService getInstance(Context context, CallerInfo callerInfo) {
        return new PaymentCodeDpDataQueryService(context, callerInfo);
    }

    /**
     * 查询最近使用的APP
     *
     * @param beginTimeMills 查询起始时间
     * @param endTimeMills   查询结束时间
     * @param limit          查询条数
     * @return result app包名列表
     */
    public Optional<List<String>> queryPreviousApp(long beginTimeMills, long endTimeMills, int limit) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }

        Bundle args = new Bundle();
        // The keys differ from the parameter names: beginTimeMills travels as "startTimeStamp",
        // endTimeMills as "endTimeStamp" and limit as "neededNum".
        args.putLong("startTimeStamp", beginTimeMills);
        args.putLong("endTimeStamp", endTimeMills);
        args.putInt("neededNum", limit);
        args.putParcelable("callerInfo", new CallerInfo(callerInfo.getBusinessName(),
            callerInfo.getBusinessType()));
        Bundle bundle = callDpInquiryProvider(context, BusinessEnum.PAYMENT_CODE.getName(),
            "queryPreviousApp", args);
        if (bundle != null) {
            return Optional.ofNullable(bundle.getStringArrayList("result"));
        } else {
            return Optional.empty();
        }
    }

    /**
     * 查询最近一次支付交易时间
     *
     * @param currentTime 当前的时间戳
     * @param cityName    当前所在的城市
     * @return 最近一次支付交易时间
     */
    public Optional<Long> queryLatestPayTime(long currentTime, ArrayList<String> cityName) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }

        Bundle args = new Bundle();
        args.putLong("currentTime", currentTime);
        // cityName is a list and is sent under the key "currentCity".
        args.putStringArrayList("currentCity", cityName);
        args.putParcelable("callerInfo", new CallerInfo(callerInfo.getBusinessName(),
            callerInfo.getBusinessType()));
        Bundle bundle = callDpInquiryProvider(context, BusinessEnum.PAYMENT_CODE.getName(),
            "queryLatestPayTime", args);
        if (bundle != null) {
            // Bundle.getLong gives 0 when "result" is missing, and the boxed Long is never null,
            // so a non-null reply always produces a present Optional; a reply lacking the key
            // yields Optional.of(0L) rather than empty.
            return Optional.ofNullable(bundle.getLong("result"));
        } else {
            return Optional.empty();
        }
    }
}
