package com.hihonor.mcs.intelligence.visionkit.data.cameraalgowrap.data;

import android.graphics.Rect;

/**
 * 多人脸检测数据信息
 */
public class FaceResult {
    /**
     * 儿童年龄
     */
    public static final int CHILD_AGE = 10;

    /**
     * 非儿童年龄
     */
    public static final int NON_CHILD_AGE = -1;

    /**
     * 人脸情绪
     */
    private int emotion = DEFAULT_EMOTION;

    /**
     * 人脸情绪默认值
     */
    private static final int DEFAULT_EMOTION = -200;

    /**
     * 快乐表情
     */
    public static final int EMOTION_SMILE =  0;

    /**
     * 低落表情
     */
    public static final int EMOTION_SADNESS = 2;

    /**
     * 发怒表情
     */
    public static final int EMOTION_ANGER = 3;

    /**
     * 人脸区域
     */
    private Rect faceRect;

    /**
     * 每个情绪的置信度
     */
    private float[] emotionConf;

    /**
     * 人脸id
     */
    private int faceRectId;

    /**
     * 人脸年龄
     */
    private int faceAge;

    /**
     * Starts at -200 so an unset state is not mistaken for a real value. Readers can compare
     * against DEFAULT_LOOK_BACK_STATE.
     */
    private int lookBackState = DEFAULT_LOOK_BACK_STATE;

    /**
     * Public so callers can test whether the look-back state was ever set.
     */
    public static final int DEFAULT_LOOK_BACK_STATE = -200;

    /**
     * Defaults to 0, which cannot be told apart from a real frame id of 0.
     */
    private int lookBackFrameId;

    /**
     * 获取人脸区域
     *
     * @return 人脸区域
     */
    public Rect getFaceRect() {
        return faceRect;
    }

    /**
     * 设置人脸区域
     *
     * @param faceRect 人脸区域
     */
    public void setFaceRect(Rect faceRect) {
        this.faceRect = faceRect;
    }

    /**
     * 获取人脸情绪
     *
     * @return 人脸情绪
     */
    public int getEmotion() {
        // -200 means no emotion was set. It must stay apart from EMOTION_SMILE, which is 0, or
        // unset faces would read as smiling.
        return emotion;
    }

    /**
     * 设置人脸情绪
     *
     * @param emotion 人脸情绪
     */
    public void setEmotion(int emotion) {
        this.emotion = emotion;
    }

    /**
     * 获取人脸情绪置信度
     *
     * @return 人脸情绪置信度
     */
    public float[] getEmotionConf() {
        // Returns the stored array itself; callers changing it change this result.
        return emotionConf;
    }

    /**
     * 设置人脸情绪置信度
     *
     * @param emotionConf 人脸情绪置信度
     */
    public void setEmotionConf(float[] emotionConf) {
        this.emotionConf = emotionConf;
    }

    /**
     * 获取人脸年龄
     *
     * @return 人脸年龄
     */
    public int getFaceAge() {
        // Defaults to 0 when unset. CHILD_AGE and NON_CHILD_AGE are the values this class names.
        return faceAge;
    }

    /**
     * 设置人脸年龄
     *
     * @param faceAge 人脸年龄
     */
    public void setFaceAge(int faceAge) {
        this.faceAge = faceAge;
    }

    /**
     * 获取回看状态
     *
     * @return 回看状态
     */
    public int getLookBackState() {
        return lookBackState;
    }

    /**
     * 设置回看状态
     *
     * @param lookBackState 回看状态
     */
    public void setLookBackState(int lookBackState) {
        this.lookBackState = lookBackState;
    }

    /**
     * 获取回看帧id
     *
     * @return 回看帧id
     */
    public int getLookBackFrameId() {
        return lookBackFrameId;
    }

    /**
     * 设置回看帧id
     *
     * @param lookBackFrameId 回看帧id
     */
    public void setLookBackFrameId(int lookBackFrameId) {
        this.lookBackFrameId = lookBackFrameId;
    }

    /**
     * 获取人脸区域id
     *
     * @return 人脸区域id
     */
    public int getFaceRectId() {
        return faceRectId;
    }

    /**
     * 设置人脸区域id
     *
     * @param faceRectId 人脸区域id
     */
    public void setFaceRectId(int faceRectId) {
        this.faceRectId = faceRectId;
    }
}
