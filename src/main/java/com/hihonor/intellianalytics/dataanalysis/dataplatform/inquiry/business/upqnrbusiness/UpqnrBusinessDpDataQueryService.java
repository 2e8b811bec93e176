/*
 * Forwards requests for a set of named operations (profile upsert and lookup, travel-order SMS
 * lookup, table-empty and metro cell checks, installed-app lookup) to the data platform inquiry
 * provider under the UPQNR business name. Every method follows the same path: return an empty
 * result when missingBasicInvokingInfo rejects the stored context and caller info, pack the
 * arguments and a copied CallerInfo into a Bundle, call callDpInquiryProvider with an operation
 * string, then read the "result" key from the returned Bundle. The two fields are the only state,
 * fixed at construction and shared by all calls.
 */
package com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.business.upqnrbusiness;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.AbstractDataPlatformQueryService;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.BusinessEnum;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.CallerInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Upqnr业务层提供外部调用的服务类
 */
public class UpqnrBusinessDpDataQueryService extends AbstractDataPlatformQueryService {
    /**
     * Set once by the constructor and read by every query; nothing here checks them for null,
     * which is left to missingBasicInvokingInfo.
     */
    private final Context context;
    private final CallerInfo callerInfo;

    /**
     * Private, so instances come only from getInstance.
     */
    private UpqnrBusinessDpDataQueryService(Context context, CallerInfo callerInfo) {
        this.context = context;
        this.callerInfo = callerInfo;
    }

    /**
     * 获取工具类实例
     *
     * @param context  上下文信息
     * @param callerInfo 服务调用者信息
     * @return 返回 UpqnrBusinessDpDataQueryService 实例
     */
    public static UpqnrBusinessDpDataQueryService getInstance(Context context, CallerInfo callerInfo) {
        // Builds a new instance on every call; nothing is cached or shared between instances.
        return new UpqnrBusinessDpDataQueryService(context, callerInfo);
    }

