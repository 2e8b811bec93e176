/*
 * Holds a segmentation result and converts it to and from a Bundle for the IDataProcessor
 * contract. The original image and output images go through shared memory by way of
 * SharedMemoryUtil, while the counts, sizes, types and edge points are plain Bundle entries. The
 * picture list is flattened into one set of mask keys and one set of crop keys, so only one mask
 * and one crop survive a round trip. convertToVisionResult refills this object's own fields from
 * the Bundle and wraps this same object in a VisionResult.
 */
package com.hihonor.mcs.intelligence.visionkit.data.segment;

import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SharedMemory;

import com.hihonor.mcs.intelligence.visionkit.data.IDataProcessor;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.utils.SharedMemoryUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * pojo for image segmentation result.
 */
public class ImageSegmentResult implements IDataProcessor<ImageSegmentResult> {
    /**
     * 抠图.
     */
    public static final int CROP_IMAGE_TYPE = 2;
    /**
     * mask图.
     */
    public static final int MASK_IMAGE_TYPE = 1;
    // log tag
    private static final String TAG = "SegmentationResult";
    // result code
    private int mResultCode;
    // original pic
    private byte[] mOriginalByteImg;
    // pic info list
    private List<ImageSegmentPicInfo> mImageSegmentPicList;
    // edge point list
    private List<Point> mEdgePointList;
    // segmentation result type
    private int mImageType;

    /**
     * get result code.
     *
     * @return resultCode 结果码
     */
    public int getResultCode() {
        return mResultCode;
    }

    public void setResultCode(int resultCode) {
        this.mResultCode = resultCode;
    }

    /**
     * get original image byte array.
     *
     * @return originalByteImg 原图
     */
    public byte[] getOriginalByteImg() {
        return mOriginalByteImg;
    }

    public void setOriginalByteImg(byte[] originalByteImg) {
        this.mOriginalByteImg = originalByteImg;
    }

    /**
     * get result list.
     *
     * @return imageSegmentPicList 图片列表
     */
    public List<ImageSegmentPicInfo> getImageSegmentPicList() {
        return mImageSegmentPicList;
    }

    public void setImageSegmentPicList(List<ImageSegmentPicInfo> imageSegmentPicList) {
        this.mImageSegmentPicList = imageSegmentPicList;
    }

    /**
     * get edge.
     *
     * @return edgePointList 边缘
     */
    public List<Point> getEdgePointList() {
        return mEdgePointList;
    }

    public void setEdgePointList(List<Point> edgePointList) {
        this.mEdgePointList = edgePointList;
    }

    /**
     * get image type.
     *
     * @return imageType 图片类型
     */
    public int getImageType() {
        return mImageType;
    }

    public void setImageType(int imageType) {
        this.mImageType = imageType;
    }

