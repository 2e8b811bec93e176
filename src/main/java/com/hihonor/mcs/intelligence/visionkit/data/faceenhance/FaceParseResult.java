/*
 * Carries a parsed face image between components: the raw bytes, width, height and a result code.
 * It has two transfer paths. As a Parcelable, writeToParcel, the Parcel constructor and CREATOR
 * write and read the fields in one fixed order. As a Bundle, convertToBundle and
 * convertToVisionResult pass the image bytes through shared memory and the three ints under string
 * keys. convertToVisionResult fills this same instance in place and returns it wrapped with a code
 * read separately from the bundle.
 */
package com.hihonor.mcs.intelligence.visionkit.data.faceenhance;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SharedMemory;

import com.hihonor.mcs.intelligence.visionkit.data.IDataProcessor;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.utils.SharedMemoryUtil;

/**
 * FaceParseResult
 */
public class FaceParseResult implements Parcelable, IDataProcessor<FaceParseResult> {
    private static final String TAG = "FaceParseResult";

    /**
     * 解析后的图像byte数据
     */
    private byte[] byteImg;

    /**
     * 宽度
     */
    private int width;

    /**
     * 高度
     */
    private int height;

    /**
     * 返回结果
     */
    private int resultCode;

    /**
     * 实现Parcelable接口中静态final对象CREATOR
     */
    public static final Creator<FaceParseResult> CREATOR = new Creator<FaceParseResult>() {
        /**
         * 从Parcel容器中读取FaceParseResult对象
         */
        @Override
        public FaceParseResult createFromParcel(Parcel source) {
            // Delegates to the Parcel constructor, which must read the fields in exactly the order
            // writeToParcel writes them.
            return new FaceParseResult(source);
        }

        /**
         * 创建指定长度的FaceParseResult[]数组
         */
        @Override
        public FaceParseResult[] newArray(int size) {
            return new FaceParseResult[size];
        }
    };

    /**
     * 无参构造函数
     */
    public FaceParseResult() {
    }

    /**
     * getter method
     *
     * @return byte[]
     */
    public byte[] getByteImg() {
        return byteImg;
    }

    /**
     * setter method
     *
     * @param byteImg 图像byte
     */
    public void setByteImg(byte[] byteImg) {
        this.byteImg = byteImg;
    }

    /**
     * getter method
     *
     * @return int
     */
    public int getWidth() {
        return width;
    }

    /**
     * setter method
     *
     * @param width 宽度
     */
    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * getter method
     *
     * @return int
     */
    public int getHeight() {
        return height;
    }

    /**
     * setter method
     *
     * @param height 高度
     */
    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * getter method
     *
     * @return int
     */
    public int getResultCode() {
        return resultCode;
    }

    /**
     * setter method
     *
     * @param resultCode 返回结果
     */
    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * 实现Parcelable接口，描述当前对象类型
     */
    @Override
    public int describeContents() {
        // Returns 0 because none of the written fields is a file descriptor that needs special
        // handling.
        return 0;
    }

    /**
     * 序列化
     *
     * @param dest dest
     * @param flags flags
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The wire order is byte array, width, height, resultCode, and the Parcel constructor
        // reads them in that same order. Reordering either side shifts every later field, so width
        // could come back as height. A null byteImg is written as a null array, and
        // createByteArray returns it as null.
        dest.writeByteArray(byteImg);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(resultCode);
    }

    /**
     * 从parcel容器中读取传递数据值，封装成Parcelable 对象返回逻辑层
     *
     * @param in 暂存数据
     */
    protected FaceParseResult(Parcel in) {
        byteImg = in.createByteArray();
        width = in.readInt();
        height = in.readInt();
        resultCode = in.readInt();
    }

    /**
     * 把类属性变量转换成bundle对象
     *
     * @return bundle 转换后的对象
     */
    @Override
    public Bundle convertToBundle() {
        Bundle bundle = new Bundle();
        // A null or zero-length image skips shared memory entirely. The receiver then finds
        // nothing under the image key, but width, height and code are still written below.
        if (byteImg != null && byteImg.length > 0) {
            SharedMemoryUtil.putBytesToBundle(bundle, "face_parse_result_byte_img",
                byteImg);
        } else {
            VisionLog.warn(TAG, "byteImg is empty and is not put ShareMemory");
        }
        bundle.putInt("face_parse_result_img_width", width);
        bundle.putInt("face_parse_result_img_height", height);
        bundle.putInt("face_parse_result_code", resultCode);
        return bundle;
    }

    /**
     * 把bundle对象转换成类属性变量
     *
     * @param bundle 转换参数
     * @return visionResult 类属性变量
     */
    @Override
    public VisionResult<FaceParseResult> convertToVisionResult(Bundle bundle) {
        if (bundle == null) {
            return new VisionResult<FaceParseResult>(
                101,
                null
            );
        }
        // The wrapper's code comes from the "resultCode" entry and defaults to 101 when that entry
        // is absent. It is separate from this object's own resultCode field, which is read from
        // "face_parse_result_code" below.
        int visionResultCode = bundle.getInt("resultCode",
            101);
        // Bundle.getInt returns 0 for a missing key, so an absent width or height reads as 0.
        width = bundle.getInt("face_parse_result_img_width");
        height = bundle.getInt("face_parse_result_img_height");
        Parcelable parcelable = bundle.getParcelable("face_parse_result_byte_img");
        // The image is read only when the entry is a SharedMemory. If the entry is missing or of
        // any other type, byteImg keeps its previous value, for example null on a freshly
        // constructed instance.
        if (parcelable instanceof SharedMemory) {
            VisionLog.info(TAG, "getBytes from SharedMemory "
                + "memoryKey face_parse_result_byte_img");
            this.byteImg = SharedMemoryUtil.getBytesFromSharedMemoryWithoutRelease((SharedMemory) parcelable);
        }
        resultCode = bundle.getInt("face_parse_result_code");
        // Wraps this same instance rather than a copy, so the caller's object and the returned
        // data are one and the same.
        return new VisionResult<FaceParseResult>(
            visionResultCode,
            this
        );
    }

    /**
     * 返回对象的字符串描述
     */
    @Override
    public String toString() {
        // Prints only the byte count, not the bytes themselves, so a large image yields a short
        // string; a null array prints as 0.
        return "FaceParseResult{" +
            "byteImgSize=" + (byteImg == null ? 0 : byteImg.length) +
            ", width=" + width +
            ", height=" + height +
            ", resultCode=" + resultCode +
            '}';
    }
}
