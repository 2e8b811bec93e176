/*
 * Forwards network-acceleration queries and updates to the data platform inquiry provider and
 * unwraps the answers. Every public method follows the same path. It returns an empty Optional
 * when the inherited missingBasicInvokingInfo check fails on the stored context and caller info.
 * Otherwise it packs its arguments into a Bundle under fixed keys and calls callDpInquiryProvider
 * with the LINK_TURBO business name and an operation string equal to the Java method's own name.
 * It then reads the value stored under "result". The context and caller info are fixed at
 * construction and only read afterwards, and no call order between the methods is required.
 */
package com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.business.linkturbo;

import android.content.Context;
import android.os.Bundle;

import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.AbstractDataPlatformQueryService;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.BusinessEnum;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.CallerInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * 网络智能加速业务数据查询类
 *
 */
public class LinkTurboDpDataQueryService extends AbstractDataPlatformQueryService {
    /**
     * 服务上下文
     */
    private final Context context;

    /**
     * 调用方信息
     */
    private final CallerInfo callerInfo;

    /**
     * Private, so instances come only from getInstance. Context and caller info are stored as
     * given with no null check here; each public method checks them instead through
     * missingBasicInvokingInfo before using them.
     */
    private LinkTurboDpDataQueryService(Context context, CallerInfo callerInfo) {
        this.context = context;
        this.callerInfo = callerInfo;
    }

    /**
     * 获取查询服务实例
     *
     * @return 查询服务实例
     */
    public static LinkTurboDpDataQueryService getInstance(Context context, CallerInfo callerInfo) {
        // Each call builds a new instance and nothing is cached, so services created with
        // different caller info stay independent of one another.
        return new LinkTurboDpDataQueryService(context, callerInfo);
    }

    /**
     * 查询小区是否在范围内及上升或下降模式
     *
     * @param cellId 小区CellId
     * @param lac 小区lac
     * @param operator 运营商
     * @param hitTime 命中时间
     * @return 是否在范围内及上升或下降模式
     */
    public Optional<List<String>> queryCellularWithInOrUp(String cellId, String lac, String operator, long hitTime) {
        // When the inherited check fails, the method returns empty without building a Bundle or
        // calling the provider, so the caller cannot tell this case apart from a provider that
        // sent back no bundle.
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }

