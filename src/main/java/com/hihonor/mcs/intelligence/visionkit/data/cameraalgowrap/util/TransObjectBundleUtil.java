/*
 * Converts camera algorithm inputs and results into Android Bundles and back, using string keys
 * that each put method and its matching get method must spell identically. The input direction
 * copies the frame id, the two timestamp parts, the YUV image bytes and the image size flat into
 * one bundle. The result direction nests a bundle for quality and mirror data and a list of
 * bundles for faces and subjects; each part is built by a private put helper and read back by its
 * matching get helper. A null top-level argument yields null, while null or empty parts become
 * empty bundles, lists or arrays, and are read back as default objects.
 */
package com.hihonor.mcs.intelligence.visionkit.data.cameraalgowrap.util;

import android.graphics.Rect;
import android.os.Bundle;

import com.google.gson.Gson;
import com.hihonor.mcs.intelligence.visionkit.data.cameraalgowrap.CameraAlgoWrapInput;
import com.hihonor.mcs.intelligence.visionkit.data.cameraalgowrap.CameraAlgoWrapResult;
import com.hihonor.mcs.intelligence.visionkit.data.cameraalgowrap.data.FaceResult;
import com.hihonor.mcs.intelligence.visionkit.data.cameraalgowrap.data.MirrorResult;
import com.hihonor.mcs.intelligence.visionkit.data.cameraalgowrap.data.QualityResult;
import com.hihonor.mcs.intelligence.visionkit.data.cameraalgowrap.data.SubjectResult;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Trans object bundle util
 *
 */
public class TransObjectBundleUtil {
    /**
     * TAG
     */
    private static final String TAG = "TransObjectBundleUtil";

    /**
     * Private constructor blocks instantiation, since every member is static.
     */
    private TransObjectBundleUtil() {
    }

    /**
     * Put camera move input
     *
     * @param cameraAlgoWrapInput camera input
     * @return camera input bundle
     */
    public static Bundle putCameraMoveInput(CameraAlgoWrapInput cameraAlgoWrapInput) {
        // A null input returns null rather than an empty bundle, so callers must null-check the
        // result before passing it on.
        if (cameraAlgoWrapInput == null) {
            VisionLog.error(TAG, "current cameraAlgoWrapInput is null, return null");
            return null;
        }
        Bundle bundle = new Bundle();
        // Keys end in "_input" and must match those read in getCameraMoveInput exactly, or the
        // reader silently gets default zeros.
        bundle.putLong("bundle_key_frame_id_input", cameraAlgoWrapInput.getFrameId());
        bundle.putLong("bundle_key_timestamp_second_input", cameraAlgoWrapInput.getSecond());
        bundle.putLong("bundle_key_timestamp_microsecond_input",
                cameraAlgoWrapInput.getMicrosecond());

        byte[] imageBuffer = cameraAlgoWrapInput.getImageBuffer();
        // A null image buffer is stored under the key as null and comes back as null from
        // getByteArray, so the reader may see a null buffer.
        bundle.putByteArray("bundle_key_image_buffer_yuv", imageBuffer);

        bundle.putInt("bundle_key_image_width", cameraAlgoWrapInput.getImageWidth());
        bundle.putInt("bundle_key_image_height", cameraAlgoWrapInput.getImageHeight());

        return bundle;
    }

    /**
     * Get target object from bundle
     *
     * @param bundle input bundle
     * @return cameraAlgoWrapInput
     */
    public static CameraAlgoWrapInput getCameraMoveInput(Bundle bundle) {
        // A null bundle returns null rather than an empty input object.
        if (bundle == null) {
            VisionLog.error(TAG, "current bundle is null, get nothing");
            return null;
        }

        CameraAlgoWrapInput cameraAlgoWrapInput = new CameraAlgoWrapInput();
        // Bundle.getLong and getInt return 0 for a missing key, so a bundle not made by
        // putCameraMoveInput gives an input with zeroed fields instead of an error.
        cameraAlgoWrapInput.setFrameId(bundle.getLong("bundle_key_frame_id_input"));
        cameraAlgoWrapInput.setSecond(bundle.getLong("bundle_key_timestamp_second_input"));
        cameraAlgoWrapInput.setMicrosecond(
                bundle.getLong("bundle_key_timestamp_microsecond_input"));

        byte[] imageBuffer = bundle.getByteArray("bundle_key_image_buffer_yuv");
        cameraAlgoWrapInput.setImageBuffer(imageBuffer);
        cameraAlgoWrapInput.setImageWidth(bundle.getInt("bundle_key_image_width"));
        cameraAlgoWrapInput.setImageHeight(bundle.getInt("bundle_key_image_height"));
        return cameraAlgoWrapInput;
    }

