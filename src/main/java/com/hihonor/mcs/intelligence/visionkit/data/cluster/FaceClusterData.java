/*
 * Collects the input for face clustering: earlier groups as FaceGroupInfo entries, ungrouped face
 * feature vectors keyed by face id, per-face quality scores, and body features keyed by body id.
 * The setters for groups, face features and quality scores return 0 on success or -1 when the
 * combined count would pass MAX_FACE_INFO_SIZE. putToBundle flattens the groups into id-keyed maps
 * placed beside the face features and scores. getFromBundle rebuilds the data from such a bundle
 * in the order groups, scores, face features, so each later limit check already counts the groups
 * added before it. clearData releases the groups and face features once the data is no longer
 * needed.
 */
package com.hihonor.mcs.intelligence.visionkit.data.cluster;

import android.os.Bundle;

import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 聚类时输入数据类
 */
public class FaceClusterData implements Serializable {
    /**
     * TAG
     */
    private static final String TAG = "FaceClusterData";

    /**
     * 特征维度
     */
    private static final int FEATURE_DIM = 256;

    /**
     * 提给聚类算法的人脸特征向量
     */
    private static final String FACE_FEATURE = "facefeature";

    /**
     * 分组人脸数
     */
    private static final String GROUP_FACE_NUM = "groupfacenum";

    /**
     * 聚类中心向量
     */
    private static final String GROUP_FEATURE = "groupfeature";

    /**
     * 人脸清晰度
     */
    private static final String FACE_QUALITY_SCORE = "faceQualityScore";

    /**
     * 旧人脸组合集
     */
    private ArrayList<FaceGroupInfo> oldGroup = new ArrayList<>();

    /**
     * 人脸特征集
     */
    private HashMap<Integer, ArrayList<Float>> faceFeature = new HashMap<>();

    /**
     * 人脸清晰度信息
     */
    private HashMap<Integer, Float> faceQualityScores = new HashMap<>();

    /**
     * body特征集合K-bodyId V-body特征
     */
    private HashMap<Integer, ArrayList<Float>> bodyFeatureMap = new HashMap<>();

    /**
     * Return values of the limited setters: 0 when the data was stored, -1 when it was refused, in
     * which case nothing is changed.
     */
    private static final int SUCCESS_CODE = 0;
    private static final int SIZE_TOO_LARGE_CODE = -1;

    /**
     * Cap on groups plus ungrouped faces held together; quality scores are checked against the
     * groups as well, while body features have no limit.
     */
    public static final int MAX_FACE_INFO_SIZE = 10000;

    /**
     * 获取分组face信息
     */
    public ArrayList<FaceGroupInfo> getGroupAll() {
        // Returns the live list, so entries the caller adds to it do not pass through the size
        // check in setGroup or setGroupAll.
        return oldGroup;
    }

    /**
     * 获取分组信息条数，包含人脸与聚类结果
     */
    public int getFaceInfoSize() {
        // Counts each group once, however many faces it holds: 3 groups and 40 ungrouped faces
        // give 43.
        return oldGroup.size() + faceFeature.size();
    }

    /**
     * 设置分组face信息
     */
    public int setGroupAll(ArrayList<FaceGroupInfo> groupFeature) {
        // The new list replaces the old one, so its size is counted rather than added to the
        // current groups: 9,900 groups plus 100 faces make exactly 10,000 and are accepted, while
        // 101 faces are refused.
        if (groupFeature.size() + faceFeature.size() > MAX_FACE_INFO_SIZE) {
            return SIZE_TOO_LARGE_CODE;
        }
        // When a different list is passed, the previous list is emptied before it is dropped,
        // which also empties it for anyone else holding it; passing the held list itself keeps its
        // contents.
        if (this.oldGroup != groupFeature) {
            this.oldGroup.clear();
        }
        // Stored by reference and not copied, so later changes to the caller's list show up here.
        this.oldGroup = groupFeature;
        return SUCCESS_CODE;
    }

    /**
     * 获取非分组face特征
     */
    public HashMap<Integer, ArrayList<Float>> getFaceFeature() {
        return faceFeature;
    }

