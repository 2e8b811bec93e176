package com.hihonor.mcs.intelligence.visionkit.data.cameraalgowrap;

import com.hihonor.mcs.intelligence.visionkit.data.cameraalgowrap.data.FaceResult;
import com.hihonor.mcs.intelligence.visionkit.data.cameraalgowrap.data.MirrorResult;
import com.hihonor.mcs.intelligence.visionkit.data.cameraalgowrap.data.QualityResult;
import com.hihonor.mcs.intelligence.visionkit.data.cameraalgowrap.data.SubjectResult;

import java.util.List;

/**
 * 算法封装结果
 */
public class CameraAlgoWrapResult {
    /**
     * 对应吐诉帧id
     */
    private long frameId;
    /**
     * 时间戳
     */
    private long timeStamp;
    /**
     * 画质结果
     */
    private QualityResult qualityResult;

    /**
     * 识别到的多个人脸结果
     */
    private List<FaceResult> faceResults;
    /**
     * 人脸算法耗时
     */
    private long faceTime;

    /**
     * 识别到的主体结果
     */
    private List<SubjectResult> subjectResults;

    /**
     * 主体算法耗时
     */
    private long subjectTime;

    /**
     * 镜像相机校验结果
     */
    private MirrorResult mirrorResult;

    /**
     * 镜像校验算法耗时
     */
    private long mirrorTime;

    /**
     * 获取帧id
     *
     * @return 帧id
     */
    public long getFrameId() {
        // The time fields default to 0 and the result fields to null, so a reader must null-check
        // any result that was never set.
        return frameId;
    }

    /**
     * 设置帧id
     *
     * @param frameId 帧id
     */
    public void setFrameId(long frameId) {
        this.frameId = frameId;
    }

    /**
     * 获取时间戳
     *
     * @return 时间戳
     */
    public long getTimeStamp() {
        return timeStamp;
    }

    /**
     * 设置时间戳
     *
     * @param timeStamp 时间戳
     */
    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * 获取画质结果
     *
     * @return 画质结果
     */
    public QualityResult getQualityResult() {
        return qualityResult;
    }

    /**
     * 设置画质算法结果
     *
     * @param qualityResult 画质算法结果
     */
    public void setQualityResult(QualityResult qualityResult) {
        this.qualityResult = qualityResult;
    }

    /**
     * 获取多人脸结果
     *
     * @return 多人脸结果
     */
    public List<FaceResult> getFaceResults() {
        // Returns the stored list itself, so changes by the caller affect this result. Null until
        // set.
        return faceResults;
    }

    /**
     * 设置多人脸算法结果
     *
     * @param faceResults 多人脸结果
     */
    public void setFaceResults(List<FaceResult> faceResults) {
        // Stores the given list by reference without copying it.
        this.faceResults = faceResults;
    }

    /**
     * 获取人脸算法耗时
     *
     * @return 人脸算法耗时
     */
    public long getFaceTime() {
        return faceTime;
    }

    /**
     * 设置多人脸算法耗时
     *
     * @param faceTime 人脸算法耗时
     */
    public void setFaceTime(long faceTime) {
        this.faceTime = faceTime;
    }

    /**
     * 获取多主体算法结果
     *
     * @return 多主体算法结果
     */
    public List<SubjectResult> getSubjectResults() {
        // Returns the stored list itself, null until set.
        return subjectResults;
    }

    /**
     * 设置多主体算法结果
     *
     * @param subjectResults 多主体算法结果
     */
    public void setSubjectResults(List<SubjectResult> subjectResults) {
        // Stores the given list by reference without copying it.
        this.subjectResults = subjectResults;
    }

    /**
     * 获取主体算法耗时
     *
     * @return 主体算法耗时
     */
    public long getSubjectTime() {
        return subjectTime;
    }

    /**
     * 设置主体算法耗时
     *
     * @param subjectTime 主体算法耗时
     */
    public void setSubjectTime(long subjectTime) {
        this.subjectTime = subjectTime;
    }

    /**
     * 获取镜像检测算法结果
     *
     * @return 镜像校验算法结果
     */
    public MirrorResult getMirrorResult() {
        // Null until set. A set MirrorResult carries -2 defaults, not null, until its fields are
        // filled.
        return mirrorResult;
    }

    /**
     * 设置镜像校验算法结果
     *
     * @param mirrorResult 镜像校验算法结果
     */
    public void setMirrorResult(MirrorResult mirrorResult) {
        this.mirrorResult = mirrorResult;
    }

    /**
     * 获取镜像校验算法耗时
     *
     * @return 镜像校验算法耗时
     */
    public long getMirrorTime() {
        return mirrorTime;
    }

    /**
     * 设置镜像校验算法耗时
     *
     * @param mirrorTime 镜像校验算法耗时
     */
    public void setMirrorTime(long mirrorTime) {
        // Like faceTime and subjectTime, 0 means unset or zero cost; the two cannot be told apart.
        this.mirrorTime = mirrorTime;
    }
}
