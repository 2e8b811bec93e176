/*
 * Holds title composition input: a source Bitmap, face boxes, a mask, text sizes and edge areas to
 * avoid. fromBundle and toBundle move the data to and from an Android Bundle using four matching
 * string keys. maskBitMap is written by neither method, so it is not carried through a bundle
 * round trip. A rebuilt object always has an empty mask array.
 */
package com.hihonor.mcs.intelligence.vision.image.bean;

import android.graphics.Bitmap;
import android.os.BadParcelableException;
import android.os.Bundle;

import com.hihonor.aipluginengine.pdk.utils.log.RunLog;

/**
 * 标题构图输入类
 */
public class TitleCompositionInputInfo {
    /**
     * 日志
     */
    private static final String TAG = "SmartTitleInputInfo";

    /**
     * 构图的原始图bitmap
     */
    private Bitmap imgSrc = null;

    /**
     * 人脸列表int数组
     */
    private int[] faceRects = new int[0];

    /**
     * 前后景检测图mask bitmap
     */
    private byte[] maskBitMap = new byte[0];

    /**
     * 传入的文字宽高数组
     */
    private int[] wordSizeArr = new int[0];

    /**
     * 贴底应避让的矩形框区域
     */
    private int[] protectEdgeSize = new int[0];

    public static TitleCompositionInputInfo fromBundle(Bundle bundle) {
        TitleCompositionInputInfo smartTitleInputInfo = new TitleCompositionInputInfo();
        // If the parcelable cannot be read, the error is logged and imgSrc stays null. The three
        // int arrays below are still read.
        try {
            smartTitleInputInfo.setImgSrc((Bitmap) bundle.getParcelable("smart_title_img_bitmap"));
        } catch (BadParcelableException e) {
            RunLog.e(TAG, "getBitMap from bundle error" + e.getMessage());
        }
        // Bundle.getIntArray returns null for a missing key, so a bundle without
        // "smart_title_face_rects" replaces the empty default array with null. The same holds for
        // the next two keys.
        smartTitleInputInfo.setFaceRects(bundle.getIntArray("smart_title_face_rects"));
        smartTitleInputInfo.setWordSizeArr(bundle.getIntArray("smart_title_word_size_arr"));
        smartTitleInputInfo.setProtectEdgeSize(bundle.getIntArray("smart_title_protect_edge_size"));
        return smartTitleInputInfo;
    }

    /**
     * 将构图的输入类转成bundle
     *
     * @return 将构图的输入类转成bundle
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        // A null imgSrc is stored as a null value, and fromBundle then sets imgSrc back to null.
        bundle.putParcelable("smart_title_img_bitmap", imgSrc);
        bundle.putIntArray("smart_title_face_rects", faceRects);
        bundle.putIntArray("smart_title_word_size_arr", wordSizeArr);
        bundle.putIntArray("smart_title_protect_edge_size", protectEdgeSize);
        return bundle;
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
}
