/*
 * Looks up a fence ID for a cinema name through the data-platform inquiry provider inherited from
 * AbstractDataPlatformQueryService. getFenceId first runs the inherited missingBasicInvokingInfo
 * check on the stored Context and CallerInfo. It then packs the name and the caller's business
 * name and type into a Bundle and calls the provider under the MOVIE business name with method
 * "getFenceId". It returns the String stored under "result", or empty when the reply is null or
 * lacks that key.
 */
package com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.business.movie;

import android.content.Context;
import android.os.Bundle;

import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.AbstractDataPlatformQueryService;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.BusinessEnum;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.CallerInfo;

import java.util.Optional;

/**
 * 电影数据平台查询
 */
public class MovieDpDataQueryService extends AbstractDataPlatformQueryService {

    private final Context context;

    private final CallerInfo callerInfo;

    private MovieDpDataQueryService(Context context, CallerInfo callerInfo) {
        this.context = context;
        this.callerInfo = callerInfo;
    }

    /**
     * Returns a new object on every call rather than a shared instance, so separate callers never
     * share state.
     */
    public static MovieDpDataQueryService getInstance(Context context, CallerInfo callerInfo) {
        return new MovieDpDataQueryService(context, callerInfo);
    }

    /**
     * 获取围栏ID
     *
     * @param cinemaName 影院名称
     * @return result 围栏ID
     */
    public Optional<String> getFenceId(String cinemaName) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }

        Bundle args = new Bundle();
        args.putString("cinemaName", cinemaName);
        args.putParcelable("callerInfo", new CallerInfo(callerInfo.getBusinessName(),
            callerInfo.getBusinessType()));
        Bundle bundle = callDpInquiryProvider(context, BusinessEnum.MOVIE.getName(),
            "getFenceId", args);
        if (bundle != null) {
            return Optional.ofNullable(bundle.getString("result"));
        } else {
            return Optional.empty();
        }
    }
}
