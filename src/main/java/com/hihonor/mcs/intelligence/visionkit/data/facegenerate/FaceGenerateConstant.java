/*
 * Gathers the Bundle key strings, a service path and integer feature codes shared by the
 * face-generation data classes, with a private constructor so it is never instantiated.
 * FaceGenInputData refers to the BUNDLE_KEY_FACE_DATA_* constants on both its write and read
 * paths. Because both sides go through these constants, a changed string stays consistent only as
 * long as both ends of a Bundle exchange use the same build of this class. The last three ints are
 * distinct feature selectors, 0, 1 and 2, meant to be stored under PROCESS_FEATURE_TYPE.
 */
package com.hihonor.mcs.intelligence.visionkit.data.facegenerate;

/**
 * FaceGenerateConstant
 */
public class FaceGenerateConstant {

    /**
     * 私有构造方法，防止被实例化
     */
    private FaceGenerateConstant() {
    }

    /**
     * bundle key
     */
    public static final String BUNDLE_KEY_BITMAP = "bundle_key_bitmap";

    /**
     * 人脸生成服务sdk的bundle key
     */
    public static final String BUNDLE_KEY_FACE_GENERATE_DATA = "bundle_key_generate_data";

    /**
     * 人脸信息比对中人脸生成type
     */
    public static final String BUNDLE_KEY_FACE_GENERATE_DATA_TYPES = "bundle_key_generate_data_types";

    /**
     * 人脸信息比对中眼睛区域
     */
    public static final String BUNDLE_KEY_FACE_GENERATE_DATA_EYES_RECT = "bundle_key_generate_data_eyes_rect";

    /**
     * 人脸信息比对中人脸ID
     */
    public static final String BUNDLE_KEY_FACE_GENERATE_DATA_FACE_ID_REF = "bundle_key_generate_data_face_id_ref";

    /**
     * 人脸信息比对中人脸数据
     */
    public static final String BUNDLE_KEY_FACE_GENERATE_DATA_MESSAGE = "bundle_key_generate_data_face_message";

    /**
     * 人脸生成类型
     */
    public static final String BUNDLE_KEY_FACE_GENERATE_DATA_TYPES_KEY = "bundle_key_generate_data_types_key";
    /**
     * Value-side companion of BUNDLE_KEY_FACE_GENERATE_DATA_TYPES_KEY; the two strings differ only
     * in their suffix and must stay distinct so both can sit in one bundle.
     */
    public static final String BUNDLE_KEY_FACE_GENERATE_DATA_TYPES_VALUES = "bundle_key_generate_data_types_values";

    /**
     * 比对信息
     */
    public static final String BUNDLE_KEY_FACE_GENERATE_DATA_REF_MESS_INFO_KEY = "bundle_key_generate_data_ref_mess_info_key";
    /**
     * Value-side companion of the ref-mess-info key above; the same rule applies, and the two
     * strings must stay distinct.
     */
    public static final String BUNDLE_KEY_FACE_GENERATE_DATA_REF_MESS_INFO_VALUE = "bundle_key_generate_data_ref_mess_info_value";

    /**
     * Generic key/value pair for generate data; these differ from the _TYPES_ and _REF_MESS_INFO_
     * pairs only by suffix.
     */
    public static final String BUNDLE_KEY_FACE_GENERATE_DATA_KEY = "bundle_key_generate_data_key";
    public static final String BUNDLE_KEY_FACE_GENERATE_DATA_VALUE = "bundle_key_generate_data_value";

    /**
     * Separate from BUNDLE_KEY_BITMAP and BUNDLE_KEY_FACE_DATA_BITMAP; the three strings are all
     * different, so three bitmaps can coexist in one bundle.
     */
    public static final String BUNDLE_KEY_FACE_GENERATE_DATA_BITMAP = "bundle_key_generate_data_bitmap";

