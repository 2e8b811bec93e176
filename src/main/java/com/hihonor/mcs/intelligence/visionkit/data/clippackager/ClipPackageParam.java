/*
 * Packs the input of a CLIP package request into a Bundle and rebuilds it on the other side; the
 * input is an image, a list of feature vectors and an image label result. isParamValid uses the
 * task bit mask to choose what must be present: the image when the CLIP bit is set, otherwise a
 * non-empty vector list. convertToBundle turns each part into a form a Bundle can hold (a Bitmap,
 * a list of nested Bundles, a nested Bundle), and convertToVisionResult reverses that into the
 * current instance.
 */
package com.hihonor.mcs.intelligence.visionkit.data.clippackager;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.hihonor.mcs.intelligence.visionkit.data.IDataProcessor;
import com.hihonor.mcs.intelligence.visionkit.data.ImageFeatureVector;
import com.hihonor.mcs.intelligence.visionkit.data.VisionImage;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.data.imagelabel.LabelResult;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.utils.BitmapUtils;

import java.util.ArrayList;

public class ClipPackageParam implements IDataProcessor<ClipPackageParam> {
    private static final String BUNDLE_KEY_CLIP_PARAM_VISION_IMAGE = "key_vision_image";

    private static final String BUNDLE_KEY_CLIP_PARAM_LABEL_RESULT = "key_label_result";

    /**
     * Key for the vector list in the Bundle; convertToBundle and convertToVisionResult both go
     * through this constant, so changing it keeps the two in step.
     */
    private static final String BUNDLE_KEY_CLIP_PARAM_VECTOR = "key_clip_label_result";

    private static final String TAG = "ClipPackageParam";

    private VisionImage image;

    private ArrayList<ImageFeatureVector> imageFeatureVectorList;

    private LabelResult labelResult;

    /**
     * 构造函数
     */
    public ClipPackageParam() {
    }

    /**
     * 构造函数
     *
     * @param image image
     * @param imageFeatureVectorList imageFeatureVectorList
     * @param labelResult labelResult
     */
    public ClipPackageParam(VisionImage image, ArrayList<ImageFeatureVector> imageFeatureVectorList,
        LabelResult labelResult) {
        this.image = image;
        this.imageFeatureVectorList = imageFeatureVectorList;
        this.labelResult = labelResult;
    }

    /**
     * 获取图片
     *
     * @return image 图片
     */
    public VisionImage getImage() {
        return image;
    }

    /**
     * 设置图片
     *
     * @param image 图片
     */
    public void setImage(VisionImage image) {
        this.image = image;
    }

    public LabelResult getLabelResult() {
        return labelResult;
    }

    public void setLabelResult(LabelResult labelResult) {
        this.labelResult = labelResult;
    }

    public ArrayList<ImageFeatureVector> getImageFeatureVectorList() {
        return imageFeatureVectorList;
    }

    public void setImageFeatureVectorList(ArrayList<ImageFeatureVector> imageFeatureVectorList) {
        this.imageFeatureVectorList = imageFeatureVectorList;
    }

    /**
     * 判断参数合法性
     * @param param clip参数
     * @param task 模型任务
     * @return true 合法
     * @return false 不合法
     */
    public static boolean isParamValid(ClipPackageParam param, long task) {
        if (param == null) {
            VisionLog.error(TAG, "param is null");
            return false;
        }
        // Example: task 5 has bit 1 set, so only the image is checked; task 4 lacks it, so only
        // the vector list is checked and the image is ignored.
        if (ClipPackageTask.isTaskNeeded(task, ClipPackageTask.CLIP)) {
            return BitmapUtils.checkImageAllValid(param.getImage());
        } else {
            return isVectorValid(param.getImageFeatureVectorList());
        }
    }

    /**
     * 判断特征向量合法性
     *
     * @param modelOut 特征向量
     * @return true 合法
     * @return false 不合法
     */
    public static boolean isVectorValid(ArrayList<ImageFeatureVector> modelOut) {
        // An empty list fails like a null one, but a list holding only null elements passes.
        return (modelOut != null && !modelOut.isEmpty());
    }

    @Override
    public Bundle convertToBundle() {
        Bundle bundle = new Bundle();
        // Only the Bitmap is sent, and only when BitmapUtils.checkImageValid accepts the image;
        // the receiver rebuilds the VisionImage from that Bitmap alone.
        if (BitmapUtils.checkImageValid(this.image)) {
            bundle.putParcelable(BUNDLE_KEY_CLIP_PARAM_VISION_IMAGE, this.image.getBitmap());
        }

        if (this.imageFeatureVectorList != null) {
            ArrayList<Bundle> bundleArrayList = new ArrayList<>();
            for (ImageFeatureVector element : this.imageFeatureVectorList) {
                if (element != null) {
                    bundleArrayList.add(element.convertToBundle());
                } else {
                    // Null elements are kept as null slots so the list length is preserved in the
                    // Bundle; the reader later skips them, so [v1, null, v2] comes back as two
                    // vectors.
                    bundleArrayList.add(null);
                }
            }
            bundle.putParcelableArrayList(BUNDLE_KEY_CLIP_PARAM_VECTOR, bundleArrayList);
        }

        if (this.labelResult != null) {
            bundle.putParcelable(BUNDLE_KEY_CLIP_PARAM_LABEL_RESULT, this.labelResult.convertToBundle());
        }
        return bundle;
    }

    @Override
    public VisionResult<ClipPackageParam> convertToVisionResult(Bundle bundle) {
        int resultCode;
        if (bundle != null) {
            resultCode = 0;
            bundle.setClassLoader(ClipPackageParam.class.getClassLoader());
            // Each part is restored only when its key is present, so absent parts keep whatever
            // value this instance already had.
            if (bundle.containsKey(BUNDLE_KEY_CLIP_PARAM_VISION_IMAGE)) {
                Bitmap bitmap = bundle.getParcelable(BUNDLE_KEY_CLIP_PARAM_VISION_IMAGE);
                VisionImage visionImage = VisionImage.fromBitmap(bitmap);
                this.setImage(visionImage);
            }

            if (bundle.containsKey(BUNDLE_KEY_CLIP_PARAM_VECTOR)) {
                // A present key always yields a non-null list, which is empty when the stored list
                // is null or empty.
                this.imageFeatureVectorList = new ArrayList<>();
                ArrayList<Bundle> bundleArrayList = bundle.getParcelableArrayList(BUNDLE_KEY_CLIP_PARAM_VECTOR);
                if (bundleArrayList != null && !bundleArrayList.isEmpty()) {
                    for (Bundle eachBundle : bundleArrayList) {
                        if (eachBundle != null) {
                            ImageFeatureVector imageFeatureVector = new ImageFeatureVector();
                            // The returned VisionResult is discarded; the new vector is added as
                            // it stands after this call fills it.
                            imageFeatureVector.convertToVisionResult(eachBundle);
                            this.imageFeatureVectorList.add(imageFeatureVector);
                        }
                    }
                }
            }

            if (bundle.containsKey(BUNDLE_KEY_CLIP_PARAM_LABEL_RESULT)) {
                Bundle labelResultBundle = bundle.getParcelable(BUNDLE_KEY_CLIP_PARAM_LABEL_RESULT);
                this.labelResult = LabelResult.fromBundle(labelResultBundle);
            }
        } else {
            // Only a null Bundle gives 101, and this instance is still returned as data.
            resultCode = 101;
        }
        return new VisionResult<>(resultCode, this);
    }
}
