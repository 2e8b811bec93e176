/*
 * Holds one face's pose: an id, an optional bounding box, and yaw, pitch and roll angles, with
 * Gson names set by the annotations. toBundle writes the fields under FacePoseConstant keys and
 * fromBundle reads them back into a new instance. copy builds a new instance field by field.
 */
package com.hihonor.mcs.intelligence.vision.data;

import android.os.Bundle;

import com.google.gson.annotations.SerializedName;
import com.hihonor.aipluginengine.pdk.utils.log.RunLog;
import com.hihonor.aipluginengine.vision.visionkit.common.BoundingBox;
import com.hihonor.mcs.intelligence.vision.constant.FacePoseConstant;

public class FacePoseResult {

    @SerializedName("id")
    private String mId = "-1";

    @SerializedName("boundingBox")
    private BoundingBox mboundingBox = null;

    @SerializedName("yaw")
    private float mYaw = -1f;

    @SerializedName("pitch")
    private float mPitch = -1f;

    @SerializedName("roll")
    private float mRoll = -1f;

    public Bundle toBundle(){
        Bundle bundle = new Bundle();
        bundle.putString(FacePoseConstant.FACE_POSE_ID,mId);

        // The box key is left out when null, so fromBundle then passes null to
        // BoundingBox.fromBundle.
        if (mboundingBox!= null){
            bundle.putBundle(FacePoseConstant.FACE_POSE_BOUNDING_BOX,mboundingBox.toBundle());
        }
        bundle.putFloat(FacePoseConstant.FACE_POSE_RESULT_YAW, mYaw);
        bundle.putFloat(FacePoseConstant.FACE_POSE_RESULT_PITCH, mPitch);
        bundle.putFloat(FacePoseConstant.FACE_POSE_RESULT_ROLL, mRoll);
        return bundle;
    }

    public static FacePoseResult fromBundle(Bundle bundle){
        // A null bundle yields a default instance with id "-1" and angles -1, not null.
        if (bundle == null){
            RunLog.e("FacePoseResult", "current bundle is null, return null");
            return new FacePoseResult();
        }
        FacePoseResult result = new FacePoseResult();
        // Bundle.getString returns null for a missing key, which replaces the "-1" default.
        // getFloat returns 0 for missing keys, so absent angles read back as 0, not -1.
        result.setmId(bundle.getString(FacePoseConstant.FACE_POSE_ID));

        result.setMboundingBox(BoundingBox.fromBundle(bundle.getBundle(FacePoseConstant.FACE_POSE_BOUNDING_BOX)));
        result.setmYaw(bundle.getFloat(FacePoseConstant.FACE_POSE_RESULT_YAW));
        result.setmPitch(bundle.getFloat(FacePoseConstant.FACE_POSE_RESULT_PITCH));
        result.setmRoll(bundle.getFloat(FacePoseConstant.FACE_POSE_RESULT_ROLL));

        return result;
    }
    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public float getmYaw() {
        return mYaw;
    }

    public void setmYaw(float mYaw) {
        this.mYaw = mYaw;
    }

    public float getmPitch() {
        return mPitch;
    }

    public void setmPitch(float mPitch) {
        this.mPitch = mPitch;
    }

    public float getmRoll() {
        return mRoll;
    }

    public void setmRoll(float mRoll) {
        this.mRoll = mRoll;
    }

    public BoundingBox getMboundingBox() {
        return mboundingBox;
    }

    public void setMboundingBox(BoundingBox mboundingBox) {
        this.mboundingBox = mboundingBox;
    }

    /**
     * Shallow copy: the BoundingBox object is shared, so a change made to it through either
     * instance shows in both.
     */
    public FacePoseResult copy(){
        FacePoseResult result = new FacePoseResult();
        result.setmId(this.mId);
        result.setMboundingBox(this.mboundingBox);
        result.setmYaw(this.mYaw);
        result.setmPitch(this.mPitch);
        result.setmRoll(this.mRoll);
        return result;
    }
}
