/*
 * Holds one face group: its id, face count, center feature vector, a trust flag and a body count,
 * carried between FaceClusterData and FaceClusterResult. The constants give special group values,
 * the two group types, and the 256-value feature length, which is the same length
 * FaceClusterData.getFromBundle requires of a center vector.
 */
package com.hihonor.mcs.intelligence.visionkit.data.cluster;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 人脸分组信息
 */
public class FaceGroupInfo implements Serializable {
    /**
     * 未组队
     */
    public static final int UNCLUSTERED_GROUP = -1;

    /**
     * 无效分组row
     */
    public static final int INVALID_GROUP = -2;

    /**
     * 分组类型：旧
     */
    public static final int TYPE_OLD_GROUP = 1;

    /**
     * 分组类型：新
     */
    public static final int TYPE_NEW_GROUP = 2;

    /**
     * 特征维度
     */
    public static final int DIM_SIZE = 256;

    /**
     * 组ID
     */
    private int mGroupId;

    /**
     * 人脸数
     */
    private int mFaceNum;

    /**
     * 旧聚类中心向量
     */
    private ArrayList<Float> mCenterFeature;

    /**
     * 分组置信度
     */
    private boolean isTrust = true;

    /**
     * 分组包含的body数
     */
    private int bodyNum;

    /**
     * Starts with an empty center list, so getCenterFeature and cleanGroup work before any vector
     * is set.
     */
    public FaceGroupInfo() {
        mCenterFeature = new ArrayList<>();
    }

    /**
     * 获取组编号
     */
    public int getGroupId() {
        return mGroupId;
    }

    /**
     * 设置组编号
     */
    public void setGroupId(int mGroupId) {
        this.mGroupId = mGroupId;
    }

    /**
     * 获取当前组的人脸数
     */
    public int getFaceNum() {
        return mFaceNum;
    }

    /**
     * 设置当前组的人脸数
     */
    public void setFaceNum(int mFaceNum) {
        this.mFaceNum = mFaceNum;
    }

    /**
     * 获取组类中心向量
     */
    public ArrayList<Float> getCenterFeature() {
        return mCenterFeature;
    }

    /**
     * 设置组类中心
     */
    public void setCenterFeature(ArrayList<Float> mCenterFeature) {
        // Keeps the given list itself, so cleanGroup later empties that same list for every
        // holder; a null list here makes cleanGroup throw.
        this.mCenterFeature = mCenterFeature;
    }

    /**
     * 清楚data所持有的全部内存资源
     */
    public void cleanGroup() {
        mCenterFeature.clear();
    }

    /**
     * Stays true until setTrust is called.
     */
    public boolean isTrust() {
        return isTrust;
    }

    public void setTrust(boolean trust) {
        isTrust = trust;
    }

    public int getBodyNum() {
        return bodyNum;
    }

    public void setBodyNum(int bodyNum) {
        this.bodyNum = bodyNum;
    }
}
