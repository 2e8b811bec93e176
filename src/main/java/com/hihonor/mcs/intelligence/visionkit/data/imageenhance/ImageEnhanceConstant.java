/*
 * Bundle keys shared by the image enhance request and result code. ImageEnhanceResult, for one,
 * writes and reads the output bitmap, URI, message and third-party result code under these keys.
 * Sender and reader must use the same constant for each value.
 */
package com.hihonor.mcs.intelligence.visionkit.data.imageenhance;

/**
 * 图像增强常量
 *
 */
public class ImageEnhanceConstant {
    /**
     * 输入图片uri
     */
    public static final String BUNDLE_KEY_IMG_URI = "bundle_key_IMG_URI";

    /**
     * 图片输入Bitmap
     */
    public static final String BUNDLE_KEY_INPUT_BITMAP = "bundle_key_input_bitmap";

    /**
     * 结果Bitmap
     */
    public static final String BUNDLE_KEY_OUTPUT_BITMAP = "bundle_key_output_bitmap";

    /**
     * 结果返回信息
     */
    public static final String BUNDLE_KEY_ENHANCE_MSG = "bundle_key_enhance_msg";

    /**
     * 三方返回码
     */
    public static final String BUNDLE_KEY_THIRD_RESULT_CODE = "bundle_key_third_result_code";

    /**
     * 增强类型
     */
    public static final String BUNDLE_KEY_ENHANCE_TYPE = "bundle_key_enhance_type";

    /**
     * 任务id
     */
    public static final String BUNDLE_KEY_TASK_ID = "task_id";

    /**
     * 自定义CallBack
     */
    public static final String BUNDLE_KEY_TELEPHONE_ENHANCE_LISTENER = "bundle_key_telephone_enhance_listener";

    public static final String BUNDLE_KEY_EXTRA_INFO = "bundle_key_extra_info";

    /**
     * The private constructor keeps the class from being instantiated; it only holds constants.
     */
    private ImageEnhanceConstant() {
    }
}
