package com.hihonor.mcs.intelligence.visionkit.data.imagestyle;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.hihonor.mcs.intelligence.visionkit.data.IDataProcessor;
import com.hihonor.mcs.intelligence.visionkit.data.VisionImage;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

/**
 * Data structure of image style conversion results
 *
 */
public class ImageStyleResult implements IDataProcessor<ImageStyleResult> {
    private static final String TAG = "ImageStyleResult";

    /** Composite image */
    VisionImage styleImage;

    /** CallBack result */
    int resultCode = 101;

    /**
     * get style image
     *
     * @return Result image after conversion，{@see VisionImage}
     */
    public VisionImage getStyleImage() {
        return styleImage;
    }

    /**
     * Set composite image
     *
     * @param styleImage Result image after conversion
     */
    public void setStyleImage(VisionImage styleImage) {
        this.styleImage = styleImage;
    }

    /**
     * Get image style operation code
     *
     * @return Image style operation code resultCode
     */
    public int getResultCode() {
        return resultCode;
    }

    /**
     * Set image style operation code
     *
     * @param resultCode Image style operation code
     */
    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * The bundle must be non-null. On a nonzero code the returned result holds no image, and its
     * own resultCode field keeps its default 101 whatever code came back.
     */
    @Override
    public VisionResult<ImageStyleResult> convertToVisionResult(Bundle bunData) {
        int resultCode = bunData.getInt("resultCode", 101);
        ImageStyleResult imageStyleResult = new ImageStyleResult();
        if (resultCode == 0) {
            Bitmap result = bunData.getParcelable("imageStyleDescriptResult");
            imageStyleResult.setStyleImage(VisionImage.fromBitmap(result));
        } else {
            VisionLog.error(TAG, "image style error, result: " + resultCode);
        }
        return new VisionResult<>(resultCode, imageStyleResult);
    }

    /**
     * Returns null, not an empty bundle, so callers must not expect a bundle from this type.
     */
    @Override
    public Bundle convertToBundle() {
        return null;
    }
}