    /**
     * Put camera move result to bundle
     *
     * @param cameraAlgoWrapResult cameraAlgoWrapResult
     * @return cameraAlgoWrapResult bundle
     */
    public static Bundle putCameraAlgoWrapResultToBundle(CameraAlgoWrapResult cameraAlgoWrapResult) {
        if (cameraAlgoWrapResult == null) {
            VisionLog.error(TAG, "current cameraAlgoWrapResult is null, return null");
            return null;
        }
        // Gson serializes the whole result only for the log line that follows; the JSON is not
        // stored in the bundle.
        Gson gson = new Gson();
        VisionLog.error(TAG, "final result output: " + gson.toJson(cameraAlgoWrapResult));

        Bundle bundle = new Bundle();
        // Frame id and timestamp use "_result" keys, distinct from the input keys, so an input
        // bundle read as a result yields zeros for both.
        bundle.putLong("bundle_key_frame_id_result", cameraAlgoWrapResult.getFrameId());
        bundle.putLong("bundle_key_timestamp_result", cameraAlgoWrapResult.getTimeStamp());

        // quality
        Bundle qualityBundle = putQualityResult(cameraAlgoWrapResult.getQualityResult());
        // Never null here: putQualityResult returns an empty Bundle for a null quality result.
        bundle.putBundle("bundle_key_quality_result", qualityBundle);

        // face
        ArrayList<Bundle> faceBundlesList =
                putFaceResult(cameraAlgoWrapResult.getFaceResults());
        // The face list is empty rather than null when there are no faces; the per-face cost time
        // goes in a separate top-level key.
        bundle.putParcelableArrayList("bundle_key_face_result", faceBundlesList);
        bundle.putLong("bundle_key_face_cost_time", cameraAlgoWrapResult.getFaceTime());

        // subject
        ArrayList<Bundle> subjectBundlesList =
                putSubjectResult(cameraAlgoWrapResult.getSubjectResults());
        // Subject bundles follow the same empty-list rule as faces, with their own cost time
        // stored alongside.
        bundle.putParcelableArrayList("bundle_key_subject_result", subjectBundlesList);
        bundle.putLong("bundle_key_subject_cost_time", cameraAlgoWrapResult.getSubjectTime());

        // mirror
        Bundle mirrorBundle = putMirrorResult(cameraAlgoWrapResult.getMirrorResult());
        // As with quality, putMirrorResult supplies an empty Bundle for a null mirror result.
        bundle.putBundle("bundle_key_mirror_result", mirrorBundle);
        bundle.putLong("bundle_key_mirror_cost_time", cameraAlgoWrapResult.getMirrorTime());

        return bundle;
    }

