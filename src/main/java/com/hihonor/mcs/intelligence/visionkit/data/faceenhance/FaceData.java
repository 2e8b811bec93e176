package com.hihonor.mcs.intelligence.visionkit.data.faceenhance;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.hihonor.mcs.intelligence.visionkit.data.IDataProcessor;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * 人脸检测结果数据
 */
public class FaceData implements Parcelable, IDataProcessor<FaceData> {
    public static final Creator<FaceData> CREATOR = new Creator<FaceData>() {
        @Override
        public FaceData createFromParcel(Parcel source) {
            return new FaceData(source);
        }

        @Override
        public FaceData[] newArray(int size) {
            return new FaceData[size];
        }
    };

    /**
     * 人脸框坐标
     */
    private Rect faceBox;

    /**
     * 人脸偏转角度
     */
    private float yaw;

    /**
     * 人脸俯仰角度
     */
    private float pitch;

    /**
     * 人脸倾斜角度
     */
    private float roll;

    /**
     * 该人脸的关键点
     */
    private ArrayList<Point> faceLandmarks;

    public FaceData() {
    }

    /**
     * 给parcel写入parcelable
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     * May be 0 or {@link #PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in this order: box, yaw, pitch, roll, landmarks. The Parcel
        // constructor must read them in exactly the same order, or every later value is misread.
        dest.writeParcelable(this.faceBox, flags);
        dest.writeFloat(this.yaw);
        dest.writeFloat(this.pitch);
        dest.writeFloat(this.roll);
        dest.writeTypedList(this.faceLandmarks);
    }

    /**
     * Mirrors writeToParcel field for field. Any added field has to be appended in both places at
     * the same position.
     */
    protected FaceData(Parcel in) {
        this.faceBox = in.readParcelable(Rect.class.getClassLoader());
        this.yaw = in.readFloat();
        this.pitch = in.readFloat();
        this.roll = in.readFloat();
        this.faceLandmarks = in.createTypedArrayList(Point.CREATOR);
    }

    /**
     * 转换为 Bundle
     *
     * @return Bundle
     */
    @Override
    public Bundle convertToBundle() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("face_data_rect", faceBox);
        bundle.putFloat("face_data_yaw", yaw);
        bundle.putFloat("face_data_pitch", pitch);
        bundle.putFloat("face_data_roll", roll);
        // Landmarks are left out of the Bundle when they are null or empty, so the reader sees a
        // missing key and keeps its current list.
        if (faceLandmarks != null && !faceLandmarks.isEmpty()) {
            bundle.putParcelableArrayList("face_data_landmarks", faceLandmarks);
        }
        return bundle;
    }

    /**
     * Bundle转换为VisionResult<FaceData>
     *
     * @param bundle Bundle
     * @return 人脸数据结果集
     */
    @Override
    public VisionResult<FaceData> convertToVisionResult(Bundle bundle) {
        if (bundle == null) {
            // A null bundle yields code 101 with no result, and this object is left unchanged.
            return new VisionResult<>(101, null);
        }
        // If the sender did not set "resultCode", the code defaults to 101.
        int resultCode = bundle.getInt("resultCode", 101);
        // Missing float keys read back as 0, so an absent angle cannot be told apart from a real
        // zero angle.
        setFaceBox(bundle.getParcelable("face_data_rect"));
        setYaw(bundle.getFloat("face_data_yaw"));
        setPitch(bundle.getFloat("face_data_pitch"));
        setRoll(bundle.getFloat("face_data_roll"));
        ArrayList<Point> landmarks = bundle.getParcelableArrayList("face_data_landmarks");
        // Without landmarks, the previously held landmark list is kept rather than cleared.
        if (landmarks != null && !landmarks.isEmpty()) {
            // Any element that is not a Point becomes a null entry, so the list length is kept,
            // and later readers must allow for null points.
            ArrayList<Point> pointList =
                (ArrayList<Point>) landmarks.stream().map(bean -> bean instanceof Point ? (Point) bean : null)
                    .collect(Collectors.toList());
            VisionLog.info("FaceData", "fromBundle(),pointList = " + pointList);
            setFaceLandmarks(pointList);
        }
        return new VisionResult<>(resultCode, this);
    }

    public Rect getFaceBox() {
        return faceBox;
    }

    public void setFaceBox(Rect faceBox) {
        this.faceBox = faceBox;
    }

    public List<Point> getFaceLandmarks() {
        return faceLandmarks;
    }

    public void setFaceLandmarks(ArrayList<Point> faceLandmarks) {
        this.faceLandmarks = faceLandmarks;
    }

    public float getYaw() {
        return yaw;
    }

    public void setYaw(float yaw) {
        this.yaw = yaw;
    }

    public float getPitch() {
        return pitch;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    public float getRoll() {
        return roll;
    }

    public void setRoll(float roll) {
        this.roll = roll;
    }

    /**
     * Returns a string containing a concise, human-readable description of this object.
     *
     * @return a printable representation of this object.
     */
    @Override
    public String toString() {
        // Null box and null points print as "null" instead of throwing.
        String faceBoxStr = faceBox != null ? faceBox.toString() : "null";
        StringBuilder faceLandMarksStr = new StringBuilder();
        if (faceLandmarks != null) {
            for (Point bean : faceLandmarks) {
                String pointStr = bean != null ? bean.toString() : "null";
                faceLandMarksStr.append(pointStr);
            }
        }
        return "FaceData{" + "faceBox=" + faceBoxStr + ", yaw=" + yaw + ", pitch=" + pitch + ", roll=" + roll
            + ", faceLandmarks=" + faceLandMarksStr + '}';
    }

    /**
     * 做缩放
     *
     * @param scale 缩放
     */
    public void doScale(float scale) {
        if (faceBox != null) {
            // Each edge is scaled and then truncated toward zero. For example, left 15 with scale
            // 0.5 gives 7.5, stored as 7. The Rect is changed in place and the landmarks are not
            // scaled.
            faceBox.left = (int) (faceBox.left * scale);
            faceBox.right = (int) (faceBox.right * scale);
            faceBox.top = (int) (faceBox.top * scale);
            faceBox.bottom = (int) (faceBox.bottom * scale);
        }
    }

    /**
     * Describe the kinds of special objects contained in this Parcelable
     * instance's marshaled representation. For example, if the object will
     * include a file descriptor in the output of {@link #writeToParcel(Parcel, int)},
     * the return value of this method must include the
     * {@link #CONTENTS_FILE_DESCRIPTOR} bit.
     *
     * @return a bitmask indicating the set of special object types marshalled
     * by the Parcelable.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
