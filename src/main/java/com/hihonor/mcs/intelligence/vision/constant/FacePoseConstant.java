/*
 * Bundle key strings that FacePoseResult's toBundle and fromBundle both use, so each pose field is
 * written and read back under the same key.
 */
package com.hihonor.mcs.intelligence.vision.constant;

public class FacePoseConstant {

    public static final String FACE_POSE_ID = "face_pose_constant_id";

    public static final String FACE_POSE_BOUNDING_BOX = "face_pose_bounding_box";

    public static final String FACE_POSE_RESULT_YAW = "face_pose_result_yaw";

    public static final String FACE_POSE_RESULT_PITCH = "face_pose_result_pitch";

    public static final String FACE_POSE_RESULT_ROLL = "face_pose_result_roll";
}
