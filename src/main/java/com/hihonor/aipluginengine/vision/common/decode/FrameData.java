package com.hihonor.aipluginengine.vision.common.decode;

import android.graphics.Bitmap;

import com.hihonor.aipluginengine.pdk.utils.log.RunLog;

/**
 * 帧数据
 *
 */
public class FrameData {
    /**
     * Package-private, unlike the other fields, so classes in this package can read or set
     * validity directly.
     */
    boolean mValid;
    private long mTimestamp;
    private Bitmap mBitmap;
    /**
     * Raw YUV bytes are held alongside the bitmap; clear() releases only the bitmap, not this
     * array.
     */
    private byte[] mYuvByte;
    private int mWidth;
    private int mHeight;
    private String mParams;

    /**
     * isValid
     *
     * @return 帧数据是否有效
     */
    public boolean isValid() {
        return mValid;
    }

    /**
     * set FrameData Valid
     *
     * @param valid boolean
     */
    public void setValid(boolean valid) {
        mValid = valid;
    }

    /**
     * getTimestamp
     *
     * @return long
     */
    public long getTimestamp() {
        return mTimestamp;
    }

    /**
     * setTimestamp
     *
     * @param timestamp long
     */
    public void setTimestamp(long timestamp) {
        mTimestamp = timestamp;
    }

    /**
     * getBitmap
     *
     * @return Bitmap
     */
    public Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * setBitmap
     *
     * @param bitmap Bitmap
     */
    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    /**
     * getYuvByte
     *
     * @return byte[]
     */
    public byte[] getYuvByte() {
        return mYuvByte;
    }

    /**
     * setYuvByte
     *
     * @param yuvByte byte[]
     */
    public void setYuvByte(byte[] yuvByte) {
        mYuvByte = yuvByte;
    }

    /**
     * getWidth
     *
     * @return int
     */
    public int getWidth() {
        return mWidth;
    }

    /**
     * setWidth
     *
     * @param width int
     */
    public void setWidth(int width) {
        mWidth = width;
    }

    /**
     * getHeight
     *
     * @return int
     */
    public int getHeight() {
        return mHeight;
    }

    /**
     * setHeight
     *
     * @param height int
     */
    public void setHeight(int height) {
        mHeight = height;
    }

    /**
     * getParams
     *
     * @return String
     */
    public String getParams() {
        return mParams;
    }

    /**
     * setParams
     *
     * @param params String
     */
    public void setParams(String params) {
        mParams = params;
    }
    /**
     * 回收bitmap资源
     */
    public void clear() {
        // Guard makes clear() idempotent: calling it twice, or with no bitmap set, does nothing.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            RunLog.d("FrameData", "clear bitmap " + mTimestamp);
            // After recycle the bitmap can no longer be drawn or read, so any holder of
            // getBitmap() must be done with it before clear() is called.
            mBitmap.recycle();
        }
    }
}
