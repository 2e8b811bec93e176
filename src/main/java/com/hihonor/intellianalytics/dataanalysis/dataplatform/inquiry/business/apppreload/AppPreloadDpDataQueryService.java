/*
 * Runs the preload business's data-platform queries through the inherited provider call. Each
 * public method runs the inherited missingBasicInvokingInfo check, packs its arguments and a new
 * CallerInfo into a Bundle, and sends it with the PRELOAD business name and a method-name string.
 * A null reply, or a reply without a "result" list, becomes an empty Optional. Only
 * queryUseAppInfoBy loops: it asks for 50 records per call and moves its start time to the last
 * record's eventTimestamp until a short or empty batch comes back.
 */
package com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.business.apppreload;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.AbstractDataPlatformQueryService;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.BusinessEnum;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.CallerInfo;
import com.hihonor.intellianalytics.utils.tools.GsonUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * App预加载数据依赖服务类
 */
public class AppPreloadDpDataQueryService extends AbstractDataPlatformQueryService {
    /**
     * Page size sent as batchNum by queryUseAppInfoBy; a reply holding exactly this many records
     * is taken to mean another batch may follow.
     */
    private static final int SINGLE_BATCH_QUERY_NUM = 50;

    private final Context context;

    private final CallerInfo callerInfo;

    /**
     * Reached only through getInstance; context and callerInfo are fixed for the instance's life
     * and reused by every query.
     */
    private AppPreloadDpDataQueryService(Context context, CallerInfo callerInfo) {
        this.context = context;
        this.callerInfo = callerInfo;
    }

    /**
     * Builds a new instance on each call, so instances made with different CallerInfo values share
     * no state.
     */
    public static AppPreloadDpDataQueryService getInstance(Context context, CallerInfo callerInfo) {
        return new AppPreloadDpDataQueryService(context, callerInfo);
    }

    /**
     * 查询指定时段和POI中的模型状态信息
     * @param currTime 当前时间
     * @param poiId POIId
     * @return 模型状态信息
     */
    public Optional<List<String>> queryModelInPeriodAndPoi(long currTime, String poiId) {
        // If the inherited missingBasicInvokingInfo check returns true, the provider is never
        // called and the result is empty.
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }
        Bundle callArgs = new Bundle();
        callArgs.putLong("startTime", currTime);
        callArgs.putString("poiId", poiId);
        // A new CallerInfo built from just the business name and type is sent, not the held
        // instance.
        callArgs.putParcelable("callerInfo", new CallerInfo(callerInfo.getBusinessName(),
            callerInfo.getBusinessType()));

        // The method string names the remote query and is passed unchanged with the PRELOAD
        // business name.
        Bundle result = callDpInquiryProvider(context,
            BusinessEnum.PRELOAD.getName(), "queryModelInPeriodAndPoi", callArgs);

        if (result != null) {
            // getStringArrayList returns null for an absent key, which ofNullable turns into an
            // empty Optional.
            return Optional.ofNullable(result.getStringArrayList("result"));
        }
        return Optional.empty();
    }

    /**
     * 查询预测出的满足入参条件的结果
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @param poiId POIId
     * @param pkgName App包名
     * @param period 预加载时段
     * @return 预测记录
     */
    public Optional<List<String>> queryPredictRecordsBy(
        long startTime, long endTime, String poiId, String pkgName, String period) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }
        Bundle callArgs = new Bundle();
        callArgs.putLong("startTime", startTime);
        callArgs.putLong("endTime", endTime);
        callArgs.putString("poiId", poiId);
        callArgs.putString("pkgName", pkgName);
        callArgs.putString("period", period);
        callArgs.putParcelable("callerInfo", new CallerInfo(callerInfo.getBusinessName(),
            callerInfo.getBusinessType()));

        Bundle result = callDpInquiryProvider(context,
            BusinessEnum.PRELOAD.getName(), "queryPredictRecordsBy", callArgs);

        if (result != null) {
            return Optional.ofNullable(result.getStringArrayList("result"));
        }
        return Optional.empty();
    }

    /**
     * 查询满足入参条件的用户行为信息
     * @param startTime 开始时间
     * @param traceId 预测迭代ID
     * @param pkgName App包名
     * @return 用户行为信息
     */
    public Optional<List<String>> queryUseAppInfoBy(
        long startTime, ArrayList<Integer> traceId, ArrayList<String> pkgName) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }
        // Collects every batch; the caller gets this merged list.
        List<String> allResult = new ArrayList<>();
        while (true) {
            // A fresh Bundle per pass carries the current startTime, while traceIds and pkgNames
            // stay the same for every batch.
            Bundle callArgs = new Bundle();
            callArgs.putLong("startTime", startTime);
            callArgs.putIntegerArrayList("traceIds", traceId);
            callArgs.putStringArrayList("pkgNames", pkgName);
            callArgs.putInt("batchNum", SINGLE_BATCH_QUERY_NUM);
            callArgs.putParcelable(
                "callerInfo",
                new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));

            Bundle result =
                Optional.ofNullable(
                    callDpInquiryProvider(
                        context, BusinessEnum.PRELOAD.getName(), "queryUseAppInfoBy", callArgs))
                    .orElse(null);

            // A null reply and a reply without a result list both become an empty list, which ends
            // the loop below.
            List<String> currBatchResult =
                Optional.ofNullable(result)
                    .map(value -> value.getStringArrayList("result"))
                    .map(Collection<String>::stream)
                    .orElse(Stream.empty())
                    .collect(Collectors.toList());
            if (currBatchResult.isEmpty()) {
                break;
            }
            allResult.addAll(currBatchResult);
            // Any batch whose size is not exactly 50 counts as the last page. Example: replies of
            // 50, 50 and 20 records take three calls and return 120 entries.
            if (currBatchResult.size() != SINGLE_BATCH_QUERY_NUM) {
                break;
            }

            // 下一批查询前更新查询起始时间
            startTime =
                Optional.ofNullable(allResult.get(allResult.size() - 1))
                    .map(value -> GsonUtils.parseStrToObject(value, JsonObject.class))
                    .flatMap(value -> value)
                    .map(value -> value.get("eventTimestamp"))
                    .map(JsonElement::getAsLong)
                    .orElse(0L);
            // startTime now holds the eventTimestamp of the newest gathered record, or 0 when that
            // record is null, fails to parse or lacks the field; 0 or below stops paging instead
            // of restarting from time zero.
            if (startTime <= 0L) {
                break;
            }
        }
        // Returns an empty Optional, not an empty list, when no batch produced any record.
        return allResult.isEmpty() ? Optional.empty() : Optional.of(allResult);
    }
}
