/*
 * Carries one eraser result between the caller and the service side as an Android Bundle. The
 * sending side fills the fields through setters and calls convertToBundle, which refuses unknown
 * eraser types and writes the human mask through shared memory. The receiving side calls
 * convertToVisionResult on an instance, which reads the bundle back into that same instance and
 * wraps it in a VisionResult only when the result code is 0. Both methods must use the same keys,
 * and the defaults the reader falls back on match the fields' initial values.
 */
package com.hihonor.mcs.intelligence.visionkit.data.imageeraser;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.SharedMemory;

import com.hihonor.mcs.intelligence.visionkit.data.IDataProcessor;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.utils.VisionSharedMemoryUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 取图返回结果
 *
 */
public class EraserResult implements IDataProcessor<EraserResult> {
    /**
     * This detect-result type makes convertToVisionResult decode the result bitmap as ALPHA_8. Any
     * other value, including 2 below, is decoded as ARGB_8888.
     */
    public static final int DETECT_RESULT_TYPE_MASK = 1;
    public static final int DETECT_RESULT_TYPE_IMAGE = 2;
    public static final String CONTOUR_LIST = "contour_list";
    public static final String ERASER_RESULT_BITMAP_SHARE_MEMORY_KEY = "eraser_result_bitmap_share_memory_key";
    public static final String ERASER_RESULT_HUMAN_MASK_KEY = "eraser_result_human_mask_key";
    private static final String TAG = "EraserResult";
    private static final String MASK_PERCENT = "mask_percent";
    /**
     * Sentinel for fields not yet set. -1 matches no EraserType index, so convertToBundle rejects
     * an instance whose eraser type was never set.
     */
    private static final int INIT_VALUE = -1;
    private static final String ERASER_DETECT_RESULT_TYPE = "detect_result_type";
    /**
     * Set only through setContourList or a successful convertToVisionResult. It stays null until
     * then and is written to the bundle as it is.
     */
    private ArrayList<Point> contourList;
    private byte[] mHumanMask;
    private float mMaskPercent;
    private int mDetectResultType = INIT_VALUE;
    private int mEraserType = INIT_VALUE;
    private Bitmap mBitmap;
    private Point mCropStartPos;
    private String mClientSessionId = "";
    /**
     * Starts as UNKNOWN (1010) and is overwritten by convertToVisionResult from the bundle's
     * "resultCode".
     */
    private int mResultCode = EraserResultCode.UNKNOWN;
    private boolean mIsEditBody = true;

    // extend
    private int mImageSecType = INIT_VALUE;
    private float mSexLabelRate = 0;
    /**
     * Defaults to 1, the same fallback used when "eraser_mask_type" is read from a bundle.
     */
    private int mMaskType = 1;
    private String mForegroundLabel = "";
    private String mBackgroundLabel = "";

    /**
     * 构造方法
     */
    public EraserResult() {
    }

    /**
     * 构造方法
     *
     * @param resultCode resultCode
     */
    public EraserResult(int resultCode) {
        // Only the result code is set and the eraser type stays -1, so convertToBundle returns
        // null for such an instance unless setEraserType is called first.
        this.mResultCode = resultCode;
    }

    /**
     * 构造方法
     *
     * @param eraserType       eraserType
     * @param detectResultType detectResultType
     * @param image            image
     * @param cropStartPos     cropStartPos
     * @param clientSessionId  clientSessionId
     */
    public EraserResult(int eraserType,
                        int detectResultType,
                        Bitmap image,
                        Point cropStartPos,
                        String clientSessionId) {
        // Fields not taken here keep their initial values: a null contour list and human mask, and
        // result code UNKNOWN (1010).
        this.mDetectResultType = detectResultType;
        this.mEraserType = eraserType;
        this.mBitmap = image;
        this.mCropStartPos = cropStartPos;
        this.mClientSessionId = clientSessionId;
    }

    /**
     * 获取边缘点坐标集合
     *
     * @return List 边缘点坐标集合
     */
    public List<Point> getContourList() {
        return contourList;
    }

    /**
     * 设置轮廓边缘点坐标集合
     *
     * @param contourList 边缘点坐标集合
     */
    public void setContourList(ArrayList<Point> contourList) {
        this.contourList = contourList;
    }

    /**
     * 获取人体结果的二值掩码
     *
     * @return 人体结果的二值掩码
     */
    public byte[] getHumanMask() {
        return mHumanMask;
    }

    /**
     * 获取人像掩码占比
     *
     * @return float 人像掩码占比
     */
    public float getMaskPercent() {
        return mMaskPercent;
    }

    /**
     * 设置人像掩码占比
     *
     * @param maskPercent 人像掩码占比
     */
    public void setMaskPercent(float maskPercent) {
        mMaskPercent = maskPercent;
    }

    /**
     * 设置人体结果的二值掩码
     *
     * @param humanMask humanMask
     */
    public void setHumanMask(byte[] humanMask) {
        mHumanMask = humanMask;
    }

    /**
     * 获取检测结果类型
     *
     * @return 检测结果类型
     */
    public int getDetectResultType() {
        return mDetectResultType;
    }

