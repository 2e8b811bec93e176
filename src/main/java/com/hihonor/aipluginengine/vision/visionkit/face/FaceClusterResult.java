package com.hihonor.aipluginengine.vision.visionkit.face;

import android.os.Bundle;

import com.hihonor.aipluginengine.pdk.utils.log.RunLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Face clustering result class
 */
public class FaceClusterResult implements Serializable {
    // log tag
    public static final String TAG = "FaceClusterResult";

    // result
    // <relevantId, groupType>
    private HashMap<Integer, Integer> groupType = new HashMap<>();

    // Cluster Results, <ID, relevantID> count as input, the number is continuous,
    // and every classID > 0，faceGroupId the maximum value of is the number of input categories.
    // output does not have to be continuous
    private HashMap<Integer, Integer> faceGroupId = new HashMap<>();

    // <groupID, centerFeature and faceNum>
    private HashMap<Integer, FaceGroupInfo> groupInfo = new HashMap<>();

    // face num
    private static final String GROUP_FACE_NUM = "groupfacenum";

    // grouped face feature
    private static final String CENTER_FEATURE = "centerfeature";

    // group type, <id, type>
    private static final String GROUP_TYPE = "grouptype";

    // face group id,<face_id, group_id>
    private static final String FACE_GROUP_ID = "facegroupid";

    /**
     * get clustered category information
     *
     * @return HashMap<Integer, FaceGroupInfo>
     * @see FaceGroupInfo
     */
    public HashMap<Integer, FaceGroupInfo> getGroupAll() {
        // This returns the live map. It is keyed by the same group IDs used in putToBundle.
        return this.groupInfo;
    }

    /**
     * Get category information for a region
     *
     * @param groupId the groupId
     * @return FaceGroupInfo
     * @see FaceGroupInfo
     */
    public FaceGroupInfo getGroup(int groupId) {
        return this.groupInfo.get(groupId);
    }

    /**
     * Set clustered category information
     *
     * @param groupInfo All category information
     */
    public void setGroup(HashMap<Integer, FaceGroupInfo> groupInfo) {
        this.groupInfo = groupInfo;
    }

    /**
     * Set up a category information
     *
     * @param groupId   groupId
     * @param groupInfo faceGroup
     */
    public void setGroup(int groupId, FaceGroupInfo groupInfo) {
        this.groupInfo.put(groupId, groupInfo);
    }

    /**
     * Get the result id
     *
     * @return HashMap<Integer, Integer>
     */
    public HashMap<Integer, Integer> getFaceGroupId() {
        return this.faceGroupId;
    }

    // Set result id
    public void setFaceGroupId(HashMap<Integer, Integer> faceGroupId) {
        this.faceGroupId = faceGroupId;
    }

    /**
     * Obtain the group ID of a facial feature
     *
     * @param faceId the faceId
     * @return int groupId
     * @see FaceGroupInfo
     */
    public int getFaceGroupId(int faceId) {
        Integer ret = this.faceGroupId.get(faceId);
        return ret == null ? 0 : ret;
    }

    // Set the group ID for a facial feature
    public void setFaceGroupId(int faceId, int groupId) {
        this.faceGroupId.put(faceId, groupId);
    }

    /**
     * Group type
     *
     * @return HashMap<Integer, Integer>
     * @see FaceGroupInfo
     */
    public HashMap<Integer, Integer> getGroupType() {
        return this.groupType;
    }

    /**
     * Group type
     *
     * @param groupType the group types
     */
    public void setGroupType(HashMap<Integer, Integer> groupType) {
        this.groupType = groupType;
    }

    /**
     * Obtain the classType of a certain clustering class
     *
     * @param group the classType of a certain clustering group
     * @return int classType, or -1 if the group has no type
     * @see FaceGroupInfo
     */
    public int getGroupType(int group) {
        Integer ret = this.groupType.get(group);
        return ret == null ? -1 : ret;
    }

    /**
     * Set group type
     *
     * @param groupId      groupId
     * @param inGroupType the type
     */
    public void setGroupType(int groupId, int inGroupType) {
        this.groupType.put(groupId, inGroupType);
    }

