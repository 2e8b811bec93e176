/*
 * Forwards sample-collection requests to the data platform inquiry provider under the
 * DATA_PLATFORM_SAMPLE business name. Each public method first passes the stored context and
 * caller to missingBasicInvokingInfo. It then packs its arguments, plus a new CallerInfo holding
 * only the caller's business name and type, into a Bundle. That Bundle goes to
 * callDpInquiryProvider, with the method's own name as the operation string. A failed check and a
 * null reply both become Optional.empty(); otherwise the value under the "result" key is
 * unwrapped.
 */
package com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.business.dpsampersist;

import android.content.Context;
import android.os.Bundle;

import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.AbstractDataPlatformQueryService;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.BusinessEnum;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.CallerInfo;

import java.util.List;
import java.util.Optional;

public class SampleDpDataQueryService extends AbstractDataPlatformQueryService {
    /**
     * Keys for the request Bundle: every method here writes BUSINESS_CODE, and only
     * scrollQuerySamples writes SCROLL_ID.
     */
    private static final String SCROLL_ID = "scrollId";
    private static final String BUSINESS_CODE = "businessCode";
    /**
     * Set once in the constructor and passed to every provider call made by this instance.
     */
    private final Context context;
    private final CallerInfo callerInfo;

    /**
     * Private, so instances are created only through getInstance.
     */
    private SampleDpDataQueryService(Context context, CallerInfo caller) {
        this.context = context;
        this.callerInfo = caller;
    }

    /**
     * 实例化数据采集查询服务
     *
     * @param context 调用方的上下文
     * @param caller 调用方识别信息
     * @return 实例化结果
     */
    public static SampleDpDataQueryService getInstance(Context context, CallerInfo caller) {
        // Returns a new instance on every call rather than a shared one, so services built for
        // different callers never share state.
        return new SampleDpDataQueryService(context, caller);
    }

    /**
     * 注册采集任务方法, 成功-true, 失败-false
     *
     * @param businessCode 任务业务码
     * @return 注册结果Optional
     */
    public Optional<Boolean> register(int businessCode) {
        // A failed check returns before any Bundle is built, so callers see the same empty result
        // as for a null provider reply.
        if (missingBasicInvokingInfo(this.context, this.callerInfo)) {
            return Optional.empty();
        }
        Bundle bundle = new Bundle();
        bundle.putInt(BUSINESS_CODE, businessCode);
        // Only the business name and type are carried into the new CallerInfo; nothing else from
        // the stored caller is sent.
        bundle.putParcelable("callerInfo", new CallerInfo(callerInfo.getBusinessName(),
            callerInfo.getBusinessType()));
        Bundle resultBundle = callDpInquiryProvider(this.context, BusinessEnum.DATA_PLATFORM_SAMPLE.getName(),
            "register", bundle);
        if (resultBundle != null) {
            // getBoolean yields false when the reply lacks "result", so such a reply reads as
            // Optional.of(false) rather than empty.
            return Optional.of(resultBundle.getBoolean("result"));
        }
        return Optional.empty();
    }

    /**
     * 取消注册采集任务方法, 成功-true, 失败-false
     *
     * @param businessCode 任务业务码
     * @return 取消注册结果Optional
     */
    public Optional<Boolean> unRegister(int businessCode) {
        if (missingBasicInvokingInfo(this.context, this.callerInfo)) {
            return Optional.empty();
        }
        Bundle bundle = new Bundle();
        bundle.putInt(BUSINESS_CODE, businessCode);
        bundle.putParcelable("callerInfo", new CallerInfo(callerInfo.getBusinessName(),
            callerInfo.getBusinessType()));
        // Same request as register; only the operation string "unRegister" differs.
        Bundle resultBundle = callDpInquiryProvider(this.context, BusinessEnum.DATA_PLATFORM_SAMPLE.getName(),
            "unRegister", bundle);
        if (resultBundle != null) {
            return Optional.of(resultBundle.getBoolean("result"));
        }
        return Optional.empty();
    }

    /**
     * 生成指定样本数据方法
     *
     * @param businessCode 任务业务码
     * @param params 生成样本数据信息，为key-value形式
     * @return 生成样本数据信息Optional
     */
    public Optional<String> generateSample(int businessCode, Bundle params) {
        if (missingBasicInvokingInfo(this.context, this.callerInfo)) {
            return Optional.empty();
        }
        Bundle bundle = new Bundle();
        bundle.putInt(BUSINESS_CODE, businessCode);
        // params is nested as a sub-Bundle under "params" rather than merged into the top-level
        // keys.
        bundle.putBundle("params", params);
        bundle.putParcelable("callerInfo", new CallerInfo(callerInfo.getBusinessName(),
            callerInfo.getBusinessType()));
        Bundle resultBundle = callDpInquiryProvider(this.context, BusinessEnum.DATA_PLATFORM_SAMPLE.getName(),
            "generateSample", bundle);
        if (resultBundle != null) {
            // ofNullable turns a reply with no "result" string into empty, unlike the boolean
            // methods above.
            return Optional.ofNullable(resultBundle.getString("result"));
        }
        return Optional.empty();
    }

    /**
     * 滚动查询样本数据方法
     *
     * @param businessCode 任务业务码
     * @param scrollId 滚动查询标识
     * @return 滚动查询的样本数据信息Optional
     */
    public Optional<List<String>> scrollQuerySamples(int businessCode, int scrollId) {
        if (missingBasicInvokingInfo(this.context, this.callerInfo)) {
            return Optional.empty();
        }
        Bundle bundle = new Bundle();
        bundle.putInt(BUSINESS_CODE, businessCode);
        // The scroll identifier is forwarded unchanged; this class keeps no scroll position of its
        // own between calls.
        bundle.putInt(SCROLL_ID, scrollId);
        bundle.putParcelable("callerInfo", new CallerInfo(callerInfo.getBusinessName(),
            callerInfo.getBusinessType()));
        Bundle resultBundle = callDpInquiryProvider(this.context, BusinessEnum.DATA_PLATFORM_SAMPLE.getName(),
            "scrollQuerySamples", bundle);
        if (resultBundle != null) {
            // getStringArrayList returns null when "result" is absent or holds another type, which
            // ofNullable maps to empty.
            return Optional.ofNullable(resultBundle.getStringArrayList("result"));
        }
        return Optional.empty();
    }
}
