package com.hihonor.mcs.intelligence.visionkit.api.cloud.response;

import java.util.List;

/**
 * 路人信息类
 */
public class PassBy {
    /**
     * The accessors are isContainPassBy and setContainPassBy, which drop the "is" from the field
     * name.
     */
    private boolean isContainPassBy;
    /**
     * This is kept separately from mainCharactersRects, so the two can disagree.
     */
    private int mainCharacterNum;
    private List<Rect> mainCharactersRects;
    /**
     * The masks are held as plain strings with no parsing here.
     */
    private String humanMask;
    private String mainMask;

    /**
     * 是否包含路人
     * @return true:包含路人，false:不包含路人
     */
    public boolean isContainPassBy() {
        return isContainPassBy;
    }

    /**
     * 设置是否包含路人
     * @param containPassBy true:包含路人，false:不包含路人
     */
    public void setContainPassBy(boolean containPassBy) {
        isContainPassBy = containPassBy;
    }

    /**
     * 获取主角色数量
     * @return 主角色数量
     */
    public int getMainCharacterNum() {
        return mainCharacterNum;
    }

    /**
     * 设置主角色数量
     * @param mainCharacterNum 主角色数量
     */
    public void setMainCharacterNum(int mainCharacterNum) {
        this.mainCharacterNum = mainCharacterNum;
    }

    /**
     * 获取主角色矩形列表
     * @return 主角色矩形列表
     */
    public List<Rect> getMainCharactersRects() {
        return mainCharactersRects;
    }

    /**
     * 设置主角色矩形列表
     * @param mainCharactersRects 主角色矩形列表
     */
    public void setMainCharactersRects(List<Rect> mainCharactersRects) {
        this.mainCharactersRects = mainCharactersRects;
    }

    /**
     * 获取人类掩膜
     * @return 人类掩膜
     */
    public String getHumanMask() {
        return humanMask;
    }

    /**
     * 设置人类掩膜
     * @param humanMask 人类掩膜
     */
    public void setHumanMask(String humanMask) {
        this.humanMask = humanMask;
    }

    /**
     * 获取主掩膜
     * @return 主掩膜
     */
    public String getMainMask() {
        return mainMask;
    }

    /**
     * 设置主掩膜
     * @param mainMask 主掩膜
     */
    public void setMainMask(String mainMask) {
        this.mainMask = mainMask;
    }
}
