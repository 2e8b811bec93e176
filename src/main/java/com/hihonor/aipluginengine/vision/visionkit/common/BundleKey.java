/*
 * Holds the String keys that the vision features use to put values into an android.os.Bundle and
 * read them back, plus two int constants, 0 and 1. There are no methods or state, and the private
 * constructor blocks instances, so every member is reached statically. A Bundle finds an entry
 * only by an equal, case-sensitive string. A writer and its reader must therefore use the same
 * constant. Two constants with the same value name one slot, so a put under either replaces what
 * the other stored.
 */
package com.hihonor.aipluginengine.vision.visionkit.common;

/**
 * 基础配置Bundle key
 */
public class BundleKey {
    /**
     * LEVEL
     */
    public static final String LEVEL = "level";

    /**
     * ORIGIN_WIDTH
     */
    public static final String ORIGIN_WIDTH = "origin_width";

    /**
     * ORIGIN_HEIGHT
     */
    public static final String ORIGIN_HEIGHT = "origin_height";

    /**
     * YUV_ROTATION_TYPE
     */
    public static final String YUV_ROTATION_TYPE = "yuv_rotation_type";

    /**
     * 文档扫描图片校正矩阵信息
     */
    public static final String DOC_IMAGE_WARP_MATRIX = "doc_image_warp_matrix";

    /**
     * 文档扫描图片校正结果
     */
    public static final String DOC_IMAGE_WARP_RESULT = "doc_image_warp_result";

    /**
     * 文档扫描图片校正传入参数
     */
    public static final String DOC_IMAGE_WARP_PARAM = "doc_image_warp_param";

    /**
     * 文档扫描图片校正传入四角坐标
     */
    public static final String DOC_IMAGE_WARP_PCOORD = "doc_image_warp_pcoord";

    /**
     * DOC_IMAGE_WARP_PWH
     */
    public static final String DOC_IMAGE_WARP_PWH = "doc_image_warp_PWH";

    /**
     * DOC_IMAGE_WARP_RATIOPX
     */
    public static final String DOC_IMAGE_WARP_RATIOPX = "doc_image_warp_ratioX";

    /**
     * DOC_IMAGE_WARP_RATIOPY
     */
    public static final String DOC_IMAGE_WARP_RATIOPY = "doc_image_warp_ratioY";

    /**
     * DOC_IMAGE_WARP_IS_RM_SHADOW
     */
    public static final String DOC_IMAGE_WARP_IS_RM_SHADOW = "doc_image_is_RMShadow";

    // 构图相关Key
    public static final String COMPOSITION_SCREEN_CLOCK_STYLE = "image_composition_clock_style";
    /**
     * Every composition key from CLOCK_STYLE down to OVER_LAP_RATIO stores a value that starts
     * with "image_composition_", which keeps it apart from the other features' strings. A new key
     * must not reuse any existing value, or its put would overwrite another feature's entry in a
     * shared Bundle.
     */
    public static final String COMPOSITION_SCREEN_CLOCK_RECT = "image_composition_clock_rect";
    /**
     * The stored string is "image_composition_is_depth_filed", so code that reads this entry by a
     * string literal instead of the constant must spell it exactly that way.
     */
    public static final String COMPOSITION_SCREEN_IS_DEPTH_OF_FILED = "image_composition_is_depth_filed";
    public static final String COMPOSITION_SCREEN_FORCE_COMPOSE = "image_composition_force_compose";
    public static final String COMPOSITION_SCREEN_SCREEN_INFO = "image_composition_screen_info";
    public static final String COMPOSITION_SCREEN_MIN_BODY_RATIO = "image_composition_min_body_ratio";
    public static final String COMPOSITION_SCREEN_MIN_SIZE = "image_composition_min_size";
    /**
     * The value writes "over_lap" with an underscore. A lookup of
     * "image_composition_overlap_ratio" finds nothing, and the Bundle getter then returns its
     * default, such as 0 for getInt or null for getString.
     */
    public static final String COMPOSITION_SCREEN_OVER_LAP_RATIO = "image_composition_over_lap_ratio";