    /**
     * Get camera algo wrap result from bundle
     *
     * @param bundle cameraAlgoWrapResult bundle
     * @return cameraAlgoWrapResult cameraAlgoWrapResult
     */
    public static CameraAlgoWrapResult getCameraMoveResultFromBundle(Bundle bundle) {
        if (bundle == null) {
            VisionLog.error(TAG, "current bundle is null, get nothing");
            return null;
        }
        CameraAlgoWrapResult cameraAlgoWrapResult = new CameraAlgoWrapResult();
        // Each part is read by the matching private getter; a key missing from the bundle makes
        // getBundle or getParcelableArrayList return null, which the getters turn into a default
        // object or empty list, so every part set on the result is non-null.
        cameraAlgoWrapResult.setFrameId(bundle.getLong("bundle_key_frame_id_result"));
        cameraAlgoWrapResult.setTimeStamp(bundle.getLong("bundle_key_timestamp_result"));

        // quality
        cameraAlgoWrapResult.setQualityResult(
                getQualityResult(bundle.getBundle("bundle_key_quality_result")));

        // face
        cameraAlgoWrapResult.setFaceResults(
                getFaceResult(bundle.getParcelableArrayList("bundle_key_face_result")));
        cameraAlgoWrapResult.setFaceTime(bundle.getLong("bundle_key_face_cost_time"));

        // subject
        cameraAlgoWrapResult.setSubjectResults(
                getSubjectResult(bundle.getParcelableArrayList("bundle_key_subject_result")));
        cameraAlgoWrapResult.setSubjectTime(bundle.getLong("bundle_key_subject_cost_time"));

        // mirror
        cameraAlgoWrapResult.setMirrorResult(
                getMirrorResult(bundle.getBundle("bundle_key_mirror_result")));
        cameraAlgoWrapResult.setMirrorTime(bundle.getLong("bundle_key_mirror_cost_time"));

        // Reaching this point means every part was set, even if only to defaults.
        VisionLog.info(TAG, "get cameraAlgoWrapResult finish");

        return cameraAlgoWrapResult;
    }

    /**
     * Returns an empty Bundle, not null, for a null quality result, so the outer bundle always
     * holds a quality entry.
     */
    private static Bundle putQualityResult(QualityResult qualityResult) {
        VisionLog.info(TAG, "start to put quality result to bundle");
        if (qualityResult == null) {
            VisionLog.debug(TAG, "current quality result is null");
            return new Bundle();
        }

        Bundle bundle = new Bundle();
        // Clarity and its cost time are the only quality fields carried; an empty bundle reads
        // back as 0.0f and 0.
        bundle.putFloat("bundle_key_quality_clarity", qualityResult.getClarity());
        bundle.putLong("bundle_key_quality_clarity_time",
                qualityResult.getClarityCostTime());

        return bundle;
    }

    /**
     * Mirrors putQualityResult; a null bundle gives a fresh QualityResult instead of null.
     */
    private static QualityResult getQualityResult(Bundle bundle) {
        if (bundle == null) {
            VisionLog.error(TAG, "current bundle is null");
            return new QualityResult();
        }
        QualityResult qualityResult = new QualityResult();
        qualityResult.setClarity(bundle.getFloat("bundle_key_quality_clarity"));
        qualityResult.setClarityCostTime(bundle.getLong("bundle_key_quality_clarity_time"));

        return qualityResult;
    }

    /**
     * Null and empty face lists are treated alike and give an empty list; otherwise one bundle is
     * built per face, in list order.
     */
    private static ArrayList<Bundle> putFaceResult(List<FaceResult> faceResults) {
        VisionLog.info(TAG, "start to put face result to bundle");
        if (faceResults == null || faceResults.isEmpty()) {
            VisionLog.debug(TAG, "current faceResult is null");
            return new ArrayList<Bundle>();
        }

        ArrayList<Bundle> bundlesList = new ArrayList<>();
        for (FaceResult faceResult : faceResults) {
            Bundle bundle = new Bundle();
            // The face rect goes in as a Parcelable and is cast back to Rect in getFaceResult; a
            // null rect is stored and read back as null.
            bundle.putParcelable("bundle_key_face_rect", faceResult.getFaceRect());
            bundle.putInt("bundle_key_face_emotion", faceResult.getEmotion());
            // Absent confidences are written as an empty array, never as null. For example, a face
            // with null confidences stores float[0], and getFaceResult then sets a zero-length
            // array, not null.
            if (faceResult.getEmotionConf() == null || faceResult.getEmotionConf().length == 0) {
                VisionLog.debug(TAG, "current face conf list is null");
                bundle.putFloatArray("bundle_key_emotion_conf", new float[]{});
            } else {
                VisionLog.info(TAG, "current emotion conf should be update");
                float[] emotionConfArray = faceResult.getEmotionConf();
                bundle.putFloatArray("bundle_key_emotion_conf", emotionConfArray);
            }
            bundle.putInt("bundle_key_face_age", faceResult.getFaceAge());
            bundle.putInt("bundle_key_look_back_state", faceResult.getLookBackState());
            // The look-back frame id is stored as an int under its own key, read back with getInt
            // in getFaceResult.
            bundle.putInt("bundle_key_look_back_frame", faceResult.getLookBackFrameId());
            bundlesList.add(bundle);
        }
        return bundlesList;
    }

