/*
 * Runs four order lookups against the data-platform inquiry provider, all under the
 * MULTI_SOURCE_ORDER business name: hotel orders by check-in date, life-payment orders by account
 * and sub-type, taxi entries by item type and sender, and delivery info by order id. Every method
 * first returns empty when the inherited missingBasicInvokingInfo check fails. Otherwise it builds
 * a Bundle of arguments plus a new CallerInfo, calls the provider with its own method name, and
 * reads the String list under "result". The Context and CallerInfo are set once by getInstance and
 * never reassigned.
 */
package com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.business.multisourceorder;

import android.content.Context;
import android.os.Bundle;

import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.AbstractDataPlatformQueryService;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.BusinessEnum;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.CallerInfo;

import java.util.List;
import java.util.Optional;

/**
 * 多源订单数据平台查询
 */
public class MultiSourceOrderDpDataQueryService extends AbstractDataPlatformQueryService {

    private final Context context;

    private final CallerInfo callerInfo;

    private MultiSourceOrderDpDataQueryService(Context context, CallerInfo callerInfo) {
        this.context = context;
        this.callerInfo = callerInfo;
    }

    /**
     * Creates a new instance per call; nothing is cached between callers.
     */
    public static MultiSourceOrderDpDataQueryService getInstance(Context context, CallerInfo callerInfo) {
        return new MultiSourceOrderDpDataQueryService(context, callerInfo);
    }

    /**
     * 通过入住时间查询酒店订单信息
     *
     * @param checkInDate 入住时间
     * @return result 订单数据列表
     */
    public Optional<List<String>> queryHotelOrderByCheckInDate(
        String checkInDate) {
        // Returning before any Bundle is built means no provider call happens when the context or
        // caller info fails the inherited check.
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }

        Bundle args = new Bundle();
        args.putString("checkInDate", checkInDate);
        // Only the business name and type are placed in the new CallerInfo sent across, so the
        // provider sees the caller through those two values.
        args.putParcelable("callerInfo", new CallerInfo(callerInfo.getBusinessName(),
            callerInfo.getBusinessType()));
        // The second string selects the provider-side method and must match it exactly; here it
        // equals the Java method name.
        Bundle bundle = callDpInquiryProvider(context, BusinessEnum.MULTI_SOURCE_ORDER.getName(),
            "queryHotelOrderByCheckInDate", args);
        if (bundle != null) {
            return Optional.ofNullable(bundle.getStringArrayList("result"));
        } else {
            return Optional.empty();
        }
    }

    /**
     * 通过交费户号和生活交费子类型查询订单信息
     *
     * @param accountNo 户号
     * @param subType   子类型
     * @return result 订单数据列表
     */
    public Optional<List<String>> queryLifePaymentOrderByAccountNoAndSubType(String accountNo, String subType) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }

        Bundle args = new Bundle();
        args.putString("accountNo", accountNo);
        args.putString("subType", subType);
        args.putParcelable("callerInfo", new CallerInfo(callerInfo.getBusinessName(),
            callerInfo.getBusinessType()));
        Bundle bundle = callDpInquiryProvider(context, BusinessEnum.MULTI_SOURCE_ORDER.getName(),
            "queryLifePaymentOrderByAccountNoAndSubType", args);
        if (bundle != null) {
            return Optional.ofNullable(bundle.getStringArrayList("result"));
        } else {
            return Optional.empty();
        }
    }

    /**
     * 通过订单类型和发送者查询叫车信息
     *
     * @param itemTypeId 订单类型
     * @param sender     发送者
     * @return result 订单数据列表
     */
    public Optional<List<String>> queryAutoNaviTaxiByItemTypeIdAndSender(int itemTypeId, String sender) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }

        Bundle args = new Bundle();
        // itemTypeId goes as an int, so the provider has to read it as an int under the same key.
        args.putInt("itemTypeId", itemTypeId);
        args.putString("sender", sender);
        args.putParcelable("callerInfo", new CallerInfo(callerInfo.getBusinessName(),
            callerInfo.getBusinessType()));
        Bundle bundle = callDpInquiryProvider(context, BusinessEnum.MULTI_SOURCE_ORDER.getName(),
            "queryAutoNaviTaxiByItemTypeIdAndSender", args);
        if (bundle != null) {
            return Optional.ofNullable(bundle.getStringArrayList("result"));
        } else {
            return Optional.empty();
        }
    }

    /**
     * 通过订单ID查询订单物流信息
     *
     * @param orderId 订单id
     * @param limit   查询数量
     * @return result 订单物流信息
     */
    public Optional<List<String>> queryOrderDeliveryInfo(String orderId, int limit) {
        if (missingBasicInvokingInfo(context, callerInfo)) {
            return Optional.empty();
        }

        Bundle args = new Bundle();
        args.putString("orderId", orderId);
        // limit is passed through unchecked, so zero or negative values reach the provider as they
        // are.
        args.putInt("limit", limit);
        args.putParcelable("callerInfo", new CallerInfo(callerInfo.getBusinessName(),
                callerInfo.getBusinessType()));
        Bundle bundle = callDpInquiryProvider(context, BusinessEnum.MULTI_SOURCE_ORDER.getName(),
                "queryOrderDeliveryInfo", args);
        if (bundle != null) {
            // A null Bundle and a reply without a "result" list both give an empty Optional, so
            // callers cannot tell them apart.
            return Optional.ofNullable(bundle.getStringArrayList("result"));
        } else {
            return Optional.empty();
        }
    }
}