    /**
     * These three keys use camelCase values ("imageCompositionInputByteArray",
     * "imageCompositionInputInfo", "imageCompositionResultInfo"), unlike the snake_case
     * composition keys above. Matching is case-sensitive, so the capitals are part of each key.
     */
    public static final String IMAGE_COMPOSTION_INPUT_BYTE_ARRAY = "imageCompositionInputByteArray";

    public static final String IMAGE_COMPOSTION_INPUT_INFO = "imageCompositionInputInfo";

    public static final String IMAGE_COMPOSTION_RESULT_INFO = "imageCompositionResultInfo";

    /**
     * IMAGE_COMPOSTION_CROP_RULE
     */
    public static final String IMAGE_COMPOSTION_CROP_RULE = "image_composition_crop_rule";

    /**
     * IMAGE_COMPOSTION_NUM_INTEREST
     */
    public static final String IMAGE_COMPOSTION_NUM_INTEREST = "image_composition_num_interest";

    // smart title相关Key
    public static final String SMART_TITLE_INPUT_INFO = "smart_title_input_info";

    /**
     * Differs from SMART_TITLE_INPUT_INFO only by "result" in place of "input", so both can sit in
     * one Bundle without replacing each other.
     */
    public static final String SMART_TITLE_RESULT_INFO = "smart_title_result_info";

    /**
     * SMART_TITLE_IMG_SIZE
     */
    public static final String SMART_TITLE_IMG_SIZE = "smart_title_img_size";

    /**
     * SMART_TITLE_IMG_BITMAP
     */
    public static final String SMART_TITLE_IMG_BITMAP = "smart_title_img_bitmap";

    /**
     * SMART_TITLE_MASK_BYTE_ARR
     */
    public static final String SMART_TITLE_MASK_BYTE_ARR = "smart_title_mask_bitmap";

    /**
     * SMART_TITLE_WORD_NUM
     */
    public static final String SMART_TITLE_WORD_NUM = "smart_title_word_num";

    /**
     * SMART_TITLE_WORD_SIZE_ARR
     */
    public static final String SMART_TITLE_WORD_SIZE_ARR = "smart_title_word_size_arr";

    /**
     * SMART_TITLE_WORD_R
     */
    public static final String SMART_TITLE_WORD_R = "smart_title_word_R";

    /**
     * SMART_TITLE_WORD_G
     */
    public static final String SMART_TITLE_WORD_G = "smart_title_word_G";

    /**
     * SMART_TITLE_WORD_B
     */
    public static final String SMART_TITLE_WORD_B = "smart_title_word_B";

    /**
     * SMART_TITLE_LOCATION_X
     */
    public static final String SMART_TITLE_LOCATION_X = "smart_title_location_x";

    /**
     * SMART_TITLE_LOCATION_Y
     */
    public static final String SMART_TITLE_LOCATION_Y = "smart_title_location_y";

    /**
     * SMART_TITLE_BEST_INDEX
     */
    public static final String SMART_TITLE_BEST_INDEX = "smart_title_best_index";

    /**
     * SMART_TITLE_SHADOW_TAG
     */
    public static final String SMART_TITLE_SHADOW_TAG = "smart_title_shadow_tag";

    /**
     * SMART_TITLE_PROTECT_EDGE_SIZE
     */
    public static final String SMART_TITLE_PROTECT_EDGE_SIZE = "smart_title_protect_edge_size";

    /**
     * SMART_TITLE_FACE_RECTS
     */
    public static final String SMART_TITLE_FACE_RECTS = "smart_title_face_rects";

    /**
     * SMART_TITLE_IMAGE_ID
     */
    public static final String SMART_TITLE_IMAGE_ID = "smart_title_image_id";

    /**
     * IMAGE_LABEL_PFD
     */
    public static final String IMAGE_LABEL_PFD = "image_label_pfd";

    /**
     * TEXT_PFD
     */
    public static final String TEXT_PFD = "text_pfd";

    /**
     * IMAGE_PFD
     */
    public static final String IMAGE_PFD = "image_pfd";


    /**
     * LABEL_DETECT_FUNC
     */
    public static final String LABEL_DETECT_FUNC = "key_label_detect_func";

