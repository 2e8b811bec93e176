/*
 * Collects the string keys used to pass composition settings and results through bundles, plus
 * integer feature flags. Each FEATURE_ value is a distinct single bit, from 1 << 1 to 1 << 7, so
 * several can be OR-ed into one int stored under TASK_FEATURE. For example, FEATURE_FACE |
 * FEATURE_SEGMENT is 2 | 4 = 6. Bit 0 is not used by any flag. The class only holds constants and
 * cannot be instantiated.
 */
package com.hihonor.mcs.intelligence.visionkit.data.processingservice.composition;

/**
 * 构图能力相关字符串定义
 */
public class CompositionSolutionConstants {
    /**
     * prepare ImageComposition参数
     */
    public static final String PREPARE_IMAGE_COMPOSITION = "prepare_ImageComposition";

    /**
     * SmartTitle初始化参数
     */
    public static final String PREPARE_SMART_TITLE = "prepare_smartTitle";

    /**
     * 美学评分参数
     */
    public static final String PREPARE_AESTHETICS_SCORE = "prepare_AestheticsScore";

    /**
     * 预加载人脸
     */
    public static final String PREPARE_FACE_DETECTOR = "prepare_FaceDetector";

    /**
     * 预加载人像分割
     */
    public static final String PREPARE_IMAGE_SEGMENTER = "prepare_ImageSegmenter";

    /**
     * 人像分割 key
     */
    public static final String TAG_IMAGE_SEGMENTER = "tag_ImageSegmenter";

    /**
     * 人脸 key
     */
    public static final String TAG_FACE_DETECTOR = "tag_FaceDetector";

    /**
     * 虚化特征，用于构图时虚化切换逻辑判断
     */
    public static final String CROP_IS_DEPTH_OF_FILED = "crop_is_depth_of_filed";

    /**
     * 启发式数据imageBitmap 的宽度
     */
    public static final String BITMAP_SOURCE_WIDTH = "bitmap_source_width";

    /**
     * 启发式数据imageBitmap 的高度
     */
    public static final String BITMAP_SOURCE_HEIGHT = "bitmap_source_height";

    /**
     * 启发式数据imageBitmap 的裁切后的分割edge点，虚化时用于构图方案的虚化框生成
     */
    public static final String EDGE_POINT_LIST = "edgePoint_list";

    /**
     * 裁切时身体区域的比值，在启发式中使用
     */
    public static final String CROP_BODY_RATIO = "crop_body_ratio";

    /**
     * 裁切时重要区域(人脸/主体)面积占原图的比例[0,1]
     * 1. 一般情况配置为0即可
     * 2. 如果是取接口的默认值，即不设置该值，此时需要该字段设置参数为-1.0
     */
    public static final String CROP_OVER_LAP_RATIO = "crop_over_lap_ratio";

    /**
     * 裁切时屏幕的信息
     * 1. 一般情况可以不传递，算法启发式中默认使用1080 * 2340 的宽高比
     * 2. 如果是不设置需要配置为-1，-1
     */
    public static final String CROP_SCREEN_INFO = "crop_screen_info";

    /**
     * 裁切时屏幕的最小尺寸
     * 1. 一般情况可以不传递，默认使用1080 * 2340 的宽高比的处理
     * 2. 异常情况配置为-1，-1
     */
    public static final String CROP_SCREEN_MIN_SIZE = "crop_screen_min_size";

    /**
     * 裁切时是否强制切图
     */
    public static final String CROP_FORCE_COMPOSE = "crop_force_compose";

    /**
     * 返回主体位置的rect：left, top, right, bottom
     */
    public static final String FACE_DETECT_RECT = "face_detect_rect";

    /**
     * bitmapFactory转换出来的bitmap
     */
    public static final String SEGMENT_CROP_BITMAP = "segment_crop_bitmap";

    /**
     * 虚化场景下裁切框，场景判断的数值,在构图场景进行分割时返回
     */
    public static final String CROP_CLOCK_RECT = "crop_clock_rect";

    /**
     * 虚化场景下裁切框的样式,在构图场景进行分割时返回
     */
    public static final String CROP_CLOCK_STYLE = "crop_clock_style";

    /**
     * 虚化对应特征的序号，构图时进行切换时将该类型的构图从数据列表中过滤
     */
    public static final String MASK_FILTER_TYPE = "maskFilterType";

    /**
     * 控制二次分割时的后处理类型（可选传递），不传则采用默认3即利用3的方式计算轮廓
     * VISIONSERVER_BLUR_USECASE_FILTER_TYPE#VISIONSERVER_BLUR_USECASE_CIRCLE_FILTER = 0
     */
    public static final String SEGMENT_POST_PROC_TYPE = "segment_post_proc_type";

    /**
     * 构图特性通用字符串传递
     */
    public static final String CROP_IMAGE_RULES = "cropImageRules";
    /**
     * These keys name composition settings inside bundles; the producer and the reader must use
     * the same strings.
     */
    public static final String RATIO = "ratio";
    public static final String SCREEN_COMPOSE = "screenCompose";
    public static final String CROP_IMAGE_SCALE = "cropImageScale";
    public static final String TOP_FACE_RECT = "topFaceRect";
    public static final String GENERAL_COMPOSE = "generalCompose";
    public static final String TITLE_SMART = "titleSmart";
    public static final String DEPTH_COMPOSITION_CROP_TYPE = "depth_composition_crop_type";
    public static final String FILTER_MASK_WITH_COMPLEXITY = "filterMaskWithComplexity";


    /**
     * 美学评分基础bundle key
     */
    public static final String RESULT_AESTHETIC_SCORE = "resultAestheticScore";
    /**
     * CompositionSolutionResult reads the value under this key as a JSON string and parses it with
     * Gson into a BoundingBox.
     */
    public static final String RESULT_BOUNDINGBOX = "resultBoundingBox";

    /**
     * 构围能力集KEY
     */
    public static final String TASK_FEATURE = "task_feature";
    /**
     * Flag values are 2, 4, 8, 16, 32 and 64 for face, segment, aesthetic, image composition,
     * smart title and screen composition.
     */
    public static final int FEATURE_FACE = 1 << 1;
    public static final int FEATURE_SEGMENT = 1 << 2;
    public static final int FEATURE_AESTHETIC = 1 << 3;
    public static final int FEATURE_IMAGE_COMPOSITION = 1 << 4;
    public static final int FEATURE_SMART_TITLE = 1 << 5;
    public static final int FEATURE_IMAGE_SCREEN_COMPOSITION = 1 << 6;

    /**
     * 传递多pro安卓底层进行构图计算
     * MULTI_COMPOSE_BUNDLE 底层从bundle中获取的key
     * MULTI_COMPOSE_RESULT 结果字段
     */
    static final public String MULTI_COMPOSE_BUNDLE = "multi_compose_bundle";
    /**
     * Key under which the multi-composition result is returned.
     */
    static final public String MULTI_COMPOSE_RESULT = "multi_compose_result";
    /**
     * 1 << 7 = 128, the next bit after FEATURE_IMAGE_SCREEN_COMPOSITION, so it combines with the
     * other flags without overlap.
     */
    public static final int FEATURE_IMAGE_SCREEN_MULTI_COMPOSITION = 1 << 7;

    /**
     * Private constructor so the holder cannot be instantiated.
     */
    private CompositionSolutionConstants() {
    }
}
