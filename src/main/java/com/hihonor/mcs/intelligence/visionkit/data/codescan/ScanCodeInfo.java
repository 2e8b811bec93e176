/*
 * Carries one detected code region and converts it to and from an Android Bundle. The region holds
 * the cropped image bytes, the top-left position, the size, the superWidth and superHeight pair, a
 * score, a category and a validation code. toBundle writes each field under a string key and hands
 * the image bytes to VisionSharedMemoryUtil rather than storing the raw array. fromBundle reads
 * the same keys back and takes the bytes from the SharedMemory stored under bitMapSharedData. Both
 * methods depend on identical key strings, and Gson field names come from the SerializedName
 * annotations.
 */
package com.hihonor.mcs.intelligence.visionkit.data.codescan;

import android.os.Bundle;
import android.os.SharedMemory;

import com.google.gson.annotations.SerializedName;
import com.hihonor.mcs.intelligence.visionkit.utils.VisionSharedMemoryUtil;

import java.util.Arrays;

/**
 * 扫描结果类
 */
public class ScanCodeInfo {
    /**
     * scanInfo validate result ok
     */
    public static final int SCANINFO_OK = 300;

    /**
     * scanInfo list is null
     */
    public static final int SCANINFO_ARRAY_NULL = 301;

    /**
     * the scan info array have zero length
     */
    public static final int SCANINFO_ARRAY_ZERO = 302;

    /**
     * scanInfo.bitmap is null
     */
    public static final int SCANINFO_BITMAP_NULL = 303;

    /**
     * scanInfo.bitmap len is zero
     */
    public static final int SCANINFO_BITMAP_LEN_ZERO = 304;

    /**
     * scanInfo.bitmap len is inconsistency, maybe someone as been modified.
     */
    public static final int SCANINFO_BITMAP_LEN_INCONSISTENT = 305;

    /**
     * 代码检测，并裁剪好的小图
     */
    @SerializedName("byteImg")
    private byte[] byteImg;

    /**
     * 左上角x坐标
     */
    @SerializedName("coordinateX")
    private int coordinateX;

    /**
     * 左上角y坐标
     */
    @SerializedName("coordinateY")
    private int coordinateY;

    /**
     * 检测到码的高度
     */
    @SerializedName("height")
    private int height;

    /**
     * 检测到码的宽度
     */
    @SerializedName("width")
    private int width;

    @SerializedName("superWidth")
    private int superWidth;

    @SerializedName("superHeight")
    private int superHeight;

    /**
     * 检测结果评分
     */
    @SerializedName("score")
    private float score;

    /**
     * 码种
     */
    @SerializedName("category")
    private int category;

    /**
     * 码校验的结果，便于判断该码结果属于哪种异常 SCANINFO_OK = 300 scanInfo validate result ok;
     * SCANINFO_ARRAY_NULL = 301 scanInfo list is null; SCANINFO_ARRAY_ZERO = 302 the scan info
     * array have zero length; SCANINFO_BITMAP_NULL = 303 scanInfo.bitmap is null;
     * SCANINFO_BITMAP_LEN_ZERO = 304 scanInfo.bitmap len is zero; SCANINFO_BITMAP_LEN_INCONSISTENT = 305
     * scanInfo.bitmap len is inconsistency, maybe someone as been modified.
     */
    @SerializedName("validateResult")
    private int validateResult;

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    /**
     * getBitMapData.
     *
     * @return codeImgData
     */
    public byte[] getBitMapData() {
        return byteImg;
    }

    public void setBitMapData(byte[] bitMapData) {
        this.byteImg = bitMapData;
    }

    public int getCoordinateX() {
        return coordinateX;
    }

    public void setCoordinateX(int coordinateX) {
        this.coordinateX = coordinateX;
    }

    public int getCoordinateY() {
        return coordinateY;
    }

