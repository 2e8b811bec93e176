/*
 * Holds one video clip's segment data (frame indexes, label ids with confidences, per-frame shake
 * and clarity arrays, summary scores and a ClipTimeStamp) and converts it to and from an Android
 * Bundle. toBundle writes a key only when its number is positive or its array is non-empty, and
 * fromBundle reads every key back with the Bundle defaults, so omitted numbers return as 0 and
 * omitted arrays as null. The deprecated frame and time fields start at -1 and are still carried
 * through the Bundle alongside the newer index fields.
 */
package com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.videopicker.bean;

import android.os.Bundle;

/**
 * ClipInfo
 */
public class ClipInfo {

    /**
     * 当前Clip所属Video的起始帧的Index
     */
    @Deprecated
    private int startFrame = -1;

    /**
     * 当前Clip所属Video的结束帧的Index
     */
    @Deprecated
    private int endFrame = -1;

    /**
     * 当前Clip所属Video的起始时间
     */
    @Deprecated
    private float startTime = -1;

    /**
     * 当前Clip所属Video的结束时间
     */
    @Deprecated
    private float endTime = -1;

    /**
     * 当前切割的子视频的起始帧的索引
     */
    private int startIndex;

    /**
     * 当前切割的子视频的结束帧的索引
     */
    private int endIndex;

    /**
     * 当前Clip上的标签ID
     */
    private int[] labels;

    /**
     * 当前Clip上的图像稳定性数组
     */
    private float[] shakesArray;

    /**
     * 当前Clip上的图像清晰度数组
     */
    private float[] clarityArray;

    /**
     * 当前Clip上的标签置信度
     */
    private float[] confs;

    /**
     * 当前Clip上的图像稳定性
     */
    private float shakeScore;

    /**
     * 当前Clip上的图像清晰度
     */
    private float clarityScore;

    /**
     * 当前Clip上的时间戳
     */
    private ClipTimeStamp clipTimeStamp;

    /**
     * 创建空的ClipInfo
     */
    public ClipInfo() {
    }

    /**
     * 创建ClipInfo，仅保存标签
     *
     * @param startFrame 当前切割的子视频的起始帧的索引
     * @param endFrame 当前切割的子视频的结束帧的索引
     * @param startTime 当前子视频出现在整个视频中的起始时间戳
     * @param endTime 当前子视频出现在整个视频中的结束时间戳
     * @param labels 当前子视频的标签
     */
    public ClipInfo(int startFrame, int endFrame, float startTime,
                    float endTime, int[] labels) {
        // Only labels are stored; the four boundary arguments are not assigned, so startFrame,
        // endFrame, startTime and endTime keep their -1 defaults and startIndex and endIndex stay
        // 0.
        this.labels = labels;
    }