    /**
     * 设置检测结果类型
     *
     * @param detectResultType 检测结果类型
     */
    public void setDetectResultType(int detectResultType) {
        mDetectResultType = detectResultType;
    }

    /**
     * 获取类型
     *
     * @return 类型
     */
    public int getEraserType() {
        return mEraserType;
    }

    /**
     * 设置取图类型
     *
     * @param eraserType 取图类型
     */
    public void setEraserType(int eraserType) {
        mEraserType = eraserType;
    }

    /**
     * getMaskType 获取掩码类型
     *
     * @return int 掩码类型
     */
    public int getMaskType() {
        return mMaskType;
    }

    /**
     * 设置掩码类型
     *
     * @param maskType maskType
     */
    public void setMaskType(int maskType) {
        mMaskType = maskType;
    }

    /**
     * Defaults to true, the same fallback convertToVisionResult uses when "eraser_body_edit" is
     * absent.
     */
    public boolean isEditBody() {
        return mIsEditBody;
    }

    public void setEditBody(boolean editBody) {
        mIsEditBody = editBody;
    }

    /**
     * 获取起始点的位置
     *
     * @return 起始点的位置
     */
    public Point getCropStartPos() {
        return mCropStartPos;
    }

    /**
     * 设置起始点的位置
     *
     * @param cropStartPos cropStartPos
     */
    public void setCropStartPos(Point cropStartPos) {
        this.mCropStartPos = cropStartPos;
    }

    /**
     * 获取 Session ID
     *
     * @return Session ID
     */
    public String getClientSessionId() {
        return mClientSessionId;
    }

    /**
     * 设置 Session ID
     *
     * @param clientSessionId clientSessionId
     */
    public void setClientSessionId(String clientSessionId) {
        mClientSessionId = clientSessionId;
    }

    /**
     * 获取sec image type
     *
     * @return 图片类型
     */
    public int getImageSecType() {
        return mImageSecType;
    }

    /**
     * 设置sec image type
     *
     * @param imageSecType 图片类型
     */
    public void setImageSecType(int imageSecType) {
        mImageSecType = imageSecType;
    }

    /**
     * 获取性别标签比例
     *
     * @return 性别标签比例
     */
    public float getSexLabelRate() {
        return mSexLabelRate;
    }

    /**
     * 设置性别标签比例
     *
     * @param sexLabelRate 性别标签比例
     */
    public void setSexLabelRate(float sexLabelRate) {
        mSexLabelRate = sexLabelRate;
    }

    /**
     * 获取前景标签
     *
     * @return 前景标签
     */
    public String getMForegroundLabel() {
        return mForegroundLabel;
    }

    /**
     * 设置前景标签
     *
     * @param foregroundLabel 前景标签
     */
    public void setMForegroundLabel(String foregroundLabel) {
        mForegroundLabel = foregroundLabel;
    }

    /**
     * 获取背景标签
     *
     * @return 背景标签
     */
    public String getMBackgroundLabel() {
        return mBackgroundLabel;
    }

    /**
     * 设置背景标签
     *
     * @param backgroundLabel 背景标签
     */
    public void setMBackgroundLabel(String backgroundLabel) {
        mBackgroundLabel = backgroundLabel;
    }

    /**
     * Writes the scalar fields, the contour list and, when present, the human mask. A null return
     * means the eraser type is not one of the four EraserType indices.
     */
    @Override
    public Bundle convertToBundle() {
        VisionLog.info(TAG, "eraserType=" + mEraserType + "detectResultType="
                + mDetectResultType + "when convertToVisionResult");
        Bundle bundle = new Bundle();
        // Checked before anything is put, so an invalid type such as -1 or 2 yields null rather
        // than a partly filled bundle.
        if (!isEraserTypeValid(mEraserType)) {
            VisionLog.error(TAG, "detectResultType and eraserType is invalid when convertToBundle");
            return null;
        }
        bundle.putParcelable("eraser_corp_image_start_position", mCropStartPos);
        bundle.putInt(ERASER_DETECT_RESULT_TYPE, mDetectResultType);
        bundle.putInt("eraser_type", mEraserType);
        bundle.putString("eraser_client_session_id", mClientSessionId);
        bundle.putParcelableArrayList(CONTOUR_LIST, contourList);
        bundle.putInt("eraser_image_sec_type", mImageSecType);
        bundle.putFloat("eraser_sex_label_rate", mSexLabelRate);
        bundle.putInt("eraser_mask_type", mMaskType);
        bundle.putFloat(MASK_PERCENT, mMaskPercent);
        bundle.putBoolean("eraser_body_edit", mIsEditBody);
        bundle.putString("eraser_foreground_label",
                mForegroundLabel);
        bundle.putString("eraser_background_label",
                mBackgroundLabel);
        // Only a non-empty mask is written. With a null or zero-length mask the key is absent, and
        // the reader leaves its own mask field untouched.
        if (mHumanMask != null && mHumanMask.length > 0) {
            // The first name combines the key with this object's hash code. The second argument is
            // the fixed key that convertToVisionResult later looks up as a SharedMemory
            // parcelable.
            VisionSharedMemoryUtil.putBytesToBundle(
                    bundle,
                    EraserResult.ERASER_RESULT_HUMAN_MASK_KEY + this.hashCode(),
                    EraserResult.ERASER_RESULT_HUMAN_MASK_KEY,
                    mHumanMask);
        }
        return bundle;
    }

