package com.hihonor.aipluginengine.vision.visionkit.multiobjectsdetect;

/**
 * 统一视觉理解返回的多物体检测相关常量
 *
 */
public class Constants {
    /**
     * 多物体检测反馈 box 框存储键值
     */
    public static final String MULTI_OBJECTS_INFO_OBJECT_POSITION = "multiObjectsInfoObjectPosition";

    /**
     * 多物体检测反馈结果列表的键值
     */
    public static final String MULTI_OBJECTS_INFO_BUNDLE_LIST = "multiObjectsInfoBundleList";

    /**
     * 多物体检测的调用 API 中 Bundle 中存储 nv21 图像的键值
     */
    public static final String MULTI_OBJECTS_BYTE_ARRAY_NV21 = "multiObjectsByteArrayNv21";

    /**
     * 多物体检测调用 API 中 Bundle 中存储输入图像格式的键值
     */
    public static final String MULTI_OBJECTS_INPUT_IMG_FORMAT = "multiObjectsInputImgFormat";

    /**
     * 输入图像格式为 Bitmap
     */
    public static final int INPUT_IMG_FORMAT_BITMAP = 0;

    /**
     * 输入图像格式为 YUV_NV21
     */
    public static final int INPUT_IMG_FORMAT_YUV_NV21 = 1;

    /**
     * 多物体检测调用 API 中 Bundle 中存储输入图像宽的 key
     */
    public static final String MULTI_OBJECTS_BYTE_ARRAY_WIDTH = "multiObjectsByteArrayWidth";
    /**
     * 多物体检测调用 API 中 Bundle 中存储输入图像高的 key
     */
    public static final String MULTI_OBJECTS_BYTE_ARRAY_HEIGHT = "multiObjectsByteArrayHeight";

    /**
     * 多物体检测功能key
     */
    public static final String MULTI_OBJECTS_DETECT_FUNC = "key_multi_objects_detect_func";
}