    /**
     * IMAGE_LABEL_DETECT_YUV_BYTE_ARRAY
     */
    public static final String IMAGE_LABEL_DETECT_YUV_BYTE_ARRAY = "key_image_label_detect_yuv_byte_array";

    /**
     * IMAGE_LABEL_DETECT_IS_RETURN_FEATURE
     */
    public static final String IMAGE_LABEL_DETECT_IS_RETURN_FEATURE = "key_image_label_detect_is_return_feature";

    /**
     * LABEL_SIMILARITY_REMOVAL_INPUT
     */
    public static final String LABEL_SIMILARITY_REMOVAL_INPUT = "label_similarity_removal_input";

    /**
     * LABEL_SIMILARITY_REMOVAL
     */
    public static final String LABEL_SIMILARITY_REMOVAL = "label_similarity_removal";


    /**
     * LABEL_DETECT_QUERY_ID_LIST
     */
    public static final String LABEL_DETECT_QUERY_ID_LIST = "label_detect_query_id_list";

    /**
     * LABEL_DETECT_QUERY_NAME_LIST
     */
    public static final String LABEL_DETECT_QUERY_NAME_LIST = "label_detect_query_name_list";


    /**
     * LABEL_CATEGORY_QUERY_LIST
     */
    public static final String LABEL_CATEGORY_QUERY_LIST = "label_category_query_list";


    /**
     * FEATURE_EXTRACT_SEMANTICS_TEXT_KEY
     */
    public static final String FEATURE_EXTRACT_SEMANTICS_TEXT_KEY = "feature_extract_search_text";

    /**
     * FEATURE_EXTRACT_SEMANTICS_IMAGE_FEATURE_KEY
     */
    public static final String FEATURE_EXTRACT_SEMANTICS_IMAGE_FEATURE_KEY = "feature_extract_search_image_feature";

    /**
     * FEATURE_EXTRACT_SEMANTICS_TEXT_FEATURE_KEY
     */
    public static final String FEATURE_EXTRACT_SEMANTICS_TEXT_FEATURE_KEY = "feature_extract_search_text_feature";


    // 文档扫描KEY
    public static final String DOC_SCAN_STATUS = "Doc_scan_status";

    /**
     * This value, like DOC_SCAN_STATUS and DOC_SCAN_MODE, begins with a capital "Doc_", while
     * DOC_SCAN_RESULT and DOC_SCAN_SESSIONID begin with "doc_". The literal "doc_scan_coords"
     * would therefore miss this entry.
     */
    public static final String DOC_SCAN_COORDS = "Doc_scan_coords";

    /**
     * 文档扫描结果类型
     */
    public static final String DOC_SCAN_RESULT = "doc_scan_result";

    /**
     * The stored string "Doc_scan_mode" is a separate entry from DETECT_MODE ("detect_mode") and
     * PROCESS_MODE ("process_mode").
     */
    public static final String DOC_SCAN_MODE = "Doc_scan_mode";

    /**
     * The value ends in an upper-case "ID" ("doc_scan_session_ID"), so a lower-case literal would
     * not match this entry.
     */
    public static final String DOC_SCAN_SESSIONID = "doc_scan_session_ID";

    /**
     * 多目标跟踪相关
     */
    public static final String VISION_TRACKER = "vision_tracker";

    /**
     * The three OCR tracker keys add "_ocr_..." suffixes to VISION_TRACKER's value
     * "vision_tracker", so each is a separate entry from the tracker key itself.
     */
    public static final String VISION_TRACKER_OCR_TRACKING_FLAG = "vision_tracker_ocr_tracking_flag";

    /**
     * The stored string ends in "force_tracking", not "force_ocr", so a reader that goes by the
     * string must use "vision_tracker_ocr_force_tracking".
     */
    public static final String VISION_TRACKER_OCR_FORCE_OCR_FLAG = "vision_tracker_ocr_force_tracking";

    public static final String VISION_TRACKER_OCR_RELEASE = "vision_tracker_ocr_release";

