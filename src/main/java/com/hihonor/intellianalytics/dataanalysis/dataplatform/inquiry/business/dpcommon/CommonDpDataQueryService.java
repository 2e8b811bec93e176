/*
 * Offers generic and system queries against the data platform under the common business name.
 * Three methods (haveRecord, latestOneRecord, queryRecord) take the provider method name and a
 * business scene from the caller, and tag the request with a fixed interfaceName. The rest always
 * call the provider method "system" and tell queries apart only by the businessScene value. Every
 * method first runs the inherited check on the stored context and caller info. It then sends a
 * Bundle with a fresh CallerInfo and unwraps a boolean, string, int, string list or JSON map from
 * the reply.
 */
package com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.business.dpcommon;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.AbstractDataPlatformQueryService;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.BusinessEnum;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.CallerInfo;
import com.hihonor.intellianalytics.utils.log.RunLog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * 通用查询DP数据服务.
 *
 */
public class CommonDpDataQueryService extends AbstractDataPlatformQueryService {
    /**
     * Log tag used when the package-id map fails to parse.
     */
    private static final String TAG = "CommonDpDataQueryService";

    private final Context context;

    private final CallerInfo callerInfo;

    private CommonDpDataQueryService(Context context, CallerInfo callerInfo) {
        this.context = context;
        this.callerInfo = callerInfo;
    }

    /**
     * Returns a new instance per call, so each holds its own context and caller info.
     */
    public static CommonDpDataQueryService getInstance(Context context, CallerInfo callerInfo) {
        return new CommonDpDataQueryService(context, callerInfo);
    }

