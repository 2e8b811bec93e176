package com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.videopicker.bean;

import android.os.Bundle;

import com.hihonor.mcs.intelligence.visionkit.data.IDataProcessor;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.data.cameraalgowrap.CameraAlgoWrapResult;
import com.hihonor.mcs.intelligence.visionkit.data.cameraalgowrap.util.TransObjectBundleUtil;
import com.hihonor.mcs.intelligence.visionkit.data.imagelabel.LabelResult;

/**
 * AssessResult
 */
public class AssessResult implements IDataProcessor<AssessResult> {

    /**
     *  帧ID
     */
    private long frameId;

    /**
     *  画质评分
     */
    private float aesthetic;

    /**
     *  label 信息
     */
    private LabelResult labelInfo;

    /**
     * cameraAlgoWrapResult
     */
    private CameraAlgoWrapResult cameraAlgoWrapResult;

    /**
     * 清晰度耗时
     */
    private long clarityCostTime;

    /**
     * 脸耗时
     */
    private long faceCostTime;

    /**
     * 主体耗时
     */
    private long subjectCostTime;

    /**
     * 动作耗时
     */
    private long actionCostTime;

    /**
     * 对称性耗时
     */
    private long mirrorCostTime;

    /**
     * Get frame id
     *
     * @return frame id
     */
    public long getFrameId() {
        return frameId;
    }

    /**
     * Set frame id
     *
     * @param frameId frame id
     */
    public void setFrameId(long frameId) {
        this.frameId = frameId;
    }

    /**
     * Get aesthetic score
     *
     * @return aesthetic score
     */
    public float getAesthetic() {
        return aesthetic;
    }

    /**
     * Set aesthetic score
     *
     * @param aesthetic aesthetic score
     */
    public void setAesthetic(float aesthetic) {
        this.aesthetic = aesthetic;
    }

    /**
     * Get label info
     *
     * @return label info
     */
    public LabelResult getLabelInfo() {
        return labelInfo;
    }

    /**
     *  Set label info
     *
     * @param labelInfo label info
     */
    public void setLabelInfo(LabelResult labelInfo) {
        this.labelInfo = labelInfo;
    }

    /**
     * 获取 camera algo wrap result
     *
     * @return CameraAlgoWrapResult
     */
    public CameraAlgoWrapResult getCameraAlgoWrapResult() {
        return cameraAlgoWrapResult;
    }

    /**
     * 设置 camera algo wrap result
     *
     * @param cameraAlgoWrapResult camera algo wrap result
     */
    public void setCameraAlgoWrapResult(CameraAlgoWrapResult cameraAlgoWrapResult) {
        this.cameraAlgoWrapResult = cameraAlgoWrapResult;
    }

    /**
     * Get clarity cost time
     *
     * @return clarity cost time
     */
    public long getClarityCostTime() {
        return clarityCostTime;
    }

    /**
     * Set clarity cost time
     *
     * @param clarityCostTime clarity cost time
     */
    public void setClarityCostTime(long clarityCostTime) {
        this.clarityCostTime = clarityCostTime;
    }

    /**
     * Get face cost time
     *
     * @return face cost time
     */
    public long getFaceCostTime() {
        return faceCostTime;
    }

    /**
     * Set face cost time
     *
     * @param faceCostTime face cost time
     */
    public void setFaceCostTime(long faceCostTime) {
        this.faceCostTime = faceCostTime;
    }

    /**
     * Get subject cost time
     *
     * @return subject cost time
     */
    public long getSubjectCostTime() {
        return subjectCostTime;
    }

    /**
     * Set subject cost time
     *
     * @param subjectCostTime subject cost time
     */
    public void setSubjectCostTime(long subjectCostTime) {
        this.subjectCostTime = subjectCostTime;
    }

    /**
     * Get action cost time
     *
     * @return action cost time
     */
    public long getActionCostTime() {
        return actionCostTime;
    }

    /**
     * Set action cost time
     *
     * @param actionCostTime action cost time
     */
    public void setActionCostTime(long actionCostTime) {
        this.actionCostTime = actionCostTime;
    }

    /**
     * Get mirror cost time
     *
     * @return mirror cost time
     */
    public long getMirrorCostTime() {
        return mirrorCostTime;
    }

    /**
     * Set Mirror cost time
     *
     * @param mirrorCostTime mirror cost time
     */
    public void setMirrorCostTime(long mirrorCostTime) {
        this.mirrorCostTime = mirrorCostTime;
    }

