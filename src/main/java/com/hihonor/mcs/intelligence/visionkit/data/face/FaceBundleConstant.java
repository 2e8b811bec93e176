/*
 * Declares the fixed string keys under which face results are put into and read from a Bundle:
 * detection output (face count, boxes, landmarks, occlusion, confidences), attributes such as age,
 * gender, emotion and mask, eye status, head angles, and facing direction. The writer and the
 * reader must use the same constant, because a Bundle lookup matches the exact string. The class
 * holds constants only and cannot be instantiated.
 */
package com.hihonor.mcs.intelligence.visionkit.data.face;

/**
 * 人脸功能一体化常量
 */
public class FaceBundleConstant {

    // 人脸一体化bundle value
    public static final String FACE_BUNDLE_KEY_FEATURE_RESULT = "face_bundle_feature_result";


    /***********************************人脸检测结果***************************************/
    public static final String FACE_BUNDLE_KEY_FACE_NUM = "face_bundle_face_num"; //人脸数量
    /**
     * The key text must stay identical on both sides; a key spelled differently finds no entry,
     * and the Bundle getter then falls back to its default value.
     */
    public static final String FACE_BUNDLE_KEY_SCORE_LEVEL = "face_bundle_score_level"; //人脸置信度
    public static final String FACE_BUNDLE_KEY_FACE_FEATURE = "face_bundle_face_feature"; //人脸框和轮廓点
    /**
     * Separate from the score-level key above, so a box confidence and an overall score can sit in
     * the same Bundle without overwriting each other.
     */
    public static final String FACE_BUNDLE_KEY_FACE_RECT_CONFIDENCE = "face_bundle_face_rect_confidence_level";
    /**
     * Distinct from the landmark-position and five-landmark keys further down; each string names
     * its own Bundle entry.
     */
    public static final String FACE_BUNDLE_KEY_LAND_MARKS = "face_bundle_land_marks";
    /**
     * Kept under its own key, so this entry can be present or absent independently of the landmark
     * entry.
     */
    public static final String FACE_BUNDLE_KEY_LAND_MARK_OCCLUSION = "face_bundle_land_mark_occlusion";
    /**
     * The value mixes upper and lower case, and Bundle keys are case-sensitive, so readers should
     * use this constant rather than retype the string; it also names a different entry from the
     * face-rect-beauty key.
     */
    public static final String FACE_BUNDLE_KEY_FACE_RECT = "face_bundle_key_Face_Rect";
    /**
     * Separate from both score keys above; putting a value here leaves those entries unchanged.
     */
    public static final String FACE_BUNDLE_KEY_PROBABILITY = "face_bundle_key_probability";

    // 【保持不变】人脸框亮屏标签提效共用bundle;FaceRect的具体值，包含左上和右下坐标
    public static final String FACE_BUNDLE_KEY_FACE_RECT_BEAUTY = "face_bundle_key_faceRectBeauty";
    // 【保持不变】人脸框亮屏标签提效共用bundle;人脸的ID
    public static final String FACE_BUNDLE_KEY_ID = "face_bundle_key_face_id";
    // 【保持不变】人脸框亮屏标签提效共用bundle;人脸关键点
    public static final String FACE_BUNDLE_KEY_LANDMARK_POSITIONF = "face_bundle_key_landmark_positionF";
    // 【保持不变】人脸框亮屏标签提效共用bundle;人脸图片质量分
    public static final String FACE_BUNDLE_KEY_QUALITY_SCORE = "face_bundle_key_qualityScore";
    // 【保持不变】人脸框亮屏标签提效共用bundle;五官关键点位置
    public static final String FACE_BUNDLE_KEY_FIVE_LANDMARK_POSITION = "face_bundle_key_five_landmark_position";
    // 【保持不变】人脸框亮屏标签提效共用bundle;五官关键点
    public static final String FACE_BUNDLE_KEY_FIVE_LANDMARKS = "face_bundle_key_five_Landmarks";
    // 【保持不变】人脸框亮屏标签提效共用bundle;五官关键点类型
    public static final String FACE_BUNDLE_KEY_FIVE_LANDMARK_TYPE = "face_bundle_key_five_landmark_type";