    /**
     * Private, so the start and end index leave this object only through toBundle.
     */
    private int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    private int getEndIndex() {
        return endIndex;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public float getShakeScore() {
        return shakeScore;
    }

    public void setShakeScore(float shakeScore) {
        this.shakeScore = shakeScore;
    }

    private float[] getShakesArray() {
        return shakesArray;
    }

    /**
     * setShakesArray and setShakes write the same field; getShakeArray is the public way to read
     * it.
     */
    public void setShakesArray(float[] shakesArray) {
        this.shakesArray = shakesArray;
    }

    public float getClarityScore() {
        return clarityScore;
    }

    public void setClarityScore(float clarityScore) {
        this.clarityScore = clarityScore;
    }

    @Deprecated
    public int getStartFrame() {
        return startFrame;
    }

    @Deprecated
    public void setStartFrame(int startFrame) {
        this.startFrame = startFrame;
    }

    @Deprecated
    public int getEndFrame() {
        return endFrame;
    }

    @Deprecated
    public void setEndFrame(int endFrame) {
        this.endFrame = endFrame;
    }

    @Deprecated
    private float getStartTime() {
        return startTime;
    }

    @Deprecated
    public void setStartTime(float startTime) {
        this.startTime = startTime;
    }

    @Deprecated
    private float getEndTime() {
        return endTime;
    }

    public ClipTimeStamp getClipTimeStamp() {
        return clipTimeStamp;
    }

    public void setClipTimeStamp(ClipTimeStamp clipTimeStamp) {
        this.clipTimeStamp = clipTimeStamp;
    }

    @Deprecated
    public void setEndTime(float endTime) {
        this.endTime = endTime;
    }

    public int[] getLabels() {
        return labels;
    }

    public void setLabels(int[] labels) {
        this.labels = labels;
    }

    public float[] getConfs() {
        return confs;
    }

    public void setConfs(float[] confs) {
        this.confs = confs;
    }

    public float[] getShakeArray() {
        return shakesArray;
    }

    public void setShakes(float[] shakeArray) {
        this.shakesArray = shakeArray;
    }

    public float[] getClarityArray() {
        return clarityArray;
    }

    public void setClarityArray(float[] clarityArray) {
        this.clarityArray = clarityArray;
    }

    /**
     * 将ClipInfo转换为bundle
     *
     * @return Bundle
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        // A number is written only when positive: the -1 defaults and 0 are both omitted, so after
        // fromBundle a startFrame of -1 comes back as 0 and a startIndex of 0 stays 0.
        if (startTime > 0) {
            bundle.putFloat("video_boundary_bundle_key_start_time", this.startTime);
        }
        if (endTime > 0) {
            bundle.putFloat("video_boundary_bundle_key_end_time", this.endTime);
        }
        if (startFrame > 0) {
            bundle.putInt("video_boundary_bundle_key_start_frame", this.startFrame);
        }
        if (endFrame > 0) {
            bundle.putInt("video_boundary_bundle_key_end_frame", this.endFrame);
        }

        if (startIndex > 0) {
            bundle.putInt("video_boundary_bundle_key_start_index", this.startIndex);
        }
        if (endIndex > 0) {
            bundle.putInt("video_boundary_bundle_key_end_index", this.endIndex);
        }

        // Null and zero-length arrays are both omitted, so an empty confs array reads back as
        // null.
        if (confs != null && confs.length > 0) {
            bundle.putFloatArray("video_boundary_bundle_key_confidence", this.confs);
        }
        if (labels != null  && labels.length >  0) {
            bundle.putIntArray("video_boundary_bundle_key_labels", this.labels);
        }
        if (shakesArray != null && shakesArray.length > 0) {
            bundle.putFloatArray("video_boundary_bundle_key_shake_array", this.shakesArray);
        }
        if (clarityArray != null && clarityArray.length > 0) {
            bundle.putFloatArray("video_boundary_bundle_key_clarity_array", this.clarityArray);
        }
        // Scores of 0 or below are not written; getFloat in fromBundle returns 0 for the missing
        // key.
        if (shakeScore > 0) {
            bundle.putFloat("video_boundary_bundle_key_shake_score", this.shakeScore);
        }
        if (clarityScore > 0) {
            bundle.putFloat("video_boundary_bundle_key_clarity_score", this.clarityScore);
        }
        // The nested bundle uses the keys that fromBundle reads below; ClipTimeStamp.toBundle may
        // itself omit them when the times are not positive.
        if (clipTimeStamp != null) {
            bundle.putBundle("video_clip_time_stamp", this.clipTimeStamp.toBundle());
        }
        return bundle;
    }

    /**
     * 从bundle中生成clipInfo对象
     *
     * @param bundle bundle数据
     * @return clipInfo对象
     */
    public static ClipInfo fromBundle(Bundle bundle) {
        // A null bundle gives null rather than an empty ClipInfo, so callers must check the
        // result.
        if (bundle == null) {
            return null;
        }
        ClipInfo clipInfo = new ClipInfo();
        // getFloatArray returns null for an absent key and getFloat or getInt return 0, so each
        // field falls back to null or 0 when its key was omitted.
        clipInfo.setConfs(bundle.getFloatArray("video_boundary_bundle_key_confidence"));
        clipInfo.setLabels(bundle.getIntArray("video_boundary_bundle_key_labels"));
        clipInfo.setShakes(bundle.getFloatArray("video_boundary_bundle_key_shake_array"));
        clipInfo.setClarityArray(bundle.getFloatArray("video_boundary_bundle_key_clarity_array"));
        clipInfo.setShakeScore(bundle.getFloat("video_boundary_bundle_key_shake_score"));
        clipInfo.setClarityScore(bundle.getFloat("video_boundary_bundle_key_clarity_score"));
        clipInfo.setStartTime(bundle.getFloat("video_boundary_bundle_key_start_time"));
        clipInfo.setEndTime(bundle.getFloat("video_boundary_bundle_key_end_time"));
        clipInfo.setEndFrame(bundle.getInt("video_boundary_bundle_key_end_frame"));
        clipInfo.setStartFrame(bundle.getInt("video_boundary_bundle_key_start_frame"));
        clipInfo.setEndIndex(bundle.getInt("video_boundary_bundle_key_end_index"));
        clipInfo.setStartIndex(bundle.getInt("video_boundary_bundle_key_start_index"));
        Bundle timeStampBundle = bundle.getBundle("video_clip_time_stamp");
        // A ClipTimeStamp is always attached, even when the nested bundle is absent, so
        // getClipTimeStamp on a parsed clip is non-null and then reports 0 ms for both ends; the
        // keys match ClipTimeStamp.toBundle, giving the same values ClipTimeStamp.fromBundle
        // would.
        ClipTimeStamp clipTimeStamp = new ClipTimeStamp();
        long startTime = 0;
        long endTime = 0;
        if (timeStampBundle != null) {
            startTime = timeStampBundle.getLong("video_clip_start_time_origin");
            endTime = timeStampBundle.getLong("video_clip_end_time_origin");
        }
        clipTimeStamp.setEndTimeMs(endTime);
        clipTimeStamp.setStartTimeMs(startTime);
        clipInfo.setClipTimeStamp(clipTimeStamp);
        return clipInfo;
    }
}