    /**
     * Accepts exactly 0, 1, 3 and 4, the indices of the four EraserType constants; 2 and -1 fail.
     */
    private boolean isEraserTypeValid(int eraserType) {
        return eraserType == EraserType.SMART.getIndex()
                || eraserType == EraserType.NORMAL.getIndex()
                || eraserType == EraserType.PASSER_BY_YOYO.getIndex()
                || eraserType == EraserType.PASSER_BY_GALLERY.getIndex();
    }

    /**
     * Fills this instance from the bundle and returns it as the result data. A second conversion
     * on the same instance therefore overwrites the data of a result returned earlier.
     */
    @Override
    public VisionResult<EraserResult> convertToVisionResult(Bundle bundle) {
        // 101 is a code that convertVisionEngineCode maps to PLUGIN_INTERNAL_EXCEPTION.
        if (bundle == null) {
            VisionLog.error(TAG, "bundle is invalid when convertToVisionResult");
            return new VisionResult<>(101, null);
        }
        // Set before any getter so that parcelable values such as the contour points and the
        // SharedMemory are unmarshalled with this class's loader.
        bundle.setClassLoader(EraserResult.class.getClassLoader());
        // Bundle.getInt returns 0 for a missing key, so a bundle without "resultCode" is treated
        // as success.
        mResultCode = bundle
                .getInt("resultCode");
        // 0 is RESULT_SUCCESS; any other code skips all field parsing.
        if (mResultCode == 0) {
            // Read without a default, so a missing key gives 0, which later selects ARGB_8888 for
            // the bitmap.
            mDetectResultType = bundle.getInt(ERASER_DETECT_RESULT_TYPE);
            mEraserType = bundle.getInt("eraser_type");
            mClientSessionId = bundle.getString("eraser_client_session_id");
            contourList = bundle.getParcelableArrayList(CONTOUR_LIST);
            mImageSecType =
                    bundle.getInt(
                            "eraser_image_sec_type",
                            -1);
            mSexLabelRate =
                    bundle.getFloat(
                            "eraser_sex_label_rate",
                            0.0F);
            mMaskType =
                bundle.getInt(
                    "eraser_mask_type",
                    1);
            mMaskPercent =
                bundle.getFloat(
                    MASK_PERCENT,
                    0.0F);
            mIsEditBody =
                    bundle.getBoolean("eraser_body_edit",
                            true);
            mForegroundLabel =
                    bundle.getString("eraser_foreground_label",
                            "");
            mBackgroundLabel =
                    bundle.getString("eraser_background_label",
                            "");
            // The config depends on the detect type parsed above, so that field must be read
            // first. Type 1 reads the shared bitmap as ALPHA_8; anything else reads it as
            // ARGB_8888.
            mBitmap = VisionSharedMemoryUtil.getBitmapFromBundleWithoutRelease(
                    bundle,
                    EraserResult.ERASER_RESULT_BITMAP_SHARE_MEMORY_KEY,
                    mDetectResultType == DETECT_RESULT_TYPE_MASK
                            ? Bitmap.Config.ALPHA_8 : Bitmap.Config.ARGB_8888);
            // If the shared memory is absent or null, mHumanMask keeps whatever value it had
            // before the call.
            SharedMemory sharedMemory = bundle.getParcelable(ERASER_RESULT_HUMAN_MASK_KEY);
            if (sharedMemory != null) {
                mHumanMask = VisionSharedMemoryUtil.getBytesFromSharedMemoryWithoutRelease(sharedMemory);
            }
            mCropStartPos = bundle.getParcelable("eraser_corp_image_start_position");
            VisionLog.info(TAG, "detectResultType=" + mDetectResultType
                    + ",eraserType=" + mEraserType
                    + ",maskPercent:" + mMaskPercent
                    + ",imageSecType:" + mImageSecType
                    + ",sexLabelRate:" + mSexLabelRate
                    + ",maskType:" + mMaskType
                    + ",resultCode=" + mResultCode
                    + " when convertToVisionResult");
            return new VisionResult<>(mResultCode, this);
        }
        // On failure only mResultCode is updated: the data is null and every other field keeps its
        // earlier value.
        return new VisionResult<>(mResultCode, null);
    }

    /**
     * 获取调用是否成功的标识
     *
     * @return resultCode
     */
    public int getResultCode() {
        return mResultCode;
    }

    /**
     * 设置调用是否成功的标识
     *
     * @param resultCode 调用是否成功的标识
     */
    public void setResultCode(int resultCode) {
        this.mResultCode = resultCode;
    }

    /**
     * 获取Bitmap对象
     *
     * @return bitmap 结果对象
     */
    public Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * setBitmap
     *
     * @param bitmap 设置Bitmap对象
     */
    public void setBitmap(Bitmap bitmap) {
        this.mBitmap = bitmap;
    }
}
