package com.hihonor.aipluginengine.vision.visionkit.face;

import java.io.Serializable;
import java.util.List;

/**
 * Class for feature group information
 */
public class FaceInfoGroup implements Serializable {
    // group ID of unclustered faces
    public static final int UNCLUSTERED_GROUP = -1;

    // group ID of invalid faces
    public static final int INVALID_GROUP = -2;

    // group ID
    private int mGroupId;

    // faceInfo
    private List<FaceInfo> mFaceInfos;

    /**
     * Get group ID
     *
     * @return mGroupId information，UNCLUSTERED_GROUP(ungrouped),INVALID_GROUP(invalid)
     */
    public int getGroupId() {
        // The ID defaults to 0, not UNCLUSTERED_GROUP, until set.
        return mGroupId;
    }

    /**
     * Set group ID
     *
     * @param groupId information
     */
    public void setGroupId(int groupId) {
        this.mGroupId = groupId;
    }

    /**
     * Get facial feature number information in group
     *
     * @return number of face infos, 0 if none are set
     */
    public int getFaceInfoSize() {
        // A null list counts as 0, so callers need not check for null.
        if (this.mFaceInfos != null) {
            return mFaceInfos.size();
        } else {
            return 0;
        }
    }

    /**
     * Get faceInfo information in group
     *
     * @return mFaceInfos information
     */
    public List<FaceInfo> getFaceInfos() {
        return mFaceInfos;
    }

    /**
     * Set faceInfo information in group
     *
     * @param faceInfos information
     */
    public void setFaceInfos(List<FaceInfo> faceInfos) {
        this.mFaceInfos = faceInfos;
    }

    public void release() {
        if (this.mFaceInfos != null) {
            int size = this.mFaceInfos.size();
            // Each face's features are released before the list is cleared, so other holders of
            // those FaceInfo objects see empty features. The list is emptied, not nulled.
            for (int i = 0; i < size; i++) {
                this.mFaceInfos.get(i).release();
            }
            this.mFaceInfos.clear();
        }
    }
}
