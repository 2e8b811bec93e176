/*
 * Defines the fixed set of vision engine plugins, each pairing the plugin's identifier string with
 * a short Chinese description. Each identifier is the constant's name in lower case with its
 * underscores removed, for example IMAGE_CONTENT_DESCRIPT maps to "imagecontentdescript", and no
 * two identifiers are the same. Callers get the identifier through getPluginName and the readable
 * label through getDesc.
 */
package com.hihonor.mcs.intelligence.visionkit.core;

/**
 * 天享视觉Engine插件
 */
public enum VisionPlugin
{
    /**
     * 隐私打码
     */
    VISION_LAYOUT("visionlayout", "隐私打码"),

    /**
     * 社交圈分析插件
     */
    SOCIAL_ANALYSIS("socialanalysis", "社交圈分析插件"),

    /**
     * 敏感词检测
     */
    SENSITIVE_DETECT("sensitivedetect", "敏感词检测"),

    /**
     * 截屏OCR
     */
    SCREEN_SHOT_OCR("screenshotocr", "截屏OCR"),

    /**
     * 清晰度检测、抖动检测插件
     */
    QUALITY_INSPECT("qualityinspect", "清晰度检测、抖动检测插件"),

    /**
     * visionengine图像处理服务插件
     */
    PROCESSING_SERVICE("processingservice", "visionengine图像处理服务插件"),

    /**
     * 码检测和码识别码,
     * 码分类插件
     */
    PRELOAD_CODE("preloadcode", "码检测和码识别码， 码分类插件"),

    /**
     * 坐姿检测
     */
    POSTURE("posture", "坐姿检测"),

    /**
     * 多物体检测插件
     */
    MULTI_OBJECTS_DETECT("multiobjectsdetect", "多物体检测插件"),

    /**
     * 图像信息提取服务
     */
    INFO_EXTRACTION_SERVICE("infoextractionservice", "图像信息提取服务"),

    /**
     * 万物抠图
     */
    IMAGE_SEGMENT("imagesegment", "万物抠图"),

    /**
     * 图像质量检测
     */
    IMAGE_QUALITY("imagequality", "图像质量检测"),

    /**
     * 标签检测算法
     */
    IMAGE_LABEL("imagelabel", "标签检测算法"),

    /**
     * 消除笔云侧插件
     */
    IMAGE_ERASER_CLOUD("imageerasercloud", "消除笔云侧插件"),

    /**
     * 图片评分插件
     */
    IMAGE_CURATION("imagecuration", "图片评分插件"),

    /**
     * 以图生文(无障碍)
     */
    IMAGE_CONTENT_DESCRIPT("imagecontentdescript", "以图生文(无障碍)"),

    /**
     * 二次构图插件
     */
    IMAGE_COMPOSITION("imagecomposition", "二次构图插件"),

    /**
     * 文字识别算法插件
     */
    FOCUS_OCR("focusocr", "文字识别算法插件"),

    /**
     * 文字识别算法插件(云端算法)
     */
    FOCUS_OCR_CLOUD("focusocrcloud", "文字识别算法插件(云端算法)"),

    /**
     * 语义搜索 clip插件
     */
    FEATURE_EXTRACT("featureextract", "语义搜索 clip插件"),

    /**
     * 人脸反诈
     */
    FACE_FRAUD("facefraud", "人脸反诈"),

    /**
     * 人像增强
     */
    FACE_ENHANCE("faceenhance", "人像增强"),

    /**
     * 人脸检测插件
     */
    FACE_DETECT("facedetect", "人脸检测插件"),

    /**
     * 文档扫描插件
     */
    DOC_SCAN("docscan", "文档扫描插件"),

    /**
     * 码检测和码识别码， 码分类插件
     */
    CODE_SCAN("codescan", "码检测和码识别码， 码分类插件"),

    /**
     * 运镜识别
     */
    CAMERA_ALGO_WRAP("cameraalgowrap", "运镜识别"),

    /**
     * 文本块检测算法插件
     */
    BLOCK_DETECT("blockdetect", "文本块检测算法插件"),

    /**
     * 图像分析服务插件
     */
    ANALYTICS_SERVICE("analyticsservice", "图像分析服务插件"),

    /**
     * 视觉中台芯片算法美学评分插件
     */
    AESTHETICS("aesthetics", "视觉中台芯片算法美学评分插件"),

    /**
     * 美学评价算法插件
     */
    AESTHETICS_FULL("aestheticsfull", "美学评价算法插件"),

    /**
     * AI扩图
     */
    IMAGE_EXTEND("imageextend", "AI扩图"),

    /**
     * 风格化
     */
    IMAGE_STYLE("imagestyle", "风格化");


    /**
     * 插件名称
     */
    private final String pluginName;

    /**
     * 描述
     */
    private final String desc;

    /**
     * Enum constructors run once per constant when the class loads, so both fields are fixed for
     * the life of the process.
     */
    VisionPlugin(String name, String desc)
    {
        this.pluginName = name;
        this.desc = desc;
    }

    /**
     * Returns the identifier that distinguishes this plugin; unlike the description, it is never
     * shared by two constants.
     */
    public String getPluginName()
    {
        return pluginName;
    }

    /**
     * Returns the readable label only; PRELOAD_CODE and CODE_SCAN carry identical text, so looking
     * a constant up by its description cannot tell those two apart.
     */
    public String getDesc()
    {
        return desc;
    }
}
