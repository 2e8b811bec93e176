package com.hihonor.aipluginengine.vision.visionkit.face;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Face group information class
 */
public class FaceGroupInfo implements Serializable {
    // group ID of unclustered faces
    public static final int UNCLUSTERED_GROUP = -1;

    // group ID of invalid faces
    public static final int INVALID_GROUP = -2;

    public static final int TYPE_OLD_GROUP = 1;

    public static final int TYPE_NEW_GROUP = 2;

    // centroid vector of the clustering class
    private ArrayList<Float> mCenterFeatrue = new ArrayList<>();

    // number
    private int mFaceNum;

    // ID information（ungrouped：UNCLUSTERED_GROUP, invalid：INVALID_GROUP, Confirmed or sorted：>=0）
    private int mGroupId;

    // feature dim
    public static final int DIM_SIZE = 256;

    /**
     * Get clustered group information
     *
     * @return mGroupId ID information（ungrouped：UNCLUSTERED_GROUP, invalid：INVALID_GROUP, Confirmed or sorted：>=0）
     */
    public int getGroupId() {
        // The ID defaults to 0, which falls in the confirmed range (>= 0), not UNCLUSTERED_GROUP.
        return mGroupId;
    }

    /**
     * Set clustered group information
     *
     * @param mGroupId ID information（ungrouped：UNCLUSTERED_GROUP,
     *                  invalid：INVALID_GROUP, Confirmed or sorted：>=0）
     */
    public void setGroupId(int mGroupId) {
        this.mGroupId = mGroupId;
    }

    /**
     * Get clustered group number
     *
     * @return mFaceNum information
     */
    public int getFaceNum() {
        // The face count defaults to 0.
        return mFaceNum;
    }

    /**
     * Set the number of faces in clustered group
     *
     * @param mFaceNum faceNum information
     */
    public void setFaceNum(int mFaceNum) {
        this.mFaceNum = mFaceNum;
    }

    /**
     * Get facial centroid vector information in clustered group
     *
     * @return mCenterFeatrue information
     */
    public ArrayList<Float> getCenterFeature() {
        return mCenterFeatrue;
    }

    /**
     * Set facial centroid vector information in clustered group
     *
     * @param mCenterFeatrue centerfeature information
     */
    public void setCenterFeature(ArrayList<Float> mCenterFeatrue) {
        // The caller's list is stored as it is. cleanGroup later empties that same list.
        this.mCenterFeatrue = mCenterFeatrue;
    }

    /**
     * clean group
     */
    public void cleanGroup() {
        // The list is cleared in place rather than replaced, so every holder of it sees an empty
        // center. The group ID and face count are kept.
        mCenterFeatrue.clear();
    }
}