    /**
     * The face keys from here to FACE_CMP_SCORE all carry a "face_" prefix. The configuration keys
     * (FACE_CONFIGURATION, FACE_FEATURE_CONFIGURATION, FACE_CLUSTER_CONFIGURATION) differ by their
     * middle word, so each configuration gets its own entry.
     */
    public static final String FACE_CONFIGURATION = "face_configuration";

    public static final String FACE_DATA_TYPE = "face_data_type";

    public static final String FACE_RESULT_TYPE = "face_result_type";

    public static final String FACE_FEATURES = "face_features";

    public static final String FACE_FEATURE_CONFIGURATION = "face_feature_configuration";

    /**
     * FACE_CLUSTER, FACE_CLUSTER_CONFIGURATION and FACE_CLUSTER_INPUT are three distinct strings,
     * because each of the last two adds a suffix to "face_cluster".
     */
    public static final String FACE_CLUSTER = "face_cluster";

    public static final String FACE_CLUSTER_CONFIGURATION = "face_cluster_configuration";

    public static final String FACE_CLUSTER_INPUT = "face_cluster_input";

    /**
     * FACE_CMP_SAME_PERSON and FACE_CMP_SCORE are separate entries, so storing one does not set
     * the other.
     */
    public static final String FACE_CMP_SAME_PERSON = "face_cmp_same_person";

    public static final String FACE_CMP_SCORE = "face_cmp_score";

    /**
     * FACES ("faces") and FACES_YUV ("faces_YUV") drop the "face_" prefix. The "YUV" suffix is
     * upper case, and a literal lookup must match it.
     */
    public static final String FACES = "faces";

    public static final String FACES_YUV = "faces_YUV";

    /**
     * The plain "result_code" is a different entry from TEXT_RESULT_CODE ("textResultCode"), so a
     * value put under one is not seen under the other.
     */
    public static final String RESULT_CODE = "result_code";

    /**
     * The value is the upper-case "IS_LAST_FRAME", the same as the constant name, unlike the
     * lower-case values around it.
     */
    public static final String IS_LAST_FRAME = "IS_LAST_FRAME";
    /**
     * Max face nums.
     */
    public static final String FACE_MAX_FACE_NUM = "maxFaceNum";
    /**
     * landmark
     */
    public static final String LANDMARK = "land_mark";
    /**
     * face aspect ratio
     */
    public static final String FACE_ASPECT_RATIO = "AspectRatio";
    /**
     * face ratio
     */
    public static final String FACE_RATIO = "FaceRatio";
    /**
     * face top ratio
     */
    public static final String FACE_TOP_RATIO = "FaceTopRatio";
    /**
     * face attribute info
     */
    public static final String FACE_ATTRIBUTE = "faceAttribute_info";
    /**
     * face rating info
     */
    public static final String FACE_RATING = "faceRating_info";

    /**
     * Follows the same "face…_info" camelCase pattern as FACE_ATTRIBUTE and FACE_RATING. It is
     * distinct from FACE_INFO ("face_info"), declared further down.
     */
    public static final String FACE_POSTURE = "facePosture_info";

    /**
     * ENGINE_VERSION and CLIENT_VERSION are separate strings, so the two versions occupy different
     * entries.
     */
    public static final String ENGINE_VERSION = "engine_version";

    public static final String VIDEO_INPUT = "video_input";

    public static final String CLIENT_STATE = "client_state";

    public static final String CLIENT_VERSION = "client_version";

    public static final String CLIENT_PKG_NAME = "client_pkg_name";

    public static final String PROCESS_MODE = "process_mode";

    /**
     * Stored in upper case as "PARCEL_FILE_DESCRIPTOR". It is a different entry from
     * KEY_DATA_CLIENT_PFD, IMAGE_PFD, TEXT_PFD and IMAGE_LABEL_PFD, whose values are lower case.
     */
    public static final String PARCEL_FILE_DESCRIPTOR = "PARCEL_FILE_DESCRIPTOR";

    // 文本检测
    public static final String COMMON_TEXT = "common_text";

    /**
     * "label_detect" differs from LABEL_DETECT_FUNC ("key_label_detect_func") and from LABEL
     * ("label"), so all three are separate entries.
     */
    public static final String LABEL_DETECT = "label_detect";

