package com.hihonor.mcs.intelligence.visionkit.data.cameraalgowrap.data;

import android.graphics.Rect;

import java.util.List;

/**
 * 多主体检测结果
 */
public class SubjectResult {
    /**
     * 默认无效值
     */
    private static final int DEFAULT_INVALID_VALUE = -200;

    /**
     * 主体区域
     */
    private Rect subjectRect;

    /**
     * 主体置信度
     */
    private float confidence;

    /**
     * 主体类型
     */
    private int subjectClass;

    /**
     * 主体动作类型
     */
    private List<Integer> actionType;

    /**
     * 动作置信度
     */
    private List<Float> actionConfidence;

    /**
     * 动作算法耗时
     */
    private long actionTime;

    /**
     * 多主体识别算法，构造函数，默认初始值表示未知
     */
    public SubjectResult() {
        // Only subjectClass gets the -200 invalid marker. Confidence stays 0.0f and the action
        // lists stay null until set.
        subjectClass = DEFAULT_INVALID_VALUE;
    }

    /**
     * 获取主体区域
     *
     * @return 主体区域
     */
    public Rect getSubjectRect() {
        return subjectRect;
    }

    /**
     * 设置主体区域
     *
     * @param subjectRect 主体区域
     */
    public void setSubjectRect(Rect subjectRect) {
        this.subjectRect = subjectRect;
    }

    /**
     * 获取置信度
     *
     * @return 置信度
     */
    public float getConfidence() {
        // 0.0f when unset, the same as a real zero confidence.
        return confidence;
    }

    /**
     * 设置置信度
     *
     * @param confidence 置信度
     */
    public void setConfidence(float confidence) {
        this.confidence = confidence;
    }

    /**
     * 获取主体类型
     *
     * @return 主体类型
     */
    public int getSubjectClass() {
        return subjectClass;
    }

    /**
     * 设置主体类型
     *
     * @param subjectClass 主体类型
     */
    public void setSubjectClass(int subjectClass) {
        this.subjectClass = subjectClass;
    }

    /**
     * 获取动作类型
     *
     * @return 动作类型
     */
    public List<Integer> getActionType() {
        // Null until set. The returned list is the stored one, not a copy.
        return actionType;
    }

    /**
     * 设置动作类型
     *
     * @param actionType 动作类型
     */
    public void setActionType(List<Integer> actionType) {
        // Stored by reference. Entries are expected to pair by index with actionConfidence, though
        // nothing checks that the lengths match.
        this.actionType = actionType;
    }

    /**
     * 获取动作置信度
     *
     * @return 动作置信度
     */
    public List<Float> getActionConfidence() {
        // Null until set. The returned list is the stored one, not a copy.
        return actionConfidence;
    }

    /**
     * 设置动作置信度
     *
     * @param actionConfidence 动作置信度
     */
    public void setActionConfidence(List<Float> actionConfidence) {
        // Stored by reference without copying or checking its length.
        this.actionConfidence = actionConfidence;
    }

    /**
     * 获取动作算法耗时
     *
     * @return 动作算法耗时
     */
    public long getActionTime() {
        // Defaults to 0 when unset.
        return actionTime;
    }

    /**
     * 设置动作算法耗时
     *
     * @param actionTime 动作算法耗时
     */
    public void setActionTime(long actionTime) {
        this.actionTime = actionTime;
    }
}
