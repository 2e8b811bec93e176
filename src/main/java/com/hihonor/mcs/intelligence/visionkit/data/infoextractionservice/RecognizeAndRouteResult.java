/*
 * Carries the results of a code scan, with each detected code paired with the intents it routes
 * to, and converts them to and from an Android Bundle. convertToBundle turns each pair into the
 * code's own bundle, attaches the intent list under bundle_key_result_intent, and collects those
 * bundles under bundle_key_code_scan_result. convertToVisionResult reverses this into a fresh
 * instance. The setter stores the caller's list reference, which both directions then read.
 */
package com.hihonor.mcs.intelligence.visionkit.data.infoextractionservice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.hihonor.mcs.intelligence.visionkit.data.IDataProcessor;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.data.preloadcode.PreLoadCodeInfo;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 识别以及路由返回的数据
 */
public class RecognizeAndRouteResult implements IDataProcessor<RecognizeAndRouteResult> {
    private static final String TAG = "RecognizeAndRouteResult";

    /**
     * Order is kept: convertToBundle writes entries in index order, and convertToVisionResult
     * rebuilds them in the order they appear in the bundle.
     */
    private List<CodeDetectAndRouteInfo> codeDetectAndRouteInfoList;

    /**
     * get codeDetectAndRouteInfoList
     *
     * @return List<CodeDetectAndRouteInfo>
     */
    public List<CodeDetectAndRouteInfo> getCodeDetectAndRouteInfoList() {
        return codeDetectAndRouteInfoList;
    }

    /**
     * set codeDetectAndRouteInfoList
     *
     * @param codeDetectAndRouteInfoList codeDetectAndRouteInfoList
     */
    public void setCodeDetectAndRouteInfoList(List<CodeDetectAndRouteInfo> codeDetectAndRouteInfoList) {
        this.codeDetectAndRouteInfoList = codeDetectAndRouteInfoList;
    }

    /**
     * 数据转Bundle处理; bundle格式：
     * bundle_key_code_scan_result：PreLoadCodeInfo的bundle结构列表，每项附带bundle_key_result_intent
     *
     * @return 数据转为Bundle的处理后结果
     */
    @Override
    public Bundle convertToBundle() {
        Bundle bundle = new Bundle();
        ArrayList<Parcelable> arrayList = new ArrayList<>();
        CodeDetectAndRouteInfo codeDetectAndRouteInfo;
        // Precondition: the list and each entry's PreLoadCodeInfo must be non-null, because size()
        // and toBundle() are called on them without checks. An empty list yields a bundle holding
        // an empty list.
        for (int index = 0; index < this.codeDetectAndRouteInfoList.size(); index++) {
            codeDetectAndRouteInfo = this.codeDetectAndRouteInfoList.get(index);
            Bundle codeInfoBundle = codeDetectAndRouteInfo.getPreLoadCodeInfo().toBundle();
            // The intents travel inside each code's bundle rather than in a parallel list, so a
            // code and its intents cannot drift out of step by index.
            codeInfoBundle.putParcelableArrayList("bundle_key_result_intent",
                    codeDetectAndRouteInfo.getIntents());
            arrayList.add(codeInfoBundle);
        }
        bundle.putParcelableArrayList("bundle_key_code_scan_result", arrayList);
        return bundle;
    }

    /**
     * Bundle转数据处理; bundle格式：
     * bundle_key_code_scan_result：PreLoadCodeInfo的bundle结构列表，每项附带bundle_key_result_intent
     *
     * @param bundle 需要转换处理的信息
     * @return 带有ResultCode和Bundle转换处理后结果的VisionResult结构
     */
    @Override
    public VisionResult<RecognizeAndRouteResult> convertToVisionResult(Bundle bundle) {
        if (bundle == null) {
            VisionLog.error(TAG, "bundle is null");
            return new VisionResult<>(-1, null);
        }
        // There is no containsKey check here, so a missing key and a value that is not a list both
        // reach the -1 branch without a log line.
        ArrayList<Parcelable> arrayList = bundle.getParcelableArrayList(
                "bundle_key_code_scan_result");
        if (arrayList != null) {
            ArrayList<CodeDetectAndRouteInfo> codeList = new ArrayList<>();
            for (Parcelable parcelable : arrayList) {
                Bundle codeBundle = null;
                // Entries that are not Bundles are dropped silently. With three stored entries of
                // which one is not a Bundle, the result holds two codes and still reports code 0.
                if (parcelable instanceof Bundle) {
                    codeBundle = (Bundle) parcelable;
                }
                if (codeBundle != null) {
                    CodeDetectAndRouteInfo codeDetectAndRouteInfo = new CodeDetectAndRouteInfo();
                    codeDetectAndRouteInfo.setPreLoadCodeInfo(PreLoadCodeInfo.fromBundle(codeBundle));
                    ArrayList<Intent> intents = codeBundle
                            .getParcelableArrayList("bundle_key_result_intent");
                    // A code with no intent list keeps whatever intents CodeDetectAndRouteInfo
                    // holds by default, instead of an explicit null.
                    if (intents != null) {
                        codeDetectAndRouteInfo.setIntents(intents);
                    }
                    codeList.add(codeDetectAndRouteInfo);
                }
            }
            RecognizeAndRouteResult result = new RecognizeAndRouteResult();
            result.setCodeDetectAndRouteInfoList(codeList);
            return new VisionResult<>(0, result);
        } else {
            return new VisionResult<>(-1, null);
        }
    }
}