    // 【保持不变】年龄性别估计共用bundle;性别
    public static final String FACE_BUNDLE_KEY_GENDER = "face_bundle_key_gender";
    // 【保持不变】年龄性别估计共用bundle;年龄
    public static final String FACE_BUNDLE_KEY_AGE = "face_bundle_key_age";
    // 【保持不变】年龄性别估计共用bundle;未成年人
    public static final String FACE_BUNDLE_KEY_UNDERAGE = "face_bundle_key_underage";
    // 【保持不变】年龄性别估计共用bundle;年龄概率分布
    public static final String FACE_BUNDLE_KEY_AGE_PROB_DISTRIBUTION = "face_bundle_age_prob_distribution";
    // 【保持不变】年龄性别估计共用bundle;性别置信度
    public static final String FACE_BUNDLE_KEY_GENDERCONFIDENCELEVEL = "face_bundle_key_genderConfidenceLevel";
    // 【保持不变】年龄性别估计共用bundle;未成年人置信度
    public static final String FACE_BUNDLE_KEY_UNDERAGECONFIDENCELEVEL = "face_bundle_key_underageConfidenceLevel";
    // 【保持不变】年龄性别估计共用bundle;年龄特征
    public static final String FACE_BUNDLE_KEY_AGE_FEATURE = "face_bundle_age_feature";


    // 【保持不变】表情识别共用bundle;表情
    public static final String FACE_BUNDLE_KEY_EMOTION = "face_bundle_key_emotion";
    // 【保持不变】表情识别共用bundle;表情概率
    public static final String FACE_BUNDLE_KEY_EMOTION_TYPE = "face_bundle_key_emotion_type";
    // 【保持不变】口罩检测共用bundle，是否有口罩
    public static final String FACE_BUNDLE_KEY_MASK = "face_bundle_key_mask";

    // 【保持不变】人脸状态检测共用bundle
    // 眼睛状态
    public static final String FACE_BUNDLE_KEY_EYE_STATUS = "face_bundle_eye_status";
    // 左眼状态
    public static final String FACE_BUNDLE_KEY_LEFT_EYE_STATUS = "face_bundle_key_left_eye_status";
    // 左眼状态置信度
    public static final String FACE_BUNDLE_KEY_LEFT_EYE_STATUS_CONF = "face_bundle_key_left_eye_status_conf";
    // 右眼状态
    public static final String FACE_BUNDLE_KEY_RIGHT_EYE_STATUS = "face_bundle_key_right_eye_status";
    // 右眼状态置信度
    public static final String FACE_BUNDLE_KEY_RIGHT_EYE_STATUS_CONF = "face_bundle_key_right_eye_status_conf";
    // 人脸状态分数
    public static final String FACE_BUNDLE_KEY_SCORE = "face_bundle_key_score";
    // Yaw of human face in this frame.
    public static final String FACE_BUNDLE_KEY_YAW = "face_bundle_key_yaw";
    // 俯仰角 Pitch of human face in this frame.
    public static final String FACE_BUNDLE_KEY_PITCH = "face_bundle_key_pitch";
    // Roll of human face in this frame.
    public static final String FACE_BUNDLE_KEY_ROLL = "face_bundle_key_roll";


    // 【保持不变】人脸姿态检测共用bundle，Yaw, Pitch, Roll
    public static final String FACE_BUNDLE_KEY_ROLL_CHIP = "face_bundle_roll_from_chip";
    /**
     * Angles marked as coming from the chip use their own keys, so they can be stored next to the
     * plain yaw, pitch and roll keys in one Bundle without replacing them.
     */
    public static final String FACE_BUNDLE_KEY_PITCH_CHIP = "face_bundle_pitch_from_chip";
    // Yaw of human face in this frame.
    public static final String FACE_BUNDLE_KEY_YAW_CHIP = "face_bundle_yaw_from_chip";

    /***********************************人脸姿态检测结果***************************************/
    public static final String FACE_BUNDLE_KEY_FACE_DIRECTION = "face_bundle_face_direction"; //人脸面向信息

    /**
     * The private constructor stops instances from being created outside the class; callers use
     * the static fields directly.
     */
    private FaceBundleConstant() {}
}
