/*
 * Assigns integer plugin ids by adding offsets to per-domain base values, so the high bits of an
 * id place it in a domain and sub-area. The domains sit 0x10000 apart: CV at 0x20000, NLU at
 * 0x30000 and voice at 0x40000. Sub-areas within a domain sit at multiples of 0x400, and each
 * plugin takes a small offset from its sub-area base. The class only holds constants and cannot be
 * instantiated.
 */
package com.hihonor.aipluginengine.pdk.central;

/**
 * 插件ID定义，按功能领域划分区段，各插件ID由所属领域基值加偏移得到
 */
public class PluginId {
    /**
     * 语音服务领域边界值
     */
    private static final int VOICE_FIELD = 0x04_0000;

    /**
     * 0x40000 + 0xC00 = 0x40C00; TTS and translation take 0x400 and 0x800 in the same domain.
     */
    public static final int ASR_SERVICE = VOICE_FIELD + 0xC00;

    public static final int TTS_SERVICE = VOICE_FIELD + 0x400;

    public static final int TRANSLATION_SERVICE = VOICE_FIELD + 0x800;

    private static final int NLU_FIELD = 0x3_0000;

    public static final int NLU_SERVICE = NLU_FIELD + 0x400;

    private static final int CV_FIELD = 0x2_0000;

    /**
     * Private sub-area base 0x20800; the ids below add offsets 1 through 8 to it, e.g.
     * CV_VIDEO_SUMMARY = 0x20800 + 3 = 0x20803.
     */
    private static final int CV_IMAGE_DETECTION = CV_FIELD + 0x800;

    public static final int CV_VIDEO_SUMMARY = CV_IMAGE_DETECTION + 0x0003;

    public static final int CV_AESTHETICS_SCORE_IMAGE = CV_IMAGE_DETECTION + 0x0001;

    public static final int CV_AESTHETICS_SCORE_VIDEO = CV_IMAGE_DETECTION + 0x2;

    public static final int CV_IMAGE_CURATION = CV_IMAGE_DETECTION + 0x0004;
    /**
     * Private, so callers cannot use it, though it still occupies offset 7 in this block.
     */
    private static final int CV_QUALITY_INSPECT = CV_IMAGE_DETECTION + 0x0007;
    public static final int CV_AESTHETICS_SCORE_IMAGE_NEW = CV_IMAGE_DETECTION + 0x0005;
    public static final int CV_IMAGE_COMPOSTION = CV_IMAGE_DETECTION + 0x0006;
    public static final int CV_IMAGE_TEXT_MATCH = CV_IMAGE_DETECTION + 0x0008;

    private static final int CV_TEXT_DETECTION = CV_FIELD + 0xC00;

    /**
     * Base 0x20C00; the first five ids step by 10 (0x1, 0xB, 0x15, 0x1F, 0x29), and the last two
     * use 0x64 and 0x65, giving 0x20C64 and 0x20C65.
     */
    public static final int CV_OCR_SCREENSHOT = CV_TEXT_DETECTION + 0x1;
    public static final int CV_OCR_FOCUS_AUTO = CV_TEXT_DETECTION + 0x0B;
    public static final int CV_DOC_SCAN_AUTO = CV_TEXT_DETECTION + 0x0015;
    public static final int CV_BLOCK_DETECT_AUTO = CV_TEXT_DETECTION + 0x001F;
    public static final int CV_PRIVACY_REGION_DETECT = CV_TEXT_DETECTION + 0x0029;
    public static final int CV_DOCREFINE = CV_TEXT_DETECTION + 0x0064;
    public static final int CV_SENSITIVE_DETECT = CV_TEXT_DETECTION + 0x0065;

    /**
     * Base 0x21000; the code-scan id further down, 0x20000 + 0x1003 = 0x21003, also lands in this
     * block, at offset 3.
     */
    private static final int CV_OBJECT_DETECTION = CV_FIELD + 0x1000;

    public static final int CV_LABEL_IMAGE = CV_OBJECT_DETECTION + 0x0001;

    public static final int CV_LABEL_VIDEO_THEME = CV_OBJECT_DETECTION + 0x0002;

    /**
     * The sub-area bases keep stepping by 0x400: segmentation 0x21400, label 0x21800, social
     * 0x21C00, story 0x22000, with face detection below at 0x20400 and offsets 1 to 6.
     */
    private static final int CV_SEGMENTATION = CV_FIELD + 0x1400;

    public static final int CV_IMAGE_SEGMENTATION = CV_SEGMENTATION + 0x0001;

    public static final int CV_VIDEO_SEGMENTATION = CV_SEGMENTATION + 0x0002;

    private static final int CV_LABEL = CV_FIELD + 0x1800;

    public static final int CV_IMAGE_LABEL = CV_LABEL + 0x0001;

    public static final int CV_FEATURE_DETECT = CV_LABEL + 0x0002;

    private static final int CV_SOCIAL = CV_FIELD + 0x1C00;

    public static final int CV_SOCIAL_ANALYSIS = CV_SOCIAL + 0x0001;

    private static final int CV_STORY = CV_FIELD + 0x2000;

    public static final int CV_STORY_ANALYSIS = CV_STORY + 0x0001;

    /**
     * 二维码、条形码
     */
    public static final int CV_CODE_SCAN = CV_FIELD + 0x1003;

    /**************************人脸****************************/
    private static final int CV_FACE_DETECTION = CV_FIELD + 0x400;

    /**
     * 检测人脸/找到人脸的位置
     */
    public static final int CV_FACE_DETECT = CV_FACE_DETECTION + 0x0001;

    /**
     * 聚类
     */
    public static final int CV_FACE_CLUSTER = CV_FACE_DETECTION + 0x0002;

    /**
     * 提取人脸特征
     */
    public static final int CV_FACE_FEATURE_EXTRACT = CV_FACE_DETECTION + 0x0003;
    /**
     * 人脸评分
     */
    public static final int CV_FACE_RATING = CV_FACE_DETECTION + 0x0004;
    /**
     * 人脸属性分析
     */
    public static final int CV_FACE_ATTRIBUTE = CV_FACE_DETECTION + 0x0005;

    /**
     * 人脸姿态分析
     */
    public static final int CV_FACE_POSTURE = CV_FACE_DETECTION + 0x0006;

    /**
     * The private constructor prevents instances, so only the static constants are used.
     */
    private PluginId() {

    }
}
