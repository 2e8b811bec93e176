/*
 * Holds the string keys that code on both sides of a Bundle uses to store and read entries,
 * grouped by feature: faces, code scanning, CLIP labels, erasing, OCR, document scanning, image
 * quality, multi-object detection and others. The class has only public static final String fields
 * and a private constructor, so it is never instantiated and holds no state. A Bundle stores each
 * constant's value, not its name, and lookups match that value exactly, case included. Because the
 * fields are compile-time constants, the Java compiler copies their values into the classes that
 * reference them, so a changed value reaches those classes only when they are recompiled.
 */
package com.hihonor.mcs.intelligence.visionkit.data;

/**
 * This is a constant class defined for bundle keys.
 */
public class BundleKey {
    /**
     * 私有构造函数，禁止实例化
     */
    private BundleKey() {
    }

    /**
     * bundle_input_image
     */
    public static final String INPUT_IMAGE_KEY = "input_image_key";

    /**
     * bundle_output_face_cluster
     */
    public static final String OUTPUT_FACE_CLUSTER_KEY = "output_face_cluster_key";

    /**
     * bundle_input_face_cluster
     */
    public static final String INPUT_FACE_CLUSTER_KEY = "input_face_cluster_key";

    /**
     * bundle_key_input_face
     */
    public static final String INPUT_FACE_KEY = "input_face_key";

    /**
     * bundle_input_function 在摄像头打开到关闭过程中透传的数据
     */
    public static final String INPUT_FUNCTION_KEY = "input_function_key";

    /**
     * bundle_input_extra_info 基础能力加载对外输出的数据
     */
    public static final String BASE_EXTRA_INFO_KEY = "base_extra_info_key";

    /**
     * bundle_input_extra_info 智能能力传入端侧推理的入参
     */
    public static final String PROCESS_EXTRA_INFO_KEY = "process_extra_info_key";

    /**
     * bundle_input_image_byte 相机帧数据的byte数组
     */
    public static final String INPUT_IMAGE_BYTE_KEY = "input_image_byte_key";

    /**
     * 输出的人脸检测结果
     */
    public static final String OUTPUT_FACE_DETECT = "outPut_face_detect";

    /**
     * 指令识别结果Intent
     */
    public static final String BUNDLE_KEY_RESULT_INTENT = "bundle_key_result_intent";

    /**
     * 端侧AI能力加载资源信息
     */
    public static final String RESOURCE_INFO_KEY = "resource_info";

    /**
     * 端侧AI能力加载的客户端信息
     */
    public static final String CLIENT_INFO_KEY = "client_info";

    /**
     * 端侧AI能力加载时，同一个客户端多个加载的资源信息
     */
    public static final String RESOURCE_INFO_LIST_KEY = "resource_info_list";

    /**
     * 端侧AI能力加载时，多个加载业务和业务的资源信息列表，加载失败时，用于保存加载失败业务和对应加载资源。
     */
    public static final String CLIENT_INFO_LIST_KEY = "client_info_list";

    /**
     * 客户端死亡监听的Binder
     */
    public static final String CLIENT_DIED_BINDER_KEY = "client_died_binder";

    /**
     * 扫码检测结果
     */
    public static final String BUNDLE_KEY_CODE_SCAN_RESULT = "bundle_key_code_scan_result";

    /**
     * 扫码结果的码类型
     */
    public static final String BUNDLE_KEY_CODE_TYPE = "bundle_key_code_type";

    /**
     * 扫码结果的码值
     */
    public static final String BUNDLE_KEY_CODE_VALUE = "bundle_key_code_value";

    /**
     * CLIP标签相关key
     */
    public static final String BUNDLE_KEY_CLIP_LABEL_RESULT = "bundle_key_clip_label_result";
    /**
     * The CLIP keys share the bundle_key_clip prefix but follow no fixed pattern after it, so
     * reference the constants rather than building strings from their names. A lookup under any
     * other string finds nothing, and Bundle getters then return null or their default.
     */
    public static final String BUNDLE_KEY_CLIP_LABEL_CONTENTS = "bundle_key_clip_label_contents";
    public static final String BUNDLE_KEY_CLIP_LABEL_DETECT_INFO = "bundle_key_clip_detect_info";
    public static final String BUNDLE_KEY_CLIP_LABEL_MODEL_VERSION = "bundle_key_clip_label_model_version";
    public static final String CLIP_PACKAGE_FEATURE_MODEL_MAP = "clip_package_feature_model_map";

