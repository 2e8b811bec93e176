/*
 * Runs anti-fraud record queries against the data-platform provider for one context and caller,
 * both bound at construction. Each query method repeats the same steps: return an empty Optional
 * when missingBasicInvokingInfo rejects the stored pair, pack its time window and filters into a
 * Bundle, attach a fresh CallerInfo holding only the business name and type, and call
 * callDpInquiryProvider with the anti-fraud business name as the provider method and the query
 * name as arg. The reply is read under RESULT as a string, string list or int, and a null reply
 * gives an empty Optional.
 */
package com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.business.antifraud;

import android.content.Context;
import android.os.Bundle;

import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.AbstractDataPlatformQueryService;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.BusinessEnum;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.CallerInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * 防诈DP数据查询服务
 */
public class AntiFraudDpDataQueryService extends AbstractDataPlatformQueryService {
    /**
     * Stored once and checked on each query rather than in the constructor, so a null here turns
     * every query into an empty result.
     */
    private final Context context;
    private final CallerInfo callerInfo;

    private AntiFraudDpDataQueryService(Context context, CallerInfo callerInfo) {
        this.context = context;
        this.callerInfo = callerInfo;
    }

    /**
     * Each call builds a new instance bound to the given pair; nothing is reused between calls.
     */
    public static AntiFraudDpDataQueryService getInstance(Context context, CallerInfo callerInfo) {
        return new AntiFraudDpDataQueryService(context, callerInfo);
    }

    /**
     * @param isOversea                            是否为海外
     * @param startTime                            开始时间毫秒值
     * @param durationTimeMillis                   拨电时长ms阈值
     */
    public Optional<String> queryFraudCallingLatestRecordBy(boolean isOversea, long startTime, int durationTimeMillis) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }
        Bundle bundle = new Bundle();
        bundle.putInt("inCallDurThreshold", durationTimeMillis);
        bundle.putBoolean("isOversea", isOversea);
        bundle.putLong("startTime", startTime);
        // Only business name and type are copied into the CallerInfo sent across, so any other
        // fields of the stored callerInfo are not forwarded.
        bundle.putParcelable("callerInfo", new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));
        // The provider method is the anti-fraud business name and the query name rides in arg,
        // unlike DataPlatformQueryService, which puts the query name in method.
        Bundle bundleResult = callDpInquiryProvider(context, BusinessEnum.ANTI_FRAUD.getName(), "queryFraudCallingLatestRecordBy", bundle);
        if (bundleResult != null) {
            // getString gives null when the key is absent, which ofNullable maps to an empty
            // Optional.
            return Optional.ofNullable(bundleResult.getString(RESULT));
        }
        return Optional.empty();
    }

    /**
     * @param startTime                              开始时间毫秒值
     * @return 风险行为json字符串
     */
    public Optional<String> queryRiskyBehaviorLatestRecordBy(long startTime) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }
        Bundle bundle = new Bundle();
        bundle.putLong("startTime", startTime);
        bundle.putParcelable("callerInfo", new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));
        Bundle bundleResult = callDpInquiryProvider(context, BusinessEnum.ANTI_FRAUD.getName(), "queryRiskyBehaviorLatestRecordBy", bundle);
        if (bundleResult != null) {
            return Optional.ofNullable(bundleResult.getString(RESULT));
        }
        return Optional.empty();
    }

    public Optional<Integer> queryRecordNumberBy(long startTime, long endTime, int itemTypeId) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }
        Bundle bundle = new Bundle();
        bundle.putLong("startTime", startTime);
        bundle.putLong("endTime", endTime);
        bundle.putInt("itemTypeId", itemTypeId);
        bundle.putParcelable("callerInfo", new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));
        Bundle bundleResult = callDpInquiryProvider(context, BusinessEnum.ANTI_FRAUD.getName(), "queryRecordNumberBy", bundle);
        if (bundleResult != null) {
            // getInt returns 0 when RESULT is absent, so a reply without a count reads as
            // Optional.of(0) rather than empty.
            return Optional.ofNullable(bundleResult.getInt(RESULT));
        }
        return Optional.empty();
    }


    public Optional<List<String>> queryRecordByItemTypeIds(long startTime, long endTime, ArrayList<Integer> itemTypeIds) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }
        Bundle bundle = new Bundle();
        bundle.putLong("startTime", startTime);
        bundle.putLong("endTime", endTime);
        // The item type ids go as an Integer list under itemTypeIds, and the window is passed on
        // as given with no check here.
        bundle.putIntegerArrayList("itemTypeIds", itemTypeIds);
        bundle.putParcelable("callerInfo", new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));
        Bundle bundleResult = callDpInquiryProvider(context, BusinessEnum.ANTI_FRAUD.getName(), "queryRecordByItemTypeIds", bundle);
        if (bundleResult != null) {
            // getStringArrayList gives null for a missing key, so that case also becomes an empty
            // Optional.
            return Optional.ofNullable(bundleResult.getStringArrayList(RESULT));
        }
        return Optional.empty();
    }

    public Optional<Integer> queryRecordNumberByItemTypeIds(long startTime, long endTime, ArrayList<Integer> itemTypeIds) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }
        Bundle bundle = new Bundle();
        bundle.putLong("startTime", startTime);
        bundle.putLong("endTime", endTime);
        bundle.putIntegerArrayList("itemTypeIds", itemTypeIds);
        bundle.putParcelable("callerInfo", new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));
        Bundle bundleResult = callDpInquiryProvider(context, BusinessEnum.ANTI_FRAUD.getName(), "queryRecordNumberByItemTypeIds", bundle);
        if (bundleResult != null) {
            // As in queryRecordNumberBy, a reply without a count reads as 0.
            return Optional.ofNullable(bundleResult.getInt(RESULT));
        }
        return Optional.empty();
    }

    public Optional<String> queryLatestRecordBy(long startTime, long endTime, int itemTypeId) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }
        Bundle bundle = new Bundle();
        bundle.putLong("startTime", startTime);
        bundle.putLong("endTime", endTime);
        bundle.putInt("itemTypeId", itemTypeId);
        bundle.putParcelable("callerInfo", new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));
        // Same window and item type as queryRecordNumberBy, but this query asks for the latest
        // record, returned as a string.
        Bundle bundleResult = callDpInquiryProvider(context, BusinessEnum.ANTI_FRAUD.getName(), "queryLatestRecordBy", bundle);
        if (bundleResult != null) {
            return Optional.ofNullable(bundleResult.getString(RESULT));
        }
        return Optional.empty();
    }

}
