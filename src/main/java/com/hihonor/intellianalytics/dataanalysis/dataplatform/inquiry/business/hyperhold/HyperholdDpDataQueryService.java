/*
 * Client for the HYPER_HOLD business on the data platform inquiry provider: it records queries,
 * stores and deletes named messages, and reads hourly app-open statistics. Each public method
 * rejects the call when missingBasicInvokingInfo flags the stored context and caller. Otherwise it
 * sends a Bundle of its arguments, plus a CallerInfo holding the caller's business name and type,
 * to callDpInquiryProvider, naming the operation after itself. Reply keys differ per method
 * ("predictId", "value", "insertOrUpFlag", "delFlag", "result") rather than all using "result".
 * Optional-returning methods give empty on rejection or a null reply; the two boolean methods give
 * false instead.
 */
package com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.business.hyperhold;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;

import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.AbstractDataPlatformQueryService;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.BusinessEnum;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.CallerInfo;

import java.util.List;
import java.util.Optional;

public class HyperholdDpDataQueryService extends AbstractDataPlatformQueryService {
    /**
     * Final and assigned once in the constructor, so one instance always talks to the provider for
     * the same caller.
     */
    private final Context context;
    private final CallerInfo callerInfo;

    private HyperholdDpDataQueryService(Context context, CallerInfo caller) {
        this.context = context;
        this.callerInfo = caller;
    }

    /**
     * 实例化查询服务
     *
     * @param context 调用方的上下文
     * @param caller 调用方识别信息
     * @return 实例化结果
     */
    public static HyperholdDpDataQueryService getInstance(Context context, CallerInfo caller) {
        // A new instance is returned on each call; none is shared.
        return new HyperholdDpDataQueryService(context, caller);
    }