    /**
     * 扫码-输入图像数据的写入和读取dfx打点中的key值
     */
    public static final String CODE_SCAN_IMG_WIDTH = "width";
    /**
     * These code-scan logging keys use short unprefixed values such as width and height. If a
     * Bundle also holds another width entry, a second put under the same string replaces the
     * first, so the last writer wins.
     */
    public static final String CODE_SCAN_IMG_HEIGHT = "height";
    public static final String CODE_SCAN_IMG_ZOOM_RATIO = "zoomRatio";
    public static final String CODE_SCAN_IMG_MAX_ZOOM_RATIO = "maxZoomRatio";
    public static final String CODE_SCAN_IMG_IS_BITMAP = "isBitmap";
    public static final String CODE_SCAN_SCAN_RESULT = "scanResult";

    /**
     * 扫码——输入码类型和学习档位
     */
    public static final String BAR_CODE_FORMAT = "barcodeFormat";
    /**
     * These values are camelCase while most keys in the class are snake_case. Case is part of the
     * key, so barcodeFormat and barcode_format would be two separate entries.
     */
    public static final String RUN_MODE_TYPE = "runModeType";
    public static final String IS_OPEN_SOURCE_CODE_SCAN = "isOpenSourceCodeScan";

    /**
     * 人体mask
     */
    public static final String HUMAN_MASK = "human_mask";

    /**
     * 性别预测label和概率值
     */
    public static final String SEX_LABEL_RATE = "eraser_sex_label_rate";

    /**
     * AE的输入输出Key
     */
    public static final String AE_CONFIG = "ae_config";
    /**
     * The AE keys mix snake_case values (ae_config, ae_type) with camelCase ones. IMAGE_RECT's
     * value, imageRect, names no feature, so it is one entry shared by anything in the same Bundle
     * written under imageRect.
     */
    public static final String AE_TYPE = "ae_type";
    public static final String AE_RESULT = "aetheticsResult";
    public static final String IMAGE_RECT = "imageRect";

    /**
     * 图片子类型key
     */
    public static final String IMAGE_SEC_TYPE = "eraser_image_sec_type";

    /**
     * Mask类型key
     */
    public static final String MASK_TYPE = "eraser_mask_type";

    /**
     * 擦除开始坐标点
     */
    public static final String ERASER_START_POS = "eraser_start_pos";

    /**
     * 擦除结束坐标点
     */
    public static final String ERASER_END_POS = "eraser_end_pos";

    /**
     * 擦除类型
     */
    public static final String ERASER_TYPE = "eraser_type";

    /**
     * 擦除信息Bundle
     */
    public static final String ERASER_EXTRA_BUNDLE = "eraser_extra_bundle";

    /**
     * 擦除前一次编辑的图像
     */
    public static final String ERASER_BODY_EDIT = "eraser_body_edit";

    /**
     * 端云协同的sessionId
     */
    public static final String ERASER_CLIENT_SESSION_ID = "eraser_client_session_id";

    /**
     * 端云协同的clientImage
     */
    public static final String ERASER_CLOUD_CLIENT_IMAGE = "eraser_cloud_client_image";

    /**
     * 端云协同的clientMask
     */
    public static final String ERASER_CLOUD_CLIENT_MASK = "eraser_cloud_client_mask";

    /**
     * 端侧AI的clientImage
     */
    public static final String ERASER_SOLUTION_CLIENT_IMAGE = "eraser_solution_client_image";

    /**
     * 端侧AI的clientMask
     */
    public static final String ERASER_SOLUTION_CLIENT_MASK = "eraser_solution_client_mask";

    /**
     * 端侧分割的clientSessionId
     */
    public static final String CLIENT_SESSION_ID = "clientSessionId";