    /**
     * A null or empty list gives an empty result list; otherwise each bundle maps to one
     * FaceResult in the same order.
     */
    private static List<FaceResult> getFaceResult(ArrayList<Bundle> bundlesList) {
        if (bundlesList == null || bundlesList.isEmpty()) {
            VisionLog.debug(TAG, "current bundle is null");
            return new ArrayList<>();
        }
        List<FaceResult> faceResults = new ArrayList<>();
        for (Bundle bundle : bundlesList) {
            FaceResult faceResult = new FaceResult();
            // The cast relies on putFaceResult having stored a Rect under this key.
            faceResult.setFaceRect((Rect) bundle.getParcelable("bundle_key_face_rect"));
            faceResult.setEmotion(bundle.getInt("bundle_key_face_emotion"));
            // The array is passed as read, so it may be zero-length when putFaceResult had no
            // confidences.
            faceResult.setEmotionConf(bundle.getFloatArray("bundle_key_emotion_conf"));
            faceResult.setFaceAge(bundle.getInt("bundle_key_face_age"));
            faceResult.setLookBackState(bundle.getInt("bundle_key_look_back_state"));
            faceResult.setLookBackFrameId(bundle.getInt("bundle_key_look_back_frame"));

            faceResults.add(faceResult);
        }
        return faceResults;
    }