    /**
     * 获取非分组face特征
     */
    public ArrayList<Float> getFaceFeature(int id) {
        // Returns null for an id with no feature.
        return faceFeature.get(id);
    }

    /**
     * 设置非分组face特征
     */
    public int setFaceFeature(HashMap<Integer, ArrayList<Float>> faceFeature) {
        // The new map replaces the current one, so only its size and the groups count, and exactly
        // 10,000 in total is allowed; the map is kept by reference.
        if (faceFeature.size() + oldGroup.size() > MAX_FACE_INFO_SIZE) {
            return SIZE_TOO_LARGE_CODE;
        }
        this.faceFeature = faceFeature;
        return SUCCESS_CODE;
    }

    /**
     * 设置非分组face特征
     */
    public int setFaceFeature(int id, ArrayList<Float> faceFeatureValue) {
        // Uses >= because one entry may be added: at 9,999 the put brings the total to 10,000, and
        // at 10,000 it is refused. The check runs before the put, so replacing an existing id is
        // also refused once the total is at the cap.
        if (faceFeature.size() + oldGroup.size() >= MAX_FACE_INFO_SIZE) {
            return SIZE_TOO_LARGE_CODE;
        }
        faceFeature.put(id, faceFeatureValue);
        return SUCCESS_CODE;
    }

    /**
     * 设置分组信息
     */
    public int setGroup(FaceGroupInfo faceGroupInfo) {
        // Same rule as the single face add: a group is accepted only while groups plus faces are
        // below 10,000.
        if (faceFeature.size() + oldGroup.size() >= MAX_FACE_INFO_SIZE) {
            return SIZE_TOO_LARGE_CODE;
        }
        oldGroup.add(faceGroupInfo);
        return SUCCESS_CODE;
    }

    /**
     * 获取人脸清晰度信息
     */
    public HashMap<Integer, Float> getFaceQualityScores() {
        return faceQualityScores;
    }

    /**
     * 设置所有人脸清晰度信息
     */
    public int setFaceQualityScores(HashMap<Integer, Float> qualityScores) {
        // Checks the scores already held plus the groups, not the size of the incoming map.
        if ((faceQualityScores.size() + oldGroup.size()) >= MAX_FACE_INFO_SIZE) {
            return SIZE_TOO_LARGE_CODE;
        }
        // Entries are copied into the existing map instead of keeping the caller's map; passing
        // the held map itself skips the clear, which would otherwise wipe every entry before the
        // copy.
        if (faceQualityScores != qualityScores) {
            faceQualityScores.clear();
            faceQualityScores.putAll(qualityScores);
        }
        return SUCCESS_CODE;
    }

    /**
     * 添加一个人脸清晰度信息
     */
    public int addFaceQualityScores(int faceId, float faceQualityScore) {
        // Scores are counted against groups and not against ungrouped faces, so this limit runs
        // apart from the face feature limit.
        if ((faceQualityScores.size() + oldGroup.size()) >= MAX_FACE_INFO_SIZE) {
            return SIZE_TOO_LARGE_CODE;
        }
        this.faceQualityScores.put(faceId, faceQualityScore);
        return SUCCESS_CODE;
    }

    /**
     * 获取 body特征
     *
     * @return body特征 K-bodyId V-body特征
     */
    public HashMap<Integer, ArrayList<Float>> getBodyFeature() {
        return bodyFeatureMap;
    }

    /**
     * 设置body特征
     * @param bodyFeature body特征 K-bodyId V-body特征
     */
    public void setBodyFeature(HashMap<Integer, ArrayList<Float>> bodyFeature) {
        this.bodyFeatureMap = bodyFeature;
    }

    /**
     * 添加body特征
     * @param bodyId bodyID
     * @param bodyFeatureMapValue bodyfeature特征
     */
    public void addBodyFeature(int bodyId, ArrayList<Float> bodyFeatureMapValue) {
        this.bodyFeatureMap.put(bodyId, bodyFeatureMapValue);
    }