    /**
     * 打开遮罩时裁剪的图像起点坐标
     */
    public static final String ERASER_CORP_IMAGE_START_POSITION = "eraser_corp_image_start_position";

    /**
     * 固定宽高
     */
    public static final String FIX_HEIGHT = "fix_height";
    public static final String FIX_WIDTH = "fix_width";

    /**
     * 识文上屏显示的文字
     */
    public static final String COMMON_TEXT = "common_text";

    /**
     * 图文匹配相关的Key
     */
    public static final String IMAGE_TEXT_MATCH_IMAGE_INPUT = "image_text_match_image_input";
    /**
     * There are two input keys, one for the image and one for the text, and one output key. Their
     * values all start with image_text_match, so they cannot share an entry with the plain image
     * or text keys elsewhere in this class.
     */
    public static final String IMAGE_TEXT_MATCH_TEXT_INPUT = "image_text_match_text_input";
    public static final String IMAGE_TEXT_MATCH_OUTPUT = "image_text_match_output";

    /**
     * 语义分析结果的Key
     */
    public static final String IMAGE_STYLE_RESULT = "imageStyleDescriptResult";
    /**
     * Both semantic result values are camelCase without underscores, unlike the image_style_ keys
     * further down. So IMAGE_STYLE_RESULT and IMAGE_STYLE_ID address unrelated entries despite
     * their similar names.
     */
    public static final String IMAGE_CONTENT_DESCRIPT_RESULT = "imageContentDescriptResult";

    /**
     * 鉴黄鉴恐结果Key
     */
    public static final String SENSITIVE_RESULT = "sensitive_result";

    /**
     * 鉴黄鉴恐内容文本Key
     */
    public static final String SENSITIVE_TEXT_VALUE = "sensitive_text_value";

    public static final String SENSITIVE_WORD_MATCH_TYPE = "sensitive_match_type";

    /**
     * 文件PFD的Key值
     */
    public static final String TEXT_PFD = "text_pfd";
    /**
     * The two PFD keys have different values, so a TEXT_PFD entry and a LAYOUT_ENHANCE_PFD entry
     * can sit in the same Bundle.
     */
    public static final String LAYOUT_ENHANCE_PFD = "layout_enhance_pfd";

    /**
     * 图片版本适配传入资源
     */
    public static final String BITMAP_INPUT = "bitmap_input";
    /**
     * IMAGE_INPUT's value, image_input, differs from INPUT_IMAGE_KEY's value, input_image_key, so
     * data stored under one is not found by a lookup under the other.
     */
    public static final String VIDEO_INPUT = "video_input";
    public static final String IMAGE_INPUT = "image_input";
    public static final String IMAGE_EXTEND_RESULT = "imageExtendResult";
    public static final String IMAGE_STYLE_PROCESS = "image_style_process";

    /**
     * 人脸防欺诈结果
     */
    public static final String FACE_FRAUD_EXTRACT_INFO = "face_fraud_extraInfo";
    /**
     * FACE_FRAUD_EXTRACT_INFO's value mixes an underscore prefix with a camelCase tail. Use the
     * constant, since face_fraud_extra_info would be a different key.
     */
    public static final String FACE_FRAUD_RESULT = "face_fraud_result";

    public static final String TEXT_IMAGE_TYPE = "textImageType";
    public static final String IMAGE_EXTEND_IS_CANCEL = "imageExtendISCancel";

    /**
     * 美感相关key
     */
    public static final String FUN_VALUE_AESTHETICS_SCORE = "fun_value_aesthetics_score";
    /**
     * The three aesthetics keys are distinct from the AE keys above, so an AE_RESULT entry and an
     * AESTHETICS_SCORE_OUTPUT entry do not overwrite one another.
     */
    public static final String AESTHETICSFULL_MODEL_VERSION = "aestheticsfull_model_version";
    public static final String AESTHETICS_SCORE_OUTPUT = "aesthetics_score_output";

