/*
 * Per-photo behavior record for curation. It adds to ImageBehaviorData the photo's path and hash,
 * counts of edits, shares, exposures, effective exposures and enlargements, the last exposure
 * time, a favorite flag, an aesthetic score and a list of per-label LabelBehaviorRecord entries.
 * It is a plain holder with no validation: unset numbers stay 0, the flag stays false and unset
 * references stay null.
 */
package com.hihonor.mcs.intelligence.visionkit.data.imagecuration;

import java.util.List;

/**
 * 照片行为数据
 *
 */
public class PhotoBehaviorData extends ImageBehaviorData {
    /**
     * 图片uri
     */
    private String path;
    /**
     * 哈希值
     */
    private String hash;
    /**
     * 编辑次数
     */
    private int edit;
    /**
     * 分享次数
     */
    private int share;
    /**
     * 曝光次数
     */
    private int expo;
    /**
     * 有效曝光次数
     */
    private int expoEffective;
    /**
     * 放大次数
     */
    private int enlarge;
    /**
     * 最后一次曝光时间
     */
    private long lastExpo;

    /**
     * 是否收藏过
     */
    private boolean isFav;

    /**
     * 获得照片的美学评分, 没有获取到为0.0
     */
    private float beautyScore;

    /**
     * 标签级别得行为数据
     */
    private List<LabelBehaviorRecord> labelBehavior;

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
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

    public int getExpo() {
        return expo;
    }

    public void setExpo(int expo) {
        this.expo = expo;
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

    public long getLastExpo() {
        return lastExpo;
    }

    public void setLastExpo(long lastExpo) {
        this.lastExpo = lastExpo;
    }

    /**
     * Named getIsFav rather than isFav, so tools that derive property names from getters see a
     * property called isFav.
     */
    public boolean getIsFav() {
        return isFav;
    }

    public void setIsFav(boolean isFav) {
        this.isFav = isFav;
    }

    public float getBeautyScore() {
        return beautyScore;
    }

    public void setBeautyScore(float beautyScore) {
        this.beautyScore = beautyScore;
    }

    /**
     * Returns the stored list itself, which is null when never set, so callers must check before
     * iterating.
     */
    public List<LabelBehaviorRecord> getLabelBehavior() {
        return labelBehavior;
    }

    /**
     * Keeps the caller's list reference as is, so later changes to that list show through this
     * object.
     */
    public void setLabelBehavior(List<LabelBehaviorRecord> labelBehavior) {
        this.labelBehavior = labelBehavior;
    }
}
