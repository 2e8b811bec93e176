package com.hihonor.mcs.intelligence.visionkit.data.facegenerate;

import android.graphics.Rect;

import java.util.Map;

/**
 * FaceExpandResult
 * 多人脸列表扩框结果集
 */
public class FaceExpandResult {
    /**
     * 扩框后的图像框集合
     */
    private Map<String, Rect> expandImgRectMap;

    /**
     * 输入扩框后的人脸框集合
     */
    private Map<String, Rect> expandFaceRectMap;
    /**
     * 扩框前的原始人脸框集合, 多人脸使用
     */
    private Map<String, Rect> srcFaceRectMap;

    /**
     * getExpandImgRectMap
     *
     * @return Map
     */
    public Map<String, Rect> getExpandImgRectMap() {
        // Returns the stored map itself, not a copy, so changes made by the caller are seen here.
        return expandImgRectMap;
    }

    /**
     * 设置expandImgRectMap
     *
     * @param expandImgRectMap Map<String, Rect>
     */
    public void setExpandImgRectMap(Map<String, Rect> expandImgRectMap) {
        // The three maps appear to share face keys, but nothing in this class checks that they
        // match.
        this.expandImgRectMap = expandImgRectMap;
    }

    /**
     * getExpandFaceRectMap
     *
     * @return Map
     */
    public Map<String, Rect> getExpandFaceRectMap() {
        return expandFaceRectMap;
    }

    /**
     * 设置expandFaceRectMap
     *
     * @param expandFaceRectMap Map<String, Rect>
     */
    public void setExpandFaceRectMap(Map<String, Rect> expandFaceRectMap) {
        this.expandFaceRectMap = expandFaceRectMap;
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
        // Stores the reference as given; a null value is allowed.
        this.srcFaceRectMap = srcFaceRectMap;
    }
}