    /**
     * 更新或插入用户画像数据
     *
     * @param uriKey       URI命名规范
     * @param uriValue     用户画像数据
     * @param timestamp 时间戳
     * @return 成功时获值
     */
    public Optional<Boolean> upOrInsertLongProfile(String uriKey, String uriValue, long timestamp) {
        // Checked before any Bundle is built, so a failed check never reaches the provider and the
        // caller gets Optional.empty().
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }
        Bundle params = new Bundle();
        params.putString("uriKey", uriKey);
        params.putString("uriValue", uriValue);
        params.putLong("timestamp", timestamp);
        // A new CallerInfo built from just the business name and type is what the provider
        // receives, not the stored object itself.
        params.putParcelable("callerInfo",
                new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));
        // The operation string chooses the provider-side handler, so renaming this Java method
        // does not change the call, but changing the string does.
        Bundle result = callDpInquiryProvider(context, BusinessEnum.UPQNR_BUSINESS.getName(),
                "upOrInsertLongProfile", params);
        if (result != null) {
            // Bundle.getBoolean returns false when the key is absent, so once a Bundle comes back
            // this Optional always holds a value; it is empty only when the guard fails or the
            // provider returns null.
            return Optional.ofNullable(result.getBoolean("result"));
        }
        return Optional.empty();
    }

    /**
     * 查询用户画像数据
     *
     * @param uriKey URI命名规范
     * @return 成功时获值
     */
    public Optional<String> queryUserProfiling(String uriKey) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }
        Bundle params = new Bundle();
        params.putString("uriKey", uriKey);
        params.putParcelable("callerInfo",
                new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));
        Bundle result = callDpInquiryProvider(context, BusinessEnum.UPQNR_BUSINESS.getName(),
                "queryUserProfiling", params);
        if (result != null) {
            return Optional.ofNullable(result.getString("result"));
        }
        return Optional.empty();
    }

    /**
     * 通过noticeNos已经读取的行程单短信
     *
     * @param startTime 起始时间戳
     * @param endTime 结束时间戳
     * @param noticeNos 行程单唯一标识
     * @param specificScene 场景
     * @return noticeNos已存在的行程单短信数据
     */
    public Optional<List<String>> queryTravelOrderSms(long startTime, long endTime,
            ArrayList<String> noticeNos, String specificScene) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }
        Bundle params = new Bundle();
        params.putLong("startTime", startTime);
        params.putLong("endTime", endTime);
        params.putStringArrayList("noticeNos", noticeNos);
        params.putString("specificScene", specificScene);
        params.putParcelable("callerInfo",
                new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));
        Bundle result = callDpInquiryProvider(context, BusinessEnum.UPQNR_BUSINESS.getName(),
                "queryTravelOrderSms", params);
        if (result != null) {
            // getStringArrayList returns null for an absent key, so a reply without "result" gives
            // Optional.empty() just like a null reply.
            return Optional.ofNullable(result.getStringArrayList("result"));
        }
        return Optional.empty();
    }

    /**
     * 判断表是否为空
     *
     * @param specificScene 场景
     * @return 是否为空，是返回 true，否返回 false
     */
    public Optional<Boolean> isTableEmpty(String specificScene) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }
        Bundle params = new Bundle();
        params.putString("specificScene", specificScene);
        params.putParcelable("callerInfo",
                new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));
        Bundle result = callDpInquiryProvider(context, BusinessEnum.UPQNR_BUSINESS.getName(),
                "isTableEmpty", params);
        if (result != null) {
            // As in upOrInsertLongProfile, a reply lacking "result" reads as false rather than
            // empty.
            return Optional.ofNullable(result.getBoolean("result"));
        }
        return Optional.empty();
    }

    /**
     * 判断传入的基站信息是否为地铁基站数据
     *
     * @param cellId 基站信息
     * @return 是否为地铁基站数据，是返回 true，否返回 false
     */
    public Optional<Boolean> isCellIdInMetroStation(String cellId) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }
        Bundle params = new Bundle();
        params.putString("cellId", cellId);
        params.putParcelable("callerInfo",
                new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));
        Bundle result = callDpInquiryProvider(context, BusinessEnum.UPQNR_BUSINESS.getName(),
                "isCellIdInMetroStation", params);
        if (result != null) {
            // A missing "result" key yields Optional.of(false), which callers cannot tell apart
            // from a real "not a metro cell" answer.
            return Optional.ofNullable(result.getBoolean("result"));
        }
        return Optional.empty();
    }

    /**
     * 通过包名查询是否安装该应用
     *
     * @param packageNameList 包名列表，空包名和重复包名会被过滤
     * @return 返回已安装过的应用的包名
     */
    public List<String> queryAlreadyInstalledAppByPackageNames(List<String> packageNameList) {
        // Null or empty input and a failed guard all return an immutable empty list without
        // calling the provider.
        if (packageNameList == null || packageNameList.isEmpty() || missingBasicInvokingInfo(context, callerInfo)) {
            return Collections.emptyList();
        }
        // Drops null and empty names, since TextUtils.isEmpty is true for both, then removes
        // duplicates while keeping first-seen order, e.g. ["a", "", null, "a", "b"] becomes ["a",
        // "b"].
        ArrayList<String> distinctPackageNames = packageNameList.stream()
                .filter(x -> !TextUtils.isEmpty(x))
                .distinct()
                .collect(Collectors.toCollection(ArrayList<String>::new));
        // If every entry was blank, nothing is worth asking, so the provider call is skipped.
        if (distinctPackageNames.isEmpty()) {
            return Collections.emptyList();
        }
        Bundle params = new Bundle();
        params.putStringArrayList("packageNameList", distinctPackageNames);
        params.putParcelable("callerInfo",
                new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));
        Bundle result = callDpInquiryProvider(
                context,
                BusinessEnum.UPQNR_BUSINESS.getName(),
                "queryAlreadyInstalledAppByPackageNames",
                params);
        if (result == null) {
            return Collections.emptyList();
        }
        // This method never returns null: a missing "result" gives a new mutable list, while the
        // earlier exits give the immutable Collections.emptyList().
        return Optional.ofNullable(result.getStringArrayList("result"))
                .orElseGet(ArrayList::new);
    }

}
