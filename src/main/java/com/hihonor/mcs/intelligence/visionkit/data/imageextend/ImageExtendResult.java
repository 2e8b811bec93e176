/*
 * Turns the Bundle returned by the image-extend call into a VisionResult that wraps the extended
 * image. Only a result code of 0 leads to reading the bitmap; any other code yields a result with
 * no image. The reverse direction, convertToBundle, produces no bundle.
 */
package com.hihonor.mcs.intelligence.visionkit.data.imageextend;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.hihonor.mcs.intelligence.visionkit.data.IDataProcessor;
import com.hihonor.mcs.intelligence.visionkit.data.VisionImage;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

public class ImageExtendResult implements IDataProcessor<ImageExtendResult> {
    private static final String TAG = "ImageExtendResult";

    private static final int PREPARE_WAIT_TIME = 5000;

    private static final String AWAIT_FAILED = "await failed!!!,e: ";

    VisionImage extendImage;

    /**
     * Stays -1 on results built by convertToVisionResult; the code read from the bundle is carried
     * only by the returned VisionResult.
     */
    int resultCode = -1;

    Bitmap bitmap;

    public VisionImage getExtendImage() {
        return extendImage;
    }

    public void setExtendImage(VisionImage extendImage) {
        this.extendImage = extendImage;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    @Override
    public VisionResult<ImageExtendResult> convertToVisionResult(Bundle bundle) {
        // A bundle with no resultCode entry is treated as code 101.
        int resultCode = bundle.getInt("resultCode", 101);
        VisionLog.error(TAG, "resultCode = " + resultCode);
        ImageExtendResult result = new ImageExtendResult();
        if (resultCode == 0) {
            Bitmap extendImageResult = bundle.getParcelable("imageExtendResult");
            // A missing bitmap is only logged; the image is still wrapped below.
            if (extendImageResult == null) {
                VisionLog.error(TAG, "result error");
            }
            result.setExtendImage(VisionImage.fromBitmap(extendImageResult));
        } else {
            VisionLog.error(TAG, "image extend error, result: " + resultCode);
        }
        return new VisionResult<>(resultCode, result);
    }

    @Override
    public Bundle convertToBundle() {
        return null;
    }
}
