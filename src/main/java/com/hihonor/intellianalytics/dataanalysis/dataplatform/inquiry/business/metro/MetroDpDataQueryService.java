/*
 * Forwards QR-code metro ride queries to the data platform inquiry provider under the
 * QR_CODE_METRO business name. Each method that calls the provider returns empty when the
 * inherited missingBasicInvokingInfo check fails. Otherwise it packs its arguments and a rebuilt
 * CallerInfo into a Bundle and calls callDpInquiryProvider with an operation string equal to its
 * own name. It then reads "result" with the Bundle getter matching its return type. The shorter
 * overloads of appLatestUsedTime, isCellInStationLine and getFingerprintByCell delegate to the
 * full form with null for the left-out argument. Context and caller info set at construction are
 * shared read-only by all calls.
 */
package com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.business.metro;

import android.content.Context;
import android.os.Bundle;

import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.AbstractDataPlatformQueryService;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.BusinessEnum;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.CallerInfo;

import java.util.List;
import java.util.Optional;

/**
 * 扫码乘坐地铁业务数据查询类
 *
 */
public class MetroDpDataQueryService extends AbstractDataPlatformQueryService {
    /**
     * 服务上下文
     */
    private final Context context;

    /**
     * 调用方信息
     */
    private final CallerInfo callerInfo;

    /**
     * Private, so instances come only from getInstance. Neither argument is checked here; each
     * query checks both through missingBasicInvokingInfo before use.
     */
    private MetroDpDataQueryService(Context context, CallerInfo callerInfo) {
        this.context = context;
        this.callerInfo = callerInfo;
    }

    /**
     * 获取查询服务实例
     * @return 查询服务实例
     */
    public static MetroDpDataQueryService getInstance(Context context, CallerInfo callerInfo) {
        // Every call returns a new instance and nothing is cached, so each caller's CallerInfo
        // stays with its own service object.
        return new MetroDpDataQueryService(context, callerInfo);
    }

    /**
     * 查询时间段内乘坐地铁站的数量
     * @param startTime 开始的时间戳
     * @param endTime 结束的时间戳
     * @return 乘坐的地铁站数量
     */
    public Optional<Integer> stationsCount(long startTime, long endTime) {
        // A failed invoking check returns empty before any Bundle is built or the provider is
        // contacted.
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }

        Bundle extras = new Bundle();
        // Start and end times are passed through unchanged. This method does not check that
        // startTime is before endTime.
        extras.putLong("startTime", startTime);
        extras.putLong("endTime", endTime);

        // 以调用方的业务名称和业务类型重新构造callerInfo传给数据平台
        extras.putParcelable("callerInfo", new CallerInfo(callerInfo.getBusinessName(),
            callerInfo.getBusinessType()));

        // A null bundle from the provider is mapped to an empty Optional below.
        final Bundle resultBundle = callDpInquiryProvider(
                context,
                BusinessEnum.QR_CODE_METRO.getName(),
                "stationsCount",
                extras);