    /**
     * The three image-quality keys share the "image_quality_" prefix, and INSPECT, GET_SHAKE and
     * GET_CLARITY each map to their own string.
     */
    public static final String IMAGE_QUALITY_INSPECT = "image_quality_inspect";

    public static final String IMAGE_QUALITY_GET_SHAKE = "image_quality_get_shake";

    public static final String IMAGE_QUALITY_GET_CLARITY = "image_quality_get_clarity";

    public static final String FRAME_RATE = "frame_rate";

    /**
     * FIX_HEIGHT and FIX_WIDTH are distinct from ORIGIN_HEIGHT and ORIGIN_WIDTH at the top and
     * from the MAX_ and MIN_ size keys further down, so one Bundle can hold all of these sizes at
     * once.
     */
    public static final String FIX_HEIGHT = "fix_height";

    public static final String FIX_WIDTH = "fix_width";

    /**
     * The values write "facedetection" and "humandetection" as single words, and a literal lookup
     * must match that spelling.
     */
    public static final String IS_FACEDETECTION_ON = "is_facedetection_on";

    public static final String IS_HUMANDETECTION_ON = "is_humandetection_on";

    /**
     * VISION_TEXT_CONFIG, CARD_CONFIG, TABLE_CONFIG and TEXT_CONFIG all store values that begin
     * with "ocr_", while CARD_TYPE has no such prefix.
     */
    public static final String VISION_TEXT_CONFIG = "ocr_vision_text_config";

    public static final String CARD_CONFIG = "ocr_card_config";

    public static final String CARD_TYPE = "card_type";

    /**
     * TABLE_CONFIG
     */
    public static final String TABLE_CONFIG = "ocr_table_config";

    /**
     * "ocr_text_config" differs from VISION_TEXT_CONFIG's "ocr_vision_text_config" only by the
     * word "vision", so the two are separate entries.
     */
    public static final String TEXT_CONFIG = "ocr_text_config";

    public static final String APP_TYPE = "app_type";

    public static final String VISION_SISR_CONFIG = "vision_sisr_config";

    public static final String OUTPUT_TYPE = "output_type";

    /**
     * The stored string is "vision_async_detect", and a reader that uses a literal needs that
     * spelling rather than the constant's name.
     */
    public static final String VISION_SYNCE_DETECT = "vision_async_detect";

    /**
     * DETECT_TYPE ("detect_type") is separate from LABELOBJECT_DETECT_TYPE, DETECT_MODE and
     * MANAGER_DETECT_MODE.
     */
    public static final String DETECT_TYPE = "detect_type";

    /**
     * SALIENCY_ORIGIN_WIDTH and SALIENCY_ORIGIN_HEIGHT store "saliency_originW" and
     * "saliency_originH", so they never collide with the generic ORIGIN_WIDTH and ORIGIN_HEIGHT
     * keys.
     */
    public static final String SALIENCY_RECTS = "saliency_rects";

    /**
     * SALIENCY_MASKS
     */
    public static final String SALIENCY_MASKS = "saliency_masks";

    /**
     * SALIENCY_ORIGIN_WIDTH
     */
    public static final String SALIENCY_ORIGIN_WIDTH = "saliency_originW";

    /**
     * SALIENCY_ORIGIN_HEIGHT
     */
    public static final String SALIENCY_ORIGIN_HEIGHT = "saliency_originH";

    /**
     * ROI
     */
    public static final String ROI = "roi";

    /**
     * The multiobject keys share the "multiobject_" prefix. MULTIOBJECT_RECTS and
     * MULTIOBJECT_RECTS_KEYS stay distinct through the "_keys" suffix.
     */
    public static final String MULTIOBJECT_RECTS = "multiobject_rects";

    public static final String MULTIOBJECT_RECTS_KEYS = "multiobject_rects_keys";

    public static final String MULTIOBJECT_INPUT_MODE = "multiobject_input_mode";

    /**
     * The value mixes cases as "labelObject_detect_type", and the capital O is part of the key.
     */
    public static final String LABELOBJECT_DETECT_TYPE = "labelObject_detect_type";

