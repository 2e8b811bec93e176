/*
 * Forwards airport lookups and airport-data updates to the data platform inquiry provider under
 * the FLIGHT business name. Every public method follows one path. It rejects the call when
 * missingBasicInvokingInfo flags the stored context and caller. Otherwise it builds a Bundle of
 * named arguments plus a CallerInfo made from the caller's business name and type, and calls
 * callDpInquiryProvider with the method name as the operation. Finally it unwraps the "result"
 * entry. An empty Optional stands for both a rejected call and a null reply.
 */
package com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.business.flight;

import android.content.Context;
import android.os.Bundle;

import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.AbstractDataPlatformQueryService;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.BusinessEnum;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.CallerInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * 航班业务数据查询服务
 */
public class FlightDpDataQueryService extends AbstractDataPlatformQueryService {
    /**
     * Unlike the other query services, these fields are not final, but nothing in this class
     * reassigns them after construction.
     */
    private Context context;
    private CallerInfo callerInfo;

    /**
     * 私有构造函数
     *
     * @param context 应用的上下文context
     * @param caller 调用方信息
     */
    private FlightDpDataQueryService(Context context, CallerInfo caller) {
        this.context = context;
        this.callerInfo = caller;
    }

    /**
     * 实例化服务
     *
     * @param context 调用方的上下文
     * @param caller 调用方识别信息
     * @return 服务实例化
     */
    public static FlightDpDataQueryService getInstance(Context context, CallerInfo caller) {
        // A new instance is created on each call; no instance is cached or shared.
        return new FlightDpDataQueryService(context, caller);
    }

    /**
     * 查询机场位置信息
     *
     * @param airport 机场
     * @param terminal 航站楼
     * @return 机场位置信息/Optional.empty(), optional, 需要进行optional判空
     */
    public Optional<String> getAirportPosition(String airport, String terminal) {
        if (missingBasicInvokingInfo(this.context, this.callerInfo)) {
            return Optional.empty();
        }
        Bundle bundle = new Bundle();
        // Airport and terminal go under separate keys, and a null string is stored in the Bundle
        // as given.
        bundle.putString("airport", airport);
        bundle.putString("terminal", terminal);
        bundle.putParcelable("callerInfo", new CallerInfo(callerInfo.getBusinessName(),
                callerInfo.getBusinessType()));
        Bundle resultBundle = callDpInquiryProvider(this.context, BusinessEnum.FLIGHT.getName(),
                "getAirportPosition", bundle);
        if (resultBundle != null) {
            // A reply with no "result" string yields null here, which ofNullable turns into empty.
            String position = resultBundle.getString("result");
            return Optional.ofNullable(position);
        }
        return Optional.empty();
    }


    /**
     * 查询已经存储的机场信息
     *
     * @param province 需要查询机场数据的省
     * @param city 需要查询机场数据的城市
     * @return 指定省份和城市下的机场信息/Optional.empty(), optional, 需要进行optional判空
     */
    public Optional<List<String>> getAirportData(String province, String city) {
        if (missingBasicInvokingInfo(this.context, this.callerInfo)) {
            return Optional.empty();
        }
        Bundle bundle = new Bundle();
        // Province and city use the same keys as in upsertAirportData, so reads and writes for one
        // location send matching arguments.
        bundle.putString("province", province);
        bundle.putString("city", city);
        bundle.putParcelable("callerInfo", new CallerInfo(callerInfo.getBusinessName(),
                callerInfo.getBusinessType()));
        Bundle resultBundle = callDpInquiryProvider(this.context, BusinessEnum.FLIGHT.getName(),
                "getAirportData", bundle);
        if (resultBundle != null) {
            // getStringArrayList returns null when "result" is missing or not a string list,
            // giving empty.
            List<String> arr = resultBundle.getStringArrayList("result");
            return Optional.ofNullable(arr);
        }
        return Optional.empty();
    }

    /**
     * 更新存储机场数据
     *
     * @param province 省信息
     * @param city 城市信息
     * @param airports 需要更新存储的机场信息
     * @return 是否更新存储成功/Optional.empty(), optional, 需要进行optional判空
     */
    public Optional<Boolean> upsertAirportData(String province, String city, ArrayList<String> airports) {
        if (missingBasicInvokingInfo(this.context, this.callerInfo)) {
            return Optional.empty();
        }
        Bundle bundle = new Bundle();
        bundle.putString("province", province);
        bundle.putString("city", city);
        // The list is sent under "airportList", not under the parameter's name.
        bundle.putStringArrayList("airportList", airports);
        bundle.putParcelable("callerInfo", new CallerInfo(callerInfo.getBusinessName(),
                callerInfo.getBusinessType()));
        Bundle resultBundle = callDpInquiryProvider(this.context, BusinessEnum.FLIGHT.getName(),
                "upsertAirportData", bundle);
        if (resultBundle != null) {
            // The primitive is boxed before ofNullable, so this Optional is never empty here; a
            // reply lacking "result" gives Optional.of(false).
            boolean arr = resultBundle.getBoolean("result");
            return Optional.ofNullable(arr);
        }
        return Optional.empty();
    }


    /**
     * 根据机场代码查询国家代码
     *
     * @param key 机场代码
     * @return 国家代码列表/Optional.empty(), optional, 需要进行optional判空
     */
    public Optional<List<String>> getCountryCodeBy(String key) {
        if (missingBasicInvokingInfo(this.context, this.callerInfo)) {
            return Optional.empty();
        }
        Bundle bundle = new Bundle();
        // The parameter named key is sent under "airportCode".
        bundle.putString("airportCode", key);
        bundle.putParcelable("callerInfo", new CallerInfo(callerInfo.getBusinessName(),
                callerInfo.getBusinessType()));
        Bundle resultBundle = callDpInquiryProvider(this.context, BusinessEnum.FLIGHT.getName(),
                "getCountryCodeBy", bundle);
        if (resultBundle != null) {
            // As in getAirportData, a missing or mistyped "result" maps to empty.
            List<String> arr = resultBundle.getStringArrayList("result");
            return Optional.ofNullable(arr);
        }
        return Optional.empty();
    }
}
