/*
 * Holds constant codes for image detection features as int feature types: image and video
 * aesthetics scoring, static and live video covers, video summarization, composition and erasure.
 * A short result type is also defined for the newer aesthetics score.
 */
package com.hihonor.aipluginengine.vision.visionkit.image.detector;

/**
 * 功能点定义
 *
 */
public class ImageDetectType {
    /**
     * 缩略图评分
     **/
    public static final int TYPE_IMAGE_DETECT_AESTHETICS_SCORE = 0x20001;

    /**
     * 视频评分
     */
    public static final int TYPE_IMAGE_DETECT_VIDEO_AESTHETICS_SCORE = 0x20002;

    /**
     * 视频静态封面
     */
    public static final int TYPE_IMAGE_GET_VIDEO_STATIC_COVER = 0x20003;

    /**
     * 视频动态封面
     */
    public static final int TYPE_IMAGE_GET_VIDEO_LIVE_COVER = 0x20004;

    /**
     * 视频剪裁摘要
     */
    public static final int TYPE_IMAGE_GET_VIDEO_SUMMERIZATION = 0x20005;

    /**
     * 缩略图构图
     */
    public static final int TYPE_IMAGE_COMPOSTION = 0x20006;

    /**
     * 魔法消除
     */
    public static final int TYPE_IMAGE_ERASER = 0x20007;

    /**
     * result type: short
     * 获取图片美学评分
     */
    public static final short AESTHETICS_SCORE_NEW = 0x07;

    /**
     * 获取优美图片
     */
    public static final int TYPE_IMAGE_TITLE_COMPOSITION = 0x20007;

    /**
     * 美学评分(新)
     */
    public static final int TYPE_IMAGE_DETECT_AESTHETICS_SCORE_NEW = 0x20007;

    /**
     * A private constructor means the class cannot be instantiated from outside, so its values are
     * reached only as static constants.
     */
    private ImageDetectType() {
    }
}
