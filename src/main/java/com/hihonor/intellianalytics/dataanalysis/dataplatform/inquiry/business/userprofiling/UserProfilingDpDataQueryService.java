/*
 * Forwards user-profiling queries (portraits by scene or label, the latest portrait, home and
 * company BSSIDs, traffic profiles, sleep and wake moments, label existence, lookup by id) to the
 * data platform inquiry provider under the USER_PROFILING business name. Each method first returns
 * Optional.empty() when missingBasicInvokingInfo rejects the stored context and caller info, then
 * packs its arguments and a copied CallerInfo into a Bundle. It calls callDpInquiryProvider with a
 * fixed operation string and unwraps the "result" key of the reply. The context and caller info,
 * fixed at construction, are the only shared state, and no call depends on an earlier one.
 */
package com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.business.userprofiling;

import android.content.Context;
import android.os.Bundle;

import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.AbstractDataPlatformQueryService;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.BusinessEnum;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.CallerInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * 用户画像业务层提供外部调用的服务类
 */
public class UserProfilingDpDataQueryService extends AbstractDataPlatformQueryService {
    /**
     * Final and set only by the private constructor, so one instance always queries on behalf of
     * the same caller.
     */
    private final Context context;
    private final CallerInfo callerInfo;

    private UserProfilingDpDataQueryService(Context context, CallerInfo callerInfo) {
        this.context = context;
        this.callerInfo = callerInfo;
    }

    /**
     * 获取工具类实例
     *
     * @param context    上下文信息
     * @param callerInfo 服务调用者信息
     * @return 返回 UserProfilingDpDataQueryService 实例
     */
    public static UserProfilingDpDataQueryService getInstance(Context context,
            CallerInfo callerInfo) {
        // A new object is returned on each call; callers wanting reuse must keep the reference
        // themselves.
        return new UserProfilingDpDataQueryService(context, callerInfo);
    }