    /**
     * Same null-or-empty rule as putFaceResult; one bundle per subject, in list order.
     */
    private static ArrayList<Bundle> putSubjectResult(List<SubjectResult> subjectResults) {
        VisionLog.info(TAG, "start to put subject result to bundle");
        if (subjectResults == null || subjectResults.isEmpty()) {
            VisionLog.debug(TAG, "current subjectResult is null");
            return new ArrayList<Bundle>();
        }

        ArrayList<Bundle> bundlesList = new ArrayList<>();
        for (SubjectResult subjectResult : subjectResults) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("bundle_key_subject_rect", subjectResult.getSubjectRect());
            bundle.putFloat("bundle_key_subject_confidence", subjectResult.getConfidence());
            bundle.putInt("bundle_key_subject_class", subjectResult.getSubjectClass());
            // action type
            List<Integer> actionType = subjectResult.getActionType();
            // Missing action types are stored as an empty int array; otherwise the boxed list is
            // unboxed by intListToArray, because putIntArray takes a primitive array.
            if (actionType == null || actionType.isEmpty()) {
                VisionLog.debug(TAG, "current subject not have action type");
                bundle.putIntArray("bundle_key_subject_action", new int[]{});
            } else {
                VisionLog.debug(TAG, "current subject update action type");
                bundle.putIntArray("bundle_key_subject_action", intListToArray(actionType));
            }
            // confidence
            List<Float> actionConfidence = subjectResult.getActionConfidence();
            // Confidences follow the same rule, unboxed by convertListToArray for putFloatArray.
            if (actionConfidence == null || actionConfidence.isEmpty()) {
                VisionLog.debug(TAG, "current subject not have action confidence");
                bundle.putFloatArray("bundle_key_subject_action_confidence", new float[]{});
            } else {
                VisionLog.debug(TAG, "current subject update action confidence");
                float[] floatArray = convertListToArray(actionConfidence);
                bundle.putFloatArray("bundle_key_subject_action_confidence", floatArray);
            }
            bundlesList.add(bundle);
        }
        return bundlesList;
    }

    /**
     * A null or empty list gives an empty result list; each bundle becomes one SubjectResult.
     */
    private static List<SubjectResult> getSubjectResult(ArrayList<Bundle> bundlesList) {
        if (bundlesList == null || bundlesList.isEmpty()) {
            VisionLog.debug(TAG, "current bundle is null");
            return new ArrayList<>();
        }
        List<SubjectResult> subjectResults = new ArrayList<>();
        for (Bundle bundle : bundlesList) {
            SubjectResult subjectResult = new SubjectResult();
            Rect rect = (Rect) bundle.getParcelable("bundle_key_subject_rect");
            subjectResult.setSubjectRect(rect);
            subjectResult.setConfidence(bundle.getFloat("bundle_key_subject_confidence"));
            subjectResult.setSubjectClass(bundle.getInt("bundle_key_subject_class"));
            int[] actionType = bundle.getIntArray("bundle_key_subject_action");
            // Unlike the face path, an empty array leaves the action type unset on the
            // SubjectResult, so an empty list written by putSubjectResult comes back as whatever
            // SubjectResult holds by default. For example, int[0] skips setActionType entirely,
            // while {3, 7} becomes the list [3, 7].
            if (actionType == null || actionType.length == 0) {
                VisionLog.debug(TAG, "actionType list is null");
            } else {
                List<Integer> actions = new ArrayList<>();
                for (int action : actionType) {
                    actions.add(action);
                }
                subjectResult.setActionType(actions);
            }
            float[] actionConfidenceArray =
                    bundle.getFloatArray("bundle_key_subject_action_confidence");
            // Same rule as action types: a zero-length confidence array leaves the field unset.
            if (actionConfidenceArray == null || actionConfidenceArray.length == 0) {
                VisionLog.debug(TAG, "action confidence list is null");
            } else {
                List<Float> actionConfidenceList = new ArrayList<>();
                for (float confidence : actionConfidenceArray) {
                    actionConfidenceList.add(confidence);
                }
                subjectResult.setActionConfidence(actionConfidenceList);
            }
            subjectResults.add(subjectResult);
        }
        return subjectResults;
    }

    /**
     * Returns an empty Bundle for a null mirror result, keeping the outer bundle's mirror entry
     * non-null.
     */
    private static Bundle putMirrorResult(MirrorResult mirrorResult) {
        VisionLog.info(TAG, "start to put mirror result to bundle");
        if (mirrorResult == null) {
            VisionLog.debug(TAG, "current mirror result is null");
            return new Bundle();
        }

        Bundle bundle = new Bundle();
        // The value stored under the mirror type key comes from getCameraMoveType, and
        // getMirrorResult writes it back with setCameraMoveType.
        bundle.putInt("bundle_key_mirror_type", mirrorResult.getCameraMoveType());
        bundle.putLong("bundle_key_mirror_timestamp", mirrorResult.getTimeStamp());

        return bundle;
    }

    /**
     * A null bundle gives a fresh MirrorResult; an empty bundle gives 0 for both the type and the
     * timestamp.
     */
    private static MirrorResult getMirrorResult(Bundle bundle) {
        if (bundle == null) {
            VisionLog.debug(TAG, " current bundle is null");
            return new MirrorResult();
        }
        MirrorResult mirrorResult = new MirrorResult();
        mirrorResult.setCameraMoveType(bundle.getInt("bundle_key_mirror_type"));
        mirrorResult.setTimeStamp(bundle.getLong("bundle_key_mirror_timestamp"));

        return mirrorResult;
    }

    /**
     * Requires a non-null list with non-null elements, because each element is unboxed into the
     * array. For example, [3, 7] gives size 2 and array {3, 7}, with i ending at 2.
     */
    private static int[] intListToArray(List<Integer> integerList) {
        int size = integerList.size();
        int[] array = new int[size];
        int i = 0;
        for (Integer num : integerList) {
            array[i] = num;
            i++;
        }
        return array;
    }

    /**
     * Same contract as intListToArray: the for-each unboxes each Float, so elements must be
     * non-null; [0.5, 0.9] gives {0.5f, 0.9f}.
     */
    private static float[] convertListToArray(List<Float> floatList) {
        int size = floatList.size();
        float[] floatArray = new float[size];
        int i = 0;
        for (float num : floatList) {
            floatArray[i] = num;
            i++;
        }
        return floatArray;
    }
}