    /**
     * bundle key
     */
    public static final String BUNDLE_KEY_FACE_GENERATE_TYPE = "bundle_key_face_generate_type";
    /**
     * From here through the quality-score key, these are the keys FaceGenInputData writes and
     * reads. Each string must be unique, or one field would silently overwrite another in the same
     * bundle.
     */
    public static final String BUNDLE_KEY_FACE_DATA_ID = "bundle_key_face_data_id";
    public static final String BUNDLE_KEY_FACE_DATA_PICTURE_ID = "bundle_key_face_data_picture_id";
    public static final String BUNDLE_KEY_FACE_DATA_YAW = "bundle_key_face_data_yaw";
    public static final String BUNDLE_KEY_FACE_DATA_ROLL = "bundle_key_face_data_roll";
    public static final String BUNDLE_KEY_FACE_DATA_PITCH = "bundle_key_face_data_pitch";
    public static final String BUNDLE_KEY_FACE_DATA_BOUNDING_BOX = "bundle_key_face_data_bounding_box";
    public static final String BUNDLE_KEY_FACE_DATA_FACE_LANDMARKS = "bundle_key_face_data_face_landmarks";
    public static final String BUNDLE_KEY_FACE_DATA_BODY_LANDMARKS = "bundle_key_face_data_body_landmarks";
    public static final String BUNDLE_KEY_FACE_DATA_FEATURES = "bundle_key_face_data_features";
    public static final String BUNDLE_KEY_FACE_DATA_BITMAP = "bundle_key_face_data_bitmap";
    public static final String BUNDLE_KEY_FACE_DATA_UUID = "bundle_key_face_data_uuid";
    public static final String BUNDLE_KEY_FACE_DATA_EYES_STATUS = "bundle_key_face_data_eyes_status";
    public static final String BUNDLE_KEY_FACE_DATA_EMOTION = "bundle_key_face_data_emotion";
    /**
     * This string omits the "data" segment that its neighbours carry. Code uses only the constant
     * name, so writer and reader still match.
     */
    public static final String BUNDLE_KEY_FACE_DATA_IS_OCCLUSION = "bundle_key_face_is_occlusion";

    /**
     * Version and quality-score keys follow the same naming pattern and are read back with
     * Bundle's default of null and 0 when absent.
     */
    public static final String BUNDLE_KEY_FACE_DATA_FACE_VERSION = "bundle_key_face_data_face_version";
    public static final String BUNDLE_KEY_FACE_DATA_FACE_QUALITY_SCORE = "bundle_key_face_data_face_quality_score";

    /**
     * bundle key
     */
    public static final String BUNDLE_KEY_FACE_DATA = "bundle_key_face_data";

    /**
     * bundle key
     */
    public static final String BUNDLE_KEY_FACE_DATA_FACE_ID_MAP = "bundle_key_face_data_face_id_map";

    /**
     * bundle key
     */
    public static final String BUNDLE_KEY_FACE_DATA_MAP = "bundle_key_face_data_map";

    /**
     * bundle key
     */
    public static final String BUNDLE_KEY_FACE_DATA_MAP_KEY = "bundle_key_face_data_map_key";

    /**
     * bundle key
     */
    public static final String BUNDLE_KEY_FACE_DATA_MAP_VALUES = "bundle_key_face_data_map_values";

    /**
     * 尺寸抽取的最大图像大小
     */
    public static final String BUNDLE_KEY_MAX_IMG_SIZE = "face_generate_input_max_img_size";

    /**
     * 尺寸抽取的最大人脸个数
     */
    public static final String BUNDLE_KEY_MAX_FACE_NUM = "face_generate_input_max_face_num";

    /**
     * session id
     */
    public static final String BUNDLE_KEY_SESSION_ID = "bundle_key_session_id";

    /**
     * 俯仰角，翻滚角，偏航角阈值范围
     */
    public static final String BUNDLE_KEY_FACE_POSE_THRESHOLD = "bundle_key_face_pose_threshold";
    /**
     * Per-axis range keys grouped under BUNDLE_KEY_FACE_POSE_THRESHOLD, one each for pitch, roll
     * and yaw.
     */
    public static final String BUNDLE_KEY_FACE_POSE_THRESHOLD_PITCH_RANGE = "bundle_key_face_pose_threshold_pitch_range";
    public static final String BUNDLE_KEY_FACE_POSE_THRESHOLD_ROLL_RANGE = "bundle_key_face_pose_threshold_roll_range";
    public static final String BUNDLE_KEY_FACE_POSE_THRESHOLD_YAW_RANGE = "bundle_key_face_pose_threshold_yaw_range";

    /** 生活照人脸识别风控类型 */
    public static final String BUNDLE_KEY_RISK_TYPE = "bundle_key_risk_type";

    /** 生活照人脸识别风控url */
    public static final String IMAGE_RISK_CONTROL = "/aicloud/data-analysis/ida-cv-scheduler/cv-serving/v1/image-risk-control";

    /** 功能参数 */
    public static final String PROCESS_FEATURE_TYPE = "process_type";

    /** 尺寸抽取特征 */
    public static final int FEATURE_GET_GENERATE_FACE_TYPE = 0;

    /** 标准化生活照尺寸抽取接口 */
    public static final int FEATURE_GENERATE_FACE = 1;

    /** 生活照检测风控 */
    public static final int FEATURE_GET_RISK_TYPE = 2;
}