    /**
     * 长焦增强相关key
     */
    public static final String KEY_INPUT_TELEPHOTO_ENHANCE = "key_input_telephoto_enhance";
    public static final String KEY_OUTPUT_TELEPHOTO_ENHANCE = "key_input_telephoto_enhance";
    public static final String KEY_ENHANCER_MODEL = "key_enhancer_model";

    /**
     * 相册模糊检测Key
     */
    public static final String IS_AUTHORIZATION = "isAuthorization";
    public static final String SCALE_OFFSET = "scale_offset";

    /**
     * 文字弧形矫正的Key
     */
    public static final String TEXT_CONFIG_SHAPE = "text_config_TextShape";

    /**
     * 文字检测检测模式
     */
    public static final String TEXT_CONFIG_DETECT_MODE = "text_config_detect_mode";

    /**
     * 文字检测检测语言
     */
    public static final String TEXT_CONFIG_LANGUAGE = "text_config_language";

    /**
     * 端侧图片秒级擦除使用Key
     */
    public static final String PARCEL_FILE_DESCRIPTOR = "parcel_file_descriptor";
    /**
     * IMAGE_ROTATION is separate from IMAGE_EXTEND_ROTATE_ANGLE further down. The two values
     * differ, so a rotation written under one is not seen under the other.
     */
    public static final String IMAGE_ROTATION = "image_rotation";

    /**
     * 端侧多form数据结构体参数协议使用Key
     */
    public static final String BITMAP_FORMAT = "bitmap_format";
    /**
     * BITMAP_SCALE_RATIO differs from SCALE_RATIO_FOR_RESIZE and from the RATIO_SCALE_X and
     * RATIO_SCALE_Y keys below; each names its own entry.
     */
    public static final String BITMAP_SCALE_RATIO = "bitmap_scale_ratio";

    /**
     * 识图/识文图像翻译结果key
     */
    public static final String TEXT_RESULT_CODE = "textResultCode";
    /**
     * These OCR result keys use short generic values such as value, rect, lines and blocks. In a
     * Bundle that mixes them with other data, a put replaces any entry with the same string, so
     * the last put under, say, value is the one a reader gets.
     */
    public static final String TEXT_PAGE_LANGUAGE = "pageLanguage";
    public static final String TEXT_BLOCKS = "blocks";
    public static final String TEXT_PARAGRAPH = "paragraph";
    public static final String TEXT_LINES = "lines";
    public static final String TEXT_ELEMENTS = "elements";
    public static final String TEXT_VALUE = "value";
    public static final String TEXT_RECT = "rect";
    public static final String TEXT_CORNER_POINTS = "cornerPoints";
    /**
     * The ID keys blockId, paragraphId and lineId differ from the container keys blocks, paragraph
     * and lines, so an ID entry and a container entry can sit in the same Bundle.
     */
    public static final String TEXT_BLOCK_ID = "blockId";
    public static final String TEXT_PARAGRAPH_ID = "paragraphId";
    public static final String TEXT_LINE_ID = "lineId";
    public static final String TEXT_DIRECTION = "direction";
    public static final String TEXT_PROBABILITY = "probability";
    public static final String TEXT_LANGUAGE_TYPE = "languageType";
    public static final String TEXT_POLY_POINTS = "polyPoints";

    /**
     * 识图/识文图像翻译结果key
     */
    public static final String LAYOUT_ENHANCE_RESULT_CODE = "layoutEnhanceResultCode";
    /**
     * The layout-enhance result keys have their own layoutEnhance or layoutResult values, separate
     * from TEXT_RESULT_CODE and RESULT_CODE, so a Bundle can carry all three result codes at once.
     */
    public static final String LAYOUT_ENHANCE_TEXT = "layoutEnhanceText";
    public static final String LAYOUT_ENHANCE_IMAGE = "layoutResultImage";

    /**
     * 图片类型检测模型
     */
    public static final String IMAGE_STYLE_ID = "image_style_id";
    /**
     * The four image-style values share the image_style_ prefix, which keeps them apart from
     * IMAGE_STYLE_RESULT above, whose value is imageStyleDescriptResult.
     */
    public static final String IMAGE_STYLE_CANCEL = "image_style_cancel";
    public static final String IMAGE_STYLE_QUERY_LIST = "image_style_query_list";
    public static final String IMAGE_STYLE_DETECT_FUNC = "image_style_detect_func";

