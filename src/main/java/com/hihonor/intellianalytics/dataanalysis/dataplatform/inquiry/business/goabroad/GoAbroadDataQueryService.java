/*
 * Asks the data platform inquiry provider, under the GO_ABROAD business name, for the mcc codes
 * recorded between two times. The single query checks the stored context and caller with
 * missingBasicInvokingInfo. It then sends both time bounds and a CallerInfo built from the
 * caller's business name and type, and unwraps the integer list under "result".
 */
package com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.business.goabroad;

import android.content.Context;
import android.os.Bundle;

import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.AbstractDataPlatformQueryService;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.BusinessEnum;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.CallerInfo;

import java.util.List;
import java.util.Optional;

public class GoAbroadDataQueryService extends AbstractDataPlatformQueryService {
    private final Context context;
    private final CallerInfo callerInfo;

    private GoAbroadDataQueryService(Context context, CallerInfo caller) {
        this.context = context;
        this.callerInfo = caller;
    }

    /**
     * 实例化查询服务
     *
     * @param context 调用方的上下文
     * @param caller 调用方识别信息
     * @return 实例化结果
     */
    public static GoAbroadDataQueryService getInstance(Context context, CallerInfo caller) {
        // Each call builds a new instance; nothing is cached between calls.
        return new GoAbroadDataQueryService(context, caller);
    }

    /**
     * 获取一定时间间隔的mcc集合方法
     *
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @return mcc列表返回值
     */
    public Optional<List<Integer>> queryMccCodesInPeriod(long startTime, long endTime) {
        if (missingBasicInvokingInfo(this.context, this.callerInfo)) {
            return Optional.empty();
        }
        Bundle bundle = new Bundle();
        // Both bounds are forwarded unchanged as longs; this method does not check that start
        // precedes end.
        bundle.putLong("startTime", startTime);
        bundle.putLong("endTime", endTime);
        bundle.putParcelable("callerInfo", new CallerInfo(callerInfo.getBusinessName(),
            callerInfo.getBusinessType()));
        Bundle resultBundle = callDpInquiryProvider(this.context, BusinessEnum.GO_ABROAD.getName(),
            "queryMccCodesInPeriod", bundle);
        if (resultBundle != null) {
            // getIntegerArrayList returns null when "result" is absent, so that case becomes empty
            // rather than an empty list.
            return Optional.ofNullable(resultBundle.getIntegerArrayList("result"));
        }
        return Optional.empty();
    }
}