    @Override
    public Bundle convertToBundle() {
        final Bundle bundle = new Bundle();
        bundle.putInt("resultCode", mResultCode);

        // A null or empty original image writes no key, and the receiver then reads it back as
        // null.
        if (mOriginalByteImg != null && mOriginalByteImg.length > 0) {
            // 原图以共享内存的方式进行传输
            SharedMemoryUtil.putBytesToBundle(bundle,
                    "OriginalByteArray", mOriginalByteImg);
        }

        final List<ImageSegmentPicInfo> picInfoList = mImageSegmentPicList;
        if (picInfoList != null && !picInfoList.isEmpty()) {
            // Entries with null or empty bytes are skipped. If two entries share a type, the later
            // one overwrites the first one's keys. Entries whose type is neither mask nor crop are
            // dropped.
            for (ImageSegmentPicInfo picInfo : picInfoList) {
                if (picInfo == null || picInfo.getByteImg() == null
                        || picInfo.getByteImg().length <= 0) {
                    continue;
                }
                if (picInfo.getOutType() == MASK_IMAGE_TYPE) {
                    bundle.putInt("maskOutType", picInfo.getOutType());
                    // 赋予共享内存，作为送回bundle带出的参数
                    SharedMemoryUtil.putBytesToBundle(bundle,
                            "maskOutImageByte", picInfo.getByteImg());
                    bundle.putInt("maskOutImageWidth", picInfo.getWidth());
                    bundle.putInt("maskOutImageHeight", picInfo.getHeight());
                } else if (picInfo.getOutType() == CROP_IMAGE_TYPE) {
                    bundle.putInt("cropOutType", picInfo.getOutType());
                    // 赋予共享内存，作为送回bundle带出的参数
                    SharedMemoryUtil.putBytesToBundle(bundle,
                            "cropOutImageByte", picInfo.getByteImg());
                    bundle.putInt("cropOutImageWidth", picInfo.getWidth());
                    bundle.putInt("cropOutImageHeight", picInfo.getHeight());
                    // Only the crop output carries a top-left point. Mask outputs have none, and
                    // the receiving side sets none for them.
                    bundle.putParcelable("cropOutImageLeftPoint", picInfo.getLeftPoint());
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

    @Override
    public VisionResult<ImageSegmentResult> convertToVisionResult(Bundle bundle) {
        // 101 is the result code returned when the bundle is null. When the bundle lacks
        // "resultCode", getInt gives 0 instead.
        mResultCode = 101;
        if (bundle != null) {
            mResultCode = bundle.getInt("resultCode");
            // Yields null when the key is absent, when the value is not SharedMemory, or when the
            // API level is below 27.
            mOriginalByteImg = getBytesFromSharedMemory(bundle, "OriginalByteArray");
            // get pic list
            List<ImageSegmentPicInfo> picInfoList = new ArrayList<>();
            // add mask image info.
            byte[] maskImgByteArray =
                    getBytesFromSharedMemory(bundle, "maskOutImageByte");
            // The mask entry is added before the crop entry, so the rebuilt list is always ordered
            // mask then crop, whatever order the sender's list had.
            if (maskImgByteArray != null && maskImgByteArray.length > 0) {
                ImageSegmentPicInfo maskImg = new ImageSegmentPicInfo();
                maskImg.setOutType(bundle.getInt("maskOutType"));
                maskImg.setByteImg(maskImgByteArray);
                maskImg.setWidth(bundle.getInt("maskOutImageWidth"));
                maskImg.setHeight(bundle.getInt("maskOutImageHeight"));
                picInfoList.add(maskImg);
            }
            // add cropped image info.
            byte[] cropImgByteArray =
                    getBytesFromSharedMemory(bundle, "cropOutImageByte");
            if (cropImgByteArray != null && cropImgByteArray.length > 0) {
                ImageSegmentPicInfo cropImg = new ImageSegmentPicInfo();
                cropImg.setOutType(bundle.getInt("cropOutType"));
                cropImg.setByteImg(cropImgByteArray);
                cropImg.setWidth(bundle.getInt("cropOutImageWidth"));
                cropImg.setHeight(bundle.getInt("cropOutImageHeight"));
                // getParcelable returns null when the key is missing, so a crop entry can end up
                // with a null left point.
                cropImg.setLeftPoint((Point) bundle.getParcelable("cropOutImageLeftPoint"));
                picInfoList.add(cropImg);
            }
            // The list is replaced even when empty, so a bundle with no images leaves an empty
            // list rather than the previous one.
            mImageSegmentPicList = picInfoList;
            mEdgePointList =
                    bundle.getParcelableArrayList("imageEdgePointList");
            mImageType = bundle.getInt("imageType");
        }
        // Wraps this same instance, so calling the method again on it overwrites the fields of the
        // result returned earlier.
        return new VisionResult<>(mResultCode, this);
    }

    /**
     * 从共享内存中以字节数组的形式取出数据，不释放共享内存.
     *
     * @param bundle     传递数据的载体
     * @param memoryKey  共享内存对应的key值
     * @return 字节数组，取不到时为null
     */
    private byte[] getBytesFromSharedMemory(Bundle bundle, String memoryKey) {
        byte[] bytes = null;
        // The value is fetched before the version check but is used only on API 27 and above,
        // where the SharedMemory class exists.
        Parcelable parcelable = bundle.getParcelable(memoryKey);
        if (Build.VERSION.SDK_INT >= 27) {
            // instanceof is false for a missing key or any other Parcelable type, and bytes then
            // stays null.
            if (parcelable instanceof SharedMemory) {
                VisionLog.info(TAG, "getBytes from SharedMemory memoryKey " + memoryKey);
                // 根据key值获取对应的共享内存，并将共享内存转换成字节数组
                bytes = SharedMemoryUtil.getBytesFromSharedMemoryWithoutRelease(
                        (SharedMemory) parcelable);
            }
        } else {
            VisionLog.error(TAG, "put sharedMemory failed! sdk version: "
                    + Build.VERSION.SDK_INT);
        }
        return bytes;
    }

    @Override
    public String toString() {
        // Only list sizes are reported, never image bytes or points; a null list counts as 0.
        int picInfoListSize = 0;
        if (mImageSegmentPicList != null && !mImageSegmentPicList.isEmpty()) {
            picInfoListSize = mImageSegmentPicList.size();
        }
        int edgePointNum = 0;
        if (mEdgePointList != null && !mEdgePointList.isEmpty()) {
            edgePointNum = mEdgePointList.size();
        }

        return "SegmentationResult{"
                + "resultCode=" + mResultCode
                + ", imageSegmentPicListSize=" + picInfoListSize
                + ", edgePointList=" + edgePointNum
                + ", imageType=" + mImageType;
    }
}