    /**
     * 按照指定的场景拉取单个画像
     *
     * @param dataKeySet    画像数据
     * @param specificScene 场景
     * @return 成功时获值
     */
    public Optional<String> queryOneUserPortraitBySpecificScene(ArrayList<String> dataKeySet,
            String specificScene) {
        // A failed guard returns before any IPC work, so the provider is never asked with
        // incomplete caller details.
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }
        Bundle params = new Bundle();
        params.putStringArrayList("dataKeySet", dataKeySet);
        // The scene string travels under the "uriKey" key, not "specificScene", so the provider
        // reads it as a URI key.
        params.putString("uriKey", specificScene);
        // Only business name and type are copied into the CallerInfo the provider receives.
        params.putParcelable("callerInfo",
                new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));
        // The operation string must match the name the provider dispatches on; the Java method
        // name plays no part in the call.
        Bundle result = callDpInquiryProvider(context, BusinessEnum.USER_PROFILING.getName(),
                "queryOneUserPortraitBySpecificScene", params);
        if (result != null) {
            // getString yields null for a missing key, so both a null reply and a reply lacking
            // "result" end as Optional.empty().
            return Optional.ofNullable(result.getString("result"));
        }
        return Optional.empty();
    }

    /**
     * 按照指定的场景拉取多个画像
     *
     * @param dataKeySet    画像数据
     * @param specificScene 场景
     * @return 成功时获值
     */
    public Optional<List<String>> queryMultiUserPortraitsBySpecificScene(
            ArrayList<String> dataKeySet, String specificScene) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }
        Bundle params = new Bundle();
        params.putStringArrayList("dataKeySet", dataKeySet);
        // Same key mapping as the single-portrait query: the scene goes out as "uriKey".
        params.putString("uriKey", specificScene);
        params.putParcelable("callerInfo",
                new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));
        Bundle result = callDpInquiryProvider(context, BusinessEnum.USER_PROFILING.getName(),
                "queryMultiUserPortraitsBySpecificScene", params);
        if (result != null) {
            // A reply without a "result" list maps to Optional.empty(), not to an empty list.
            return Optional.ofNullable(result.getStringArrayList("result"));
        }
        return Optional.empty();
    }

    /**
     * 获取家、公司bssid
     *
     * @return 家、公司bssid
     */
    public Optional<List<String>> queryHomeCompanyBssids() {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }
        Bundle params = new Bundle();
        // No query arguments are sent; the caller identity is the whole request.
        params.putParcelable("callerInfo",
                new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));
        Bundle result = callDpInquiryProvider(context, BusinessEnum.USER_PROFILING.getName(),
                "queryHomeCompanyBssids", params);
        if (result != null) {
            return Optional.ofNullable(result.getStringArrayList("result"));
        }
        return Optional.empty();
    }

    /**
     * 拉取最新一条画像数据
     *
     * @param specificScene 场景
     * @return 成功时获值
     */
    public Optional<String> queryOneLatestPortraitBySpecificScene(String specificScene) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }
        Bundle params = new Bundle();
        // Sent as "uriKey", matching the other scene-based queries in this class.
        params.putString("uriKey", specificScene);
        params.putParcelable("callerInfo",
                new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));
        Bundle result = callDpInquiryProvider(context, BusinessEnum.USER_PROFILING.getName(),
                "queryOneLatestPortraitBySpecificScene", params);
        if (result != null) {
            // The result is passed through as an opaque string; no parsing happens here.
            return Optional.ofNullable(result.getString("result"));
        }
        return Optional.empty();
    }

    /**
     * 按标签拉取多个画像
     *
     * @param labels 标签
     * @return 成功时获值
     */
    public Optional<List<String>> queryUserPortraitsByMultiLabels(ArrayList<String> labels) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }
        Bundle params = new Bundle();
        // The labels list is put into the Bundle as given, with no filtering or de-duplication,
        // unlike the installed-app query.
        params.putStringArrayList("labels", labels);
        params.putParcelable("callerInfo",
                new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));
        Bundle result = callDpInquiryProvider(context, BusinessEnum.USER_PROFILING.getName(),
                "queryUserPortraitsByMultiLabels", params);
        if (result != null) {
            return Optional.ofNullable(result.getStringArrayList("result"));
        }
        return Optional.empty();
    }

    /**
     * 查询指定卡上的流量画像
     *
     * @param uriKey   URI命名规范
     * @param cardSlot 指定卡的IMSI
     * @return 成功时获值
     */
    public Optional<List<String>> queryTrafficProfile(String uriKey, String cardSlot) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }
        Bundle params = new Bundle();
        params.putString("uriKey", uriKey);
        // The cardSlot argument is stored under "imsi", so the provider receives it as an IMSI
        // value.
        params.putString("imsi", cardSlot);
        params.putParcelable("callerInfo",
                new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));
        Bundle result = callDpInquiryProvider(context, BusinessEnum.USER_PROFILING.getName(),
                "queryTrafficProfile", params);
        if (result != null) {
            return Optional.ofNullable(result.getStringArrayList("result"));
        }
        return Optional.empty();
    }

    /**
     * 查询时间区间内用户休眠和唤醒的时刻
     *
     * @param startTime 起始时间
     * @param endTime   结束时间
     * @return 成功时获值
     */
    public Optional<List<String>> querySleepWakeupMoment(long startTime, long endTime) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }
        Bundle params = new Bundle();
        // The range is passed as given; nothing checks that startTime is not after endTime.
        params.putLong("startTime", startTime);
        params.putLong("endTime", endTime);
        params.putParcelable("callerInfo",
                new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));
        Bundle result = callDpInquiryProvider(context, BusinessEnum.USER_PROFILING.getName(),
                "querySleepWakeupMoment", params);
        if (result != null) {
            return Optional.ofNullable(result.getStringArrayList("result"));
        }
        return Optional.empty();
    }

    /**
     * 查询用户画像标签是否存在
     *
     * @param uriKey   URI命名规范
     * @param cardSlot 指定卡的IMSI
     * @return 成功时获值
     */
    public Optional<Boolean> isUserProfileLabelExists(String uriKey, String cardSlot) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }
        Bundle params = new Bundle();
        params.putString("uriKey", uriKey);
        // Uses the same "imsi" key mapping for cardSlot as queryTrafficProfile.
        params.putString("imsi", cardSlot);
        params.putParcelable("callerInfo",
                new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));
        Bundle result = callDpInquiryProvider(context, BusinessEnum.USER_PROFILING.getName(),
                "isUserProfileLabelExists", params);
        if (result != null) {
            // Bundle.getBoolean gives false for a missing key, so a non-null reply always produces
            // a present Optional, and an absent key looks like "label does not exist".
            return Optional.ofNullable(result.getBoolean("result"));
        }
        return Optional.empty();
    }

    /**
     * 按ID查询用户画像数据
     *
     * @param id 画像ID
     * @return 成功时获值
     */
    public Optional<List<String>> queryUserProfileById(int id) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }
        Bundle params = new Bundle();
        // Sent as an int, so the provider must read "id" with getInt for the value to match.
        params.putInt("id", id);
        params.putParcelable("callerInfo",
                new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));
        Bundle result = callDpInquiryProvider(context, BusinessEnum.USER_PROFILING.getName(),
                "queryUserProfileById", params);
        if (result != null) {
            // A missing "result" list gives Optional.empty(), the same as a null reply or a failed
            // guard.
            return Optional.ofNullable(result.getStringArrayList("result"));
        }
        return Optional.empty();
    }

}
