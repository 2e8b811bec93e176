/*
 * Plain mutable holder of per-label interaction counts for image curation: a label id, the label's
 * level, and counters for edits, shares, effective exposures, enlargements and favorites. It has
 * no logic, and every field stays 0 until set.
 */
package com.hihonor.mcs.intelligence.visionkit.data.imagecuration;

/**
 * 标签行为记录
 *
 */
public class LabelBehaviorRecord {
    /**
     * 标签id
     */
    private int labelId;
    /**
     * 标签层次id 0为一级标签，1为二级标签，2为子标签
     */
    private int labelType;
    /**
     * 编辑次数
     */
    private int edit;
    /**
     * 分享次数
     */
    private int share;
    /**
     * 有效曝光次数
     */
    private int expoEffective;
    /**
     * 放大次数
     */
    private int enlarge;
    /**
     * 收藏次数
     */
    private int fav;

    /**
     * Returns the id exactly as set, or 0 when it was never set.
     */
    public int getLabelId() {
        return labelId;
    }

    public void setLabelId(int labelId) {
        this.labelId = labelId;
    }

    public int getLabelType() {
        return labelType;
    }

    /**
     * Stores any int as given; nothing here restricts it to the three documented levels.
     */
    public void setLabelType(int labelType) {
        this.labelType = labelType;
    }

    public int getEdit() {
        return edit;
    }

    public void setEdit(int edit) {
        this.edit = edit;
    }

    public int getShare() {
        return share;
    }

    public void setShare(int share) {
        this.share = share;
    }

    public int getExpoEffective() {
        return expoEffective;
    }

    public void setExpoEffective(int expoEffective) {
        this.expoEffective = expoEffective;
    }

    public int getEnlarge() {
        return enlarge;
    }

    public void setEnlarge(int enlarge) {
        this.enlarge = enlarge;
    }

    public int getFav() {
        return fav;
    }

    public void setFav(int fav) {
        this.fav = fav;
    }
}