    /**
     * put result to bundle
     *
     * @param in output bundle
     * @return bundle
     */
    public Bundle putToBundle(Bundle in) {
        // The input bundle is copied so `in` is left unchanged. The face counts share the
        // "groupfacenum" key with FaceClusterData, but centers go under "centerfeature", not
        // "groupfeature".
        Bundle bundle = new Bundle();
        bundle.putAll(in);
        RunLog.i(TAG, "put result to bundle");
        HashMap<Integer, Integer> groupFaceNum = new HashMap<>();
        HashMap<Integer, ArrayList<Float>> groupFeature = new HashMap<>();
        // The map key is written, not FaceGroupInfo.getGroupId(), so the two can differ if they
        // were set inconsistently.
        for (Map.Entry<Integer, FaceGroupInfo> entry : this.groupInfo.entrySet()) {
            groupFaceNum.put(entry.getKey(), entry.getValue().getFaceNum());
            groupFeature.put(entry.getKey(), entry.getValue().getCenterFeature());
        }
        bundle.putSerializable(GROUP_FACE_NUM, groupFaceNum);
        bundle.putSerializable(FACE_GROUP_ID, this.getFaceGroupId());
        bundle.putSerializable(CENTER_FEATURE, groupFeature);
        bundle.putSerializable(GROUP_TYPE, this.getGroupType());
        return bundle;
    }

    /**
     * get result from bundle.
     *
     * @param in input bundle
     */
    public void getFromBundle(Bundle in) {
        RunLog.i(TAG, "get result from bundle");
        // A null bundle is logged and the result keeps its current contents.
        if (in == null) {
            RunLog.e(TAG, "input bundle is null");
            return;
        }
        Serializable groupFeatureData = in.getSerializable(CENTER_FEATURE);
        HashMap<Integer, ArrayList<Float>> groupFeature = new HashMap<>();
        // A missing or non-HashMap entry falls back to an empty map. The element types are not
        // checked.
        if (groupFeatureData != null && groupFeatureData instanceof HashMap) {
            groupFeature = (HashMap<Integer, ArrayList<Float>>) groupFeatureData;
        }

        Serializable groupFaceNumData = in.getSerializable(GROUP_FACE_NUM);
        HashMap<Integer, Integer> groupFaceNum = new HashMap<>();
        if (groupFaceNumData != null && groupFaceNumData instanceof HashMap) {
            groupFaceNum = (HashMap<Integer, Integer>) groupFaceNumData;
        }
        // Groups are created only from face-count entries. Centers of any length are accepted
        // here, unlike FaceClusterData, which keeps only 256-long centers.
        Iterator iterator = groupFaceNum.entrySet().iterator();
        while (iterator.hasNext()) {
            ArrayList<Float> center;
            Map.Entry<Integer, Integer> entry =
                    (Map.Entry<Integer, Integer>) iterator.next();
            FaceGroupInfo faceGroupInfo = new FaceGroupInfo();
            faceGroupInfo.setGroupId(entry.getKey());
            faceGroupInfo.setFaceNum(entry.getValue());
            center = groupFeature.get(entry.getKey());
            // Without a center, the group keeps the empty list that FaceGroupInfo starts with.
            if (center != null) {
                faceGroupInfo.setCenterFeature(center);
            }
            // Groups are merged into the existing map, and an existing key is overwritten.
            setGroup(entry.getKey(), faceGroupInfo);
        }

        Serializable groupTypeData = in.getSerializable(GROUP_TYPE);
        HashMap<Integer, Integer> groupType = new HashMap<>();
        if (groupTypeData != null && groupTypeData instanceof HashMap) {
            groupType = (HashMap<Integer, Integer>) groupTypeData;
        }
        Serializable faceGroupIdData = in.getSerializable(FACE_GROUP_ID);
        HashMap<Integer, Integer> faceGroupId = new HashMap<>();
        if (faceGroupIdData != null && faceGroupIdData instanceof HashMap) {
            faceGroupId = (HashMap<Integer, Integer>) faceGroupIdData;
        }
        // Group types and face-to-group assignments replace the held maps entirely, unlike groups,
        // which are merged.
        setGroupType(groupType);
        setFaceGroupId(faceGroupId);
    }

    /**
     * clear group
     */
    public void clearGroup() {
        // The null checks are needed because setGroupType and setFaceGroupId accept null.
        if (this.groupType != null) {
            this.groupType.clear();
        }
        // Center lists are emptied in place, so lists handed out earlier also become empty.
        for (Map.Entry<Integer, FaceGroupInfo> entry : this.groupInfo.entrySet()) {
            entry.getValue().cleanGroup();
        }
        this.groupInfo.clear();
        if (this.faceGroupId != null) {
            this.faceGroupId.clear();
        }
    }
}
