/*
 * Asks the data platform, through the inherited provider call, for the foreground app records of
 * one package within a caller-given time window. A static factory builds a fresh instance holding
 * the context and caller identity. The single query packs its arguments into a Bundle, sends it
 * under the copy-recommend business name and unwraps the string list stored under the result key.
 */
package com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.business.copyrec;

import android.content.Context;
import android.os.Bundle;

import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.AbstractDataPlatformQueryService;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.BusinessEnum;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.CallerInfo;

import java.util.List;
import java.util.Optional;

/**
 * 复制推荐查询DP数据服务.
 *
 */
public class CopyRecDpDataQueryService extends AbstractDataPlatformQueryService {
    private final Context context;

    private final CallerInfo callerInfo;

    private CopyRecDpDataQueryService(Context context, CallerInfo callerInfo) {
        this.context = context;
        this.callerInfo = callerInfo;
    }

    /**
     * Returns a new instance on every call; nothing is cached or shared between callers.
     */
    public static CopyRecDpDataQueryService getInstance(Context context, CallerInfo callerInfo) {
        return new CopyRecDpDataQueryService(context, callerInfo);
    }

    /**
     * 查询时间段前台app信息列表.
     *
     * @param pkgName   包名
     * @param startTime 查数边界
     * @param endTime   查数边界
     * @return 前台app信息列表
     */
    public Optional<List<String>> queryForeGroundAppInfo(
            String pkgName, long startTime, long endTime) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }
        Bundle remoteReqBundle = new Bundle();
        remoteReqBundle.putString("packageName", pkgName);
        remoteReqBundle.putLong("startTime", startTime);
        remoteReqBundle.putLong("endTime", endTime);
        // Only the caller's business name and type go into the request, rebuilt as a new
        // CallerInfo.
        remoteReqBundle.putParcelable("callerInfo",
                new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));
        Bundle queryResultBundle = callDpInquiryProvider(context, BusinessEnum.COPY_RECOMMEND.getName(),
                "queryForeGroundAppInfo", remoteReqBundle);

        if (queryResultBundle != null) {
            // A reply without a result key yields an empty Optional rather than an empty list.
            return Optional.ofNullable(queryResultBundle.getStringArrayList("result"));
        }
        return Optional.empty();
    }
}
