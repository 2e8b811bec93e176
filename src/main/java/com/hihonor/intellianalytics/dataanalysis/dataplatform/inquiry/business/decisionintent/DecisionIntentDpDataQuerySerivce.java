/*
 * Queries the data platform for recent travel and takeout events for one caller. Each method
 * builds a request Bundle, sends it under the decision-intent business name and reads back the
 * result key. The taxi event list is fetched in pages of up to 50 events, each page starting just
 * past the newest event already received. Paging stops when a page comes back short or empty, when
 * a timestamp can't be read, or when 1000 events are collected. The other methods make one call
 * each, and three methods accept only 0 to 120 minutes.
 */
package com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.business.decisionintent;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.AbstractDataPlatformQueryService;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.BusinessEnum;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.CallerInfo;
import com.hihonor.intellianalytics.utils.tools.GsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * 决策推荐查询DP数据服务.
 *
 */
public class DecisionIntentDpDataQuerySerivce extends AbstractDataPlatformQueryService {
    private final Context context;

    private final CallerInfo callerInfo;

    private DecisionIntentDpDataQuerySerivce(Context context, CallerInfo callerInfo) {
        this.context = context;
        this.callerInfo = callerInfo;
    }

    /**
     * Each call makes a new instance bound to the given context and caller.
     */
    public static DecisionIntentDpDataQuerySerivce getInstance(Context context, CallerInfo callerInfo) {
        return new DecisionIntentDpDataQuerySerivce(context, callerInfo);
    }

    /**
     * 查询最近几分钟内taxi事件列表, 分批拉取, 最多返回1000条.
     *
     * @param lastFewMinutes 最近的分钟数
     * @return taxi事件列表
     */
    public Optional<List<String>> queryLastMinuteTaxiEventBy(int lastFewMinutes) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }
        // Outside 0..120 minutes no request is made; the upper bound also keeps lastFewMinutes *
        // 60000 inside int range, at most 7,200,000 ms.
        if (lastFewMinutes < 0 || lastFewMinutes > 120) {
            return Optional.empty();
        }
        List<String> dataCache = new ArrayList<>();
        // For example, 5 minutes gives a start time 300,000 ms before now.
        long startTime = System.currentTimeMillis() - lastFewMinutes * 60000;
        int batchNum = 50;
        while (true) {
            Bundle remoteReqBundle = new Bundle();
            remoteReqBundle.putLong("startTime", startTime);
            remoteReqBundle.putInt("batchNum", batchNum);
            remoteReqBundle.putParcelable("callerInfo",
                    new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));
            // A null reply and a missing result key both become an empty batch, which ends the
            // loop just below.
            List<String> oneBatchDataList = Optional.ofNullable(callDpInquiryProvider(context,
                    BusinessEnum.DECISION_INTENT.getName(),
                    "queryLastMinuteTaxiEventBy",
                    remoteReqBundle))
                    .map(bundle -> bundle.getStringArrayList("result"))
                    .orElse(new ArrayList<>());
            if (oneBatchDataList.isEmpty()) {
                break;
            }
            dataCache.addAll(oneBatchDataList);
            // After 20 full batches of 50 the cache reaches 1000, and the first 1000 entries are
            // returned as a subList view of the cache; any overshoot is cut off.
            if (dataCache.size() >= 1000) {
                return Optional.of(dataCache.subList(0, 1000));
            } else {
                // A batch of any size other than 50 is taken as the last page, so paging stops
                // with what has been gathered.
                if (oneBatchDataList.size() != batchNum) {
                    break;
                }
                // 下一批从最后一条事件的时间戳之后开始查询
                startTime = Optional.ofNullable(dataCache.get(dataCache.size() - 1))
                        .map(latestData -> GsonUtils.parseStrToObject(latestData, JsonObject.class))
                        .flatMap(latestData -> latestData)
                        .map(timeStampDto -> timeStampDto.get("eventTimestamp"))
                        .map(JsonElement::getAsLong)
                        .orElse(0L);
                // The statement above reads the eventTimestamp field of the last cached JSON
                // string, and a parse failure or missing field yields 0; adding one, e.g. 1700 to
                // 1701, makes the next request start strictly after that event's timestamp.
                if (startTime > 0) {
                    startTime ++;
                }
                // A timestamp of zero or below cannot anchor the next page, so the events gathered
                // so far are returned.
                if (startTime <= 0) {
                    break;
                }
            }
        }

        // The cache can only be empty here when the very first batch was empty.
        return dataCache.isEmpty() ? Optional.empty() : Optional.of(dataCache);
    }

    /**
     * 最近一段时间内，出租或地铁事件列表.
     *
     * @return 最近事件列表
     */
    public Optional<List<String>> queryLastFewMinutesTaxiAndSubWayEvents() {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }
        Bundle remoteReqBundle = new Bundle();
        remoteReqBundle.putParcelable("callerInfo",
                new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));
        // Takes no time window; the request carries only the caller identity.
        Bundle queryResultBundle = callDpInquiryProvider(context, BusinessEnum.DECISION_INTENT.getName(),
                "queryLastFewMinutesTaxiAndSubWayEvents",
                remoteReqBundle);
        if (queryResultBundle != null) {
            return Optional.ofNullable(queryResultBundle.getStringArrayList("result"));
        }
        return Optional.empty();
    }

    /**
     * 最近一段时间外卖事件列表.
     *
     * @param lastFewMinutes 最近的分钟数
     * @return 外卖事件列表
     */
    public Optional<List<String>> queryLastFewMinutesTakeoutEvents(int lastFewMinutes) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }
        if (lastFewMinutes < 0 || lastFewMinutes > 120) {
            return Optional.empty();
        }
        Bundle remoteReqBundle = new Bundle();
        // Uses the same minute-to-millisecond conversion and 0..120 bound as the taxi query, but
        // makes one call with no paging.
        remoteReqBundle.putLong("startTime",
                System.currentTimeMillis() - lastFewMinutes * 60000);
        remoteReqBundle.putParcelable("callerInfo",
                new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));
        Bundle queryResultBundle = callDpInquiryProvider(context, BusinessEnum.DECISION_INTENT.getName(),
                "queryLastFewMinutesTakeoutEvents",
                remoteReqBundle);
        if (queryResultBundle != null) {
            return Optional.ofNullable(queryResultBundle.getStringArrayList("result"));
        }
        return Optional.empty();
    }

    /**
     * 查询最近几分钟是否有taxi事件.
     *
     * @param lastFewMinutes 时间段
     * @return 是否有taxi事件
     */
    public Optional<Boolean> haveTaxiEventInLastFewMinutes(int lastFewMinutes) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }
        if (lastFewMinutes < 0 || lastFewMinutes > 120) {
            return Optional.empty();
        }
        Bundle remoteReqBundle = new Bundle();
        remoteReqBundle.putLong("startTime",
                System.currentTimeMillis() - lastFewMinutes * 60000);
        remoteReqBundle.putParcelable("callerInfo",
                new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));
        Bundle queryResultBundle = callDpInquiryProvider(context, BusinessEnum.DECISION_INTENT.getName(),
                "haveTaxiEventInLastFewMinutes",
                remoteReqBundle);
        if (queryResultBundle != null) {
            // Bundle.getBoolean returns false when the key is missing, so a non-null reply always
            // yields a present Optional, never an empty one.
            return Optional.ofNullable(queryResultBundle.getBoolean("result"));
        }
        return Optional.empty();
    }
}
