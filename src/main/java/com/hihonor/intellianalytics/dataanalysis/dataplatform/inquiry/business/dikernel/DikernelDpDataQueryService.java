/*
 * Wraps three data-platform queries for the DIKernel business: nearby devices, QR code scans and
 * taxi app usage, each within a caller-given time window and filtered by a caller-given string
 * list. Every method first checks the stored context and caller info through the inherited check.
 * It then fills a Bundle with startTime, endTime, its filter list under its own key and a fresh
 * CallerInfo. Finally it calls the provider with the DIKernel business name and its own method
 * string, and unwraps the string list under the result key. A failed check or a null reply yields
 * an empty Optional.
 */
package com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.business.dikernel;

import android.content.Context;
import android.os.Bundle;

import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.AbstractDataPlatformQueryService;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.BusinessEnum;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.CallerInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * DIKernel查询DP数据服务.
 *
 */
public class DikernelDpDataQueryService extends AbstractDataPlatformQueryService {
    private final Context context;

    private final CallerInfo callerInfo;

    private DikernelDpDataQueryService(Context context, CallerInfo callerInfo) {
        this.context = context;
        this.callerInfo = callerInfo;
    }

    /**
     * Builds a new instance per call; instances keep no state beyond the two final fields.
     */
    public static DikernelDpDataQueryService getInstance(Context context, CallerInfo callerInfo) {
        return new DikernelDpDataQueryService(context, callerInfo);
    }


    /**
     * 查询周边设备信息列表.
     *
     * @param reqStartTime  起始时间戳
     * @param reqEndTime    结束时间戳
     * @param movementInfos 设备类型列表
     * @return 周边设备信息
     */
    public Optional<List<String>> queryDeviceAround(
            long reqStartTime, long reqEndTime, ArrayList<String> movementInfos) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }
        Bundle remoteReqBundle = new Bundle();
        remoteReqBundle.putLong("startTime", reqStartTime);
        remoteReqBundle.putLong("endTime", reqEndTime);
        // The movementInfos argument is sent under the deviceTypes key, placed as given, with no
        // check for null or empty.
        remoteReqBundle.putStringArrayList("deviceTypes", movementInfos);
        remoteReqBundle.putParcelable("callerInfo",
                new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));
        // The provider method is selected by this string, which equals this Java method's name.
        Bundle queryResultBundle = callDpInquiryProvider(context,
                BusinessEnum.DIKERNEL.getName(), "queryDeviceAround", remoteReqBundle);

        if (queryResultBundle != null) {
            return Optional.ofNullable(queryResultBundle.getStringArrayList("result"));
        }
        return Optional.empty();
    }

    /**
     * 扫码事件列表.
     *
     * @param startTime    起始时间戳
     * @param endTime      结束时间戳
     * @param categoryList 扫码的类型
     * @return 扫码事件列表
     */
    public Optional<List<String>> queryQrCodeScan(long startTime,
                                                  long endTime,
                                                  ArrayList<String> categoryList) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }
        Bundle remoteReqBundle = new Bundle();
        remoteReqBundle.putLong("startTime", startTime);
        remoteReqBundle.putLong("endTime", endTime);
        // categoryList goes under the categoryList key unvalidated, and the times are passed
        // through without checking that startTime precedes endTime.
        remoteReqBundle.putStringArrayList("categoryList", categoryList);
        remoteReqBundle.putParcelable("callerInfo",
                new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));
        Bundle queryResultBundle = callDpInquiryProvider(context,
                BusinessEnum.DIKERNEL.getName(),
                "queryQrCodeScan",
                remoteReqBundle);
        // ofNullable turns a reply without a result list into an empty Optional instead of
        // throwing.
        if (queryResultBundle != null) {
            return Optional.ofNullable(queryResultBundle.getStringArrayList("result"));
        }
        return Optional.empty();
    }

    /**
     * taxi app 使用.
     *
     * @param startTime 起始时间戳
     * @param endTime   结束时间戳
     * @param pkgList   包名列表
     * @return taxi app使用记录列表
     */
    public Optional<List<String>> queryTaxiAppUsage(long startTime,
                                                    long endTime,
                                                    ArrayList<String> pkgList) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }
        Bundle remoteReqBundle = new Bundle();
        remoteReqBundle.putLong("startTime", startTime);
        remoteReqBundle.putLong("endTime", endTime);
        // Package names travel under the pkgList key; an absent result list and a null reply both
        // end as an empty Optional.
        remoteReqBundle.putStringArrayList("pkgList", pkgList);
        remoteReqBundle.putParcelable("callerInfo",
                new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));
        Bundle queryResultBundle = callDpInquiryProvider(context,
                BusinessEnum.DIKERNEL.getName(),
                "queryTaxiAppUsage",
                remoteReqBundle);
        if (queryResultBundle != null) {
            return Optional.ofNullable(queryResultBundle.getStringArrayList("result"));
        }
        return Optional.empty();
    }

}