    /**
     * 端侧图像质量评估版本适配传入资源
     */
    public static final String IMAGE_QUALITY_SHARE_MEMORY = "image_quality_share_memory";
    /**
     * The image quality keys all carry the image_quality_ prefix, so the bundle result and the
     * plain result are two entries that a reader fetches separately.
     */
    public static final String IMAGE_QUALITY_BUNDLE_RESULT = "image_quality_bundle_result";
    public static final String IMAGE_QUALITY_RESULT = "image_quality_result";
    public static final String IMAGE_QUALITY_INSPECT_FUNC = "image_quality_inspect_func";

    /**
     * 多任务跳转实体类
     */
    public static final String KEY_TASK_ID = "taskId";
    /**
     * KEY_TASK_ID's value, taskId, is camelCase while KEY_URI's is key_uri. Only the constant's
     * value reaches the Bundle, not the KEY_ prefix of its name.
     */
    public static final String KEY_URI = "key_uri";

    /**
     * VisionKit 多任务组合填充配置项
     */
    public static final String TEXT_TASK_TYPE = "ocr_task_type";
    /**
     * TEXT_TASK_TYPE's value starts with ocr_ and TEXT_MATCH_SCOPE_TYPE's ends in scene_type_key.
     * Lookups must use these exact strings, so always go through the constants.
     */
    public static final String TEXT_MATCH_SCOPE_TYPE = "text_match_scene_type_key";
    public static final String FUN_VALUE_DOC_SCAN_WARP = "fun_value_doc_scan_warp";

    /**
     * 文本匹配相关key
     */
    public static final String TEXT_MATCH_MAX_TEXT_LENGTH_KEY = "ext_match_max_text_length";
    public static final String TEXT_MATCH_SEMANTIC_MATCH_IMAGE_FEATURES = "text_match_semanticMatch_imageFeatures";
    public static final String TEXT_MATCH_TIME_LABEL = "ext_match_time_label";
    public static final String TEXT_MATCH_TOP_NUM_INPUT_KEY = "ext_match_top_num_input";

    public static final String RATIO_SCALE_X = "ratio_scale_x";
    public static final String RATIO_SCALE_Y = "ratio_scale_y";

    public static final String CHIP_ALGORITHM_UUID = "chip_algorithm_uuid";
    public static final String CHIP_ALGORITHM_QUERY_ABILITY_LIST = "chip_algorithm_query_ability_list";
    public static final String CHIP_ALGORITHM_DETECT_FUNC = "chip_algorithm_detect_func";

    public static final String KEY_CANCEL_TASK_CODE = "key_cancel_task_code";

    /**
     * 识图结果码
     */
    public static final String VISION_LAYOUT_RESULT = "vision_layout_result";

    /**
     * 文档扫描矫正
     */
    public static final String DOC_IMAGE_WARP_RATIOPX = "doc_image_warp_ratioX";
    /**
     * The warp keys use mixed case inside their values (ratioX, ratioY, PWH). Case is part of the
     * key, so lower-casing them gives different entries.
     */
    public static final String DOC_IMAGE_WARP_RATIOPY = "doc_image_warp_ratioY";
    public static final String DOC_IMAGE_WARP_MATRIX = "doc_image_warp_matrix";
    public static final String DOC_IMAGE_WARP_PARAM = "doc_image_warp_param";
    public static final String DOC_IMAGE_WARP_PWH = "doc_image_warp_PWH";

    /**
     * DOC_END_RESULT and DOC_FILTER_RESULT are entries distinct from DOC_IMAGE_WARP_RESULT, so a
     * Bundle can carry the warp, end and filter results together.
     */
    public static final String DOC_IMAGE_WARP_RESULT = "doc_image_warp_result";
    public static final String DOC_END_RESULT = "doc_end_result";
    public static final String DOC_FILTER_RESULT = "doc_filter_result";
    public static final String DOC_FILTER_TYPE = "doc_filter_type";