    /**
     * 将data放入bundle
     */
    public Bundle putToBundle(Bundle bundle) {
        VisionLog.info(TAG, "put input data to bundle");
        // Copies the caller's bundle so its keys are kept and the original is left unchanged.
        Bundle result = new Bundle();
        result.putAll(bundle);
        HashMap<Integer, ArrayList<Float>> groupFeature = new HashMap<>();
        HashMap<Integer, Integer> groupFaceNum = new HashMap<>();

        // Group ids become the keys of two parallel maps, one for face count and one for center
        // feature; if two groups share an id, the later one wins in both.
        for (FaceGroupInfo faceGroupInfo : oldGroup) {
            groupFaceNum.put(faceGroupInfo.getGroupId(), faceGroupInfo.getFaceNum());
            groupFeature.put(faceGroupInfo.getGroupId(), faceGroupInfo.getCenterFeature());
        }
        result.putSerializable(GROUP_FACE_NUM, groupFaceNum);
        result.putSerializable(FACE_FEATURE, faceFeature);
        result.putSerializable(GROUP_FEATURE, groupFeature);
        result.putSerializable(FACE_QUALITY_SCORE, getFaceQualityScores());
        return result;
    }

    /**
     * 从bundle获取data
     */
    public int getFromBundle(Bundle bundle) {
        VisionLog.info(TAG, "get input data from bundle");
        // A missing key or a value of another type falls back to an empty map, so an empty bundle
        // adds no groups, leaves an empty face feature map and returns 0.
        Serializable object = bundle.getSerializable(GROUP_FEATURE);
        HashMap<Integer, ArrayList<Float>> centerFeatures = new HashMap<>();
        if (object != null && object instanceof HashMap) {
            centerFeatures = (HashMap<Integer, ArrayList<Float>>) object;
        }
        object = bundle.getSerializable(GROUP_FACE_NUM);
        HashMap<Integer, Integer> faceNums = new HashMap<>();
        if (object != null && object instanceof HashMap) {
            faceNums = (HashMap<Integer, Integer>) object;
        }
        Iterator<Map.Entry<Integer, Integer>> iterator = faceNums.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, Integer> next = iterator.next();
            FaceGroupInfo faceGroupInfo = new FaceGroupInfo();
            faceGroupInfo.setGroupId(next.getKey());
            faceGroupInfo.setFaceNum(next.getValue());
            ArrayList<Float> feature = centerFeatures.get(next.getKey());
            // Only groups whose center feature has exactly FEATURE_DIM (256) values are kept; a
            // group with no center entry or a vector of another length is skipped.
            if (feature != null && feature.size() == FEATURE_DIM) {
                faceGroupInfo.setCenterFeature(feature);
                setGroup(faceGroupInfo);
            }
        }
        // Scores are loaded after the groups, so the score limit already counts them.
        Serializable faceQualityScores = bundle.getSerializable(FACE_QUALITY_SCORE);
        if (faceQualityScores instanceof HashMap) {
            setFaceQualityScores((HashMap<Integer, Float>) faceQualityScores);
        }
        object = bundle.getSerializable(FACE_FEATURE);
        HashMap<Integer, ArrayList<Float>> faceFeatures = new HashMap<>();
        if (object != null && object instanceof HashMap) {
            faceFeatures = (HashMap<Integer, ArrayList<Float>>) object;
        }
        // The result of the whole load is the result of this step. For example, 9,990 loaded
        // groups meeting 20 faces give 10,010 > 10,000 and return -1, and the earlier face
        // features stay in place.
        return setFaceFeature(faceFeatures);
    }

    /**
     * 清楚data所持有的全部内存资源
     */
    public void clearData() {
        // Empties each group's center vector before dropping the list; cleanGroup clears the list
        // the group holds, which may be shared with whoever supplied it. Quality scores and body
        // features are kept.
        for (FaceGroupInfo faceGroupInfo : oldGroup) {
            faceGroupInfo.cleanGroup();
        }
        oldGroup.clear();
        if (faceFeature != null) {
            faceFeature.clear();
        }
    }
}