        if (resultBundle != null) {
            // Bundle.getInt returns 0 when "result" is missing, and the boxed Integer is never
            // null. A present Optional holding 0 can mean either zero stations or no value
            // written.
            return Optional.ofNullable(resultBundle.getInt("result"));
        } else {
            return Optional.empty();
        }
    }

    /**
     * 查询某时间段是否有地铁码扫码乘坐记录
     * @param startTime 开始的时间戳
     * @param endTime 结束的时间戳
     * @param pkgName 码对应的包名
     * @return 是否存在扫码乘坐记录
     */
    public Optional<Boolean> haveCodeScanRecord(long startTime, long endTime, String pkgName) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }

        Bundle extras = new Bundle();
        extras.putLong("startTime", startTime);
        extras.putLong("endTime", endTime);
        // pkgName narrows the scan-record query to one app's code; it is sent as given, and null
        // is stored as a null value under the key.
        extras.putString("pkgName", pkgName);
        extras.putParcelable("callerInfo", new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));

        final Bundle resultBundle = callDpInquiryProvider(
                context,
                BusinessEnum.QR_CODE_METRO.getName(),
                "haveCodeScanRecord",
                extras);

        if (resultBundle != null) {
            // Bundle.getBoolean yields false for a missing "result", so once a bundle arrives the
            // Optional is always present.
            return Optional.ofNullable(resultBundle.getBoolean("result"));
        } else {
            return Optional.empty();
        }
    }

    /**
     * 查询是否使用过指定APP
     * @param pkgName 应用包名
     * @return 是否使用过
     */
    public Optional<Boolean> haveUsedApp(String pkgName) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }

        Bundle extras = new Bundle();
        // Only the package name and caller info are sent.
        extras.putString("pkgName", pkgName);
        extras.putParcelable("callerInfo", new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));

        final Bundle resultBundle = callDpInquiryProvider(
                context,
                BusinessEnum.QR_CODE_METRO.getName(),
                "haveUsedApp",
                extras);

        if (resultBundle != null) {
            return Optional.ofNullable(resultBundle.getBoolean("result"));
        } else {
            return Optional.empty();
        }
    }

    /**
     * 查询排除类应用的使用情况
     *
     * @param pkgName 应用包名
     * @return 查询结果
     */
    public Optional<Boolean> haveUsedExcludeApp(String pkgName) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }

        Bundle extras = new Bundle();
        // Uses the same "pkgName" key as haveUsedApp. The two queries differ only in the operation
        // string passed to the provider.
        extras.putString("pkgName", pkgName);
        extras.putParcelable("callerInfo", new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));

        final Bundle resultBundle = callDpInquiryProvider(
                context,
                BusinessEnum.QR_CODE_METRO.getName(),
                "haveUsedExcludeApp",
                extras);

        if (resultBundle != null) {
            return Optional.ofNullable(resultBundle.getBoolean("result"));
        } else {
            return Optional.empty();
        }
    }

    /**
     * 查询某时段是否有某站点
     * @param station 站点
     * @param timePeriod 时间段
     * @return 是否存在乘坐记录
     */
    public Optional<Boolean> havePeriodStation(String station, String timePeriod) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }

        Bundle extras = new Bundle();
        extras.putString("station", station);
        // Both station and timePeriod are strings passed through as given; no parsing of the
        // period happens here.
        extras.putString("timePeriod", timePeriod);
        extras.putParcelable("callerInfo", new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));

        final Bundle resultBundle = callDpInquiryProvider(
                context,
                BusinessEnum.QR_CODE_METRO.getName(),
                "havePeriodStation",
                extras);

        if (resultBundle != null) {
            return Optional.ofNullable(resultBundle.getBoolean("result"));
        } else {
            return Optional.empty();
        }
    }

    /**
     * 查询某时间后是否存在开码
     *
     * @param time 开始时间
     * @return 是否存在开码记录
     */
    public Optional<Boolean> haveOpenCodeAfterTime(long time) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }

        Bundle extras = new Bundle();
        // time is sent as a long under "time". Any absent boolean answer reads as false, as in the
        // other boolean queries.
        extras.putLong("time", time);
        extras.putParcelable("callerInfo", new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));

        final Bundle resultBundle = callDpInquiryProvider(
                context,
                BusinessEnum.QR_CODE_METRO.getName(),
                "haveOpenCodeAfterTime",
                extras);

        if (resultBundle != null) {
            return Optional.ofNullable(resultBundle.getBoolean("result"));
        } else {
            return Optional.empty();
        }
    }

    /**
     * 获取室内定位算法参数
     *
     * @return 室内定位算法参数
     */
    public Optional<List<String>> getIndoorAlgorithmParams() {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }

        Bundle extras = new Bundle();
        // No arguments besides caller info are sent.
        extras.putParcelable("callerInfo", new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));

        final Bundle resultBundle = callDpInquiryProvider(
                context,
                BusinessEnum.QR_CODE_METRO.getName(),
                "getIndoorAlgorithmParams",
                extras);

        if (resultBundle != null) {
            // getStringArrayList returns null for a missing or mistyped "result", which ofNullable
            // turns into an empty Optional.
            return Optional.ofNullable(resultBundle.getStringArrayList("result"));
        } else {
            return Optional.empty();
        }
    }

    /**
     * 查询某一应用在某城市的最后使用时间
     *
     * @param pkgName 应用包名
     * @param city 城市
     * @return 最后使用时间
     */
    public Optional<Long> appLatestUsedTime(String pkgName, String city) {
        // Delegates with a null appletName, so the provider receives the "appletName" key holding
        // null rather than no key at all.
        return appLatestUsedTime(pkgName, city, null);
    }

    /**
     * 查询某一应用在某城市的最后使用时间(可指定applet名称)
     *
     * @param pkgName 应用包名
     * @param city 城市
     * @param appletName applet名称
     * @return 最后使用时间
     */
    public Optional<Long> appLatestUsedTime(String pkgName, String city, String appletName) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }

        Bundle extras = new Bundle();
        extras.putString("pkgName", pkgName);
        extras.putString("city", city);
        // putString accepts null, so appletName may be null here, as it is when the two-argument
        // overload calls in.
        extras.putString("appletName", appletName);
        extras.putParcelable("callerInfo", new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));

        final Bundle resultBundle = callDpInquiryProvider(
                context,
                BusinessEnum.QR_CODE_METRO.getName(),
                "appLatestUsedTime",
                extras);

        if (resultBundle != null) {
            // getLong returns 0 when "result" is missing. A present Optional holding 0 may mean no
            // usage time was written.
            return Optional.ofNullable(resultBundle.getLong("result"));
        } else {
            return Optional.empty();
        }
    }

    /**
     * 获取一段时间内用户地铁数据小区ID和LAC
     *
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @return 小区ID和LAC集合
     */
    public Optional<List<String>> cellListInPeriod(long startTime, long endTime) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }

        Bundle extras = new Bundle();
        extras.putLong("startTime", startTime);
        // Start and end times are forwarded without an order check.
        extras.putLong("endTime", endTime);
        extras.putParcelable("callerInfo", new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));

        final Bundle resultBundle = callDpInquiryProvider(
                context,
                BusinessEnum.QR_CODE_METRO.getName(),
                "cellListInPeriod",
                extras);

        if (resultBundle != null) {
            // Empty when no bundle arrives or "result" holds no string list.
            return Optional.ofNullable(resultBundle.getStringArrayList("result"));
        } else {
            return Optional.empty();
        }
    }

    /**
     * 判断小区ID是否为地铁路线上小区
     *
     * @param cellId 小区ID
     * @return 是否为地铁路线上小区
     */
    public Optional<Boolean> isCellInStationLine(String cellId) {
        // Delegates with a null lac; the full form puts "lac" into the Bundle with a null value.
        return isCellInStationLine(cellId, null);
    }

    /**
     * 判断小区ID是否为地铁路线上小区(带LAC)
     *
     * @param cellId cellId
     * @param lac lac
     * @return 是否为地铁路线上小区
     */
    public Optional<Boolean> isCellInStationLine(String cellId, String lac) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }

        Bundle extras = new Bundle();
        extras.putString("cellId", cellId);
        // lac may be null when reached through the one-argument overload.
        extras.putString("lac", lac);
        extras.putParcelable("callerInfo", new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));

        final Bundle resultBundle = callDpInquiryProvider(
                context,
                BusinessEnum.QR_CODE_METRO.getName(),
                "isCellInStationLine",
                extras);

        if (resultBundle != null) {
            // As with the other boolean queries, a bundle without "result" yields
            // Optional.of(false).
            return Optional.ofNullable(resultBundle.getBoolean("result"));
        } else {
            return Optional.empty();
        }
    }

    /**
     * 获取小区对应的指纹信息
     *
     * @param cellId 小区ID
     * @return 小区对应指纹信息
     */
    public Optional<String> getFingerprintByCell(String cellId) {
        // Delegates with a null lac, so both overloads reach the provider under the same operation
        // name.
        return getFingerprintByCell(cellId, null);
    }

    /**
     * 获取小区对应的指纹信息(带LAC)
     *
     * @param cellId cellId
     * @param lac lac
     * @return 小区对应指纹信息
     */
    public Optional<String> getFingerprintByCell(String cellId, String lac) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }

        Bundle extras = new Bundle();
        extras.putString("cellId", cellId);
        extras.putString("lac", lac);
        extras.putParcelable("callerInfo", new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));

        final Bundle resultBundle = callDpInquiryProvider(
                context,
                BusinessEnum.QR_CODE_METRO.getName(),
                "getFingerprintByCell",
                extras);

        if (resultBundle != null) {
            // Unlike the numeric getters, getString returns null when "result" is missing, so here
            // a missing fingerprint gives an empty Optional.
            return Optional.ofNullable(resultBundle.getString("result"));
        } else {
            return Optional.empty();
        }
    }

    /**
     * 查询未弹卡值
     *
     * @param timePeriod 时间段
     * @param station 站点名字
     * @return 未弹卡值
     */
    public Optional<Double> queryUnPopCardValue(String timePeriod, String station) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }

        Bundle extras = new Bundle();
        // timePeriod is put before station, the reverse of havePeriodStation's parameter order.
        // Entries are read by key, so the order of the puts has no effect.
        extras.putString("timePeriod", timePeriod);
        extras.putString("station", station);
        extras.putParcelable("callerInfo", new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));

        final Bundle resultBundle = callDpInquiryProvider(
                context,
                BusinessEnum.QR_CODE_METRO.getName(),
                "queryUnPopCardValue",
                extras);

        if (resultBundle != null) {
            // Bundle.getDouble returns 0.0 for a missing "result", so a present Optional of 0.0
            // can stand for an unwritten value.
            return Optional.ofNullable(resultBundle.getDouble("result"));
        } else {
            return Optional.empty();
        }
    }

    /**
     * 查询弹卡值
     *
     * @param timePeriod 时间段
     * @param station 站点名字
     * @return 弹卡值
     */
    public Optional<Double> queryPopCardValue(String timePeriod, String station) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }

        Bundle extras = new Bundle();
        // Sends the same keys as queryUnPopCardValue; only the operation string differs between
        // the two.
        extras.putString("timePeriod", timePeriod);
        extras.putString("station", station);
        extras.putParcelable("callerInfo", new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));

        final Bundle resultBundle = callDpInquiryProvider(
                context,
                BusinessEnum.QR_CODE_METRO.getName(),
                "queryPopCardValue",
                extras);

        if (resultBundle != null) {
            // Same unwrapping as queryUnPopCardValue: absent "result" gives Optional.of(0.0), and
            // only a null bundle gives empty.
            return Optional.ofNullable(resultBundle.getDouble("result"));
        } else {
            return Optional.empty();
        }
    }
}
