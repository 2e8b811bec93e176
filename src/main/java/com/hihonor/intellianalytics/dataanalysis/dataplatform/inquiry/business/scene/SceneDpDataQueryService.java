/*
 * Sends scene queries to the data platform for order details and Wi-Fi information. Each method
 * guards on the stored context and caller info, builds a Bundle of its arguments plus a copied
 * CallerInfo, and calls callDpInquiryProvider under the SCENE business name with its own
 * method-name string. The String under "result" in the reply is returned inside an Optional.
 */
package com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.business.scene;

import android.content.Context;
import android.os.Bundle;

import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.AbstractDataPlatformQueryService;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.BusinessEnum;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.CallerInfo;

import java.util.Optional;

/**
 * SceneDpDataQueryService
 */
public class SceneDpDataQueryService extends AbstractDataPlatformQueryService {
    /**
     * Final and set only in the constructor, so every call on one instance goes out with the same
     * context and caller identity.
     */
    private final Context context;
    private final CallerInfo callerInfo;

    private SceneDpDataQueryService(Context context, CallerInfo callerInfo) {
        this.context = context;
        this.callerInfo = callerInfo;
    }

    /**
     * getInstance
     *
     * @param context
     * @param callerInfo
     * @return newInstance
     */
    public static SceneDpDataQueryService getInstance(Context context, CallerInfo callerInfo) {
        // Each call returns a new instance; callers wanting one shared instance must keep it
        // themselves.
        return new SceneDpDataQueryService(context, callerInfo);
    }

    /**
     * queryLatestOrderDetail
     *
     * @param orderType
     * @param packageName
     * @param orderNo
     * @return orderDetail
     */
    public Optional<String> queryLatestOrderDetail(int orderType, String packageName,
        String orderNo) {
        // An empty Optional here means the basic invoking data was missing, not that no order
        // exists.
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }

        Bundle bundle = new Bundle();
        // The order type is sent under the key "itemTypeId", so the provider must read that key,
        // not one named after the parameter.
        bundle.putInt("itemTypeId", orderType);
        bundle.putString("packageName", packageName);
        bundle.putString("orderNo", orderNo);
        // Only business name and type travel with the request.
        bundle.putParcelable("callerInfo",
            new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));
        Bundle resultBundle = callDpInquiryProvider(context, BusinessEnum.SCENE.getName(),
            "queryLatestOrderDetail", bundle);
        if (resultBundle != null) {
            // getString returns null when "result" is absent, and ofNullable turns that into an
            // empty Optional. An empty result can therefore mean a failed guard, no reply, or no
            // value.
            return Optional.ofNullable(resultBundle.getString("result"));
        } else {
            return Optional.empty();
        }
    }

    /**
     * queryLatestConnectedWifiInfo
     *
     * @param endTimeStamp
     * @return wifiInfo
     */
    public Optional<String> queryLatestConnectedWifiInfo(long endTimeStamp) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }

        Bundle bundle = new Bundle();
        // Only the end of the time window is sent; no start timestamp accompanies this query.
        bundle.putLong("endTimeStamp", endTimeStamp);
        bundle.putParcelable("callerInfo",
            new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));
        Bundle resultBundle = callDpInquiryProvider(context, BusinessEnum.SCENE.getName(),
            "queryLatestConnectedWifiInfo", bundle);
        if (resultBundle != null) {
            // Same mapping as the order query: a missing "result" string gives an empty Optional.
            return Optional.ofNullable(resultBundle.getString("result"));
        } else {
            return Optional.empty();
        }
    }
}
