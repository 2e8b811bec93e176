package com.hihonor.mcs.intelligence.visionkit.data.imageeraser.commanderaser;

import java.util.ArrayList;

/**
 * class IntentInfo
 */
public class IntentInfo {
    /**
     * 图片主体个数
     * 默认为-1，即未获取到主体个数/未获取到mainCharacterRectList
     */
    public int mainCharacterNum = -1;

    /**
     * 主体元素坐标列表
     */
    public ArrayList<MainCharacterRect> mainCharacterRectList = new ArrayList<>();

    /**
     * 识别图主体的掩码
     */
    public byte[] humanMask;

    /**
     * Leaves mainCharacterNum at -1, which isValid treats as "no result" and accepts.
     */
    public IntentInfo() {

    }

    /**
     * IntentInfo constructor
     *
     * @param mainCharacterNum      main character num
     * @param mainCharacterRectList main character rect list
     */
    public IntentInfo(int mainCharacterNum, ArrayList<MainCharacterRect> mainCharacterRectList) {
        this.mainCharacterNum = mainCharacterNum;
        // The list may be null here; isValid then rejects it unless the count is -1.
        this.mainCharacterRectList = mainCharacterRectList;
    }

    /**
     * IntentInfo constructor
     *
     * @param mainCharacterNum      main character num
     * @param mainCharacterRectList main character rect list
     */
    public IntentInfo(int mainCharacterNum, ArrayList<MainCharacterRect> mainCharacterRectList, byte[] humanMask) {
        // The mask array is kept by reference, not copied.
        this.mainCharacterNum = mainCharacterNum;
        this.mainCharacterRectList = mainCharacterRectList;
        this.humanMask = humanMask;
    }

    /**
     * 判断入参合法性
     *
     * @param param 入参
     * @return 合法性
     */
    public static boolean isValid(IntentInfo param) {
        // A null object is never valid, while -1 short-cuts all other checks.
        if (param == null) {
            return false;
        }

        // 如果mainCharacterNum = -1，则说明该张图片无识别结果，合法
        if (param.mainCharacterNum == -1) {
            return true;
        }

        // 进行合法性判断
        // 1. mainCharacterRectList == null || mainCharacterRectList.size()!=mainCharacterNum
        if (param.mainCharacterRectList == null || param.mainCharacterRectList.size() != param.mainCharacterNum) {
            return false;
        }

        // 2. humanMask为空
        if (param.humanMask == null || param.humanMask.length == 0) {
            return false;
        }
        return true;
    }

    /**
     * get main character num
     *
     * @return main character num
     */
    public int getMainCharacterNum() {
        return mainCharacterNum;
    }

    /**
     * set main character num
     *
     * @param mainCharacterNum main character num
     */
    public void setMainCharacterNum(int mainCharacterNum) {
        this.mainCharacterNum = mainCharacterNum;
    }

    /**
     * get main character rect list
     *
     * @return main character rect list
     */
    public ArrayList<MainCharacterRect> getMainCharacterRectList() {
        return mainCharacterRectList;
    }

    /**
     * set main character rect list
     *
     * @param mainCharacterRectList main character rect list
     */
    public void setMainCharacterRectList(ArrayList<MainCharacterRect> mainCharacterRectList) {
        this.mainCharacterRectList = mainCharacterRectList;
    }

    /**
     * get human mask
     *
     * @return human mask
     */
    public byte[] getHumanMask() {
        return humanMask;
    }

    /**
     * set human mask
     *
     * @param humanMask byte[]
     */
    public void setHumanMask(byte[] humanMask) {
        this.humanMask = humanMask;
    }
}