        Bundle extras = new Bundle();
        // These key strings are the contract with the provider's queryCellularWithInOrUp handler.
        // Renaming one sends the value under a key the provider no longer finds under the expected
        // name.
        extras.putString("cellId", cellId);
        extras.putString("lac", lac);
        extras.putString("operator", operator);
        extras.putLong("hitTime", hitTime);
        // Only the business name and business type of the stored caller info are copied into a new
        // CallerInfo, so no other state held by the stored object is put into the Bundle.
        extras.putParcelable("callerInfo", new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));
        // The business name from BusinessEnum.LINK_TURBO and the operation string travel together
        // with the extras. A null return means no result bundle and is mapped to an empty Optional
        // below.
        final Bundle resultBundle = callDpInquiryProvider(context, BusinessEnum.LINK_TURBO.getName(),
            "queryCellularWithInOrUp",
            extras);

        if (resultBundle != null) {
            // getStringArrayList yields null when "result" is absent or holds another type, and
            // ofNullable turns that into an empty Optional. An empty result here therefore means
            // either no bundle or no list.
            return Optional.ofNullable(resultBundle.getStringArrayList("result"));
        } else {
            return Optional.empty();
        }
    }

    /**
     * 围栏值问询
     *
     * @param bssid WIFI的bssid
     * @param upDataEndTime 更新截止时间
     */
    public Optional<List<String>> queryFenceValue(String bssid, long upDataEndTime) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }

        Bundle extras = new Bundle();
        // The bssid and upDataEndTime are passed through unchanged. No format check on the bssid
        // or range check on the time is done here.
        extras.putString("bssid", bssid);
        extras.putLong("upDataEndTime", upDataEndTime);
        extras.putParcelable("callerInfo", new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));
        final Bundle resultBundle = callDpInquiryProvider(context, BusinessEnum.LINK_TURBO.getName(),
            "queryFenceValue", extras);

        if (resultBundle != null) {
            return Optional.ofNullable(resultBundle.getStringArrayList("result"));
        } else {
            return Optional.empty();
        }
    }

    /**
     * 围栏云端更新接口
     *
     * @param fenceValue 更新围栏打标
     * @param bssid WIFI的bssid
     * @param hitTime 命中围栏时间
     */
    public Optional<Boolean> updateFenceByCloud(String fenceValue, String bssid, long hitTime) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }

        Bundle extras = new Bundle();
        // fenceValue is sent as a single string under "fenceValue". Compare
        // bulkUpdateWifiElevatorFence, which uses the list keys "fenceValueList" and "fenceIdList"
        // instead.
        extras.putString("fenceValue", fenceValue);
        extras.putString("bssid", bssid);
        extras.putLong("hitTime", hitTime);
        extras.putParcelable("callerInfo", new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));
        final Bundle resultBundle = callDpInquiryProvider(context, BusinessEnum.LINK_TURBO.getName(),
            "updateFenceByCloud", extras);
        if (resultBundle != null) {
            // Bundle.getBoolean returns false when "result" is missing, and the primitive is boxed
            // to a non-null Boolean. Once a bundle arrives this Optional is therefore always
            // present, and an absent result reads as Optional.of(false) rather than as empty.
            return Optional.ofNullable(resultBundle.getBoolean("result"));
        } else {
            return Optional.empty();
        }
    }

    /**
     * 电梯WIFI围栏云端更新接口
     *
     * @param fenceValue 围栏值
     * @param bssid WIFI的bssid
     * @param hitTime 命中时间
     */
    public Optional<Boolean> updateWifiElevatorByCloud(String fenceValue, String bssid, long hitTime) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }

        Bundle extras = new Bundle();
        extras.putString("fenceValue", fenceValue);
        extras.putString("bssid", bssid);
        extras.putLong("hitTime", hitTime);
        extras.putParcelable("callerInfo", new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));
        final Bundle resultBundle = callDpInquiryProvider(context, BusinessEnum.LINK_TURBO.getName(),
            "updateWifiElevatorByCloud", extras);
        if (resultBundle != null) {
            // As in updateFenceByCloud, a bundle without "result" gives Optional.of(false), so
            // only a missing bundle or failed invoking check yields empty.
            return Optional.ofNullable(resultBundle.getBoolean("result"));
        } else {
            return Optional.empty();
        }
    }

    /**
     * 批量更新电梯WIFI围栏
     *
     * @param fenceValue 围栏值列表
     * @param fenceIds 围栏id列表
     */
    public Optional<Boolean> bulkUpdateWifiElevatorFence(ArrayList<String> fenceValue, ArrayList<String> fenceIds) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }

        Bundle extras = new Bundle();
        // Bundle.putStringArrayList requires an ArrayList, which is why both parameters are
        // declared as ArrayList rather than List. The two lists go under separate keys, and this
        // method does not check that their sizes match.
        extras.putStringArrayList("fenceValueList", fenceValue);
        extras.putStringArrayList("fenceIdList", fenceIds);
        extras.putParcelable("callerInfo", new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));
        final Bundle resultBundle = callDpInquiryProvider(context, BusinessEnum.LINK_TURBO.getName(),
            "bulkUpdateWifiElevatorFence", extras);
        if (resultBundle != null) {
            // Same boolean unwrapping as the single-fence updates: present and false when the
            // bundle lacks "result".
            return Optional.ofNullable(resultBundle.getBoolean("result"));
        } else {
            return Optional.empty();
        }
    }

    /**
     * 问询需要云端更新的数据
     *
     * @param timeStamp 时间戳
     * @param deleteAfterTime 删除时间
     * @param notUpToDateTime 未更新时间
     * @param specificScene 场景
     */
    public Optional<List<String>> queryNeedUpdateData(long timeStamp, long deleteAfterTime,
        long notUpToDateTime, String specificScene) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }

        Bundle extras = new Bundle();
        // The three long values are passed through unchanged. No ordering between timeStamp,
        // deleteAfterTime and notUpToDateTime is checked here, so any such rule rests with the
        // provider.
        extras.putLong("timeStamp", timeStamp);
        extras.putLong("deleteAfterTime", deleteAfterTime);
        extras.putLong("notUpToDateTime", notUpToDateTime);
        extras.putString("specificScene", specificScene);
        extras.putParcelable("callerInfo", new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));
        final Bundle resultBundle = callDpInquiryProvider(context, BusinessEnum.LINK_TURBO.getName(),
            "queryNeedUpdateData", extras);
        if (resultBundle != null) {
            // A bundle whose "result" is missing or not a string list yields an empty Optional,
            // just like a null bundle.
            return Optional.ofNullable(resultBundle.getStringArrayList("result"));
        } else {
            return Optional.empty();
        }
    }

    /**
     * 电梯判定问询围栏id
     *
     * @param bssid WIFI的bssid
     */
    public Optional<List<String>> queryElevatorIndex(String bssid) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }

        Bundle extras = new Bundle();
        // Only the bssid and caller info are sent; the returned list comes straight from the
        // provider's "result" entry.
        extras.putString("bssid", bssid);
        extras.putParcelable("callerInfo", new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));
        final Bundle resultBundle = callDpInquiryProvider(context, BusinessEnum.LINK_TURBO.getName(),
            "queryElevatorIndex", extras);
        if (resultBundle != null) {
            return Optional.ofNullable(resultBundle.getStringArrayList("result"));
        } else {
            return Optional.empty();
        }
    }

    /**
     * 查询围栏值并更新围栏索引
     *
     * @param fenceId 围栏id
     * @param hitTime 命中围栏时间
     * @param bssid WIFI的bssid
     */
    public Optional<List<String>> queryFenceValueAndUpdateIndex(String fenceId, long hitTime, String bssid) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }

        Bundle extras = new Bundle();
        extras.putString("fenceId", fenceId);
        extras.putString("bssid", bssid);
        // hitTime is put after bssid although it comes before it in the parameter list. Bundle
        // entries are looked up by key, so the order of these puts does not matter.
        extras.putLong("hitTime", hitTime);
        extras.putParcelable("callerInfo", new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));
        final Bundle resultBundle = callDpInquiryProvider(context, BusinessEnum.LINK_TURBO.getName(),
            "queryFenceValueAndUpdateIndex", extras);
        if (resultBundle != null) {
            return Optional.ofNullable(resultBundle.getStringArrayList("result"));
        } else {
            return Optional.empty();
        }
    }

    /**
     * 储存bssid采集时间
     *
     * @param sceneType 场景类型
     * @param curBssid 当前WIFI的bssid
     * @param status 状态
     */
    public Optional<Boolean> saveBssidCollectTime(String sceneType, String curBssid, String status) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }

        Bundle extras = new Bundle();
        extras.putString("sceneType", sceneType);
        extras.putString("curBssid", curBssid);
        // status is sent as a plain string under "status"; no set of allowed values is enforced
        // here.
        extras.putString("status", status);
        extras.putParcelable("callerInfo", new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));
        final Bundle resultBundle = callDpInquiryProvider(context, BusinessEnum.LINK_TURBO.getName(),
            "saveBssidCollectTime", extras);
        if (resultBundle != null) {
            return Optional.ofNullable(resultBundle.getBoolean("result"));
        } else {
            return Optional.empty();
        }
    }

    /**
     * 判断bssid是否满足时间条件
     *
     * @param sceneType 场景类型
     * @param curBssid 当前WIFI的bssid
     */
    public Optional<Boolean> isBssidMatchTime(String sceneType, String curBssid) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }

        Bundle extras = new Bundle();
        extras.putString("sceneType", sceneType);
        extras.putString("curBssid", curBssid);
        extras.putParcelable("callerInfo", new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));
        final Bundle resultBundle = callDpInquiryProvider(context, BusinessEnum.LINK_TURBO.getName(),
            "isBssidMatchTime", extras);
        if (resultBundle != null) {
            // A missing "result" reads as Optional.of(false), so a false answer and an answer the
            // provider never wrote look the same to the caller.
            return Optional.ofNullable(resultBundle.getBoolean("result"));
        } else {
            return Optional.empty();
        }
    }

    /**
     * 读取流量短信的最新记录
     */
    public Optional<Long> readLatestRecordFromTrafficSms() {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }

        // With no arguments to send, the Bundle carries only the rebuilt caller info.
        Bundle extras = new Bundle();
        extras.putParcelable("callerInfo", new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));
        final Bundle resultBundle = callDpInquiryProvider(context, BusinessEnum.LINK_TURBO.getName(),
            "readLatestRecordFromTrafficSms", extras);
        if (resultBundle != null) {
            // Bundle.getLong returns 0 when "result" is missing. A present Optional holding 0 may
            // therefore mean no value was written, not a real zero.
            return Optional.ofNullable(resultBundle.getLong("result"));
        } else {
            return Optional.empty();
        }
    }

    /**
     * 问询所有地点围栏
     *
     * @param cellId 小区CellId
     */
    public Optional<List<String>> queryAllPlaceFence(String cellId) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }

        Bundle extras = new Bundle();
        // Only cellId is sent, with no lac or operator, unlike queryCellularWithInOrUp.
        extras.putString("cellId", cellId);
        extras.putParcelable("callerInfo", new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));
        final Bundle resultBundle = callDpInquiryProvider(context, BusinessEnum.LINK_TURBO.getName(),
            "queryAllPlaceFence", extras);
        if (resultBundle != null) {
            return Optional.ofNullable(resultBundle.getStringArrayList("result"));
        } else {
            return Optional.empty();
        }
    }

    /**
     * 清除过期的电梯数据
     *
     * @param endTimeStamp 截止时间戳
     */
    public Optional<Boolean> clearExpiredElevator(long endTimeStamp) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }
        Bundle extras = new Bundle();
        // endTimeStamp is the only argument; how records are judged expired against it is decided
        // by the provider.
        extras.putLong("endTimeStamp", endTimeStamp);
        extras.putParcelable("callerInfo", new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));
        final Bundle resultBundle = callDpInquiryProvider(context, BusinessEnum.LINK_TURBO.getName(),
            "clearExpiredElevator", extras);
        if (resultBundle != null) {
            // A bundle without "result" gives Optional.of(false) here too.
            return Optional.ofNullable(resultBundle.getBoolean("result"));
        } else {
            return Optional.empty();
        }
    }
}