    @Override
    public String toString() {
        return "AssessResult{"
                + "frameId=" + frameId
                + ", aesthetic=" + aesthetic
                + ", labelInfo=" + labelInfo
                + ", cameraAlgoWrapResult=" + cameraAlgoWrapResult
                + ", clarityCostTime=" + clarityCostTime
                + ", faceCostTime=" + faceCostTime
                + ", subjectCostTime=" + subjectCostTime
                + ", actionCostTime=" + actionCostTime
                + ", mirrorCostTime=" + mirrorCostTime
                + '}';
    }

    @Override
    public Bundle convertToBundle() {
        // The keys must match the keys read in convertToVisionResult. The null sub-results are
        // left out rather than written as empty bundles.
        Bundle dataBundle = new Bundle();
        dataBundle.putLong("bundle_key_video_picker_frame_id",
                this.frameId);
        dataBundle.putFloat("bundle_key_video_picker_aesthetic",
                this.aesthetic);
        dataBundle.putLong("bundle_key_video_clarity_cost_time",
                this.clarityCostTime);
        dataBundle.putLong("bundle_key_video_face_cost_time",
                this.faceCostTime);
        dataBundle.putLong("bundle_key_video_subject_cost_time",
                this.subjectCostTime);
        dataBundle.putLong("bundle_key_video_action_cost_time",
                this.actionCostTime);
        dataBundle.putLong("bundle_key_video_mirror_cost_time",
                this.mirrorCostTime);
        if (this.labelInfo != null) {
            dataBundle.putBundle("bundle_key_video_picker_label_result",
                    this.labelInfo.convertToBundle());
        }
        if (this.cameraAlgoWrapResult != null) {
            dataBundle.putBundle("bundle_key_video_picker_camera_wrap_result",
                    TransObjectBundleUtil.putCameraAlgoWrapResultToBundle(this.cameraAlgoWrapResult));
        }
        return dataBundle;
    }

    /**
     * 将bundle数据转换成定义的VisionResult类型
     *
     * @param bundle 图像处理结果
     * @return AssessResult 帧评估结果
     */
    @Override
    public VisionResult<AssessResult> convertToVisionResult(Bundle bundle) {
        // 101 is the code returned when the bundle is null or has no resultCode. In that case this
        // object's fields are left as they were.
        int resultCode = 101;
        if (bundle != null) {
            // The class loader is set before any nested read so that the Bundle can load classes
            // from this package when it unparcels.
            bundle.setClassLoader(AssessResult.class.getClassLoader());
            resultCode = bundle.getInt("resultCode", 101);
            // Fields are copied only on code 0. Any other code returns this object unchanged, with
            // the code passed through.
            if (resultCode == 0) {
                Bundle dataBundle
                        = bundle.getBundle("worker_bundle_key_frame_analysis");
                // A success code without the frame-analysis bundle still returns code 0 with the
                // old fields, so a caller cannot rely on code 0 alone to mean the data was filled.
                if (dataBundle != null) {
                    // Missing keys read as 0 or 0f from Bundle defaults and overwrite earlier
                    // values.
                    this.setFrameId(dataBundle.getLong(
                            "bundle_key_video_picker_frame_id"));
                    this.setAesthetic(dataBundle.getFloat(
                            "bundle_key_video_picker_aesthetic"));
                    this.setClarityCostTime(dataBundle.getLong(
                            "bundle_key_video_clarity_cost_time"));
                    this.setFaceCostTime(dataBundle.getLong(
                            "bundle_key_video_face_cost_time"));
                    this.setSubjectCostTime(dataBundle.getLong(
                            "bundle_key_video_subject_cost_time"));
                    this.setActionCostTime(dataBundle.getLong(
                            "bundle_key_video_action_cost_time"));
                    this.setMirrorCostTime(dataBundle.getLong(
                            "bundle_key_video_mirror_cost_time"));
                    LabelResult labelInfo = LabelResult.fromBundle(dataBundle
                            .getBundle("bundle_key_video_picker_label_result"));
                    // A missing or unreadable label bundle keeps any label info already set
                    // instead of clearing it.
                    if (labelInfo != null) {
                        this.setLabelInfo(labelInfo);
                    }
                    Bundle cameraWrapBundle = dataBundle
                            .getBundle("bundle_key_video_picker_camera_wrap_result");
                    CameraAlgoWrapResult cameraAlgoWrapResult
                            = TransObjectBundleUtil.getCameraMoveResultFromBundle(cameraWrapBundle);
                    // The converter is called even when cameraWrapBundle is null, but its result
                    // is stored only when the nested bundle was present.
                    if (cameraWrapBundle != null) {
                        this.setCameraAlgoWrapResult(cameraAlgoWrapResult);
                    }
                }
            }
        }
        return new VisionResult<>(resultCode, this);
    }
}
