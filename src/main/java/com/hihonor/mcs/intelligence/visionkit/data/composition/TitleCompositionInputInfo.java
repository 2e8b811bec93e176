/*
 * Carries the inputs for placing a title on an image: the bitmap, face coordinates, a mask byte
 * array, text character sizes and protected edge sizes. convertToBundle writes the bitmap and
 * three int arrays under fixed "smart_title_" keys. convertToVisionResult reads the same keys back
 * into this object and wraps it with the bundle's result code. Fields start as a null bitmap and
 * empty arrays, but the arrays can become null after a bundle is read.
 */
package com.hihonor.mcs.intelligence.visionkit.data.composition;

import android.graphics.Bitmap;
import android.os.BadParcelableException;
import android.os.Bundle;

import com.hihonor.mcs.intelligence.visionkit.data.IDataProcessor;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

import java.util.Arrays;

/**
 * 智能标题构图入参类
 */
public class TitleCompositionInputInfo implements IDataProcessor<TitleCompositionInputInfo> {
    private static final String TAG = "SmartTitleInputInfo";

    /**
     * 待处理图片信息
     */
    private Bitmap imgSrc = null;

    /**
     * 图片中人脸坐标信息
     */
    private int[] faceRects = new int[0];

    /**
     * mask图片信息（bitmap格式）
     */
    private byte[] maskBitMap = new byte[0];

    /**
     * 文字字符数组，宽高
     */
    private int[] wordSizeArr = new int[0];

    /**
     * 保护边界信息
     */
    private int[] protectEdgeSize = new int[0];


    @Override
    public Bundle convertToBundle() {
        Bundle bundle = new Bundle();
        // Only these four values get keys; maskBitMap is not placed in the bundle.
        bundle.putParcelable("smart_title_img_bitmap", imgSrc);
        bundle.putIntArray("smart_title_face_rects", faceRects);
        bundle.putIntArray("smart_title_word_size_arr", wordSizeArr);
        bundle.putIntArray("smart_title_protect_edge_size", protectEdgeSize);
        return bundle;
    }

    @Override
    public VisionResult<TitleCompositionInputInfo> convertToVisionResult(Bundle bundle) {
        int resultCode;
        if (bundle != null) {
            // Set first so the bundle can unparcel its values with this class's loader.
            bundle.setClassLoader(TitleCompositionInputInfo.class.getClassLoader());
            resultCode = bundle.getInt("resultCode");
            try {
                // If the stored bitmap cannot be unparcelled, the error is logged and imgSrc keeps
                // its previous value, while the arrays below are still read.
                imgSrc = (Bitmap) bundle.getParcelable("smart_title_img_bitmap");
            } catch (BadParcelableException ee) {
                VisionLog.error(TAG, "getBitMap from bundle error" + ee.getMessage());
            }
            // getIntArray returns null for a missing key, which replaces the empty-array defaults
            // with null; maskBitMap is not read and keeps its current value.
            faceRects = bundle.getIntArray("smart_title_face_rects");
            wordSizeArr = bundle.getIntArray("smart_title_word_size_arr");
            protectEdgeSize = bundle.getIntArray("smart_title_protect_edge_size");
        } else {
            // 反序列化，返回默认构造和错误码
            resultCode = 101;
            VisionLog.error(TAG, "bundle is null!");
        }
        // The result wraps this same instance, so the caller and this object share the updated
        // fields.
        return new VisionResult<TitleCompositionInputInfo>(resultCode, this);
    }

    public Bitmap getImgSrc() {
        return imgSrc;
    }

    public void setImgSrc(Bitmap imgSrc) {
        this.imgSrc = imgSrc;
    }

    public int[] getFaceRects() {
        return faceRects;
    }

    public void setFaceRects(int[] faceRects) {
        this.faceRects = faceRects;
    }

    public byte[] getMaskBitMap() {
        return maskBitMap;
    }

    public void setMaskBitMap(byte[] maskBitMap) {
        this.maskBitMap = maskBitMap;
    }

    public int[] getWordSizeArr() {
        return wordSizeArr;
    }

    public void setWordSizeArr(int[] wordSizeArr) {
        this.wordSizeArr = wordSizeArr;
    }

    public int[] getProtectEdgeSize() {
        return protectEdgeSize;
    }

    public void setProtectEdgeSize(int[] protectEdgeSize) {
        this.protectEdgeSize = protectEdgeSize;
    }

    @Override
    public String toString() {
        String imgSrcSize = "";
        // The size shows as "width, height" only for a non-null, unrecycled bitmap and is
        // otherwise empty. The mask shows as its length, with null giving 0, and null arrays print
        // as "null".
        if (imgSrc != null && !imgSrc.isRecycled()) {
            imgSrcSize = imgSrc.getWidth() + ", " +  imgSrc.getHeight();
        }
        int maskLen = 0;
        if (maskBitMap != null) {
            maskLen = maskBitMap.length;
        }
        return "TitleCompositionInputInfo{" +
                "imgSrcSize=" + imgSrcSize +
                ", faceRects=" + Arrays.toString(faceRects) +
                ", maskBitMap=" + maskLen  +
                ", wordSizeArr=" + Arrays.toString(wordSizeArr) +
                ", protectEdgeSize=" + Arrays.toString(protectEdgeSize) +
                '}';
    }
}
