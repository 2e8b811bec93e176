/*
 * Turns a result bundle into this object and wraps it with the status in a VisionResult. The
 * status comes from "resultCode" and the aesthetic score from RESULT_AESTHETIC_SCORE. The bounding
 * box is a JSON string parsed with Gson. The box, score, edge points and segment bitmap are stored
 * only when a box was parsed and the score is not -1. The depth-of-field flag, mask filter type
 * and face rectangles are updated only when the CROP_IS_DEPTH_OF_FILED key is present.
 * convertToBundle returns null.
 */
package com.hihonor.mcs.intelligence.visionkit.data.processingservice.composition;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hihonor.mcs.intelligence.visionkit.data.BoundingBox;
import com.hihonor.mcs.intelligence.visionkit.data.IDataProcessor;
import com.hihonor.mcs.intelligence.visionkit.data.VisionImage;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

import java.util.ArrayList;

/**
 * CompositionSolution 能力集结果
 *
 */
public class CompositionSolutionResult implements IDataProcessor<CompositionSolutionResult> {
    /**
     * tag
     */
    private static final String TAG = "CompositionSolutionResult";

    /**
     * Set only when the bundle supplied a parseable box and a score other than -1.
     */
    private BoundingBox mBoundingBox;

    private float mScore;

    private VisionImage visionImage;

    /**
     * Taken from EDGE_POINT_LIST; null when that key is absent.
     */
    private ArrayList<Point> edgePointList;

    // 是否启用虚化算法
    private boolean isDepthOfFiled;

    /**
     * 虚化待使用的特性
     */
    private int mMaskFilterType = -1;

    public BoundingBox getBoundingBox() {
        return mBoundingBox;
    }

    public void setBoundingBox(BoundingBox boundingBox) {
        this.mBoundingBox = boundingBox;
    }

    public float getScore() {
        return mScore;
    }

    public void setScore(float score) {
        this.mScore = score;
    }

    public ArrayList<Point> getEdgePointList() {
        return edgePointList;
    }

    public void setEdgePointList(ArrayList<Point> edgePointList) {
        this.edgePointList = edgePointList;
    }

    public VisionImage getVisionImage() {
        return visionImage;
    }

    public void setVisionImage(VisionImage visionImage) {
        this.visionImage = visionImage;
    }

    public boolean isDepthOfFiled() {
        return isDepthOfFiled;
    }

    public void setDepthOfFiled(boolean depthOfFiled) {
        isDepthOfFiled = depthOfFiled;
    }

    public int getMaskFilterType() {
        return mMaskFilterType;
    }

    public void setMaskFilterType(int maskFilterType) {
        mMaskFilterType = maskFilterType;
    }

    public Rect[] getFaceRect() {
        return faceRect;
    }

    public void setFaceRect(Rect[] faceRect) {
        this.faceRect = faceRect;
    }

    /**
     * Filled from the FACE_DETECT_RECT int array through ImageComposerUtil.faceArrayToRect, and
     * only in the depth-of-field branch.
     */
    private Rect[] faceRect;

    @Override
    public VisionResult<CompositionSolutionResult> convertToVisionResult(Bundle bundle) {
        // Status returned when the bundle is null; nothing on this object is changed in that case.
        int feedbackStatus = 101;
        if (bundle != null) {
            // 设置classLoader，用于反序列化bundle中的自定义对象
            bundle.setClassLoader(CompositionSolutionResult.class.getClassLoader());
            // 获取结果码
            feedbackStatus = bundle.getInt("resultCode");
            // 获取美学评分
            float score = bundle.getFloat(CompositionSolutionConstants.RESULT_AESTHETIC_SCORE);
            // A missing box string makes Gson's fromJson return null, which skips the block below.
            Gson gson = new Gson();
            BoundingBox box = gson.fromJson(bundle.getString(CompositionSolutionConstants.RESULT_BOUNDINGBOX),
                new TypeToken<BoundingBox>() {
                }.getType());

            // 保证构图框和美学评分有正确值 如果是正确值保存到result里面
            if (box != null && score != -1) {
                // A missing score key reads as 0.0, which passes the -1 check.
                mBoundingBox = box;
                mScore = score;
                ArrayList<Point> edgePointList = bundle.getParcelableArrayList(CompositionSolutionConstants.EDGE_POINT_LIST);
                setEdgePointList(edgePointList);
                Bitmap bitmap = bundle.getParcelable(CompositionSolutionConstants.SEGMENT_CROP_BITMAP);
                // A missing or recycled bitmap leaves visionImage at its previous value.
                if (bitmap != null && !bitmap.isRecycled()) {
                    VisionLog.info(TAG, "get segment image and set result");
                    setVisionImage(VisionImage.fromBitmap(bitmap));
                } else {
                    VisionLog.info(TAG, "get segment image error not callback mask img");
                }
            }

            // Without this key the flag, mask filter type and face rectangles keep their earlier
            // values: false, -1 and null on a new object.
            if (bundle.keySet().contains(CompositionSolutionConstants.CROP_IS_DEPTH_OF_FILED)) {
                boolean isDepthOfFiled = bundle.getBoolean(CompositionSolutionConstants.CROP_IS_DEPTH_OF_FILED);
                VisionLog.debug(TAG, "get Depth of Filed value = " + isDepthOfFiled);
                setDepthOfFiled(isDepthOfFiled);
                // Falls back to -1 when the mask filter type key is missing.
                setMaskFilterType(bundle.getInt(CompositionSolutionConstants.MASK_FILTER_TYPE, -1));
                setFaceRect(ImageComposerUtil.faceArrayToRect(bundle.getIntArray(CompositionSolutionConstants.FACE_DETECT_RECT)));
            } else {
                VisionLog.warn(TAG, "no depth of filed value");
            }
        } else {
            VisionLog.error(TAG, "bundle isn null");
        }
        // This same object is the payload, so reusing one instance overwrites only the fields that
        // this bundle supplied.
        return new VisionResult<>(feedbackStatus, this);
    }

    /**
     * Always returns null; no bundle is built from a result.
     */
    @Override
    public Bundle convertToBundle() {
        return null;
    }
}
