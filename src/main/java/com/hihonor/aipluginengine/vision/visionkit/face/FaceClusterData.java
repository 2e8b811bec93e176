package com.hihonor.aipluginengine.vision.visionkit.face;

import android.os.Bundle;

import com.hihonor.aipluginengine.pdk.utils.log.RunLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Class for face cluster data info
 *
 * @see FaceFeature#getFeature
 */
public class FaceClusterData implements Serializable {
    // log tag
    private static final String TAG = "FaceClusterData";

    // face feature size
    private static final int FEATURE_DIM = 256;

    // max face num
    public static final int MAX_FACE_INFO_SIZE = 10000;

    // success ret code
    private static final int SUCCESS_CODE = 0;

    // size too large ret code
    private static final int SIZE_TOO_LARGE_CODE = -1;

    // grouped face num
    private static final String GROUP_FACE_NUM = "groupfacenum";

    // ungrouped face feature
    private static final String FACE_FEATURE = "facefeature";

    // Agglomerative algorithm input group vector
    private static final String GROUP_FEATURE = "groupfeature";

    // ungrouped face, <id, feature>
    private HashMap<Integer, ArrayList<Float>> faceFeature = new HashMap<>();

    // The input category already exists for the agglomerative algorithm <classID, Centroid>
    private ArrayList<FaceGroupInfo> oldGroup = new ArrayList<>();

    /**
     * get all category information
     *
     * @return ArrayList<FaceGroupInfo>
     * @see FaceGroupInfo
     */
    public ArrayList<FaceGroupInfo> getGroupAll() {
        // This returns the live list. Adding to it directly skips the MAX_FACE_INFO_SIZE check.
        return this.oldGroup;
    }

    /**
     * get face info Size
     *
     * @return int
     */
    public int getFaceInfoSize() {
        return this.oldGroup.size() + this.faceFeature.size();
    }

    /**
     * set all category information, when need classIDs> 0, it need to be set, and the eigenvectors cannot be empty
     *
     * @param inputGroupInfo information represent category
     * @return the error code used to identify exceeds the limit
     * @see FaceGroupInfo
     */
    public int setGroupAll(ArrayList<FaceGroupInfo> inputGroupInfo) {
        int size = inputGroupInfo.size();
        // Only the other collection is counted, because this list replaces the current groups. The
        // total may reach exactly 10000. For example, with 4000 faces held, 6000 groups are
        // accepted and 6001 return -1. On rejection, nothing changes.
        if (size + this.faceFeature.size() > MAX_FACE_INFO_SIZE) {
            return SIZE_TOO_LARGE_CODE;
        }
        if (this.oldGroup != inputGroupInfo) {
            this.oldGroup.clear();
        }
        this.oldGroup = inputGroupInfo;
        return SUCCESS_CODE;
    }

    /**
     * Get facial feature information
     *
     * @return HashMap<Integer, ArrayList < Float>>
     * @see FaceFeature
     */
    public HashMap<Integer, ArrayList<Float>> getFaceFeature() {
        return this.faceFeature;
    }

    /**
     * Get a feature vector
     *
     * @param id the id
     * @return ArrayList the id for feature
     */
    public ArrayList<Float> getFaceFeature(int id) {
        ArrayList<Float> feature = this.faceFeature.get(id);
        return feature;
    }

    /**
     * Setting facial feature information
     *
     * @param faceFeature The feature needs to be clustered <feature_ID, feature vector>
     *                    feature is a 256 dimensional vector
     * @return the error code used to identify exceeds the limit
     * @see FaceFeature
     */
    public int setFaceFeature(HashMap<Integer, ArrayList<Float>> faceFeature) {
        int size = faceFeature.size();
        // This is the mirror of setGroupAll. With 4000 groups held, up to 6000 faces are accepted.
        if (size + this.oldGroup.size() > MAX_FACE_INFO_SIZE) {
            return SIZE_TOO_LARGE_CODE;
        }
        if (this.faceFeature != faceFeature) {
            this.faceFeature.clear();
        }
        this.faceFeature = faceFeature;
        return SUCCESS_CODE;
    }

    /**
     * Setting facial feature information
     *
     * @param id      Feature ID
     * @param feature A 256 dimensional vector to be clustered
     * @return the error code used to identify exceeds the limit
     * @see FaceFeature
     */
    public int setFaceFeature(int id, ArrayList<Float> feature) {
        // The check uses >= because it runs before the put. With 9999 entries held, one more is
        // accepted and the total becomes 10000. At 10000, even a put that would replace an
        // existing id is rejected.
        if (this.faceFeature.size() + this.oldGroup.size() >= MAX_FACE_INFO_SIZE) {
            return SIZE_TOO_LARGE_CODE;
        }
        this.faceFeature.put(id, feature);
        return SUCCESS_CODE;
    }

