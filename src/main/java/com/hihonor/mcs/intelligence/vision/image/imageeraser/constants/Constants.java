/*
 * Declares four string constants used as keys. The private constructor keeps the class from being
 * instantiated.
 */
package com.hihonor.mcs.intelligence.vision.image.imageeraser.constants;

public class Constants {
    public static final String IMAGE_ERASER_SHARE_MEMORY_IMAGE = "image_eraser_share_memory_image";

    /**
     * This value starts with the full value of the image key, so the two keys differ only by their
     * suffix.
     */
    public static final String IMAGE_ERASER_SHARE_MEMORY_DETECT_MASK = "image_eraser_share_memory_image_detect_mask";

    public static final String IMAGE_ERASER_SHARE_MEMORY_MASK = "image_eraser_share_memory_image_mask";

    public static final String IMAGE_ERASER_IS_SMART_TYPE = "image_eraser_is_smart_type";

    /**
     * prevent instance.
     */
    private Constants() {
    }
}
