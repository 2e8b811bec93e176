/*
 * Holds one frame's assessment values (aesthetic, clarity and shake scores, labels, detected faces
 * and a camera-algorithm result) and moves them into and out of an Android Bundle. toBundle writes
 * only positive numbers and non-null or non-empty parts, each under its own string key, and turns
 * nested objects into child bundles with their own converters. fromBundle reads the same keys back
 * and fills the fields through the setters. Bundle getters default to zero, so a field that was
 * zero or negative when written comes back as 0 after a round trip.
 */
package com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.videopicker.bean;

import android.os.Bundle;

import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.data.cameraalgowrap.CameraAlgoWrapResult;
import com.hihonor.mcs.intelligence.visionkit.data.cameraalgowrap.util.TransObjectBundleUtil;
import com.hihonor.mcs.intelligence.visionkit.data.face.Face;
import com.hihonor.mcs.intelligence.visionkit.data.imagelabel.LabelResult;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

import java.util.ArrayList;
import java.util.List;

public class FrameAssessResult {
    private long frameId;
    private long frameTimeStamp;
    private float aesthetic;
    private LabelResult labelInfo;
    private float clarity;
    private float shake;
    private CameraAlgoWrapResult cameraAlgoWrapResult;
    /**
     * Null until set; fromBundle always sets a list, which is empty when the bundle holds no
     * usable faces.
     */
    private List<Face> faces;

    /**
     * get frameId.
     *
     * @return frameId
     */
    public long getFrameId() {
        return frameId;
    }

    public void setFrameId(long frameId) {
        this.frameId = frameId;
    }

    public long getFrameTimeStamp() {
        return frameTimeStamp;
    }

    public void setFrameTimeStamp(long frameTimeStamp) {
        this.frameTimeStamp = frameTimeStamp;
    }

    public float getAesthetic() {
        return aesthetic;
    }

    public void setAesthetic(float aesthetic) {
        this.aesthetic = aesthetic;
    }

    public LabelResult getLabelInfo() {
        return labelInfo;
    }

    public void setLabelInfo(LabelResult labelInfo) {
        this.labelInfo = labelInfo;
    }

    public float getClarity() {
        return  clarity;
    }

    public void setClarity(float clarity) {
        this.clarity = clarity;
    }

    public float getShake() {
        return shake;
    }

    public void setShake(float shake) {
        this.shake = shake;
    }

    public CameraAlgoWrapResult getCameraAlgoWrapResult() {
        return cameraAlgoWrapResult;
    }

    public void setCameraAlgoWrapResult(CameraAlgoWrapResult cameraAlgoWrapResult) {
        this.cameraAlgoWrapResult = cameraAlgoWrapResult;
    }

    public void setFaces(List<Face> faces) {
        this.faces = faces;
    }

    public List<Face> getFaces() {
        return faces;
    }

    /**
     * put frame assess result to a bundle.
     *
     * @return the bundle transformed from frame assess result
     */
    public Bundle toBundle() {
        // Each optional value is guarded, so an absent value leaves no key at all and a reader
        // cannot tell a missing key from 0. For example, aesthetic 0.8 with shake -0.2 writes only
        // the aes_score entry, and fromBundle then returns shake 0.
        Bundle bundle = new Bundle();
        if (this.frameId > 0) {
            bundle.putLong("video_boundary_bundle_key_end_frame", this.frameId);
            VisionLog.error("FrameAssessResult", "toBundle frameId: " + this.frameId);
        }
        if (this.frameTimeStamp > 0) {
            bundle.putLong("video_clip_time_stamp", this.frameTimeStamp);
        }
        if (this.aesthetic > 0) {
            bundle.putFloat("video_boundary_bundle_key_aes_score", this.aesthetic);
        }
        if (this.labelInfo != null) {
            // The label result supplies its own child bundle through convertToBundle.
            bundle.putBundle("video_boundary_bundle_key_labels",
                this.labelInfo.convertToBundle());
        }
        if (this.clarity > 0) {
            bundle.putFloat("video_boundary_bundle_key_clarity_array", this.clarity);
        }
        if (this.shake > 0) {
            bundle.putFloat("video_boundary_bundle_key_shake_array", this.shake);
        }
        // An empty face list is treated like null, so no key is written for it.
        if (faces != null && !faces.isEmpty()) {
            ArrayList<Bundle> facesInfo = new ArrayList<>();
            // Each face becomes one child bundle, kept in list order so fromBundle reads them in
            // the same sequence.
            for (Face face : faces) {
                facesInfo.add(face.convertToBundle());
            }
            bundle.putParcelableArrayList("video_boundary_bundle_key_face_detect", facesInfo);
        }
        if (cameraAlgoWrapResult != null) {
            // Conversion is delegated to the shared bundle utility, and fromBundle reads the child
            // bundle back with getCameraMoveResultFromBundle from the same utility.
            bundle.putBundle("video_boundary_bundle_key_algo_wrap",
                TransObjectBundleUtil.putCameraAlgoWrapResultToBundle(cameraAlgoWrapResult));
        }
        return bundle;
    }

