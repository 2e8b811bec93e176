package com.hihonor.mcs.intelligence.visionkit.api.cloud.response;

import java.util.List;

/**
 * 对象实体类
 */
public class ObjectEntity {
    /**
     * This is boxed, so the getter may return null.
     */
    private Integer objectId;
    private Rect rect;
    /**
     * The label list is stored and returned as the same reference.
     */
    private List<Label> labelContents;

    /**
     * 获取矩形
     * @return Rect对象
     */
    public Rect getRect() {
        return rect;
    }

    /**
     * 设置矩形
     * @param rect Rect对象
     */
    public void setRect(Rect rect) {
        this.rect = rect;
    }

    /**
     * 获取标签内容
     * @return 标签列表
     */
    public List<Label> getLabelContents() {
        return labelContents;
    }

    /**
     * 设置标签内容
     * @param labelContents 标签列表
     */
    public void setLabelContents(List<Label> labelContents) {
        this.labelContents = labelContents;
    }

    /**
     * 获取对象ID
     * @return 对象ID
     */
    public Integer getObjectId() {
        return objectId;
    }

    /**
     * 设置对象ID
     * @param objectId 对象ID
     */
    public void setObjectId(Integer objectId) {
        this.objectId = objectId;
    }
}