    /**
     * LANGUAGE ("language") is separate from TEXT_LANGUAGE_TYPE ("languageType"),
     * TEXT_PAGE_LANGUAGE ("pageLanguage") and CLOUD_LANGUAGE ("cloud_language").
     */
    public static final String LANGUAGE = "language";

    public static final String SUPPORT_LANGUAGE_LIST = "support_language_list";

    public static final String SCENE = "scene";

    public static final String LABEL = "label";

    /**
     * The layout keys store bare camelCase values with no feature prefix. That is why two of them
     * equal text keys further down.
     */
    public static final String VISION_LAYOUT_IMAGE_CATEGORY = "imageCategory";

    public static final String VISION_LAYOUT_SCREEN_BLOCKS = "screenBlocks";

    /**
     * Same string as TEXT_BLOCK_ID ("blockId"). Within one Bundle, a put under either constant
     * replaces the value stored under the other.
     */
    public static final String VISION_LAYOUT_BLOCK_ID = "blockId";

    public static final String VISION_LAYOUT_CHAT_BLOCKS = "chatBlocks";

    /**
     * Same string as TEXT_CORNER_POINTS ("cornerPoints"), so the two constants name the same
     * Bundle entry.
     */
    public static final String VISION_LAYOUT_CORNER_POINTS = "cornerPoints";

    /**
     * The chip algorithm keys share the "chip_algorithm_" prefix. This keeps the uuid, detect
     * function, detect result and ability-list query in separate entries.
     */
    public static final String CHIP_ALGORITHM_UUID = "chip_algorithm_uuid";

    public static final String CHIP_ALGORITHM_DETECT_FUNC = "chip_algorithm_detect_func";

    public static final String CHIP_ALGORITHM_DETECT_RESULT = "chip_algorithm_detect_result";

    public static final String CHIP_ALGORITHM_QUERY_ABILITY_LIST = "chip_algorithm_query_ability_list";

    /**
     * The text keys from here to TEXT_RESULT_CODE store short camelCase or one-word values such as
     * "blocks", "lines" and "value", with no feature prefix.
     */
    public static final String TEXT_DETECT_MODE = "textDetectMode";

    public static final String TEXT_IMAGE_TYPE = "textImageType";

    public static final String TEXT_LANGUAGE_TYPE = "languageType";

    public static final String TEXT_BLOCKS = "blocks";

    public static final String TEXT_LINES = "lines";

    public static final String TEXT_ELEMENTS = "elements";

    public static final String TEXT_PARAGRAPH = "paragraph";

    public static final String TEXT_VALUE = "value";

    /**
     * Shares "cornerPoints" with VISION_LAYOUT_CORNER_POINTS. A single Bundle holding both text
     * and layout data therefore has only one corner-points slot; nested Bundles keep their own.
     */
    public static final String TEXT_CORNER_POINTS = "cornerPoints";

    /**
     * Shares "blockId" with VISION_LAYOUT_BLOCK_ID, so the two values stay apart only when they
     * are written into different Bundle objects.
     */
    public static final String TEXT_BLOCK_ID = "blockId";

    public static final String TEXT_LINE_ID = "lineId";

    public static final String TEXT_PARAGRAPH_ID = "paragraphId";

    public static final String TEXT_RECT = "rect";

    public static final String TEXT_DIRECTION = "direction";

    public static final String TEXT_PROBABILITY = "probability";

    public static final String TEXT_PAGE_LANGUAGE = "pageLanguage";

    public static final String TEXT_RESULT_CODE = "textResultCode";

    /**
     * TABLE_CONTENT ("table_content") is a different string from TABLE_CONFIG
     * ("ocr_table_config").
     */
    public static final String TABLE_CONTENT = "table_content";

    public static final String CURVE_SUPPORT = "curve_support";

    // cloud general text
    public static final String CLOUD_RESULT = "cloud_result";

    /**
     * CLOUD_TIME and CLOUD_TIMEZONE differ only by the "zone" suffix, so they are separate
     * entries.
     */
    public static final String CLOUD_TIME = "cloud_time";

