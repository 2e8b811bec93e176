/*
 * Runs the attendance business's data-platform queries about punch cells and punch Wi-Fi. Each
 * method runs the inherited missingBasicInvokingInfo check, sends its arguments with a new
 * CallerInfo through callDpInquiryProvider under the ATTENDANCE business name, and reads the
 * reply's result entry. The boolean and count queries make one call each. queryAllCells pages
 * through records 500 at a time, starts each batch one past the id in the last record received,
 * and merges all pages into one list.
 */
package com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.business.attendance;

import android.content.Context;
import android.os.Bundle;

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

public class AttendanceDpDataQueryService extends AbstractDataPlatformQueryService {
    /**
     * Page size sent as batchNum by queryAllCells; a full batch of this size means another page is
     * requested.
     */
    private static final int SINGLE_BATCH_QUERY_NUM = 500;

    private final Context context;

    private final CallerInfo callerInfo;

    /**
     * Reached only through getInstance, which returns a new instance each time; both fields stay
     * fixed afterwards.
     */
    private AttendanceDpDataQueryService(Context context, CallerInfo callerInfo) {
        this.context = context;
        this.callerInfo = callerInfo;
    }

    public static AttendanceDpDataQueryService getInstance(Context context, CallerInfo callerInfo) {
        return new AttendanceDpDataQueryService(context, callerInfo);
    }

    /**
     * 判断当前基站是否为打卡基站
     * @param currentCid 当前基站Cid
     * @param currentLac 当前基站Lac
     * @param opt 查询选项
     * @return 是否处于打卡基站
     */
    public Optional<Boolean> isInPunchCell(String currentCid, String currentLac, int opt) {
        // If the inherited missingBasicInvokingInfo check returns true, the provider is never
        // called and the result is empty.
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }
        Bundle callArgs = new Bundle();
        callArgs.putString("cellId", currentCid);
        callArgs.putString("lac", currentLac);
        // opt is passed through unchanged with the cell id and lac.
        callArgs.putInt("opt", opt);
        callArgs.putParcelable(
            "callerInfo",
            new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));

        Bundle result =
            callDpInquiryProvider(
                context, BusinessEnum.ATTENDANCE.getName(), "isInPunchCell", callArgs);

        if (result != null) {
            // getBoolean returns false for an absent key, so a non-null reply always gives a
            // present Optional.
            return Optional.ofNullable(result.getBoolean("result"));
        }
        return Optional.empty();
    }

    /**
     * 查询当前用户中的打卡基站数量
     * @return 数量
     */
    public Optional<Integer> getPunchCellCount() {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }
        Bundle callArgs = new Bundle();
        callArgs.putParcelable(
            "callerInfo",
            new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));

        Bundle result =
            callDpInquiryProvider(
                context, BusinessEnum.ATTENDANCE.getName(), "getPunchCellCount", callArgs);

        if (result != null) {
            // getInt returns 0 for an absent key, so a reply without result reads as a count of 0.
            return Optional.ofNullable(result.getInt("result"));
        }
        return Optional.empty();
    }

    /**
     * 检查当前Wifi是否为打卡Wifi
     * @param wifiSsid 当前Wifi的SSID
     * @return 是否为打卡Wifi
     */
    public Optional<Boolean> isPunchWithWifi(String wifiSsid) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }
        Bundle callArgs = new Bundle();
        callArgs.putString("wifiSsid", wifiSsid);
        callArgs.putParcelable(
            "callerInfo",
            new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));

        Bundle result =
            callDpInquiryProvider(
                context, BusinessEnum.ATTENDANCE.getName(), "isPunchWithWifi", callArgs);

        if (result != null) {
            return Optional.ofNullable(result.getBoolean("result"));
        }
        return Optional.empty();
    }

    /**
     * 查询所有打卡基站
     * @return 所有打卡基站数据
     */
    public Optional<List<String>> queryAllCells() {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }
        List<String> allResult = new ArrayList<>();
        // The first batch is requested from id 0.
        int startId = 0;
        while (true) {
            Bundle callArgs = new Bundle();
            callArgs.putInt("startId", startId);
            callArgs.putInt("batchNum", SINGLE_BATCH_QUERY_NUM);
            callArgs.putParcelable(
                "callerInfo",
                new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));
            Bundle result =
                Optional.ofNullable(
                    callDpInquiryProvider(
                        context, BusinessEnum.ATTENDANCE.getName(),
                        "queryAllCells", callArgs)).orElse(null);
            // A null reply and a reply without a result list both become an empty list, which ends
            // paging.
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
            // A batch shorter than 500 counts as the last page.
            if (currBatchResult.size() != SINGLE_BATCH_QUERY_NUM) {
                break;
            }
            // 下一批查询前更新查询起始ID
            startId =
                GsonUtils.parseStrToObject(allResult.get(allResult.size() - 1), JsonObject.class)
                    .map(value -> value.get("id").getAsInt())
                    .orElse(0);
            // startId now holds the id of the newest gathered record, or 0 when that record fails
            // to parse; 0 or below stops paging instead of restarting from the first batch.
            if (startId <= 0) {
                break;
            }
            // The next batch starts one past the last id seen. Example: a full batch of 500 ending
            // at id 812 makes the next call send startId 813.
            startId += 1;
        }
        // Returns an empty Optional, not an empty list, when no batch produced any record.
        return allResult.isEmpty() ? Optional.empty() : Optional.of(allResult);
    }
}