    public void setCoordinateY(int coordinateY) {
        this.coordinateY = coordinateY;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getSuperWidth() {
        return superWidth;
    }

    public void setSuperWidth(int superWidth) {
        this.superWidth = superWidth;
    }

    public int getSuperHeight() {
        return superHeight;
    }

    public void setSuperHeight(int superHeight) {
        this.superHeight = superHeight;
    }

    public int getValidateResult() {
        return validateResult;
    }

    public void setValidateResult(int validateResult) {
        this.validateResult = validateResult;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    /**
     * scanInfo convert to bundle
     *
     * @return bundle from ScanInfo
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        // The key is spelled validteResult, and fromBundle reads that same spelling. Renaming it
        // on one side only would make every received object fail the 300 check.
        bundle.putInt("validteResult", validateResult);

        bundle.putInt("width", width);
        bundle.putInt("height", height);

        bundle.putInt("coordinateX", coordinateX);
        bundle.putInt("coordinateY", coordinateY);

        // byteImg serialize to SharedMemory
        if (null != byteImg && byteImg.length > 0) {
            // This step is skipped for null or empty arrays, in which case fromBundle finds no
            // SharedMemory and leaves byteImg null. The name argument is built from the Bundle's
            // hashCode, and the third argument is the key that fromBundle looks up.
            VisionSharedMemoryUtil.putBytesToBundle(
                    bundle, "bitMapSharedData" + bundle.hashCode(), "bitMapSharedData", byteImg);
        }

        bundle.putFloat("score", score);
        bundle.putInt("superWidth", superWidth);
        bundle.putInt("superHeight", superHeight);
        bundle.putInt("category", category);

        return bundle;
    }

    /**
     * bundle convert to scanInfo
     *
     * @param bundle get bundle
     * @return scanInfo from bundle
     */
    public static final ScanCodeInfo fromBundle(Bundle bundle) {
        // A null bundle yields an object with every field at its default: validateResult 0, all
        // numbers 0 and byteImg null.
        ScanCodeInfo scanInfo = new ScanCodeInfo();

        if (null != bundle) {
            // Bundle.getInt returns 0 for a missing key, and 0 is not SCANINFO_OK (300), so a
            // Bundle without this key returns early.
            int revValidteResult = bundle.getInt("validteResult");
            scanInfo.setValidateResult(revValidteResult);

            // Any code other than 300 returns with only validateResult set. For example, a Bundle
            // carrying 303 yields width, height, coordinates, score, sizes and category at 0 and
            // the image null.
            if (SCANINFO_OK != revValidteResult) {
                return scanInfo;
            }

            scanInfo.setWidth(bundle.getInt("width"));
            scanInfo.setHeight(bundle.getInt("height"));

            scanInfo.setCoordinateX(bundle.getInt("coordinateX"));
            scanInfo.setCoordinateY(bundle.getInt("coordinateY"));

            // This key is absent when toBundle had no image bytes, and byteImg then stays null.
            SharedMemory shm = bundle.getParcelable("bitMapSharedData");
            if (null != shm) {
                // 不释放byte数据
                byte[] srcBytes = VisionSharedMemoryUtil.getBytesFromSharedMemoryWithoutRelease(shm);
                // A null result from the utility leaves byteImg null instead of failing the whole
                // conversion.
                if (null != srcBytes) {
                    scanInfo.setBitMapData(srcBytes);
                }
            }

            scanInfo.setScore(bundle.getFloat("score"));
            scanInfo.setSuperWidth(bundle.getInt("superWidth"));
            scanInfo.setSuperHeight(bundle.getInt("superHeight"));
            scanInfo.setCategory(bundle.getInt("category"));
        }

        return scanInfo;
    }

    @Override
    public String toString() {
        // Prints the image bytes one by one through Arrays.toString, so the output grows with the
        // image size. A null array prints as null.
        return "ScanCodeInfo{"
                + "score="
                + score
                + ", bitMapData="
                + Arrays.toString(byteImg)
                + ", coordinateX="
                + coordinateX
                + ", coordinateY="
                + coordinateY
                + ", height="
                + height
                + ", width="
                + width
                + ", superWidth="
                + superWidth
                + ", superHeight="
                + superHeight
                + ", category="
                + category
                + ", validateResult="
                + validateResult
                + '}';
    }
}
