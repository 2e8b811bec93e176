package com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.business.superterminal;

import android.content.Context;
import android.os.Bundle;

import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.AbstractDataPlatformQueryService;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.BusinessEnum;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.CallerInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Data query business implementation layer for All Smart Experience capabilities
 */
public class SuperTerminalDpDataQueryService extends AbstractDataPlatformQueryService {
    private final Context context;

    private final CallerInfo callerInfo;

    private SuperTerminalDpDataQueryService(Context context, CallerInfo callerInfo) {
        this.context = context;
        this.callerInfo = callerInfo;
    }

    /**
     * Obtain the SuperTerminalDpDataQueryService instance
     *
     * @param context tool context
     * @param callerInfo caller service information
     * @return SuperTerminalDpDataQueryService instance
     */
    public static SuperTerminalDpDataQueryService getInstance(Context context, CallerInfo callerInfo) {
        return new SuperTerminalDpDataQueryService(context, callerInfo);
    }

    /**
     * Query business rule list
     *
     * @param bizDomain business domain， see TerminalBizDomainEnum class for specific parameter information
     * @param bizType business type， see TerminalBizTypeEnum class for specific parameter information
     * @param subBizTypeList business scenarios list， see TerminalSupportBizSceneEnum class for specific
     * parameter information
     * @param pkgName package name
     * @param devType device type
     * @return List of business rules
     */
    public Optional<List<String>> queryBizRuleList(String bizDomain, String bizType, ArrayList<String> subBizTypeList,
        String pkgName, String devType) {
        // The guard runs before any bundle is built, so invalid setups cost no provider call.
        if (missingBasicInvokingInfo(context, this.callerInfo)) {
            return Optional.empty();
        }
        Bundle bundle = new Bundle();
        bundle.putString("bizDomain", bizDomain);
        bundle.putString("bizType", bizType);
        // An ArrayList is required because Bundle stores string lists only as ArrayList.
        bundle.putStringArrayList("subBizTypeList", subBizTypeList);
        // The package name is sent under the key "bizName", which the provider must read under
        // that name.
        bundle.putString("bizName", pkgName);
        bundle.putString("devType", devType);
        bundle.putParcelable("callerInfo",
            new CallerInfo(this.callerInfo.getBusinessName(), this.callerInfo.getBusinessType()));
        // SUPER_TERMINAL routes the call to this business's handler in the provider.
        Bundle result = callDpInquiryProvider(this.context,
            BusinessEnum.SUPER_TERMINAL.getName(), "queryBizRuleList", bundle);
        if (result != null) {
            return Optional.ofNullable(result.getStringArrayList("result"));
        }
        return Optional.empty();
    }

    /**
     * Query triggering conditions
     *
     * @param conditionIdList trigger conditions list， see TerminalConditionTypeEnum class for specific
     * parameter information
     * @return List of trigger conditions, including user's personalization conditions, as well as some commonly
     * used fixed conditions such as low battery. For details, see
     * TerminalPersonalizedConditionTypeEnum class
     */
    public Optional<List<String>> queryCondition(ArrayList<Integer> conditionIdList) {
        if (missingBasicInvokingInfo(context, this.callerInfo)) {
            return Optional.empty();
        }
        Bundle bundle = new Bundle();
        // The condition IDs are sent under "constraintIds"; the provider reads that key, not a
        // name based on "condition".
        bundle.putIntegerArrayList("constraintIds", conditionIdList);
        bundle.putParcelable("callerInfo",
            new CallerInfo(this.callerInfo.getBusinessName(), this.callerInfo.getBusinessType()));
        Bundle result = callDpInquiryProvider(this.context,
            BusinessEnum.SUPER_TERMINAL.getName(), "queryCondition", bundle);
        if (result != null) {
            // A reply without a "result" string list gives empty, the same as a failed call.
            return Optional.ofNullable(result.getStringArrayList("result"));
        }
        return Optional.empty();
    }
}
