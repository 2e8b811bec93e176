/*
 * Queries page-feature data from the data-platform inquiry provider under the PAGE_FEATURE
 * business name. It returns either a list of features for given city codes, domain and data type,
 * or a yes/no on whether matching data exists. Both methods skip the call and return empty when
 * the inherited missingBasicInvokingInfo check fails. Otherwise they send their arguments plus a
 * new CallerInfo in a Bundle and read "result" from the reply.
 */
package com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.business.pagefeature;

import android.content.Context;
import android.os.Bundle;

import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.AbstractDataPlatformQueryService;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.BusinessEnum;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.CallerInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * 网页特征数据平台查询
 */
public class PageFeatureDpDataQueryService extends AbstractDataPlatformQueryService {

    private final Context context;

    private final CallerInfo callerInfo;

    private PageFeatureDpDataQueryService(Context context, CallerInfo callerInfo) {
        this.context = context;
        this.callerInfo = callerInfo;
    }

    public static PageFeatureDpDataQueryService getInstance(Context context, CallerInfo callerInfo) {
        return new PageFeatureDpDataQueryService(context, callerInfo);
    }

    /**
     * 获取网页特征列表
     *
     * @param cityCodes    城市代码列表
     * @param domainName   网页domain
     * @param dataTypeName 数据类型
     * @return result 网页特征列表
     */
    public Optional<List<String>> getPageFeatureListBy(ArrayList<String> cityCodes, String domainName,
        String dataTypeName) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }

        Bundle args = new Bundle();
        // The argument keys differ from the parameter names: the city codes go as "cityCodeList"
        // and domainName goes as "tag", which are the keys the provider reads.
        args.putStringArrayList("cityCodeList", cityCodes);
        args.putString("tag", domainName);
        args.putString("dataType", dataTypeName);
        args.putParcelable("callerInfo", new CallerInfo(callerInfo.getBusinessName(),
            callerInfo.getBusinessType()));
        Bundle bundle = callDpInquiryProvider(context, BusinessEnum.PAGE_FEATURE.getName(),
            "getPageFeatureListBy", args);
        if (bundle != null) {
            return Optional.ofNullable(bundle.getStringArrayList("result"));
        } else {
            return Optional.empty();
        }
    }

    /**
     * 获取网页特征数据是否存在
     *
     * @param cityCode  城市代码
     * @param dataType  数据类型
     * @param pkgName   应用包名
     * @param tag       标签
     * @param eventType 事件类型
     * @return result 网页特征数据是否存在
     */
    public Optional<Boolean> isPageFeatureDataExist(String cityCode, String dataType, String pkgName,
        String tag, String eventType) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }

        Bundle args = new Bundle();
        // Each of the five strings goes under its own parameter name; a null argument is stored as
        // null rather than rejected here.
        args.putString("cityCode", cityCode);
        args.putString("dataType", dataType);
        args.putString("pkgName", pkgName);
        args.putString("tag", tag);
        args.putString("eventType", eventType);
        args.putParcelable("callerInfo", new CallerInfo(callerInfo.getBusinessName(),
            callerInfo.getBusinessType()));
        Bundle bundle = callDpInquiryProvider(context, BusinessEnum.PAGE_FEATURE.getName(),
            "isPageFeatureDataExist", args);
        if (bundle != null) {
            // Bundle.getBoolean returns false when "result" is absent, and the autoboxed value is
            // never null, so any non-null reply yields a present Optional. Empty comes only from
            // the inherited check or a null reply; for example, a reply without the key gives
            // Optional.of(false).
            return Optional.ofNullable(bundle.getBoolean("result"));
        } else {
            return Optional.empty();
        }
    }

}
