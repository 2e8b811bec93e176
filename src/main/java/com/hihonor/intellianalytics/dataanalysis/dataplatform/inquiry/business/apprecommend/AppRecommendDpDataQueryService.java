/*
 * Runs the app-recommend business's data-platform queries, one provider call per method. Each
 * method runs the inherited missingBasicInvokingInfo check, fills a Bundle with its arguments and
 * a new CallerInfo, calls callDpInquiryProvider with the APP_RECOMMEND business name and a
 * method-name string, and reads the reply's "result" entry. List replies are read with
 * getStringArrayList, while the earliest-timestamp and next-day queries read primitive long and
 * boolean values. No method keeps state between calls, so paging through
 * scrollQuerySubjectEventsInPeriod is driven by the caller's scrollId.
 */
package com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.business.apprecommend;

import android.content.Context;
import android.os.Bundle;

import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.AbstractDataPlatformQueryService;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.BusinessEnum;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.CallerInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class AppRecommendDpDataQueryService extends AbstractDataPlatformQueryService {
    /**
     * Assigned only in the constructor and then read by every query.
     */
    private Context context;

    private CallerInfo callerInfo;

    /**
     * Reached only through getInstance, which returns a new instance each time.
     */
    private AppRecommendDpDataQueryService(Context context, CallerInfo callerInfo) {
        this.context = context;
        this.callerInfo = callerInfo;
    }

    public static AppRecommendDpDataQueryService getInstance(
        Context context, CallerInfo callerInfo) {
        return new AppRecommendDpDataQueryService(context, callerInfo);
    }

    /**
     * 查询当前最早上抛业务主体操作事件时间戳
     * @param callingPkgs 调用方包名
     * @param startFrom 起始查询数据源
     * @return 目标数据源最早时间戳
     */
    public Optional<Long> queryEarliestSubjectEventTimeBy(
        ArrayList<String> callingPkgs, ArrayList<String> startFrom) {
        // If the inherited missingBasicInvokingInfo check returns true, the provider is never
        // called and the result is empty.
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }
        Bundle callArgs = new Bundle();
        callArgs.putStringArrayList("callingPkgs", callingPkgs);
        callArgs.putStringArrayList("startFrom", startFrom);
        // Only business name and type are copied into the CallerInfo that is sent.
        callArgs.putParcelable(
            "callerInfo",
            new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));

        Bundle result =
            callDpInquiryProvider(
                context,
                BusinessEnum.APP_RECOMMEND.getName(),
                "queryEarliestSubjectEventTimeBy",
                callArgs);

        if (result != null) {
            // Bundle.getLong returns 0 for an absent key and the boxed Long is never null, so any
            // non-null reply gives a present Optional, which may hold 0.
            return Optional.ofNullable(result.getLong("result"));
        }
        return Optional.empty();
    }

    /**
     * 查询对应时间段内上报的业务主体数据
     * @param currTime 查询开始时间
     * @param predictTime 预测时间
     * @param callingPkgs 调用方包名
     * @param startFrom 起始查询数据源
     * @return 业务主体数据
     */
    public Optional<List<String>> querySubjectEventsInPeriodBy(
        long currTime, long predictTime, ArrayList<String> callingPkgs,
        ArrayList<String> startFrom) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }
        Bundle callArgs = new Bundle();
        // currTime and predictTime are sent under the startTime and endTime keys.
        callArgs.putLong("startTime", currTime);
        callArgs.putLong("endTime", predictTime);
        callArgs.putStringArrayList("callingPkgs", callingPkgs);
        callArgs.putStringArrayList("startFrom", startFrom);
        callArgs.putParcelable(
            "callerInfo",
            new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));

        // The method string names the remote query and is passed unchanged with the APP_RECOMMEND
        // business name.
        Bundle result =
            callDpInquiryProvider(
                context,
                BusinessEnum.APP_RECOMMEND.getName(),
                "querySubjectEventsInPeriodBy",
                callArgs);

        if (result != null) {
            // getStringArrayList returns null for an absent key, which becomes an empty Optional.
            return Optional.ofNullable(result.getStringArrayList("result"));
        }
        return Optional.empty();
    }

    /**
     * 分页查询指定时间段内上报的业务主体数据
     * @param scrollId 分页查询上次查询到的位置
     * @param startTime 查询开始时间点
     * @param endTime 查询结束时间点
     * @param itemTypeId 数据类型ID
     * @return 返回列表
     */
    public Optional<List<String>> scrollQuerySubjectEventsInPeriod(
        long scrollId, long startTime, long endTime, int itemTypeId) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }
        Bundle callArgs = new Bundle();
        callArgs.putLong("startTime", startTime);
        callArgs.putLong("endTime", endTime);
        // scrollId is passed through as given; this method makes a single call, so the caller must
        // move it forward between pages.
        callArgs.putLong("scrollId", scrollId);
        callArgs.putInt("itemTypeId", itemTypeId);
        callArgs.putParcelable(
            "callerInfo",
            new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));

        Bundle result =
            callDpInquiryProvider(
                context,
                BusinessEnum.APP_RECOMMEND.getName(),
                "scrollQuerySubjectEventsInPeriod",
                callArgs);

        if (result != null) {
            return Optional.ofNullable(result.getStringArrayList("result"));
        }
        return Optional.empty();
    }

    /**
     * 查询最近一条前台APP数据
     * @param startTime 查询开始时间点
     * @return App数据
     */
    public Optional<List<String>> queryLatestAppInfoInForceGround(long startTime) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }
        Bundle callArgs = new Bundle();
        // Only a start time is sent; the reply is still read as a list of strings.
        callArgs.putLong("startTime", startTime);
        callArgs.putParcelable(
            "callerInfo",
            new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));

        Bundle result =
            callDpInquiryProvider(
                context,
                BusinessEnum.APP_RECOMMEND.getName(),
                "queryLatestAppInfoInForceGround",
                callArgs);

        if (result != null) {
            return Optional.ofNullable(result.getStringArrayList("result"));
        }
        return Optional.empty();
    }

    /**
     * 查询时间段内的应用点击信息
     * @param startTime 查询开始时间点
     * @param endTime 查询结束时间点
     * @return 返回列表
     */
    public Optional<List<String>> queryAppClickInfoInPeriod(long startTime, long endTime) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }
        Bundle callArgs = new Bundle();
        callArgs.putLong("startTime", startTime);
        callArgs.putLong("endTime", endTime);
        // Same CallerInfo copy as the other queries, sent with the start and end of the period.
        callArgs.putParcelable(
            "callerInfo",
            new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));

        Bundle result =
            callDpInquiryProvider(
                context, BusinessEnum.APP_RECOMMEND.getName(), "queryAppClickInfoInPeriod", callArgs);

        if (result != null) {
            return Optional.ofNullable(result.getStringArrayList("result"));
        }
        return Optional.empty();
    }

    /**
     * 判断当前时间点后是否存在业务数据
     * @param predictTime 预测时间点
     * @return 是否存在业务数据
     */
    public Optional<Boolean> isNextDayBizDataExist(long predictTime) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }
        Bundle callArgs = new Bundle();
        // The predict time is sent under the startTime key.
        callArgs.putLong("startTime", predictTime);
        callArgs.putParcelable(
            "callerInfo",
            new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));

        Bundle result =
            callDpInquiryProvider(
                context, BusinessEnum.APP_RECOMMEND.getName(), "isNextDayBizDataExist", callArgs);

        if (result != null) {
            // getBoolean returns false for an absent key, so a reply without result gives a
            // present Optional of false, not an empty one.
            return Optional.ofNullable(result.getBoolean("result"));
        }
        return Optional.empty();
    }

    /**
     * 判断当前截至时间点后是否存在业务主体数据
     * @param predictTime 预测时间点
     * @return 是否存在业务主体数据
     */
    public Optional<Boolean> isNextDaySubjectDataExist(long predictTime) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }
        Bundle callArgs = new Bundle();
        // Same request shape as isNextDayBizDataExist; only the method string differs.
        callArgs.putLong("startTime", predictTime);
        callArgs.putParcelable(
            "callerInfo",
            new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));

        Bundle result =
            callDpInquiryProvider(
                context, BusinessEnum.APP_RECOMMEND.getName(), "isNextDaySubjectDataExist",
                callArgs);

        // As above, a reply without result reads as false.
        if (result != null) {
            return Optional.ofNullable(result.getBoolean("result"));
        }
        return Optional.empty();
    }
}