    /**
     * 插入查询记录并获取predictId
     *
     * @param queryInfo 待插入的查询信息
     * @return predictId
     */
    public Optional<Integer> insertQueryRecordAndGetPredictId(ContentValues queryInfo) {
        if (missingBasicInvokingInfo(this.context, this.callerInfo)) {
            return Optional.empty();
        }
        Bundle bundle = new Bundle();
        // The ContentValues object is passed whole as a Parcelable under the lowercase key
        // "contentvalues".
        bundle.putParcelable("contentvalues", queryInfo);
        bundle.putParcelable("callerInfo", new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));
        Bundle resultBundle = callDpInquiryProvider(this.context, BusinessEnum.HYPER_HOLD.getName(),
                "insertQueryRecordAndGetPredictId", bundle);
        if (resultBundle != null) {
            // getInt yields 0 when "predictId" is absent, so such a reply becomes Optional.of(0)
            // rather than empty.
            int queryId = resultBundle.getInt("predictId");
            return Optional.of(queryId);
        }
        return Optional.empty();
    }


    /**
     * 根据名称获取hyperhold消息内容
     *
     * @param name 消息名称
     * @return value 消息内容
     */
    public Optional<String> queryHyperholdMsgByName(String name) {
        if (missingBasicInvokingInfo(this.context, this.callerInfo)) {
            return Optional.empty();
        }
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        bundle.putParcelable("callerInfo", new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));
        Bundle resultBundle = callDpInquiryProvider(this.context, BusinessEnum.HYPER_HOLD.getName(),
                "queryHyperholdMsgByName", bundle);
        if (resultBundle != null) {
            // This method reads "value", not "result"; a missing entry gives null and therefore
            // empty.
            String value = resultBundle.getString("value");
            return Optional.ofNullable(value);
        }
        return Optional.empty();
    }

    /**
     * 插入或更新hyperhold消息
     *
     * @param name 消息名称
     * @param value 消息内容
     * @return insertOrUpFlag 插入或更新成功标志位
     */
    public boolean insertOrUpdateHyperholdMsg(String name, String value) {
        // The boolean methods cannot return empty, so a rejected call, a null reply and a reported
        // failure all come back as false.
        if (missingBasicInvokingInfo(this.context, this.callerInfo)) {
            return false;
        }
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        bundle.putString("value", value);
        bundle.putParcelable("callerInfo", new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));
        Bundle resultBundle = callDpInquiryProvider(this.context, BusinessEnum.HYPER_HOLD.getName(),
                "insertOrUpdateHyperholdMsg", bundle);
        if (resultBundle != null) {
            // getBoolean defaults to false when "insertOrUpFlag" is missing from the reply.
            return resultBundle.getBoolean("insertOrUpFlag");
        }
        return false;
    }

    /**
     * 根据名称删除hyperhold消息
     *
     * @param name 消息名称
     * @return delFlag 删除成功与否标志位
     */
    public boolean deleteHyperholdMsgByName(String name) {
        if (missingBasicInvokingInfo(this.context, this.callerInfo)) {
            return false;
        }
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        bundle.putParcelable("callerInfo", new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));
        Bundle resultBundle = callDpInquiryProvider(this.context, BusinessEnum.HYPER_HOLD.getName(),
                "deleteHyperholdMsgByName", bundle);
        if (resultBundle != null) {
            // Reads "delFlag", and a reply without it also counts as false.
            return resultBundle.getBoolean("delFlag");
        }
        return false;
    }


    /**
     * 根据hourSeq查询APP打开统计
     *
     * @param hourSeq 小时序号
     * @return APP打开统计列表
     */
    public Optional<List<String>> queryAppOpenStatisticsByHourSeq(int hourSeq) {
        if (missingBasicInvokingInfo(this.context, this.callerInfo)) {
            return Optional.empty();
        }
        Bundle bundle = new Bundle();
        // The hour sequence number is forwarded unchanged; its range is not checked here.
        bundle.putInt("hourSeq", hourSeq);
        bundle.putParcelable("callerInfo", new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));
        Bundle resultBundle = callDpInquiryProvider(this.context, BusinessEnum.HYPER_HOLD.getName(),
                "queryAppOpenStatisticsByHourSeq", bundle);
        if (resultBundle != null) {
            return Optional.ofNullable(resultBundle.getStringArrayList("result"));
        }
        return Optional.empty();
    }

    /**
     * 获取最大hourSeq序号
     *
     * @return hourSeq 最大的hourSeq
     */
    public Optional<Integer> queryMaxHourSeq() {
        if (missingBasicInvokingInfo(this.context, this.callerInfo)) {
            return Optional.empty();
        }
        Bundle bundle = new Bundle();
        // No argument besides the caller is needed, so the Bundle carries only callerInfo.
        bundle.putParcelable("callerInfo", new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));
        Bundle resultBundle = callDpInquiryProvider(this.context, BusinessEnum.HYPER_HOLD.getName(),
                "queryMaxHourSeq", bundle);
        if (resultBundle != null) {
            // As with predictId, a reply without "result" reads as Optional.of(0), which cannot be
            // told apart from a real maximum of 0.
            return Optional.of(resultBundle.getInt("result"));
        }
        return Optional.empty();
    }

    /**
     * 获取一个hourSeq区间的APP打开统计
     *
     * @param startHourSeq 起始hourSeq
     * @param endHourSeq 终止hourSeq
     * @return APP打开统计列表
     */
    public Optional<List<String>> queryAppOpenStatisticsByHourSeqInterval(int startHourSeq, int endHourSeq) {
        if (missingBasicInvokingInfo(this.context, this.callerInfo)) {
            return Optional.empty();
        }
        Bundle bundle = new Bundle();
        // The bounds go under separate keys, and their order is not checked here.
        bundle.putInt("startHourSeq", startHourSeq);
        bundle.putInt("endHourSeq", endHourSeq);
        bundle.putParcelable("callerInfo", new CallerInfo(callerInfo.getBusinessName(), callerInfo.getBusinessType()));
        Bundle resultBundle = callDpInquiryProvider(this.context, BusinessEnum.HYPER_HOLD.getName(),
                "queryAppOpenStatisticsByHourSeqInterval", bundle);
        if (resultBundle != null) {
            // A missing or mistyped "result" list maps to empty, as in
            // queryAppOpenStatisticsByHourSeq.
            return Optional.ofNullable(resultBundle.getStringArrayList("result"));
        }
        return Optional.empty();
    }

}
