/*
 * Holds string keys that name vision engines, gathered as public constants so callers share one
 * spelling for each key. Every value ends in "_engine" and no two constants hold the same value,
 * so each key picks out exactly one constant. The private constructor keeps the class from being
 * instantiated, so it is used only through its static fields.
 */
package com.hihonor.mcs.intelligence.visionkit.api.engine;

/**
 * The values are matched as plain strings. Case and underscores must stay exactly as written, and
 * a new constant should not reuse an existing value.
 */
public class EngineName {
    public static final String VISION_LAYOUT = "vision_layout_engine";
    /**
     * "code_scan_route_engine" and "code_scan_engine" share a prefix but are separate keys.
     * Matching by prefix would confuse them, so compare whole strings.
     */
    public static final String CODE_SCAN_ROUTE_ENGINE = "code_scan_route_engine";
    public static final String PRELOAD_CODE = "preload_code_engine";
    public static final String DOC_SCAN = "doc_scan_engine";
    public static final String IMAGE_STYLE = "image_style_engine";
    public static final String CODE_SCAN = "code_scan_engine";
    public static final String MULTI_OBJECTS_DETECT = "multi_objects_detect_engine";
    public static final String FACE_QUALITY_DETECT = "face_quality_detect_engine";
    public static final String IMAGE_FEATURE_EXTRACT = "image_feature_extract_engine";
    public static final String TEXT_FEATURE_EXTRACT = "text_feature_extract_engine";
    public static final String IMAGE_FEATURE = "image_feature_engine";
    /**
     * The constant name says ENHANCER but the value says "enhance". Callers must send the value as
     * written here, not one built from the constant name.
     */
    public static final String TELEPHOTO_ENHANCER = "telephoto_enhance_engine";
    public static final String ERASER_FEATURE_SOLUTION = "eraser_feature_solution_engine";
    public static final String CAMERA_ALGO_WRAP = "camera_algo_wrap_engine";
    public static final String SENSITIVE_DETECT = "sensitive_detect_engine";
    public static final String SMART_TITLE = "smart_title_engine";
    public static final String SOCIAL_ANALYSIS = "social_analysis_engine";
    /**
     * The value is "image_content_descript_engine", which differs from the constant name. Use the
     * constant rather than retyping the string.
     */
    public static final String IMAGE_CONTENT_DESCRIPTOR ="image_content_descript_engine";
    /**
     * Despite CLOUD in the name, the value is "command_eraser_solution_engine". It is a different
     * key from COMMAND_ERASER_CLOUD, whose value is "command_eraser_cloud_engine".
     */
    public static final String COMMAND_ERASER_SOLUTION_CLOUD ="command_eraser_solution_engine";
    public static final String IMAGE_QUALITY ="image_quality_engine";
    public static final String IMAGE_CURATION = "image_curation_engine";
    public static final String STORY_RECOMMENDATION_SOLUTION = "story_recommendation_solution_engine";
    public static final String IMAGE_SMART_PICKER_SOLUTION = "image_smart_picker_solution_engine";
    public static final String VIDEO_SMART_PICKER_SOLUTION = "video_smart_picker_solution_engine";
    public static final String AESTHETICS_SCORE = "aesthetics_score_engine";
    public static final String AESTHETICS_IMAGE = "aesthetics_image_engine";
    public static final String AESTHETICS_VIDEO = "aesthetics_video_engine";
    public static final String AESTHETICS_VIDEO_SUMMARY = "aesthetics_video_summary_engine";
    public static final String IMAGE_EXTEND="image_extend_engine";
    public static final String IMAGE_COMPOSITION_SOLUTION="image_composition_solution_engine";
    public static final String IMAGE_COMPOSITION="image_composition_engine";
    public static final String IMAGE_LABEL = "image_label_engine";
    public static final String LAYOUT_ANALYSIS = "layout_analysis_engine";
    public static final String BLOCK_DETECT = "block_detect_engine";

    public static final String ORDER_CLASSIFY = "order_classify_engine";

    public static final String QUALITY_INSPECT_ENGINE = "quality_inspect_engine";
    public static final String POSTURE = "posture_engine";
    public static final String IMAGE_ENHANCE = "image_enhance_engine";
    public static final String FACE_DETECT ="face_detect_engine";
    public static final String SCREEN_SHOT_OCR = "screen_shot_ocr_engine";
    public static final String FOCUS_OCR = "focus_ocr_engine";
    /**
     * The value differs from FOCUS_OCR only by the "_cloud" suffix, so the two are separate keys.
     */
    public static final String FOCUS_OCR_CLOUD = "focus_ocr_cloud_engine";
    public static final String CLIP_PACKAGE = "clip_package_engine";
    /**
     * The value carries an extra "_detect" that the constant name lacks.
     */
    public static final String CLIP_LABEL = "clip_label_detect_engine";
    public static final String FACE_GENERATE = "face_generate_engine";
    public static final String FACE_CLUSTER = "face_cluster_engine";
    public static final String TEXT_MATCH = "text_match_engine";

    public static final String FACE_FRAUD = "face_fraud_engine";

    public static final String FACE_ENHANCE = "face_enhance_engine";

    public static final String IMAGE_RECOMMENDER_SOLUTION = "image_recommender_solution_engine";
    /**
     * Solution keys such as this one are separate strings from their base keys, here
     * FACE_ENHANCE's "face_enhance_engine".
     */
    public static final String FACE_ENHANCE_SOLUTION = "face_enhance_solution_engine";

    public static final String COMMAND_ERASER_CLOUD = "command_eraser_cloud_engine";

    public static final String IMAGE_ERASER_CLOUD = "image_eraser_cloud_engine";

    public static final String IMAGE_SEGMENT = "image_segment_engine";
    public static final String IMAGE_SEGMENT_SOLUTION = "image_segment_solution_engine";
    private EngineName() {
    }
}
