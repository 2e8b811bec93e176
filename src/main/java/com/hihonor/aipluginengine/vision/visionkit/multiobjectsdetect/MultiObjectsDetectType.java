package com.hihonor.aipluginengine.vision.visionkit.multiobjectsdetect;

/**
 * 物品检测类型
 *
 */
public class MultiObjectsDetectType {
    /**
     * 多物体检测 bitmap 或者 nv21 两种图片输入
     */
    public static final int TYPE_MULTI_OBJECTS_DETECT = 0x40007;

    /**
     * Constants only. 0x40007 falls in the BASE_TYPE_OBJECT_DETECT range starting at 0x40000.
     */
    private MultiObjectsDetectType() {
    }
}
