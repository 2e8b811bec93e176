/*
 * Fetches recommendation entries for a time window and item type from the data-platform inquiry
 * provider. queryMultiRecommendData checks the stored Context and CallerInfo with the inherited
 * missingBasicInvokingInfo. It then sends the bounds, the type id and a new CallerInfo in a Bundle
 * under the MULTI_RECOMMEND business name, and returns the String list stored under "result".
 */
package com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.business.multirecommend;

import android.content.Context;
import android.os.Bundle;

import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.AbstractDataPlatformQueryService;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.BusinessEnum;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.CallerInfo;

import java.util.List;
import java.util.Optional;

/**
 * 多类推荐数据平台查询
 */
public class MultiRecommendDpDataQueryService extends AbstractDataPlatformQueryService {

    private final Context context;

    private final CallerInfo callerInfo;

    private MultiRecommendDpDataQueryService(Context context, CallerInfo callerInfo) {
        this.context = context;
        this.callerInfo = callerInfo;
    }

    /**
     * Builds a fresh instance per call; nothing is cached between callers.
     */
    public static MultiRecommendDpDataQueryService getInstance(Context context, CallerInfo callerInfo) {
        return new MultiRecommendDpDataQueryService(context, callerInfo);
    }

    /**
     * 获取推荐数据
     *
     * @param startTimeStamp 开始时间戳
     * @param endTimeStamp   结束时间戳
     * @param itemTypeId     推荐类型
     * @return result 推荐数据
     */
    public Optional<List<String>> queryMultiRecommendData(
        long startTimeStamp,
        long endTimeStamp,
        int itemTypeId) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }

        // The key strings here are the contract with the provider side; renaming one means the
        // provider no longer finds that argument.
        Bundle args = new Bundle();
        args.putLong("startTimeStamp", startTimeStamp);
        args.putLong("endTimeStamp", endTimeStamp);
        args.putInt("itemTypeId", itemTypeId);
        args.putParcelable("callerInfo", new CallerInfo(callerInfo.getBusinessName(),
            callerInfo.getBusinessType()));
        Bundle bundle = callDpInquiryProvider(context, BusinessEnum.MULTI_RECOMMEND.getName(),
            "queryMultiRecommendData", args);
        if (bundle != null) {
            // Empty when the provider call returned null or its reply holds no "result" list; an
            // empty list still comes back as a present Optional.
            return Optional.ofNullable(bundle.getStringArrayList("result"));
        } else {
            return Optional.empty();
        }
    }
}
