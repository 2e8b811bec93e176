/*
 * Holds the request parameters for face clustering. The common client fields come from
 * VisionConfiguration through the Builder or fromBundle, and the faces to cluster are gathered as
 * FaceInfoGroup objects keyed by group id. addFaceInfoGroup caps the running face total at
 * MAX_FACE_INFO_SIZE, merges a repeated group id into the stored group, and remembers the
 * unclustered group. isValid checks that remembered group, and clearGroups releases the groups and
 * resets the count.
 */
package com.hihonor.aipluginengine.vision.visionkit.face.config;

import android.os.Bundle;

import com.hihonor.aipluginengine.pdk.utils.log.RunLog;
import com.hihonor.aipluginengine.vision.visionkit.common.VisionConfiguration;
import com.hihonor.aipluginengine.vision.visionkit.face.FaceInfoGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * 人脸聚类引擎请求参数
 *
 */
public class FaceClusterConfiguration extends VisionConfiguration {
    /**
     * 参数错误
     */
    public static final int CODE_PARAMETER_ERROR = -1;

    /**
     * 超过入参最大限制错误
     */
    public static final int CODE_SIZE_TOO_LARGE = -2;

    /**
     * 成功
     */
    public static final int CODE_SUCCESS = 0;

    /**
     * 人脸聚类接口支持的最大数量
     */
    public static final int MAX_FACE_INFO_SIZE = 9000;

    private static final String TAG = "FaceClusterConfig";

    /**
     * 人脸聚类引擎的请求参数的人脸信息组合
     */
    private final Map<Integer, FaceInfoGroup> mFaceInfoGroups = new HashMap<>();

    /**
     * 待分组的人脸信息组
     */
    private FaceInfoGroup mUnclusteredGroup;

    /**
     * 当前mFaceInfoGroups配置的聚类数据的人脸数量总和
     */
    private int mFaceInfoSize = 0;

    private FaceClusterConfiguration(Builder builder) {
        super(builder);
    }

    /**
     * @param bundle Bundle params
     * @return FaceClusterConfiguration
     */
    public static FaceClusterConfiguration fromBundle(Bundle bundle) {
        if (bundle == null) {
            // With no bundle, every field keeps its builder default, including process mode 0 from
            // the Builder constructor. With a bundle, absent int keys read as 0 and absent string
            // keys as null, as Bundle's getters return them.
            return new FaceClusterConfiguration.Builder().build();
        }
        return new FaceClusterConfiguration.Builder()
                .setAppType(bundle.getInt("app_type"))
                .setProcessMode(bundle.getInt("process_mode"))
                .setClientPkgName(bundle.getString("client_pkg_name"))
                .setClientState(bundle.getInt("client_state"))
                .setClientVersion(bundle.getString("client_version"))
                .build();
    }

    @Override
    public Bundle getParam() {
        return super.getParam();
    }

    /**
     * 增加人脸组信息
     *
     * @param faceInfoGroup the api doc {@code FaceInfoGroup}
     * @return int CODE_SUCCESS or CODE_PARAMETER_ERROR or CODE_SIZE_TOO_LARGE
     */
    public int addFaceInfoGroup(FaceInfoGroup faceInfoGroup) {
        if (faceInfoGroup == null) {
            RunLog.w(TAG, "addFaceInfoGroup group is null.");
            return CODE_PARAMETER_ERROR;
        }

        // The cap counts faces across all groups already accepted, not just this one. With 8500
        // faces stored, a group of 600 gives 9100 > 9000, so the call returns CODE_SIZE_TOO_LARGE
        // and leaves the map and count unchanged.
        if (mFaceInfoSize + faceInfoGroup.getFaceInfoSize() > MAX_FACE_INFO_SIZE) {
            RunLog.w(TAG, "addFaceInfoGroup total face size too large.");
            return CODE_SIZE_TOO_LARGE;
        }
        int groupId = faceInfoGroup.getGroupId();
        //当新的Group原来的列表存在时
        FaceInfoGroup sameGroup = mFaceInfoGroups.get(groupId);
        // When the id is already stored with a non-null face list, the new faces are appended to
        // that stored list and the incoming object is not kept in the map. Otherwise the incoming
        // group becomes the map entry for that id.
        if (sameGroup != null && sameGroup.getFaceInfos() != null) {
            if (faceInfoGroup.getFaceInfos() != null) {
                sameGroup.getFaceInfos().addAll(faceInfoGroup.getFaceInfos());
            }
        } else {
            mFaceInfoGroups.put(groupId, faceInfoGroup);
        }
        mFaceInfoSize += faceInfoGroup.getFaceInfoSize();

        // 分组ID为-1表示未分组的人脸
        if (groupId == FaceInfoGroup.UNCLUSTERED_GROUP) {
            mUnclusteredGroup = faceInfoGroup;
        }
        return CODE_SUCCESS;
    }

    /**
     * 获取人脸分组信息
     *
     * @return Map
     */
    public Map<Integer, FaceInfoGroup> getFaceGroups() {
        return mFaceInfoGroups;
    }

    /**
     * 判断当前配置Builder中未分组人脸数量是否大于0
     *
     * @return boolean
     */
    public boolean isValid() {
        // Returns true only after a group with the UNCLUSTERED_GROUP id and a positive face count
        // was added. Groups with other ids alone give false.
        return mUnclusteredGroup != null && mUnclusteredGroup.getFaceInfoSize() > 0;
    }

    /**
     * @return the total size of the add face-info-group
     */
    public int getFaceInfoSize() {
        return mFaceInfoSize;
    }

    /**
     * 清除组装的分组信息
     */
    public void clearGroups() {
        // Each stored group is released before the map is emptied, and the face total returns to
        // 0, so the next cap check starts fresh.
        for (FaceInfoGroup group : mFaceInfoGroups.values()) {
            group.release();
        }
        mFaceInfoGroups.clear();
        if(mUnclusteredGroup!=null){
            mUnclusteredGroup.release();
        }
        mFaceInfoSize = 0;
    }

    /**
     * The Builder of FaceClusterConfiguration
     */
    public static class Builder extends VisionConfiguration.Builder<Builder> {
        public Builder() {
            mProcessMode = 0;
        }

        public FaceClusterConfiguration build() {
            return new FaceClusterConfiguration(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
