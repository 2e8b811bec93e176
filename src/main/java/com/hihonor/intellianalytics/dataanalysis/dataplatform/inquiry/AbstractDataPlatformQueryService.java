/*
 * Shared plumbing for the data-platform query services: a subclass first checks its caller info
 * and context with missingBasicInvokingInfo, then sends a Bundle through one of the two
 * provider-call helpers, then reads a typed Parcelable out of the reply with getResultsFrom. Each
 * helper reports failure by logging and returning true or null rather than throwing, and callers
 * turn that into an empty result. The class keeps no state; RESULT and CALLER_INFO are Bundle keys
 * its subclasses share.
 */
package com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.data.CallerInfo;
import com.hihonor.intellianalytics.utils.log.RunLog;

/**
 * Data Platform query service 抽象类，定义通用能力
 *
 */
public abstract class AbstractDataPlatformQueryService {
    /**
     * Key under which the anti-fraud queries read their single reply value.
     */
    protected static final String RESULT = "result";

    protected static final String CALLER_INFO = "callerInfo";

    private static final String TAG = "AbstractDataPlatformQueryService";

    /**
     * Returns true when the call must be skipped. callerInfo is checked before context, so a null
     * or incomplete callerInfo is the case reported even when context is also null.
     */
    protected boolean missingBasicInvokingInfo(Context context, CallerInfo callerInfo) {
        if (callerInfo == null || callerInfo.missingRequiredParam()) {
            RunLog.w(TAG, "missingRequiredParam callerInfo");
            return true;
        }
        if (context == null) {
            RunLog.w(TAG, "context is null");
            return true;
        }
        return false;
    }

    protected <T extends Parcelable> T getResultsFrom(Bundle bundle, String key, Class<T> resultClass) {
        T result = null;
        if (bundle == null) {
            RunLog.w(TAG, "null Bundle when call getResultsFrom");
            return result;
        }
        // Points the Bundle at the result class's loader so unmarshalling can resolve that
        // Parcelable type; without it getParcelable may not find the class.
        bundle.setClassLoader(resultClass.getClassLoader());
        try {
            // A failed unmarshal is logged with its key and yields null instead of propagating.
            result = bundle.getParcelable(key);
        } catch (RuntimeException e) {
            RunLog.e(TAG, "Exception when getParcelable from Bundle of getResultsFrom " + key);
        }
        return result;
    }

    protected Bundle callDataPlatformInquiryProvider(Context context, String method,
        Bundle bundle) {
        Bundle bundleResult = null;
        try {
            Uri uri = Uri.parse("content://com.hihonor.awareness.dataplatform."
                + "dataPlatformInquiryProvider");
            // ContentResolver.call throws runtime exceptions for problems such as an unknown
            // authority; they are caught so the method returns null.
            bundleResult = context.getContentResolver().call(uri, method, null, bundle);
        } catch (RuntimeException runtimeException) {
            RunLog.e(TAG, "call dataPlatformProvider exception: " + runtimeException.getClass().getSimpleName(),
                runtimeException);
        }
        return bundleResult;
    }

    protected Bundle callDpInquiryProvider(Context context, String strMethod, String arg,
                                                      Bundle bundle){
        Bundle bundleResult = null;
        try {
            Uri uri = Uri.parse("content://com.hihonor.awareness.dataplatform."
                    + "dataPlatformInquiryProvider");
            // Same provider and error handling as callDataPlatformInquiryProvider, except arg is
            // forwarded; the anti-fraud service uses arg to name its query.
            bundleResult = context.getContentResolver().call(uri, strMethod, arg,
                    bundle);
        } catch (RuntimeException runtimeException) {
            RunLog.e(TAG, "call dataPlatformProvider exception: " + runtimeException.getClass().getSimpleName(),
                    runtimeException);
        }
        return bundleResult;
    }
}