    /**
     * get frame assess result from a bundle.
     *
     * @param bundle the frame assess result bundle
     * @return the FrameAssessResult transformed from bundle
     */
    public static FrameAssessResult fromBundle(Bundle bundle) {
        // A null bundle yields null rather than an empty result, which leaves the matching array
        // slot null in VideoClipResult.
        if (bundle == null) {
            return null;
        }
        FrameAssessResult frameAssessResult = new FrameAssessResult();
        // Bundle getLong and getFloat return 0 for missing keys, so every absent number becomes 0
        // here.
        long frameId = bundle.getLong("video_boundary_bundle_key_end_frame");
        long timeStamp = bundle.getLong("video_clip_time_stamp");
        float aesthetic = bundle.getFloat("video_boundary_bundle_key_aes_score");
        // getBundle returns null when the labels key is absent, and that null is passed to
        // LabelResult.fromBundle as is.
        Bundle LabelInfoBundle = bundle.getBundle("video_boundary_bundle_key_labels");
        LabelResult labelInfo = LabelResult.fromBundle(LabelInfoBundle);
        float clarity = bundle.getFloat("video_boundary_bundle_key_clarity_array");
        float shake = bundle.getFloat("video_boundary_bundle_key_shake_array");
        // Starts empty so the result always holds a non-null list, even when no faces key is
        // present.
        List<Face> faces = new ArrayList<>();
        List<Bundle> facesInfo = bundle.getParcelableArrayList("video_boundary_bundle_key_face_detect");
        if (facesInfo != null && !facesInfo.isEmpty()) {
            for (Bundle face : facesInfo) {
                // A fresh Face instance serves only as the converter. Any face whose conversion
                // result is null is skipped, so the list can be shorter than the stored bundle
                // list.
                VisionResult<Face> faceVisionResult = new Face().convertToVisionResult(face);
                if (faceVisionResult.getResult() != null) {
                    faces.add(faceVisionResult.getResult());
                }
            }
        }
        // May be null when the key is absent; it is handed to the utility without a check.
        Bundle algoWrapBundle = bundle.getBundle("video_boundary_bundle_key_algo_wrap");
        CameraAlgoWrapResult cameraAlgoWrapResult =
            TransObjectBundleUtil.getCameraMoveResultFromBundle(algoWrapBundle);
        // All fields are set together after reading, whether or not their keys were present.
        frameAssessResult.setFrameId(frameId);
        frameAssessResult.setFrameTimeStamp(timeStamp);
        frameAssessResult.setAesthetic(aesthetic);
        frameAssessResult.setLabelInfo(labelInfo);
        frameAssessResult.setClarity(clarity);
        frameAssessResult.setShake(shake);
        frameAssessResult.setFaces(faces);
        frameAssessResult.setCameraAlgoWrapResult(cameraAlgoWrapResult);
        return frameAssessResult;
    }
}