    /**
     * 文档扫描功能值
     */
    public static final String FUN_VALUE_DOC_SCAN = "fun_value_doc_scan";
    /**
     * Some document scan keys below begin with a capital D in their values. So getString with
     * doc_scan_mode misses an entry stored under DOC_SCAN_MODE, whose value is Doc_scan_mode, and
     * returns null.
     */
    public static final String FUN_VALUE_DOC_SCAN_END = "fun_value_doc_scan_end";
    public static final String FUN_VALUE_DOC_SCAN_FILTER = "fun_value_doc_scan_filter";

    /**
     * 文档扫描
     */
    public static final String DOC_SCAN_MODE = "Doc_scan_mode";

    /**
     * 文档扫描状态
     */
    public static final String DOC_SCAN_STATUS = "Doc_scan_status";

    /**
     * 文档扫描、会话ID
     */
    public static final String DOC_SCAN_SESSION_ID = "doc_scan_session_ID";

    /**
     * 文档扫描、四角坐标
     */
    public static final String DOC_SCAN_COORDS = "Doc_scan_coords";

    /**
     * 文档扫描矫正接口
     */
    public static final String DOC_IMAGE_WARP_IS_RM_SHADOW = "doc_image_is_RMShadow";

    /**
     * ocr端侧模型预加载
     */
    public static final String PRELOAD_CODE_FUNC = "key_preload_code_func";

    /**
     * OCR结果与图像尺寸相关key
     */
    public static final String TEXT_OCR_RESULT = "text_ocr_result";
    /**
     * MAX_HEIGHT, MAX_WIDTH, ORIGIN_HEIGHT and ORIGIN_WIDTH have no ocr part in their values, so
     * any other write of max_height or origin_width into the same Bundle replaces the earlier
     * value.
     */
    public static final String MIN_WIDTH_FOR_OCR = "min_width_for_ocr";
    public static final String MAX_HEIGHT = "max_height";
    public static final String MAX_WIDTH = "max_width";
    public static final String TARGET_HEIGHT_FOR_OCR = "target_height_for_ocr";
    public static final String TARGET_WIDTH_FOR_OCR = "target_width_for_ocr";
    public static final String ORIGIN_HEIGHT = "origin_height";
    public static final String ORIGIN_WIDTH = "origin_width";
    public static final String SCALE_RATIO_FOR_RESIZE = "scale_ratio_for_resize";

    /**
     * preload_code
     */
    public static final String PRELOAD_CODE_BYTE_ARRAY_HEIGHT = "preloadCodeByteArrayHeight";
    /**
     * The preload code keys are camelCase with a common preloadCode prefix. The info list key is
     * separate from the single info keys, so a Bundle can hold both.
     */
    public static final String PRELOAD_CODE_BYTE_ARRAY_WIDTH = "preloadCodeByteArrayWidth";
    public static final String PRELOAD_CODE_BYTE_ARRAY_NV21 = "preloadCodeByteArrayNv21";
    public static final String PRELOAD_CODE_INFO_CODE_ZOOM_VALUE = "preloadCodeInfoCodeZoomValue";
    public static final String PRELOAD_CODE_INFO_CODE_TYPE = "preloadCodeInfoCodeType";
    public static final String PRELOAD_CODE_INFO_DECODE_STR = "preloadCodeInfoDecodeStr";
    public static final String PRELOAD_CODE_INFO_CODE_POSITION = "preloadCodeInfoCodePosition";
    public static final String PRELOAD_CODE_INPUT_IMG_FORMAT = "preloadCodeInputImgFormat";
    public static final String PRELOAD_CODE_INFO_BUNDLE_LIST = "preloadCodeInfoBundleList";

    /**
     * image_extend
     */
    public static final String IMAGE_EXTEND_ROTATE_ANGLE = "imageExtendRotateAngle";
    /**
     * The four side keys and the rotate angle are each their own entry. A side that was never put
     * reads back as whatever default the getter returns for a missing key.
     */
    public static final String IMAGE_EXTEND_TOP = "imageExtendTop";
    public static final String IMAGE_EXTEND_BOTTOM = "imageExtendBottom";
    public static final String IMAGE_EXTEND_LEFT = "imageExtendLeft";
    public static final String IMAGE_EXTEND_RIGHT = "imageExtendRight";

