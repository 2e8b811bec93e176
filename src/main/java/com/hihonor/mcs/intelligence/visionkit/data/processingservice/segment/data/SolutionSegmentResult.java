/*
 * Turns a segmentation result into a Bundle and rebuilds one from a service reply Bundle. toBundle
 * writes the result code, the original image, at most one mask and one crop output, the edge
 * points and the image type under fixed keys. convertToVisionResult reads those fields back into
 * this same object, but it takes the mask, crop and edge-point bytes from SharedMemory entries
 * under other keys, not from the byte-array keys that toBundle writes. convertToBundle, the
 * IDataProcessor method, returns null, so the Bundle form is produced only by toBundle.
 */
package com.hihonor.mcs.intelligence.visionkit.data.processingservice.segment.data;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SharedMemory;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hihonor.mcs.intelligence.visionkit.data.IDataProcessor;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.utils.SharedMemoryUtil;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 分割结果
 *
 */
public class SolutionSegmentResult implements IDataProcessor<SolutionSegmentResult> {
    /**
     * Log tag for the SharedMemory read message.
     */
    private static final String TAG = "SegmentationResult";

    // 1 mask类型
    public static final int MASK_IMAGE_TYPE = 1;

    // 2 crop类型
    public static final int CROP_IMAGE_TYPE = 2;

    // 分割返回结果码
    private int mResultCode;
    // 原图
    private byte[] mOriginalByteImg;

    /**
     * After convertToVisionResult this list holds the mask entry first, then the crop entry, each
     * only when its buffer was non-empty.
     */
    private List<SolutionOutImageResult> mSolutionOutImageResults;

    /**
     * 多框结果框的轮廓点集
     */
    private List<Point> mEdgePointList;

    /**
     * mask:1, crop:2
     */
    private int mImageType;

    public int getResultCode() {
        return mResultCode;
    }

    public void setResultCode(int resultCode) {
        mResultCode = resultCode;
    }

    public byte[] getOriginalByteImg() {
        return mOriginalByteImg;
    }

    public void setOriginalByteImg(byte[] originalByteImg) {
        mOriginalByteImg = originalByteImg;
    }

    public List<SolutionOutImageResult> getOutImageResults() {
        return mSolutionOutImageResults;
    }

    public void setOutImageResults(List<SolutionOutImageResult> solutionOutImageResults) {
        mSolutionOutImageResults = solutionOutImageResults;
    }

    public List<Point> getEdgePointList() {
        return mEdgePointList;
    }

    public void setEdgePointList(List<Point> edgePointList) {
        mEdgePointList = edgePointList;
    }

    public int getImageType() {
        return mImageType;
    }

    public void setImageType(int imageType) {
        mImageType = imageType;
    }

    @Override
    public Bundle convertToBundle() {
        return null;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("resultCode", mResultCode);
        bundle.putByteArray("OriginalByteArray", mOriginalByteImg);
        // Entries that are null or have null or empty bytes are skipped, and types other than
        // MASK_IMAGE_TYPE and CROP_IMAGE_TYPE write nothing. The keys are fixed, so a later entry
        // of the same type overwrites an earlier one. For example, masks A then B leave B's bytes,
        // width and height.
        if (mSolutionOutImageResults != null && !mSolutionOutImageResults.isEmpty()) {
            for (SolutionOutImageResult result : mSolutionOutImageResults) {
                if (result != null && result.getByteImg() != null && result.getByteImg().length > 0) {
                    int type = result.getOutType();
                    if (type == MASK_IMAGE_TYPE) {
                        bundle.putInt("maskOutType", result.getOutType());
                        bundle.putByteArray("maskOutImageByte", result.getByteImg());
                        bundle.putInt("maskOutImageWidth", result.getWidth());
                        bundle.putInt("maskOutImageHeight", result.getHeight());
                    } else if (type == CROP_IMAGE_TYPE) {
                        bundle.putInt("cropOutType", result.getOutType());
                        bundle.putByteArray("cropOutImageByte", result.getByteImg());
                        bundle.putInt("cropOutImageWidth", result.getWidth());
                        bundle.putInt("cropOutImageHeight", result.getHeight());
                        // Only the crop output carries its left point; the mask branch writes no
                        // point.
                        bundle.putParcelable("cropOutImageLeftPoint", result.getLeftPoint());
                    }
                }
            }
        }

        // The edge list is copied into an ArrayList, whatever List type it is. A null list is
        // stored as null.
        bundle.putParcelableArrayList("imageEdgePointList",
                mEdgePointList == null ? null : new ArrayList<>(mEdgePointList));
        bundle.putInt("imageType", mImageType);

        return bundle;
    }

