/*
 * Holds the outcome of face clustering: a type per group, the group each face was put in, and a
 * FaceGroupInfo per group id. convertToBundle turns the whole object into bytes with FaceGsonUtil
 * and hands them over through a SharedMemory stored under output_face_cluster_key.
 * convertToVisionResult reads the same key back and parses the bytes into a new FaceClusterResult
 * wrapped in a VisionResult. The single-index getters return -1 for unknown entries, and
 * clearGroup empties all three maps along with the center features inside the groups.
 */
package com.hihonor.mcs.intelligence.visionkit.data.cluster;

import android.os.Bundle;
import android.os.SharedMemory;

import com.hihonor.mcs.intelligence.visionkit.data.IDataProcessor;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.tool.FaceGsonUtil;
import com.hihonor.mcs.intelligence.visionkit.utils.SharedMemoryUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

/**
 * 人脸聚类结果实体类
 */
public class FaceClusterResult implements IDataProcessor<FaceClusterResult> {
    /**
     * TAG
     */
    public static final String TAG = "FaceClusterResult";

    /**
     * group ： face数
     */
    private static final String GROUP_FACE_NUM = "groupfacenum";

    /**
     * 人脸组类型
     */
    private static final String GROUP_TYPE = "grouptype";

    /**
     * 人脸的组行号
     */
    private static final String FACE_GROUP_ID = "facegroupid";

    /**
     * 聚类中心点
     */
    private static final String CENTER_FEATURE = "centerfeature";

    /**
     * 组类型 K-组id V-类型
     */
    private HashMap<Integer, Integer> groupType = new HashMap<>();

    /**
     * 人脸的组行号
     */
    private HashMap<Integer, Integer> faceGroupId = new HashMap<>();

    /**
     * 分组信息 K-组id V-组信息
     */
    private HashMap<Integer, FaceGroupInfo> groupInfo = new HashMap<>();

    /**
     * 默认组值 算法默认-1，代表错误信息
     */
    private static final int DEFAULT_GROUP_VALUE = -1;

    /**
     * 获取分组face信息
     */
    public HashMap<Integer, FaceGroupInfo> getGroupAll() {
        return groupInfo;
    }

    /**
     * 获取分组face信息
     */
    public FaceGroupInfo getGroup(int id) {
        return groupInfo.get(id);
    }

    /**
     * 设置分组face信息
     */
    public void setGroup(HashMap<Integer, FaceGroupInfo> groupinfo) {
        // Kept by reference, and it must not be null, since clearGroup and the single-entry
        // setGroup use it without a check.
        this.groupInfo = groupinfo;
    }

    /**
     * 设置分组face信息
     */
    public void setGroup(int id, FaceGroupInfo faceGroupInfo) {
        this.groupInfo.put(id, faceGroupInfo);
    }

    /**
     * 获取人脸的组行号信息
     */
    public HashMap<Integer, Integer> getFaceGroupId() {
        return faceGroupId;
    }

    /**
     * 获取人脸的组行号信息
     */
    public int getFaceGroupId(int index) {
        // Falls back to -1 when the map is null, the index is absent, or the index maps to null;
        // getOrDefault returns null in that last case, and the null check turns it into -1. For
        // example, with {0=3}, index 0 gives 3 and index 5 gives -1.
        int result = -1;
        if (faceGroupId != null) {
            Integer res = faceGroupId.getOrDefault(index, DEFAULT_GROUP_VALUE);
            if (res != null) {
                result = res;
            }
        }
        return result;
    }

    /**
     * 设置人脸的组行号信息
     */
    public void setFaceGroupId(HashMap<Integer, Integer> groupId) {
        this.faceGroupId = groupId;
    }

    /**
     * 设置人脸的组行号信息
     */
    public void setFaceGroupId(int index, int id) {
        this.faceGroupId.put(index, id);
    }

    /**
     * 获取组类型信息
     */
    public HashMap<Integer, Integer> getGroupType() {
        return groupType;
    }

    /**
     * 获取组类型信息
     */
    public int getGroupType(int index) {
        // Same -1 fallback as getFaceGroupId, looked up in the group type map.
        int result = -1;
        if (groupType != null) {
            Integer res = groupType.getOrDefault(index, DEFAULT_GROUP_VALUE);
            if (res != null) {
                result = res;
            }
        }
        return result;
    }

    /**
     * 设置组类型信息
     */
    public void setGroupType(HashMap<Integer, Integer> groupType) {
        this.groupType = groupType;
    }

    /**
     * 设置组类型信息
     */
    public void setGroupType(int index, int group) {
        this.groupType.put(index, group);
    }

    /**
     * 清楚data所持有的全部内存资源
     */
    public void clearGroup() {
        // groupType and faceGroupId are null-checked because their setters accept any map; each
        // group's center feature is cleared before groupInfo itself is emptied.
        if (groupType != null) {
            groupType.clear();
        }
        for (Map.Entry<Integer, FaceGroupInfo> entry : groupInfo.entrySet()) {
            entry.getValue().cleanGroup();
        }
        groupInfo.clear();
        if (faceGroupId != null) {
            faceGroupId.clear();
        }
    }

    @Override
    public Bundle convertToBundle() {
        Bundle result = new Bundle();
        VisionLog.info(TAG, "put result to bundle");
        // An empty Optional, or a SharedMemory that cannot be created, yields an empty bundle with
        // neither the result key nor a result code.
        Optional<byte[]> optional = FaceGsonUtil.toBytes(this);
        if (optional.isPresent()) {
            SharedMemory sharedMemory = SharedMemoryUtil.putBytesToSharedMemory(TAG, optional.get());
            if (sharedMemory == null) {
                return result;
            }
            // Only the SharedMemory handle goes into the bundle; the bytes stay in the shared
            // region until convertToVisionResult reads them under the same key.
            result.putParcelable("output_face_cluster_key", sharedMemory);
        }
        return result;
    }

    @Override
    public VisionResult<FaceClusterResult> convertToVisionResult(Bundle bundle) {
        VisionLog.info(TAG, "get result from bundle");
        VisionResult<FaceClusterResult> visionResult = new VisionResult<>();
        if (bundle == null) {
            VisionLog.error(TAG, "bundle is null");
            visionResult.setResultCode(101);
            return visionResult;
        }
        // A missing resultCode is read as 101, and any non-zero code, such as 5, is passed on
        // unchanged with no result set.
        int resultValue = bundle.getInt("resultCode", 101);
        if (bundle.getInt("resultCode", 101)
                != 0) {
            visionResult.setResultCode(resultValue);
            return visionResult;
        }
        SharedMemory sharedMemory = (SharedMemory) bundle
                .getParcelable("output_face_cluster_key");
        if (sharedMemory == null) {
            VisionLog.error(TAG, String.format(Locale.ROOT,
                    "the bundle key %s no value", "output_face_cluster_key"));
            visionResult.setResultCode(101);
            return visionResult;
        }
        // The bytes are read without releasing the region, so the SharedMemory stays usable after
        // this call; a parse failure sets code 101 and no result.
        Optional<FaceClusterResult> optional = FaceGsonUtil
                .toObject(SharedMemoryUtil.getBytesFromSharedMemoryWithoutRelease(sharedMemory),
                        FaceClusterResult.class);
        if (optional.isPresent()) {
            visionResult.setResult(optional.get());
            visionResult.setResultCode(0);
        } else {
            visionResult.setResultCode(101);
        }
        return visionResult;
    }
}
