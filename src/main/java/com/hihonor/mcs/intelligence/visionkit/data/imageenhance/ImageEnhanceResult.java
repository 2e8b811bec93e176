/*
 * Result of an image enhancement call, moved across a Bundle boundary in both directions.
 * convertToBundle writes the output bitmap, URI, message and third-party code under the
 * ImageEnhanceConstant keys. convertToVisionResult fills this same instance from a reply Bundle
 * and wraps it with the reply's result code.
 */
package com.hihonor.mcs.intelligence.visionkit.data.imageenhance;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.hihonor.mcs.intelligence.visionkit.data.IDataProcessor;
import com.hihonor.mcs.intelligence.visionkit.data.VisionImage;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

/**
 * 图片增强结果
 *
 */
public class ImageEnhanceResult implements IDataProcessor<ImageEnhanceResult> {
    private static final String TAG = "ImageEnhanceResult";

    private int thirdResultCode;

    private String msg;

    private String uri;

    private VisionImage outImage;

    public int getThirdResultCode() {
        return thirdResultCode;
    }

    public void setThirdResultCode(int thirdResultCode) {
        this.thirdResultCode = thirdResultCode;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public VisionImage getOutImage() {
        return outImage;
    }

    public void setOutImage(VisionImage outImage) {
        this.outImage = outImage;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public Bundle convertToBundle() {
        Bundle bundle = new Bundle();
        // A null or recycled bitmap is left out, so the reading side finds no bitmap entry and
        // keeps its outImage as it was.
        if (outImage != null && outImage.getBitmap() != null && !outImage.getBitmap().isRecycled()) {
            bundle.putParcelable(ImageEnhanceConstant.BUNDLE_KEY_OUTPUT_BITMAP, outImage.getBitmap());
        }
        bundle.putString(ImageEnhanceConstant.BUNDLE_KEY_IMG_URI, uri);
        bundle.putString(ImageEnhanceConstant.BUNDLE_KEY_ENHANCE_MSG, msg);
        bundle.putInt(ImageEnhanceConstant.BUNDLE_KEY_THIRD_RESULT_CODE, thirdResultCode);
        return bundle;
    }

    @Override
    public VisionResult<ImageEnhanceResult> convertToVisionResult(Bundle bundle) {
        if (bundle == null) {
            VisionLog.error(TAG, "bundle is null");
            // A null Bundle returns code 101 with this instance untouched.
            return new VisionResult<>(101, this);
        }
        // A missing resultCode counts as 101, so only an explicit 0 goes on to read the bitmap and
        // URI.
        int resultCode = bundle.getInt("resultCode", 101);

        msg = bundle.getString(ImageEnhanceConstant.BUNDLE_KEY_ENHANCE_MSG);
        // Message and third-party code are read before the success check, so they reach the caller
        // on failure too; a missing code becomes -1.
        thirdResultCode = bundle.getInt(ImageEnhanceConstant.BUNDLE_KEY_THIRD_RESULT_CODE, -1);

        // On failure the bitmap and URI are not read, so those fields keep whatever this instance
        // held before.
        if (resultCode != 0) {
            VisionLog.error(TAG, "resultCode is " + resultCode);
            return new VisionResult<>(resultCode, this);
        }
        Bitmap bitmap = bundle.getParcelable(ImageEnhanceConstant.BUNDLE_KEY_OUTPUT_BITMAP);
        uri = bundle.getString(ImageEnhanceConstant.BUNDLE_KEY_IMG_URI);

        // Without a bitmap, outImage keeps its earlier value instead of being reset.
        if (bitmap != null) {
            outImage = VisionImage.fromBitmap(bitmap);
        }
        return new VisionResult<>(resultCode, this);
    }
}
