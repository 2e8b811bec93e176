/*
 * Holds one eraser result: the erase rectangle, a SharedMemory buffer with the output, its width
 * and height, and whether it is a mask or an image. toBundle writes these under private keys and
 * fromBundle reads them back with the same keys, so both must change together. setResult copies
 * another result into this one, field by field.
 */
package com.hihonor.mcs.intelligence.vision.image.imageeraser.bean;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.SharedMemory;

/**
 * 图片擦除分割检的擦除结果
 */
public class EraserResult {

    /**
     * ImageEraserDetector检测结果share memory
     */
    public static final String DETECT_IMAGE_SHARE_MEMORY = "detect_image_share_memory";

    /**
     * ImageEraserDetector mask结果share memory
     */
    public static final String DETECT_MASK_SHARE_MEMORY = "detect_mask_share_memory";

    /**
     * ImageEraserDetector 检测结果是mask
     */
    public static final int DETECT_TYPE_MASK = 1;

    /**
     * ImageEraserDetector 检测结果是图片
     */
    public static final int DETECT_TYPE_IMAGE = 2;

    private Rect rect;

    private SharedMemory sharedMemory;

    /**
     * Defaults to DETECT_TYPE_MASK for a new object, but fromBundle sets it to 0 when the bundle
     * has no type key, since Bundle.getInt defaults to 0.
     */
    private int detectResultType = DETECT_TYPE_MASK;

    private int imageWidth = 0;

    private int imageHeight = 0;

    /**
     * Rect keys are written only for a non-empty rect, see toBundle.
     */
    private static final String IMAGE_ERASER_RECT_RIGHT = "bundle_name_rect_right";
    private static final String IMAGE_ERASER_RECT_LEFT = "bundle_name_rect_left";
    private static final String IMAGE_ERASER_RECT_BOTTOM = "bundle_name_rect_bottom";
    private static final String IMAGE_ERASER_RECT_TOP = "bundle_name_rect_top";

    /**
     * These private keys, not the public DETECT_ constants, are the ones toBundle and fromBundle
     * use.
     */
    private static final String IMAGE_ERASER_RESULT_SHARE_MEMORY = "image_eraser_result_share_memory";

    private static final String IMAGE_ERASER_RESULT_IMAGE_WIDTH = "image_eraser_result_image_width";

    private static final String IMAGE_ERASER_RESULT_IMAGE_HEIGHT = "image_eraser_result_image_height";

    private static final String IMAGE_ERASER_RESULT_TYPE = "image_eraser_result_type";

    /**
     * 获取结果图像的宽
     *
     * @return 图像的宽
     */
    public int getImageWidth() {
        return imageWidth;
    }

    /**
     * 设置结果图像的宽
     *
     * @param imageWidth 图像的宽
     */
    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    /**
     * 获取结果图像的高
     *
     * @return 图像的高
     */
    public int getImageHeight() {
        return imageHeight;
    }

    /**
     * 设置结果图像的高
     *
     * @param imageHeight 图像的高
     */
    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    /**
     * 获取擦除区域
     *
     * @return 选框区域rect
     */
    public Rect getRect() {
        return rect;
    }

    /**
     * 设置擦除区域
     *
     * @param rect 选框区域rect
     */
    public void setRect(Rect rect) {
        this.rect = rect;
    }

    /**
     * 获取擦除结果图像
     *
     * @return 擦除结果图像share memory
     */
    public SharedMemory getSharedMemory() {
        return sharedMemory;
    }

    /**
     * 设置擦除结果图像
     *
     * @param sharedMemory 设置擦除结果图像的Share Memory
     */
    public void setSharedMemory(SharedMemory sharedMemory) {
        this.sharedMemory = sharedMemory;
    }

    /**
     * 获取检测类型
     *
     * @return 检测类型
     */
    public int getDetectResultType() {
        return detectResultType;
    }

    /**
     * 设置检测类型
     *
     * @param detectResultType 检测类型
     */
    public void setDetectResultType(int detectResultType) {
        this.detectResultType = detectResultType;
    }

    /**
     * 设置结果
     *
     * @param result 结果EraserResult
     */
    public void setResult(EraserResult result) {
        if (result == null) {
            return;
        }

        // Copied into a new Rect, so later changes to result's rect do not reach this one. A null
        // or empty rect leaves this.rect unchanged; for example (10,10,10,50) has zero width, so
        // isEmpty is true and it is skipped.
        if (result.rect != null && !result.rect.isEmpty()) {
            this.rect = new Rect(result.rect.left,
                    result.rect.top,
                    result.rect.right,
                    result.rect.bottom);
        }
        // Width, height and type are always overwritten, even with zeros.
        setImageWidth(result.imageWidth);
        setImageHeight(result.imageHeight);
        this.setDetectResultType(result.detectResultType);
        // The buffer is shared by reference, so both results point at the same SharedMemory.
        this.sharedMemory = result.sharedMemory;
    }

    /**
     * 获取bundle
     *
     * @return bundle
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        // A null buffer is left out, and fromBundle then gets null from getParcelable.
        if (sharedMemory != null) {
            bundle.putParcelable(IMAGE_ERASER_RESULT_SHARE_MEMORY, sharedMemory);
        }

        // An empty rect writes no keys; fromBundle reads the missing keys as 0 and yields
        // Rect(0,0,0,0) rather than null.
        if (rect != null && !rect.isEmpty()) {
            bundle.putInt(IMAGE_ERASER_RECT_RIGHT, rect.right);
            bundle.putInt(IMAGE_ERASER_RECT_LEFT, rect.left);
            bundle.putInt(IMAGE_ERASER_RECT_TOP, rect.top);
            bundle.putInt(IMAGE_ERASER_RECT_BOTTOM, rect.bottom);
        }
        bundle.putInt(IMAGE_ERASER_RESULT_IMAGE_HEIGHT, imageHeight);
        bundle.putInt(IMAGE_ERASER_RESULT_IMAGE_WIDTH, imageWidth);
        bundle.putInt(IMAGE_ERASER_RESULT_TYPE, detectResultType);
        return bundle;
    }

    /**
     * 从bundle解析结果
     *
     * @param bundle 包含结果的bundle
     * @return EraserResult
     */
    public static EraserResult fromBundle(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        EraserResult eraserResult = new EraserResult();
        // A Rect is always created and set, even when the bundle has no rect keys.
        Rect rect = new Rect();
        int rectRight = bundle.getInt(IMAGE_ERASER_RECT_RIGHT);
        int rectLeft = bundle.getInt(IMAGE_ERASER_RECT_LEFT);
        int rectBottom = bundle.getInt(IMAGE_ERASER_RECT_BOTTOM);
        int rectTop = bundle.getInt(IMAGE_ERASER_RECT_TOP);
        rect.right = rectRight;
        rect.left = rectLeft;
        rect.bottom = rectBottom;
        rect.top = rectTop;

        int height = bundle.getInt(IMAGE_ERASER_RESULT_IMAGE_HEIGHT);
        int width = bundle.getInt(IMAGE_ERASER_RESULT_IMAGE_WIDTH);
        // A missing type key reads as 0, which matches neither DETECT_TYPE_MASK nor
        // DETECT_TYPE_IMAGE.
        int type = bundle.getInt(IMAGE_ERASER_RESULT_TYPE);

        eraserResult.setRect(rect);
        eraserResult.setSharedMemory(
                bundle.getParcelable(IMAGE_ERASER_RESULT_SHARE_MEMORY));
        eraserResult.setDetectResultType(type);
        eraserResult.setImageHeight(height);
        eraserResult.setImageWidth(width);
        return eraserResult;
    }
}
