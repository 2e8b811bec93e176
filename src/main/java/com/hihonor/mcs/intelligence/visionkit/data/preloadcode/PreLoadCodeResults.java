/*
 * Carries a result code and a list of code entries. It is sent as a Parcel (the int, then the
 * typed list) or as a Bundle. convertToBundle puts the code under "resultCode" and the list under
 * "preloadCodeInfoBundleList". convertToVisionResult reads those keys back into this same object
 * and wraps it with the status in a VisionResult. While reading, list entries may arrive as
 * PreLoadCodeInfo objects or as Bundles, and both become PreLoadCodeInfo.
 */
package com.hihonor.mcs.intelligence.visionkit.data.preloadcode;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.hihonor.mcs.intelligence.visionkit.data.IDataProcessor;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 码数据模型封装类
 */
public class PreLoadCodeResults implements IDataProcessor<PreLoadCodeResults>, Parcelable {
    private static final String TAG = "PreloadCodeResults";

    /**
     * Parcelable factory; delegates to the protected Parcel constructor.
     */
    public static final Creator<PreLoadCodeResults> CREATOR = new Creator<PreLoadCodeResults>() {
        @Override
        public PreLoadCodeResults createFromParcel(Parcel in) {
            return new PreLoadCodeResults(in);
        }

        @Override
        public PreLoadCodeResults[] newArray(int size) {
            return new PreLoadCodeResults[size];
        }
    };

    /**
     * 二维码识别状态码
     */
    private int mResultCode;

    /**
     * 二维码信息
     */
    private List<PreLoadCodeInfo> preloadCodeInfoArrayList;

    /**
     * 标准构造器
     */
    public PreLoadCodeResults() {
    }

    /**
     * 码检测结果
     *
     * @param in 码信息
     */
    protected PreLoadCodeResults(Parcel in) {
        // The read order must match writeToParcel: result code first, then the typed list.
        mResultCode = in.readInt();
        preloadCodeInfoArrayList = in.createTypedArrayList(PreLoadCodeInfo.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mResultCode);
        dest.writeTypedList(preloadCodeInfoArrayList);
    }

    /**
     * get二维码识别结果状态
     *
     * @return 二维码识别结果状态
     */
    public int getResultCode() {
        return mResultCode;
    }

    /**
     * set二维码识别结果状态
     *
     * @param resultCode 二维码识别结果状态
     */
    public void setResultCode(int resultCode) {
        mResultCode = resultCode;
    }

    /**
     * get码信息信息
     *
     * @return 码信息信息
     */
    public List<PreLoadCodeInfo> getPreloadCodeInfoArrayList() {
        return preloadCodeInfoArrayList;
    }

    /**
     * set码信息信息
     *
     * @param preloadCodeInfoArrayList 码信息集合
     */
    public void setPreloadCodeInfoArrayList(List<PreLoadCodeInfo> preloadCodeInfoArrayList) {
        this.preloadCodeInfoArrayList = preloadCodeInfoArrayList;
    }

    /**
     * 二维码扫描信息
     *
     * @param results 二维码扫描信息
     */
    public void setCodeScanResults(PreLoadCodeResults results) {
        // Copies only the list reference, so both objects share one list; mResultCode is left
        // unchanged.
        this.preloadCodeInfoArrayList = results.getPreloadCodeInfoArrayList();
    }

    /**
     * 将码信息检测结果转换bundle
     *
     * @return bundle
     */
    @Override
    public Bundle convertToBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("resultCode", mResultCode);
        // putParcelableArrayList needs an ArrayList, so a null list or another List type leaves
        // the key out. The reader then gets an empty list.
        if (preloadCodeInfoArrayList instanceof ArrayList) {
            bundle.putParcelableArrayList("preloadCodeInfoBundleList",
                (ArrayList<? extends Parcelable>) preloadCodeInfoArrayList);
        }
        return bundle;
    }

    /**
     * 将bundle结果转VisionResult
     *
     * @param bundle bundle
     * @return VisionResult
     */
    @Override
    public VisionResult<PreLoadCodeResults> convertToVisionResult(Bundle bundle) {
        // Status returned when no bundle is given; this object's fields are then left unchanged.
        int feedbackStatus = 101;
        if (bundle != null) {
            // 设置classLoader，用于反序列化bundle中的自定义对象
            bundle.setClassLoader(PreLoadCodeResults.class.getClassLoader());
            // 获取结果码
            feedbackStatus = bundle.getInt("resultCode");
            // An absent "resultCode" key reads as 0.
            mResultCode = feedbackStatus;

            ArrayList<Parcelable> blocks = bundle.getParcelableArrayList("preloadCodeInfoBundleList");
            // A fresh list is built every time, so earlier entries are discarded even when the
            // bundle holds no list.
            ArrayList<PreLoadCodeInfo> preloadCodeInfoList = new ArrayList<>();
            if (blocks != null) {
                for (Parcelable parcelable : blocks) {
                    // Entries that are already PreLoadCodeInfo objects are kept as they are.
                    if (parcelable instanceof PreLoadCodeInfo) {
                        preloadCodeInfoList.add((PreLoadCodeInfo) parcelable);
                        continue;
                    }
                    Bundle codeInfoBundle = null;
                    // Entries that are neither code-info objects nor Bundles are passed as null,
                    // which fromBundle turns into a default entry, so the list length still matches blocks.
                    if (parcelable instanceof Bundle) {
                        codeInfoBundle = (Bundle) parcelable;
                    }
                    // 转成对应的PreLoadCodeInfo对象，然后add进列表中
                    preloadCodeInfoList.add(PreLoadCodeInfo.fromBundle(codeInfoBundle));
                }
            } else {
                VisionLog.debug(TAG, "getPreloadCodeCallback onResult blocks=null");
            }
            // Replaces the held list; it is empty when the key was missing.
            preloadCodeInfoArrayList = preloadCodeInfoList;
        }

        // 包装结果
        return new VisionResult<>(feedbackStatus, this);
    }

    @Override
    public String toString() {
        return "PreloadCodeResults{"
            + "mResultCode="
            + mResultCode
            + ", preloadCodeInfoArrayList="
            + preloadCodeInfoArrayList
            + '}';
    }
}