    public static final String CLOUD_TIMEZONE = "cloud_timezone";

    public static final String CLOUD_LANGUAGE = "cloud_language";

    public static final String CLOUD_DEVICEID = "cloud_deviceid";

    /**
     * The value is just "client_pfd". The "KEY_DATA" part lives only in the constant's name.
     */
    public static final String KEY_DATA_CLIENT_PFD = "client_pfd";
    /**
     * detect mode
     */
    public static final String DETECT_MODE = "detect_mode";
    /**
     * manager detect mode
     */
    public static final String MANAGER_DETECT_MODE = "manager_detect_mode";

    /**
     * bitmap input
     */
    public static final String BITMAP_INPUT = "bitmap_input";
    /**
     * processing return result
     */
    public static final String BITMAP_OUTPUT = "bitmap_output";

    /**
     * BITMAP_FORMAT is separate from BITMAP_INPUT and BITMAP_OUTPUT above and from BARCODE_FORMAT
     * below.
     */
    public static final String BITMAP_FORMAT = "bitmap_format";

    /**
     * BYTEARRAY_INPUT and BYTEARRAY_OUTPUT have their own strings, so a Bundle can hold a bitmap
     * input and a byte-array input side by side.
     */
    public static final String BYTEARRAY_INPUT = "bytearray_input";

    public static final String BYTEARRAY_OUTPUT = "bytearray_output";

    public static final String BARCODE_INPUT = "barcode_input";

    public static final String BARCODE_FORMAT = "barcode_format";

    public static final String BARCODE_RESULT = "barcode_result";

    /**
     * NEED_RESIZE and the MAX_ and MIN_ width, height and pixel-size keys are distinct strings, so
     * each bound is a separate entry.
     */
    public static final String NEED_RESIZE = "need_resize";

    public static final String MAX_WIDTH = "max_width";

    public static final String MAX_HEIGHT = "max_height";

    public static final String MIN_WIDTH = "min_width";

    public static final String MIN_HEIGHT = "min_height";

    public static final String MAX_PIXEL_SIZE = "max_pixel_size";

    public static final String DETECT_END_CLOUD_MODE = "detect_end_cloud_mode";

    public static final String CLOTHING_DETECTIONS = "clothing_detections";

    /**
     * SENSITIVE_RESULT ("sensitiveResult") and SENSITIVE_INFO ("SensitiveInfo") differ in the case
     * of their first letter, and a literal lookup must copy those capitals exactly.
     */
    public static final String SENSITIVE_RESULT = "sensitiveResult";

    public static final String SENSITIVE_INFO = "SensitiveInfo";

    /**
     * FACE_INFO ("face_info"), FA_JSON and FACE_DETECT_ATTRIBUTE are three separate strings, and
     * FACE_INFO is also distinct from FACE_ATTRIBUTE ("faceAttribute_info").
     */
    public static final String FACE_INFO = "face_info";

    public static final String FA_JSON = "fa_json";

    public static final String FACE_DETECT_ATTRIBUTE = "face_detect_attribute";

    /** The constant DOCREFINE_DETECT. */
    public static final String DOCREFINE_DETECT = "docrefine_detect";

    /** The constant DOCREFINE_REFINE. */
    public static final String DOCREFINE_REFINE = "docrefine_refine";

    /** The constant DOCREFINE_IN_COORD. */
    public static final String DOCREFINE_IN_COORD = "docrefine_in_coord";

    /**
     * Unlike every other field here, these two are int values, not String keys. Their values, 0
     * and 1, differ, so code that compares an int against them can tell them apart.
     */
    public static final int DOCREFINE_FUNC_DETECT = 0;

    public static final int DOCREFINE_FUNC_REFINE = 1;
    /**
     * key of docrefine func
     */
    public static final String DOCREFINE_FUNC = "key_docrefine_func";
    /**
     * key of doc scan func
     */
    public static final String DOCSCAN_FUNC = "key_doc_scan_func";

    /**
     * key of doc convert state
     */
    public static final String DOC_CONVERT_STATE = "convert_state";

    /**
     * key of doc end result
     */
    public static final String DOC_END_RESULT = "doc_end_result";

