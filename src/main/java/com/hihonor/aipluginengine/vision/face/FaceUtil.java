/*
 * Validates face-detection output against the source bitmap. checkFace walks every face and
 * requires both its rectangle and its landmarks to fall within the bitmap's width and height,
 * returning false at the first face that fails. A null or empty face list counts as invalid rather
 * than trivially valid. Only a missing rectangle is logged; every other rejection returns false
 * silently.
 */
package com.hihonor.aipluginengine.vision.face;

import com.hihonor.aipluginengine.pdk.utils.log.RunLog;
import com.hihonor.aipluginengine.vision.common.InputImage;
import com.hihonor.aipluginengine.vision.visionkit.face.Face;
import com.hihonor.aipluginengine.vision.visionkit.face.FaceLandmark;

import java.util.List;

/**
 * face common util
 *
 */
public class FaceUtil {
    private static final String TAG = "FaceUtil";

    // expected number of face landmarks
    private static final int LANDMARK_POINTS_NUM = 5;

    /**
     * 检查人脸信息
     *
     * @param faces      人脸列表
     * @param inputImage 输入图片
     * @return 是否有效
     */
    public static boolean checkFace(List<Face> faces, InputImage inputImage) {
        // With no faces there is nothing to accept, so the answer is false rather than true.
        if (faces == null || faces.isEmpty()) {
            return false;
        }

        for (Face face : faces) {
            // The bitmap is read again for each face, so inputImage and its bitmap must be
            // non-null whenever the list has faces.
            if (!checkFaceRect(face,
                inputImage.getBitmap().getWidth(), inputImage.getBitmap().getHeight())) {
                return false;
            }
            if (!checkLandmark(face.getLandmarks(),
                inputImage.getBitmap().getWidth(), inputImage.getBitmap().getHeight())) {
                return false;
            }
        }
        return true;
    }


    /**
     * 检查人脸框信息
     *
     * @param face   人脸对象
     * @param width  图片宽度
     * @param height 图片高度
     * @return 是否有效
     */
    private static boolean checkFaceRect(Face face, int width, int height) {
        if (face.getFaceRect() == null) {
            RunLog.e(TAG, "no face info");
            return false;
        }
        // A rectangle needs a positive width and height and a non-negative top-left corner.
        if (face.getFaceRect().getWidth() <= 0 || face.getFaceRect().getHeight() <= 0
            || face.getFaceRect().getLeft() < 0 || face.getFaceRect().getTop() < 0) {
            return false;
        }
        if (face.getFaceRect().getLeft() == 0 && face.getFaceRect().getTop() == 0
            && face.getFaceRect().getWidth() == 0 && face.getFaceRect().getHeight() == 0) {
            return false;
        }
        // Neither side may exceed the image: a 200-wide face in a 100-wide bitmap fails, while an
        // equal size passes.
        if (face.getFaceRect().getWidth() > width || face.getFaceRect().getHeight() > height) {
            return false;
        }
        if (face.getFaceRect().getTop() > height) {
            return false;
        }
        // Corner bounds are inclusive, so left equal to the image width still counts as inside.
        return face.getFaceRect().getLeft() <= width;
    }

    /**
     * 检查人脸特征点坐标
     *
     * @param landmarks 关键点列表
     * @param width     图片宽度
     * @param height    图片高度
     * @return 是否有效
     */
    private static boolean checkLandmark(List<FaceLandmark> landmarks, int width, int height) {
        // Exactly five landmarks are required, so four or six fail even when every point lies
        // inside the image.
        if (landmarks == null || landmarks.size() != LANDMARK_POINTS_NUM) {
            return false;
        }
        int totalNum = landmarks.size();
        for (int landmarkCnt = 0; landmarkCnt < totalNum; landmarkCnt++) {
            // A landmark without a position fails the whole face instead of being skipped.
            if (landmarks.get(landmarkCnt).getPosition() == null)  {return false;}
            // 判断关键点坐标X值的合法性
            int landmarkX = landmarks.get(landmarkCnt).getPosition().x;
            // The bounds include the edge: in a 640x480 bitmap x=640 passes, while x=641 or x=-1
            // fails.
            if (landmarkX < 0 || landmarkX > width) {
                return false;
            }
            // 判断关键点坐标Y值的合法性
            int landmarkY = landmarks.get(landmarkCnt).getPosition().y;
            if (landmarkY < 0 || landmarkY > height) {
                return false;
            }
        }
        return true;
    }
}
