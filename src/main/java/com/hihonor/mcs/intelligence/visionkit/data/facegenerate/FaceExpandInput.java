/*
 * Holds the inputs for expanding face detection boxes: the source image width and height, an
 * expansion ratio, and a map of face rectangles keyed by string for multiple faces. The static
 * judgeFaceExpandInput validates an instance before use, logging the first check that fails and
 * returning false.
 */
package com.hihonor.mcs.intelligence.visionkit.data.facegenerate;

import android.graphics.Rect;

import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

import java.util.Map;

/**
 * 人脸扩框参数类
 */
public class FaceExpandInput {
    private static final String TAG = "FaceExpandInput";

    /**
     * 原始图像宽度
     */
    private int srcWidth;

    /**
     * 原始图像高度
     */
    private int srcHeight;

    /**
     * 外延扩框的比例
     */
    private float expandRatio;

    /**
     * 人脸初始人脸检测的检测框集合, 多人脸使用
     */
    private Map<String, Rect> srcFaceRectMap;

    /**
     * getSrcWidth
     *
     * @return int
     */
    public int getSrcWidth() {
        return srcWidth;
    }

    /**
     * 设置 srcWidth
     *
     * @param srcWidth int
     */
    public void setSrcWidth(int srcWidth) {
        this.srcWidth = srcWidth;
    }

    /**
     * getSrcHeight
     *
     * @return int
     */
    public int getSrcHeight() {
        return srcHeight;
    }

    /**
     * 设置srcHeight
     *
     * @param srcHeight int
     */
    public void setSrcHeight(int srcHeight) {
        this.srcHeight = srcHeight;
    }

    /**
     * getExpandRatio
     *
     * @return float
     */
    public float getExpandRatio() {
        return expandRatio;
    }

    /**
     * 设置expandRatio
     *
     * @param expandRatio float
     */
    public void setExpandRatio(float expandRatio) {
        this.expandRatio = expandRatio;
    }

    /**
     * getSrcFaceRectMap
     *
     * @return Map
     */
    public Map<String, Rect> getSrcFaceRectMap() {
        return srcFaceRectMap;
    }

    /**
     * 设置srcFaceRectMap
     *
     * @param srcFaceRectMap Map<String, Rect>
     */
    public void setSrcFaceRectMap(Map<String, Rect> srcFaceRectMap) {
        this.srcFaceRectMap = srcFaceRectMap;
    }

    /**
     * 校验人脸扩框参数
     *
     * @param faceExpandInput 人脸扩框参数
     * @return 校验参数是否合法
     */
    public static boolean judgeFaceExpandInput(FaceExpandInput faceExpandInput) {
        // The checks run in the order null, image size, face map, ratio. The first failure returns
        // immediately, so later fields are not examined or logged.
        if (faceExpandInput == null) {
            VisionLog.error(TAG, "faceExpandInput is null");
            return false;
        }
        int width = faceExpandInput.getSrcWidth();
        int height = faceExpandInput.getSrcHeight();
        VisionLog.info(TAG, "repair srcWidth " + width + " srcHeight " + height);
        // Both dimensions must be strictly positive; for example, 1920×0 or -1×1080 is rejected.
        if (width <= 0 || height <= 0) {
            VisionLog.error(TAG, "srcWidth or srcHeight is invalid");
            return false;
        }
        Map<String, Rect> faceRectMap = faceExpandInput.getSrcFaceRectMap();
        // At least one face rectangle is required. The rectangles themselves are not checked here
        // against the image bounds or for being empty.
        if (faceRectMap == null || faceRectMap.isEmpty()) {
            VisionLog.error(TAG, "src faceRect is null ");
            return false;
        }
        // Reads the field directly instead of through getExpandRatio; the value is the same either
        // way.
        float ratio = faceExpandInput.expandRatio;
        // Any ratio above zero is accepted, such as 0.2f or 3.0f, while 0 and negative values are
        // rejected.
        if (ratio <= 0) {
            VisionLog.error(TAG, "expandRatio is invalid");
            return false;
        }

        return true;
    }
}
