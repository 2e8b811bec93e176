/*
 * Holds base service type codes for detection families; each is a multiple of 0x10000 with its low
 * 16 bits zero. The multi-object type 0x40007, for example, sits just above the object detection
 * base 0x40000.
 */
package com.hihonor.aipluginengine.vision.visionkit.internal;

/**
 * 图像检测基本服务类型
 *
 */
public class DetectBaseType {
    /**
     * 人脸检测基本服务类型
     */
    public static final int BASE_TYPE_FACE_DETECT = 0x10000;
    /**
     * 图像增强检测基本服务类型
     */
    public static final int BASE_TYPE_IMAGE_DETECT = 0X20000;

    /**
     * 文本检测基本服务
     */
    public static final int BASE_TYPE_TEXT_DETECT = 0x30000;

    /**
     * 物品检测基本服务
     */
    public static final int BASE_TYPE_OBJECT_DETECT = 0x40000;

    /**
     * 图像分割检测服务
     */
    public static final int BASE_TYPE_SEGMENTATION = 0x50000;

    /**
     * Private so the class only carries constants and cannot be instantiated.
     */
    private DetectBaseType() {
    }
}