    /**
     * Set up category information, this category information includes the Centroid and the number of faces in classes
     *
     * @param faceGroup the category information
     * @return the error code used to identify exceeds the limit
     */
    public int setGroup(FaceGroupInfo faceGroup) {
        // The same pre-insert check applies here, so groups and faces together never exceed 10000
        // through these setters.
        if (this.faceFeature.size() + this.oldGroup.size() >= MAX_FACE_INFO_SIZE) {
            return SIZE_TOO_LARGE_CODE;
        }
        this.oldGroup.add(faceGroup);
        return SUCCESS_CODE;
    }

    /**
     * put input data to bundle
     *
     * @param in input bundle
     * @return bundle
     */
    public Bundle putToBundle(Bundle in) {
        RunLog.i(TAG, "put input data to bundle");
        Bundle bundle = new Bundle();
        // The input bundle is copied so `in` is left unchanged. The keys written below override
        // the same keys in `in`.
        bundle.putAll(in);
        HashMap<Integer, Integer> groupFaceNum = new HashMap<>();
        HashMap<Integer, ArrayList<Float>> groupFeature = new HashMap<>();
        // Groups are keyed by group ID, so if two groups share an ID, the later one wins.
        for (FaceGroupInfo ginfo : oldGroup) {
            groupFaceNum.put(ginfo.getGroupId(), ginfo.getFaceNum());
            groupFeature.put(ginfo.getGroupId(), ginfo.getCenterFeature());
        }
        bundle.putSerializable(GROUP_FACE_NUM, groupFaceNum);
        bundle.putSerializable(FACE_FEATURE, faceFeature);
        bundle.putSerializable(GROUP_FEATURE, groupFeature);
        return bundle;
    }

    /**
     * get input data from bundle
     *
     * @param data input bundle
     * @return ret
     */
    public int getFromBundle(Bundle data) {
        RunLog.i(TAG, "get input data from bundle");
        Serializable groupFeatureData = data.getSerializable(GROUP_FEATURE);
        HashMap<Integer, ArrayList<Float>> groupFeature = new HashMap<>();
        // A missing entry, or one that is not a HashMap, falls back to an empty map. The cast does
        // not check key or element types.
        if (groupFeatureData != null && groupFeatureData instanceof HashMap) {
            groupFeature = (HashMap<Integer, ArrayList<Float>>) groupFeatureData;
        }
        Serializable groupFaceNumData = data.getSerializable(GROUP_FACE_NUM);
        HashMap<Integer, Integer> groupFaceNum = new HashMap<>();
        if (groupFaceNumData != null && groupFaceNumData instanceof HashMap) {
            groupFaceNum = (HashMap<Integer, Integer>) groupFaceNumData;
        }
        // The loop runs over the face-count map. A center with no matching count entry is dropped.
        Iterator iterator = groupFaceNum.entrySet().iterator();
        while (iterator.hasNext()) {
            ArrayList<Float> center;
            Map.Entry<Integer, Integer> entry =
                    (Map.Entry<Integer, Integer>) iterator.next();
            FaceGroupInfo info = new FaceGroupInfo();
            info.setGroupId(entry.getKey());
            info.setFaceNum(entry.getValue());
            center = groupFeature.get(entry.getKey());
            // only groups with a full-size center feature are kept
            if (center == null || center.size() != FEATURE_DIM) {
                continue;
            }
            info.setCenterFeature(center);
            // Groups are appended to those already held, not replaced.
            setGroup(info);
        }
        Serializable faceFeatureData = data.getSerializable(FACE_FEATURE);
        HashMap<Integer, ArrayList<Float>> faceFeature = new HashMap<>();
        if (faceFeatureData != null && faceFeatureData instanceof HashMap) {
            faceFeature = (HashMap<Integer, ArrayList<Float>>) faceFeatureData;
        }
        // Faces are set after the groups so the limit counts the groups just read. If the total
        // exceeds 10000, this returns -1 and the previous faces stay in place.
        return setFaceFeature(faceFeature);
    }

    /**
     * clear input data
     */
    public void clearData() {
        // Center lists are emptied in place, so any caller still holding one of those lists sees
        // it empty.
        for (FaceGroupInfo grop : this.oldGroup) {
            grop.cleanGroup();
        }
        this.oldGroup.clear();
        if (this.faceFeature != null) {
            this.faceFeature.clear();
        }
    }
}
