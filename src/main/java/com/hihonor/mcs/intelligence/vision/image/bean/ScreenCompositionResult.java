/*
 * Carries a screen composition result: a list of BoundingBox crop boxes and a flag for rendering
 * with depth of field.
 */
package com.hihonor.mcs.intelligence.vision.image.bean;

import com.hihonor.aipluginengine.vision.visionkit.common.BoundingBox;

import java.util.List;

/**
 * 锁屏构图结果返回bean类
 *
 */
public class ScreenCompositionResult {

    /**
     * 裁剪框的坐标
     */
    private List<BoundingBox> boundingBoxes;
    /**
     * 是否使用景深视图渲染
     */
    private boolean isDepthOfFiled;

    /**
     * 对象的构造函数
     */
    public ScreenCompositionResult() {
    }

    /**
     * 构造函数
     *
     * @param boundingBoxes  裁剪框的坐标
     * @param isDepthOfFiled 是否使用景深视图渲染
     */
    public ScreenCompositionResult(List<BoundingBox> boundingBoxes, boolean isDepthOfFiled) {
        // The list is kept by reference, not copied. With the no-argument constructor, the list
        // stays null and the flag false until the setters run.
        this.boundingBoxes = boundingBoxes;
        this.isDepthOfFiled = isDepthOfFiled;
    }

    public List<BoundingBox> getBoundingBoxes() {
        return boundingBoxes;
    }

    public void setBoundingBoxes(List<BoundingBox> boundingBoxes) {
        this.boundingBoxes = boundingBoxes;
    }

    public boolean isDepthOfFiled() {
        return isDepthOfFiled;
    }

    public void setDepthOfFiled(boolean depthOfFiled) {
        isDepthOfFiled = depthOfFiled;
    }

}
