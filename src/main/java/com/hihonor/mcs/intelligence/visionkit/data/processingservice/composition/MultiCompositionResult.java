/*
 * Holds the outcome of a multi-subject composition request: face rectangles, edge points, mask and
 * crop images, a mask filter type and a list of composition rectangles. convertToVisionResult
 * fills this instance from a Bundle under fixed keys and returns it wrapped with the result code.
 * convertToBundle produces nothing. Fields can also be set directly through the constructor and
 * the setters.
 */
package com.hihonor.mcs.intelligence.visionkit.data.processingservice.composition;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hihonor.mcs.intelligence.visionkit.data.IDataProcessor;
import com.hihonor.mcs.intelligence.visionkit.data.VisionImage;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

import java.util.ArrayList;
import java.util.List;

public class MultiCompositionResult implements IDataProcessor<MultiCompositionResult> {
    private static final String TAG = "MultiCompositionResult";
    private Rect[] faceRect;
    private ArrayList<Point> edgePointList;
    private VisionImage maskImage;
    private VisionImage cropImage;
    /**
     * Starts at -1 and is not read from the bundle, so it keeps whatever value was set before
     * conversion.
     */
    private int maskFilterType = -1;
    private List<CompositionRect> compositionRects;

    public MultiCompositionResult() {
    }

    /**
     * MultiCompositionResult
     *
     * @param faceRect faceRect
     * @param edgePointList edgePointList
     * @param maskImage maskImage
     * @param cropImage cropImage
     * @param maskFilterType maskFilterType
     * @param compositionRects compositionRects
     */
    public MultiCompositionResult(Rect[] faceRect, ArrayList<Point> edgePointList,
        VisionImage maskImage, VisionImage cropImage, int maskFilterType, List<CompositionRect> compositionRects) {
        this.faceRect = faceRect;
        this.edgePointList = edgePointList;
        this.maskImage = maskImage;
        this.cropImage = cropImage;
        this.maskFilterType = maskFilterType;
        this.compositionRects = compositionRects;
    }

    public Rect[] getFaceRect() {
        return faceRect;
    }

    public void setFaceRect(Rect[] faceRect) {
        this.faceRect = faceRect;
    }

    public ArrayList<Point> getEdgePointList() {
        return edgePointList;
    }

    public void setEdgePointList(ArrayList<Point> edgePointList) {
        this.edgePointList = edgePointList;
    }

    public VisionImage getMaskImage() {
        return maskImage;
    }

    public void setMaskImage(VisionImage maskImage) {
        this.maskImage = maskImage;
    }

    public VisionImage getCropImage() {
        return cropImage;
    }

    public void setCropImage(VisionImage cropImage) {
        this.cropImage = cropImage;
    }

    public int getMaskFilterType() {
        return maskFilterType;
    }

    public void setMaskFilterType(int maskFilterType) {
        this.maskFilterType = maskFilterType;
    }

    public List<CompositionRect> getCompositionRects() {
        return compositionRects;
    }

    public void setCompositionRects(List<CompositionRect> compositionRects) {
        this.compositionRects = compositionRects;
    }

    @Override
    public Bundle convertToBundle() {
        // Returns null in every case.
        return null;
    }

    @Override
    public VisionResult<MultiCompositionResult> convertToVisionResult(Bundle bundle) {
        int resultCode;
        if (bundle != null) {
            // The class loader is set before parcelables are read, so the Point list and the
            // Bitmap are unmarshalled with this class's loader.
            bundle.setClassLoader(MultiCompositionResult.class.getClassLoader());
            // Bundle.getInt yields 0 when the key is absent.
            resultCode = bundle.getInt("resultCode");
            setEdgePointList(bundle.getParcelableArrayList("edgePoint_list"));

            Bitmap originCropBitMap = bundle.getParcelable("segment_crop_bitmap");
            // A missing or recycled bitmap leaves the crop image as it was; the mask image is
            // never set from the bundle.
            if (originCropBitMap != null && !originCropBitMap.isRecycled()) {
                VisionLog.info(TAG, "multiCompos get segment image and set result");
                setCropImage(VisionImage.fromBitmap(originCropBitMap));
            } else {
                VisionLog.warn(TAG, "get segment image error not callback mask img");
            }

            // 转换类型 Gson
            List<CompositionRect> compositionRects1 = new ArrayList<>();
            String compositionRectString = bundle.getString("multi_compose_result");
            if (!TextUtils.isEmpty(compositionRectString)) {
                Gson gson = new Gson();
                // The TypeToken carries the generic element type, so Gson builds CompositionRect
                // objects instead of untyped maps.
                compositionRects1 = gson.fromJson(compositionRectString, new TypeToken<List<CompositionRect>>() {
                }.getType());
            } else {
                VisionLog.error(TAG, "compositionRects is null!");
            }
            int[] faceRectArray = bundle.getIntArray("face_detect_rect");
            // A missing face array, or one whose length is not a multiple of four, yields an empty
            // Rect array through faceArrayToRect.
            setFaceRect(ImageComposerUtil.faceArrayToRect(faceRectArray));
            setCompositionRects(compositionRects1);
        } else {
            VisionLog.error(TAG, "bundle is null!");
            // With no bundle the fields are left unchanged, and code 101 is returned with this
            // same instance.
            resultCode = 101;
        }
        // The result wraps this object itself, so the fields just set are visible through the
        // returned VisionResult.
        return new VisionResult<>(resultCode, this);
    }
}
