/*
 * Holds an integer rectangle, stored as a top-left corner plus width and height, and moves it
 * between processes in two ways. As a Parcelable, writeToParcel and the Parcel constructor write
 * and read the four ints in one fixed order. As an IDataProcessor, convertToBundle stores them
 * under four named keys, and convertToVisionResult reads them back into this same instance and
 * wraps it with a result code. doScale resizes the rectangle in place.
 */
package com.hihonor.mcs.intelligence.visionkit.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

/** 表示目标的精确内包框 */
public class BoundingBox implements IDataProcessor<BoundingBox>, Parcelable {
    public static final String BOUNDING_BOX = "bounding_box";
    /** 内包框左上角x坐标的Bundle键 */
    public static final String FACE_BUNDLE_KEY_FACE_RECT_LEFT = "face_bundle_key_Face_Rect_left";
    /** 内包框左上角y坐标的Bundle键 */
    public static final String FACE_BUNDLE_KEY_FACE_RECT_TOP = "face_bundle_key_Face_Rect_top";
    /** 内包框宽度的Bundle键 */
    public static final String FACE_BUNDLE_KEY_FACE_RECT_WIDTH = "face_bundle_key_Face_Rect_width";
    /** 内包框高度的Bundle键 */
    public static final String FACE_BUNDLE_KEY_FACE_RECT_HEIGHT = "face_bundle_key_Face_Rect_height";
    private static final String TAG = "BoundingBox";
    /**
     * Rebuilds boxes from a Parcel through the protected constructor, so reading works only while
     * that constructor's read order matches writeToParcel.
     */
    public static final Parcelable.Creator<BoundingBox> CREATOR =
            new Parcelable.Creator<BoundingBox>() {
                @Override
                public BoundingBox createFromParcel(Parcel source) {
                    return new BoundingBox(source);
                }

                @Override
                public BoundingBox[] newArray(int size) {
                    return new BoundingBox[size];
                }
            };
    /** 左上角顶点x坐标 */
    private int mLeft;
    /** 左上角顶点y坐标 */
    private int mTop;
    /** 内包框宽度 */
    private int mWidth;
    /** 内包框高度 */
    private int mHeight;

    public BoundingBox() {}

    /**
     * Reads left, top, width, height in the same order writeToParcel wrote them; reordering either
     * side swaps fields silently.
     */
    protected BoundingBox(Parcel in) {
        mLeft = in.readInt();
        mTop = in.readInt();
        mWidth = in.readInt();
        mHeight = in.readInt();
    }

    public BoundingBox(int left, int top, int width, int height) {
        this.mLeft = left;
        this.mTop = top;
        this.mWidth = width;
        this.mHeight = height;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mLeft);
        dest.writeInt(mTop);
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
    }

    /**
     * Writes only the four rectangle keys; no "resultCode" entry is added here.
     */
    @Override
    public Bundle convertToBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt(FACE_BUNDLE_KEY_FACE_RECT_LEFT, mLeft);
        bundle.putInt(FACE_BUNDLE_KEY_FACE_RECT_TOP, mTop);
        bundle.putInt(FACE_BUNDLE_KEY_FACE_RECT_WIDTH, mWidth);
        bundle.putInt(FACE_BUNDLE_KEY_FACE_RECT_HEIGHT, mHeight);
        return bundle;
    }

    /**
     * Overwrites this object's fields and returns this instance, not a copy; a key absent from the
     * bundle reads as 0.
     */
    @Override
    public VisionResult<BoundingBox> convertToVisionResult(Bundle bundle) {
        int resultCode;
        if (bundle != null) {
            // Sets the class loader before any getter, so Parcelable values stored in the bundle
            // can be resolved when it is unpacked.
            bundle.setClassLoader(BoundingBox.class.getClassLoader());
            resultCode = bundle.getInt("resultCode");
            mLeft = bundle.getInt(FACE_BUNDLE_KEY_FACE_RECT_LEFT);
            mTop = bundle.getInt(FACE_BUNDLE_KEY_FACE_RECT_TOP);
            mWidth = bundle.getInt(FACE_BUNDLE_KEY_FACE_RECT_WIDTH);
            mHeight = bundle.getInt(FACE_BUNDLE_KEY_FACE_RECT_HEIGHT);
        } else {
            // A null bundle yields code 101 and leaves the fields as they were.
            resultCode = 101;
            VisionLog.error(TAG, "bundle is null");
        }
        return new VisionResult<>(resultCode, this);
    }

    public int getLeft() {
        return mLeft;
    }

    public void setLeft(int left) {
        this.mLeft = left;
    }

    public int getTop() {
        return mTop;
    }

    public void setTop(int top) {
        this.mTop = top;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        this.mWidth = width;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        this.mHeight = height;
    }

    /**
     * 将boundingBox缩放到指定的倍数
     *
     * @param scale 缩放倍数
     */
    public void doScale(float scale) {
        // A zero or negative factor is logged and ignored, so the box is never collapsed or
        // mirrored.
        if (scale <= 0.0f) {
            VisionLog.warn(TAG, "scale <= 0");
            return;
        }

        // Each product is cut toward zero: left 15 at scale 0.5 gives 7.5, stored as 7, and -3
        // gives -1. A product past the int range is clamped to Integer.MAX_VALUE.
        this.mLeft = (int) (mLeft * scale);
        this.mTop = (int) (mTop * scale);
        this.mWidth = (int) (mWidth * scale);
        this.mHeight = (int) (mHeight * scale);
    }

    @Override
    public String toString() {
        // Prints a compact form such as {L=7, T=4, W=10, H=20}.
        return "{L=" + mLeft + ", T=" + mTop + ", W=" + mWidth + ", H=" + mHeight + '}';
    }
}