    /***
     * 查询某段时间是否有输入的查询类型的数据，返回结果为true/false.
     *
     * @param startTimeStamp 开始时间
     * @param endTimeStamp   结束时间
     * @param methodName     查询的方法
     * @param interfaceName  查询的业务场景
     * @return 是否有数据
     */
    public Optional<Boolean> haveRecord(long startTimeStamp, long endTimeStamp, String methodName, String interfaceName) {
        // Each query begins with this check; when it fails, no provider call is made.
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }
        Bundle remoteReqBundle = new Bundle();
        remoteReqBundle.putLong("startTimeStamp", startTimeStamp);
        remoteReqBundle.putLong("endTimeStamp", endTimeStamp);
        // The caller's interfaceName argument travels as businessScene, while the interfaceName
        // key is fixed to the operation name haveRecord; methodName picks the provider method.
        remoteReqBundle.putString("businessScene", interfaceName);
        remoteReqBundle.putString("interfaceName", "haveRecord");
        remoteReqBundle.putParcelable("callerInfo",
                new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));
        Bundle queryResultBundle = callDpInquiryProvider(context, BusinessEnum.COMMON.getName(), methodName, remoteReqBundle);

        if (queryResultBundle != null) {
            // Bundle.getBoolean yields false for a missing key, so a non-null reply always gives a
            // present Optional, and false can come either from the data or from an absent key.
            return Optional.ofNullable(queryResultBundle.getBoolean("result"));
        }
        return Optional.empty();
    }

    /**
     * 通用获取离某个时间最近的一条json格式数据.
     *
     * @param endTimeStamp  截止时间
     * @param methodName    查询的方法
     * @param interfaceName 查询的业务场景
     * @return 数据
     */
    public Optional<String> latestOneRecord(long endTimeStamp, String methodName, String interfaceName) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }
        Bundle remoteReqBundle = new Bundle();
        // Only an upper time bound is sent, with no start time.
        remoteReqBundle.putLong("endTimeStamp", endTimeStamp);
        remoteReqBundle.putString("businessScene", interfaceName);
        remoteReqBundle.putString("interfaceName", "latestOneRecord");
        remoteReqBundle.putParcelable("callerInfo",
                new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));
        Bundle queryResultBundle = callDpInquiryProvider(context, BusinessEnum.COMMON.getName(), methodName, remoteReqBundle);

        if (queryResultBundle != null) {
            // getString returns null when the key is absent, which ofNullable maps to an empty
            // Optional.
            return Optional.ofNullable(queryResultBundle.getString("result"));
        }
        return Optional.empty();
    }

    /**
     * 通用获取某段时间内某种问题的数据.
     *
     * @param startTimeStamp 开始时间
     * @param endTimeStamp   结束时间
     * @param methodName     查询的方法
     * @param interfaceName  查询的业务场景
     * @return 数据列表
     */
    public Optional<List<String>> queryRecord(long startTimeStamp, long endTimeStamp, String methodName, String interfaceName) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }
        Bundle remoteReqBundle = new Bundle();
        remoteReqBundle.putLong("startTimeStamp", startTimeStamp);
        remoteReqBundle.putLong("endTimeStamp", endTimeStamp);
        remoteReqBundle.putString("businessScene", interfaceName);
        // Same request shape as haveRecord except for the fixed interfaceName value queryRecord.
        remoteReqBundle.putString("interfaceName", "queryRecord");
        remoteReqBundle.putParcelable("callerInfo",
                new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));
        Bundle queryResultBundle = callDpInquiryProvider(context, BusinessEnum.COMMON.getName(), methodName, remoteReqBundle);
        if (queryResultBundle != null) {
            // A reply without result becomes an empty Optional; an empty list stays a present
            // empty list.
            return Optional.ofNullable(queryResultBundle.getStringArrayList("result"));
        }
        return Optional.empty();
    }

    /**
     * 获取某段时间内的历史运动状态数据.
     *
     * @param startTimeStamp 开始时间
     * @param endTimeStamp   结束时间
     * @param movementType   历史状态
     * @return 数据列表
     */
    public Optional<List<String>> queryPreviousMovement(long startTimeStamp, long endTimeStamp, ArrayList<String> movementType) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }
        Bundle remoteReqBundle = new Bundle();
        remoteReqBundle.putLong("startTimeStamp", startTimeStamp);
        remoteReqBundle.putLong("endTimeStamp", endTimeStamp);
        // The movement type filter is sent as given; the provider method is the fixed "system" and
        // the query is chosen by businessScene.
        remoteReqBundle.putStringArrayList("movementType", movementType);
        remoteReqBundle.putString("businessScene", "queryPreviousMovement");
        remoteReqBundle.putParcelable("callerInfo",
                new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));
        Bundle queryResultBundle = callDpInquiryProvider(context,
                BusinessEnum.COMMON.getName(),
                "system",
                remoteReqBundle);
        if (queryResultBundle != null) {
            return Optional.ofNullable(queryResultBundle.getStringArrayList("result"));
        }
        return Optional.empty();
    }

    /**
     * 获取页面特征数据.
     *
     * @param city           城市
     * @param pkgName        包名
     * @param packageVersion 版本号
     * @return PAGE数据
     */
    public Optional<List<String>> getPageFeature(String city, String pkgName, int packageVersion) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }
        Bundle remoteReqBundle = new Bundle();
        remoteReqBundle.putString("city", city);
        remoteReqBundle.putString("pkgName", pkgName);
        // The package version is sent as an int under the key version, next to city and pkgName.
        remoteReqBundle.putInt("version", packageVersion);
        remoteReqBundle.putString("businessScene", "getPageFeature");
        remoteReqBundle.putParcelable("callerInfo",
                new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));
        Bundle queryResultBundle = callDpInquiryProvider(context,
                BusinessEnum.COMMON.getName(),
                "system",
                remoteReqBundle);

        if (queryResultBundle != null) {
            return Optional.ofNullable(queryResultBundle.getStringArrayList("result"));
        }
        return Optional.empty();
    }

    /**
     * 根据包名查询包id.
     *
     * @param packageName 包名
     * @return 包id
     */
    public Optional<Integer> queryPkgIdByPackageName(String packageName) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }
        Bundle remoteReqBundle = new Bundle();
        remoteReqBundle.putString("packageName", packageName);
        // The package name goes under packageName and the scene names this query; the id comes
        // back under pkgId rather than result.
        remoteReqBundle.putString("businessScene", "queryPkgIdByPackageName");
        remoteReqBundle.putParcelable("callerInfo",
                new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));
        Bundle queryResultBundle = callDpInquiryProvider(context,
                BusinessEnum.COMMON.getName(),
                "system",
                remoteReqBundle);
        if (queryResultBundle != null) {
            // getInt returns 0 when pkgId is missing, and Optional.of wraps it, so a reply without
            // pkgId comes back as a present 0 rather than empty.
            return Optional.of(queryResultBundle.getInt("pkgId"));
        }
        return Optional.empty();
    }

    /**
     * 查询全部包id到包名的映射.
     *
     * @return Map<Integer, String>
     */
    public Optional<Map<Integer, String>> queryAllPkgIdToNameMap() {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }
        Bundle remoteReqBundle = new Bundle();
        // Only the scene and caller are sent; the whole id-to-name table comes back in one reply.
        remoteReqBundle.putString("businessScene", "queryAllPkgIdToNameMap");
        remoteReqBundle.putParcelable("callerInfo",
                new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));
        Bundle queryResultBundle = callDpInquiryProvider(context,
                BusinessEnum.COMMON.getName(),
                "system",
                remoteReqBundle);

        if (queryResultBundle != null) {
            // The map arrives as one JSON string under result, for example {"1":"a"}, which Gson
            // reads as key 1 mapping to "a".
            String mapStr = queryResultBundle.getString("result");
            // The TypeToken carries the generic type, so Gson builds Integer keys and String
            // values instead of a raw map.
            Type type = new TypeToken<HashMap<Integer, String>>() {
            }.getType();
            // Starts as an empty map so that malformed JSON returns a present but empty map rather
            // than failing.
            Map<Integer, String> packageIdMap = new HashMap<>();
            try {
                // Gson returns null for a null input string, which makes the result an empty
                // Optional below.
                packageIdMap = new Gson().fromJson(mapStr, type);
            } catch (JsonSyntaxException e) {
                // The exception is logged and swallowed, and the empty map set above is returned.
                RunLog.e(TAG, "JsonSyntaxException occurred while queryAllPkgIdToNameMap");
            }
            return Optional.ofNullable(packageIdMap);
        }
        return Optional.empty();
    }

    /***
     * 查询指定任务类型的任务记录数据.
     *
     * @param taskType 输入模型类型
     * @return 任务数据
     */
    public Optional<String> queryTaskRecordData(int taskType) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }
        Bundle remoteReqBundle = new Bundle();
        // The task type is sent as an int; the reply's result string is returned as is, or an
        // empty Optional when absent.
        remoteReqBundle.putInt("taskType", taskType);
        remoteReqBundle.putString("businessScene", "queryTaskRecordData");
        remoteReqBundle.putParcelable("callerInfo",
                new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));
        Bundle queryResultBundle = callDpInquiryProvider(
                context,
                BusinessEnum.COMMON.getName(),
                "system",
                remoteReqBundle);
        if (queryResultBundle != null) {
            return Optional.ofNullable(queryResultBundle.getString("result"));
        }
        return Optional.empty();
    }
}