    /**
     * multi_objects
     */
    public static final String FUN_MULTI_OBJECTS_DETECT = "fun_multi_objects_detect";
    /**
     * The multi-object keys mirror several preloadCode keys (height, width, nv21, position, input
     * format, info list), but in snake_case with a multi_objects_ prefix, so the two sets never
     * share entries.
     */
    public static final String MULTI_OBJECTS_BUNDLE_SHARE_MEMORY = "multi_objects_bundle_share_memory";
    public static final String MULTI_OBJECTS_BYTE_ARRAY_HEIGHT = "multi_objects_byte_array_height";
    public static final String MULTI_OBJECTS_BYTE_ARRAY_WIDTH = "multi_objects_byte_array_width";
    public static final String MULTI_OBJECTS_BYTE_ARRAY_NV21 = "multi_objects_byte_array_nv21";
    public static final String MULTI_OBJECTS_INFO_OBJECT_POSITION = "multi_objects_info_object_position";
    public static final String MULTI_OBJECTS_INPUT_IMG_FORMAT = "multi_objects_input_img_format";
    public static final String MULTI_OBJECTS_INFO_BUNDLE_LIST = "multi_objects_info_bundle_list";

    /**
     * 版面分析与主体人物
     */
    public static final String FUN_VALUE_LAYOUT_ANALYSIS = "fun_value_layout_analysis";
    public static final String MAIN_CHARACTER_NUM = "main_character_num";
    public static final String MAIN_CHARACTER_RECT_LIST = "main_character_rect_list";

    /**
     * Client Direct
     */
    public static final String BUNDLE_KEY_ROUTER_SCENE = "bundle_key_router_scene";
    public static final String BUNDLE_KEY_FUNCTION_TYPE = "bundle_key_function_type";
    public static final String BUNDLE_KEY_IMAGE_HASH = "bundle_key_image_hash";

    /**
     * 图像特征提取与订单分类
     */
    public static final String FUN_VALUE_IMAGE_FEATURE_EXTRACT = "imageFeatureExtract";
    /**
     * The first two values are bare camelCase names, while FUN_VALUE_ORDER_CLASSIFY's value starts
     * with fun_. The FUN_VALUE_ prefix of the constant names is therefore not part of the strings.
     */
    public static final String FUN_VALUE_UPDATE_IMAGE_FEATURE = "updateImageFeature";
    public static final String FUN_VALUE_ORDER_CLASSIFY = "fun_order_classify";
    public static final String ORDER_CLASSIFY_OUTPUT = "order_classify_output";

    /**
     * 检测输入与通用结果
     */
    public static final String DETECT_TYPE = "detect_type";
    /**
     * RESULT_CODE's value, resultCode, is generic. TEXT_RESULT_CODE and LAYOUT_ENHANCE_RESULT_CODE
     * use other strings, so each result code is its own entry.
     */
    public static final String INPUT_DETECT_FEATURE = "input_detect_feature";
    public static final String INPUT_EXTRA_INFO = "input_extra_info";
    public static final String IS_LAST_FRAME = "is_last_frame";
    public static final String RESULT_CODE = "resultCode";
    public static final String MAX_BYTE_SIZE = "max_byte_size";

    /**
     * dfx打点的客户端信息
     */
    public static final String DFX_CLIENT_ID_KEY = "dfx_client_id";
    /**
     * The two dfx keys hold the client ID and package name under their own values, separate from
     * CLIENT_INFO_KEY's client_info entry.
     */
    public static final String DFX_PACKAGE_NAME_KEY = "dfx_package_name";

    /**
     * 等待与保活时间
     */
    public static final String PREPARE_WAIT_TIME = "prepare_wait_time";
    public static final String PROCESS_WAIT_TIME = "process_wait_time";
    public static final String MAX_KEEP_ALIVE_TIME = "max_keep_alive_time";
}
