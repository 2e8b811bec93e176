package com.hihonor.aipluginengine.vision.visionkit.text;

/**
 * 文本检测类类型
 *
 */
public class TextDetectType {
    /**
     * 文本检测
     * 截屏
     */
    public static final int TYPE_TEXT_DETECT_SCREEN_SHOT = 196609;

    /**
     * 文档检测
     */
    public static final int TYPE_DOC_DETECT_REFINE = 0x00030002;

    /**
     * 文本检测
     */
    public static final int TYPE_TEXT_DETECT_FOCUS_SHOOT = 196611;

    /**
     * 文本检测
     */
    public static final int TYPE_TEXT_DETECT_FOCUS_SHOOT_EF = 196612;

    /**
     * 文本表格检测
     */
    public static final int TYPE_TEXT_DETECT_TABLE = 196613;

    /**
     * 防止实例化
     */
    private TextDetectType() {
    }
}
