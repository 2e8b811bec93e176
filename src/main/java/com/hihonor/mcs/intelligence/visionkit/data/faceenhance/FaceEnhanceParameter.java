package com.hihonor.mcs.intelligence.visionkit.data.faceenhance;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.hihonor.mcs.intelligence.visionkit.data.IDataProcessor;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;

/**
 * 图片精修数量控制参数 类：FaceEnhanceParameter 功能：用于控制图片精修任务的数量和全局开关
 */
public class FaceEnhanceParameter implements Parcelable, IDataProcessor<FaceEnhanceParameter> {
    public static final Parcelable.Creator<FaceEnhanceParameter> CREATOR =
        new Parcelable.Creator<FaceEnhanceParameter>() {
            @Override
            public FaceEnhanceParameter createFromParcel(Parcel source) {
                return new FaceEnhanceParameter(source);
            }

            @Override
            public FaceEnhanceParameter[] newArray(int size) {
                return new FaceEnhanceParameter[size];
            }
        };
    // 对列表中的前 N 个图片进行精修
    private int maxCount;
    // 是否对所有图片执行精修（true=全部执行）
    private boolean enhanceAll = true;

    // 构造函数：默认全部精修
    public FaceEnhanceParameter() {
        // The no-argument default is 10 with enhanceAll set to true. An instance read from a
        // Parcel takes whatever the sender wrote instead.
        this.maxCount = 10;
        this.enhanceAll = true;
    }

    protected FaceEnhanceParameter(Parcel in) {
        this.maxCount = in.readInt();
        this.enhanceAll = in.readByte() != 0;
    }

    /**
     * 给parcel写入parcelable
     *
     * @param dest The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written. May be 0 or
     * {@link #PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor: the int first, then the boolean byte.
        dest.writeInt(this.maxCount);
        dest.writeByte(this.enhanceAll ? (byte) 1 : (byte) 0);
    }

    @Override
    public Bundle convertToBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("face_enhance_params_max_counts", maxCount);
        bundle.putBoolean("face_enhance_params_enhance_all", enhanceAll);
        return bundle;
    }

    @Override
    public VisionResult<FaceEnhanceParameter> convertToVisionResult(Bundle bundle) {
        if (bundle == null) {
            return new VisionResult<>(101, null);
        }
        // If these keys are missing, maxCount falls to 0 and enhanceAll falls to false, not to the
        // constructor's 10 and true.
        int resultCode = bundle.getInt("resultCode", 101);
        setMaxCount(bundle.getInt("face_enhance_params_max_counts"));
        setEnhanceAll(bundle.getBoolean("face_enhance_params_enhance_all"));
        return new VisionResult<>(resultCode, this);
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public boolean isEnhanceAll() {
        return enhanceAll;
    }

    public void setEnhanceAll(boolean enhanceAll) {
        this.enhanceAll = enhanceAll;
    }

    @Override
    public String toString() {
        return "FaceEnhanceParameter{" + "maxCount=" + maxCount + ", enhanceAll=" + enhanceAll + '}';
    }

    /**
     * Describe the kinds of special objects contained in this Parcelable instance's marshaled representation. For
     * example, if the object will include a file descriptor in the output of {@link #writeToParcel(Parcel, int)},the
     * return value of this method must include the {@link #CONTENTS_FILE_DESCRIPTOR} bit.
     *
     * @return a bitmask indicating the set of special object types marshalled by the Parcelable.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