    /**
     * key of doc track detections
     */
    public static final String DOC_TRACK_DETECTIONS = "doc_track_detections";

    /**
     * DOC_FILTER_RESULT
     */
    public static final String DOC_FILTER_RESULT = "doc_filter_result";

    /**
     * DOC_FILTER_TYPE
     */
    public static final String DOC_FILTER_TYPE = "doc_filter_type";

    /**
     * FEATURE_EXTRACT_OUTPUT
     */
    public static final String FEATURE_EXTRACT_OUTPUT = "feature_extract_output";

    /**
     * KEY_FEATURE_EXTRACT_EXTRA
     */
    public static final String FEATURE_EXTRACT_EXTRA_KEY = "feature_extract_extra";

    /**
     * KEY_FEATURE_EXTRACT_LOAD_TEXT_MODEL_TYPE
     */
    public static final String FEATURE_EXTRACT_LOAD_TEXT_MODEL_TYPE = "feature_extract_load_text_model_type";

    /**
     * KEY_FEATURE_EXTRACT_LOAD_IMAGE_MODEL_TYPE
     */
    public static final String FEATURE_EXTRACT_LOAD_IMAGE_MODEL_TYPE = "feature_extract_load_image_model_type";

    /**
     * ai detect callback
     */
    public static final String AE_CALLBACK = "ae_callback";

    /**
     * ai detect config
     */
    public static final String AE_CONFIG = "ae_config";

    /**
     * ai detect result
     */
    public static final String AE_RESULT = "ae_result";

    /**
     * general video async
     */
    public static final String AE_VIDEO_ASYNC = "ae_async";

    /**
     * ai detect type
     */
    public static final String AE_TYPE = "ae_type";

    /**
     * The value ends in "_key" ("text_match_top_num_key") although the constant's name does not,
     * so a lookup by literal needs the full string.
     */
    public static final String TEXT_MATCH_TOP_NUM = "text_match_top_num_key";

    /**
     * text match max text length
     */
    public static final String TEXT_MATCH_MAX_TEXT_LENGTH_KEY = "text_match_max_text_length";

    /**
     * image text match function key
     */
    public static final String IMAGE_TEXT_MATCH_FUN_KEY = "image_text_match_function_key";

    /**
     * image text match top num key
     */
    public static final String IMAGE_TEXT_MATCH_TOP_NUM_INPUT = "image_text_match_top_num_input";

    /**
     * image text match image input key
     */
    public static final String IMAGE_TEXT_MATCH_IMAGE_INPUT = "image_text_match_image_input";

    /**
     * image text match text input key
     */
    public static final String IMAGE_TEXT_MATCH_TEXT_INPUT = "image_text_match_text_input";

    /**
     * image text match ability version key
     */
    public static final String IMAGE_TEXT_MATCH_ABILITY_VERSION_KEY = "image_text_match_ability_version_key";

    /**
     * image text match input version key
     */
    public static final String IMAGE_TEXT_MATCH_INPUT_VERSION_KEY = "image_text_match_input_version_key";

    /**
     * image text match use version key
     */
    public static final String IMAGE_TEXT_MATCH_USE_VERSION_KEY = "image_text_match_use_version_key";

    /**
     * image text match output key
     */
    public static final String IMAGE_TEXT_MATCH_OUTPUT = "image_text_match_output";

    /**
     * image text match semantic match image features key
     */
    public static final String IMAGE_TEXT_MATCH_SEMANTIC_MATCH_IMAGE_FEATURES = "image_text_match_semanticMatch_imageFeatures";

    /**
     * input template json
     */
    public static final String TEMPLATE_INPUT_JSON = "template_input_json";

    /**
     * text match extra param in bundle key
     */
    public static final String TEXT_MATCH_EXTRA_INPUT_PARAM_KEY = "text_match_extra_param";

    /**
     *  text match scene type key
     */
    public static final String TEXT_MATCH_SCOPE_TYPE = "text_match_scene_type_key";



    /**
     * The private constructor blocks instances. Since a subclass constructor would have to call
     * it, it also blocks extending the class from outside.
     */
    private BundleKey() { }
}
