/*
 * Holds the allowed yaw, roll and pitch ranges of a face as float arrays and moves them across
 * process boundaries in two ways. As a Parcelable it writes and reads the three arrays in a fixed
 * order; as an IDataProcessor it puts them in a Bundle under separate keys. convertToVisionResult
 * fills this instance from the bundle and returns it with the bundle's resultCode, or 101 when
 * absent. The getters and setters hand the arrays over by reference with no length check, so
 * callers share them.
 */
package com.hihonor.mcs.intelligence.visionkit.data.facegenerate;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.hihonor.mcs.intelligence.visionkit.data.IDataProcessor;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;

import java.util.Arrays;

/**
 * 人脸姿态阈值：偏航角、翻滚角、俯仰角范围
 */
public class FacePoseThreshold implements Parcelable, IDataProcessor<FacePoseThreshold> {
    private static final String TAG = "FacePoseThreshold";
    /**
     * Lets the Android framework rebuild instances and arrays of this type from a Parcel.
     */
    public static final Creator<FacePoseThreshold> CREATOR = new Creator<FacePoseThreshold>() {
        @Override
        public FacePoseThreshold createFromParcel(Parcel in) {
            return new FacePoseThreshold(in);
        }

        @Override
        public FacePoseThreshold[] newArray(int size) {
            return new FacePoseThreshold[size];
        }
    };

    /**
     * 人脸偏航角范围
     */
    private float[] yawRange;

    /**
     * 人脸翻滚角范围
     */
    private float[] rollRange;

    /**
     * 人脸俯仰角范围
     */
    private float[] pitchRange;

    public FacePoseThreshold() {
    }

    protected FacePoseThreshold(Parcel in) {
        // Reads in the same order writeToParcel writes; swapping either order would put the yaw
        // values into roll or pitch.
        yawRange = in.createFloatArray();
        rollRange = in.createFloatArray();
        pitchRange = in.createFloatArray();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloatArray(yawRange);
        dest.writeFloatArray(rollRange);
        dest.writeFloatArray(pitchRange);
    }

    public float[] getYawRange() {
        return yawRange;
    }

    public void setYawRange(float[] yawRange) {
        this.yawRange = yawRange;
    }

    public float[] getRollRange() {
        return rollRange;
    }

    public void setRollRange(float[] rollRange) {
        this.rollRange = rollRange;
    }

    public float[] getPitchRange() {
        return pitchRange;
    }

    public void setPitchRange(float[] pitchRange) {
        this.pitchRange = pitchRange;
    }

    @Override
    public String toString() {
        return "FacePoseThreshold{" +
                "yawRange=" + Arrays.toString(yawRange) +
                ", rollRange=" + Arrays.toString(rollRange) +
                ", pitchRange=" + Arrays.toString(pitchRange) +
                '}';
    }

    @Override
    public Bundle convertToBundle() {
        Bundle bundle = new Bundle();
        // Null arrays are written as null entries, and the reader then gets null back for them.
        bundle.putFloatArray("bundle_key_face_pose_threshold_yaw_range", yawRange);
        bundle.putFloatArray("bundle_key_face_pose_threshold_roll_range", rollRange);
        bundle.putFloatArray("bundle_key_face_pose_threshold_pitch_range", pitchRange);
        return bundle;
    }

    @Override
    public VisionResult<FacePoseThreshold> convertToVisionResult(Bundle bundle) {
        // With no bundle, 101 is returned with no data and the current ranges are left unchanged.
        if (bundle == null) {
            return new VisionResult<>(101, null);
        }
        // No resultCode is written by convertToBundle, so a bundle made by it alone reads 101
        // here.
        int resultCode = bundle.getInt("resultCode", 101);
        yawRange = bundle.getFloatArray("bundle_key_face_pose_threshold_yaw_range");
        rollRange = bundle.getFloatArray("bundle_key_face_pose_threshold_roll_range");
        pitchRange = bundle.getFloatArray("bundle_key_face_pose_threshold_pitch_range");

        return new VisionResult<>(resultCode, this);
    }
}
