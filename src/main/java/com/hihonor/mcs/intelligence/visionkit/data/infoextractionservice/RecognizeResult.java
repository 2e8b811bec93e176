/*
 * Carries the list of codes found by a recognition call and converts it to and from a Bundle,
 * storing each PreLoadCodeInfo as its own bundle in a list under bundle_key_code_scan_result.
 * convertToVisionResult builds a new instance and reports 0 on success and 101 on every failure
 * path.
 */
package com.hihonor.mcs.intelligence.visionkit.data.infoextractionservice;

import android.os.Bundle;
import android.os.Parcelable;

import com.hihonor.mcs.intelligence.visionkit.data.IDataProcessor;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.data.preloadcode.PreLoadCodeInfo;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 识别返回值
 */
public class RecognizeResult implements IDataProcessor<RecognizeResult> {
    private static final String TAG = "RecognizeResult";

    private List<PreLoadCodeInfo> preloadCodeInfoArrayList;

    public List<PreLoadCodeInfo> getPreloadCodeInfoArrayList() {
        return preloadCodeInfoArrayList;
    }

    public void setPreloadCodeInfoArrayList(List<PreLoadCodeInfo> preloadCodeInfoArrayList) {
        this.preloadCodeInfoArrayList = preloadCodeInfoArrayList;
    }

    /**
     * 数据转Bundle处理; bundle格式：
     * bundle_key_code_scan_result：PreLoadCodeInfo的bundle结构列表
     *
     * @return 数据转为Bundle的处理后结果
     */
    @Override
    public Bundle convertToBundle() {
        // Precondition: the list must be set, since size() is called on it without a null check.
        // The array list is presized to the entry count.
        int size = preloadCodeInfoArrayList.size();
        ArrayList<Parcelable> arrayList = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            PreLoadCodeInfo curCode = preloadCodeInfoArrayList.get(i);
            arrayList.add(curCode.toBundle());
        }
        Bundle result = new Bundle();
        result.putParcelableArrayList("bundle_key_code_scan_result", arrayList);
        return result;
    }

    /**
     * Bundle转数据处理; bundle格式：
     * bundle_key_code_scan_result：PreLoadCodeInfo的bundle结构列表
     *
     * @param bundle 需要转换处理的信息
     * @return 带有ResultCode和Bundle转换处理后结果的VisionResult结构
     */
    @Override
    public VisionResult<RecognizeResult> convertToVisionResult(Bundle bundle) {
        if (bundle == null) {
            VisionLog.error(TAG, "resultBundle is null");
            return new VisionResult<>(101, null);
        }
        // This is checked separately from the null result below so that a missing key gets its own
        // log line. A key that is present but holds a non-list value still reaches the silent 101
        // branch.
        if (!bundle.containsKey("bundle_key_code_scan_result")) {
            VisionLog.error(TAG, "resultBundle not return result");
            return new VisionResult<>(101, null);
        }
        ArrayList<Parcelable> arrayList = bundle.getParcelableArrayList(
                "bundle_key_code_scan_result");
        if (arrayList != null) {
            ArrayList<PreLoadCodeInfo> codeList = new ArrayList<>();
            for (Parcelable parcelable : arrayList) {
                Bundle codeBundle = null;
                // Non-Bundle entries are skipped, so the decoded list can be shorter than the
                // stored one. An empty stored list decodes to an empty list with code 0.
                if (parcelable instanceof Bundle) {
                    codeBundle = (Bundle) parcelable;
                }
                if (codeBundle != null) {
                    codeList.add(PreLoadCodeInfo.fromBundle(codeBundle));
                }
            }
            RecognizeResult result = new RecognizeResult();
            result.setPreloadCodeInfoArrayList(codeList);
            return new VisionResult<>(0, result);
        } else {
            return new VisionResult<>(101, null);
        }
    }
}