    /**
     * Returns the bytes of a SharedMemory stored under the key, or null when the key is absent or
     * holds some other Parcelable. This method itself does not close the SharedMemory.
     */
    private byte[] getBytesFromSharedMemory(Bundle bundle, String sharedMemoryKey) {
        byte[] bytes = null;
        Parcelable sharedMemoryParcel = bundle.getParcelable(sharedMemoryKey);
        if (sharedMemoryParcel instanceof SharedMemory) {
            VisionLog.info(TAG, "getBytes from SharedMemory memoryKey " + sharedMemoryKey);
            SharedMemory sharedMemory = (SharedMemory) sharedMemoryParcel;
            bytes = SharedMemoryUtil.getBytesFromSharedMemoryWithoutRelease(sharedMemory);
        }
        return bytes;
    }

    @Override
    public VisionResult<SolutionSegmentResult> convertToVisionResult(Bundle bundle) {
        // With a null bundle, 101 is returned and every field of this object keeps its previous
        // value.
        int resultCode = 101;
        if (bundle != null) {
            // Bundle.getInt gives 0 when the key is missing, so a reply without a result code
            // reports 0.
            resultCode = bundle.getInt("resultCode");
            mResultCode = bundle.getInt("resultCode");
            mOriginalByteImg = bundle.getByteArray("OriginalByteArray");
            List<SolutionOutImageResult> solutionOutImageResults = new ArrayList<>();
            // A missing or empty mask buffer adds no entry. After a non-null bundle the list is
            // therefore never null, though it can be empty.
            byte[] mask = getBytesFromSharedMemory(bundle, "SegmentMaskSharedMemoryKey");
            if (mask != null && mask.length > 0) {
                SolutionOutImageResult maskOutImage = new SolutionOutImageResult();
                maskOutImage.setOutType(bundle.getInt("maskOutType"));
                maskOutImage.setByteImg(mask);
                maskOutImage.setWidth(bundle.getInt("maskOutImageWidth"));
                maskOutImage.setHeight(bundle.getInt("maskOutImageHeight"));
                solutionOutImageResults.add(maskOutImage);
            }

            byte[] crop = getBytesFromSharedMemory(bundle, "SegmentCropSharedMemoryKey");
            if (crop != null && crop.length > 0) {
                SolutionOutImageResult cropOutImage = new SolutionOutImageResult();
                cropOutImage.setOutType(bundle.getInt("cropOutType"));
                cropOutImage.setByteImg(crop);
                cropOutImage.setWidth(bundle.getInt("cropOutImageWidth"));
                cropOutImage.setHeight(bundle.getInt("cropOutImageHeight"));
                // Expects a Point or null under this key, because the value is cast directly.
                cropOutImage.setLeftPoint((Point) bundle.getParcelable("cropOutImageLeftPoint"));
                solutionOutImageResults.add(cropOutImage);
            }
            // Replaces whatever list an earlier call or setter left.
            mSolutionOutImageResults = solutionOutImageResults;

            // Edge points arrive as UTF-8 JSON for a list of Points; for example [{"x":3,"y":7}]
            // gives one Point(3, 7). If the buffer is missing or empty, mEdgePointList keeps its
            // earlier value instead of being cleared.
            byte[] edgePoints = getBytesFromSharedMemory(bundle, "SegmentEdgePointMemoryKey");
            if (edgePoints != null && edgePoints.length > 0) {
                String jsonStr = new String(edgePoints, StandardCharsets.UTF_8);
                if (!TextUtils.isEmpty(jsonStr)) {
                    final Gson gson = new Gson();
                    // The TypeToken subclass keeps the generic List<Point> type at runtime, so
                    // Gson builds Point objects rather than maps.
                    final Type listType = new TypeToken<List<Point>>() {
                    }.getType();
                    List<Point> edgePointList = gson.fromJson(jsonStr, listType);
                    mEdgePointList = edgePointList;
                }
            }

            // Defaults to 0 when the key is missing, which matches neither MASK_IMAGE_TYPE nor
            // CROP_IMAGE_TYPE.
            mImageType = bundle.getInt("imageType");
        }

        // Wraps this object itself, so the VisionResult and this instance share all state.
        return new VisionResult<>(resultCode, this);
    }
}
