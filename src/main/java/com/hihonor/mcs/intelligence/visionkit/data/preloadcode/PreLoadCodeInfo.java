/*
 * Holds one detected code: its decoded text, its type, a zoom value and the four corners of its
 * frame. It moves between processes in two formats. The Parcel format writes and reads fields in
 * one fixed order in writeToParcel and the Parcel constructor. The Bundle format uses toBundle and
 * fromBundle and flattens the corners into an 8-int array. That array's layout is set by
 * PointsOfCodeScan: top-left, top-right, bottom-right, bottom-left, with x before y. The Gson
 * annotations fix the JSON field names.
 */
package com.hihonor.mcs.intelligence.visionkit.data.preloadcode;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

/**
 * 码单个检测结果信息
 */
public class PreLoadCodeInfo implements Parcelable {
    /**
     * 常量，用于标识码类型
     */
    public static final int TYPE_ALIPAY_CIRCLE_CODE = 1;
    /**
     * 常量，用于标识码类型
     */
    public static final int TYPE_WECHAT_CIRCLE_CODE = 2;
    /**
     * 常量，用于标识码类型
     */
    public static final int TYPE_QR_CODE = 0;
    /**
     * 常量，用于标识码类型
     */
    public static final int TYPE_OTHERS = 3;

    /**
     * 常量，不存在码类型
     */
    public static final int TYPE_NOT_CEDES = 4;
    /**
     * 常量，不存在码类型
     */
    public static final int TYPE_RESERVE = 5;

    /**
     * 常量，坐标数组的最小长度
     */
    private static final int EIGHT = 8;
    private static final String TAG = "PreLoadCodeInfo";

    /**
     * Parcelable factory; createFromParcel delegates to the protected Parcel constructor.
     */
    public static final Creator<PreLoadCodeInfo> CREATOR = new Creator<PreLoadCodeInfo>() {
        @Override
        public PreLoadCodeInfo createFromParcel(Parcel in) {
            return new PreLoadCodeInfo(in);
        }

        @Override
        public PreLoadCodeInfo[] newArray(int size) {
            return new PreLoadCodeInfo[size];
        }
    };

    /**
     * 码内容
     */
    @SerializedName("decodeStr")
    private String decodeStr = "";
    /**
     * 码类型：2-WECHATCIRCLE
     */
    @SerializedName("codeType")
    private int codeType = TYPE_QR_CODE;
    /**
     * 码检测追踪变焦值
     */
    @SerializedName("zoomValue")
    private float zoomValue = 1;

    /**
     * 识别框坐标-左上
     */
    @SerializedName("mTopLeft")
    private Point mTopLeft = new Point();

    /**
     * 识别框坐标-右上
     */
    @SerializedName("mTopRight")
    private Point mTopRight = new Point();

    /**
     * 识别框坐标-右下
     */
    @SerializedName("mBottomRight")
    private Point mBottomRight = new Point();

    /**
     * 识别框坐标-左下
     */
    @SerializedName("mBottomLeft")
    private Point mBottomLeft = new Point();

    /**
     * Used only by fromBundle. Fields keep their initial values until the bundle's values are
     * applied: empty text, TYPE_QR_CODE, zoom 1 and every corner at (0,0).
     */
    private PreLoadCodeInfo() {
    }

    /**
     * 码信息
     *
     * @param in p
     */
    protected PreLoadCodeInfo(Parcel in) {
        // The read order must match writeToParcel exactly: string, int, float, then top-left,
        // top-right, bottom-right and bottom-left. Reordering either side shifts every later
        // field.
        decodeStr = in.readString();
        codeType = in.readInt();
        zoomValue = in.readFloat();
        // Point's class loader is passed so readParcelable can rebuild the stored Point.
        mTopLeft = in.readParcelable(Point.class.getClassLoader());
        mTopRight = in.readParcelable(Point.class.getClassLoader());
        mBottomRight = in.readParcelable(Point.class.getClassLoader());
        mBottomLeft = in.readParcelable(Point.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor reads.
        dest.writeString(decodeStr);
        dest.writeInt(codeType);
        dest.writeFloat(zoomValue);
        dest.writeParcelable(mTopLeft, flags);
        dest.writeParcelable(mTopRight, flags);
        dest.writeParcelable(mBottomRight, flags);
        dest.writeParcelable(mBottomLeft, flags);
    }

    public String getDecodeStr() {
        return decodeStr;
    }

    public int getCodeType() {
        return codeType;
    }

    public float getZoomValue() {
        return zoomValue;
    }

    /**
     * Returns the held Point itself, so changes to it change this object's corner.
     */
    public Point getMTopLeft() {
        return mTopLeft;
    }

    public Point getMTopRight() {
        return mTopRight;
    }

    public Point getMBottomRight() {
        return mBottomRight;
    }

    public Point getMBottomLeft() {
        return mBottomLeft;
    }

    public void setDecodeStr(String decodeStr) {
        this.decodeStr = decodeStr;
    }

    public void setCodeType(int codeType) {
        this.codeType = codeType;
    }

    public void setZoomValue(float zoomValue) {
        this.zoomValue = zoomValue;
    }

    /**
     * Mutates the existing Point in place instead of replacing it, so a Point obtained earlier
     * through a getter sees the new coordinates.
     */
    public void setMTopLeft(int x, int y) {
        mTopLeft.x = x;
        mTopLeft.y = y;
    }

    public void setMTopRight(int x, int y) {
        mTopRight.x = x;
        mTopRight.y = y;
    }

    public void setMBottomRight(int x, int y) {
        mBottomRight.x = x;
        mBottomRight.y = y;
    }

    public void setMBottomLeft(int x, int y) {
        mBottomLeft.x = x;
        mBottomLeft.y = y;
    }

    /**
     * 定义描述码位置的枚举类
     */
    public enum PointsOfCodeScan {
        /**
         * 左上角x
         */
        TOP_LEFT_X(0),

        /**
         * 左上角y
         */
        TOP_LEFT_Y(1),

        /**
         * 右上角x
         */
        TOP_RIGHT_X(2),

        /**
         * 右上角y
         */
        TOP_RIGHT_Y(3),

        /**
         * 右下角x
         */
        BOTTOM_RIGHT_X(4),

        /**
         * 右下角y
         */
        BOTTOM_RIGHT_Y(5),

        /**
         * 左下角x
         */
        BOTTOM_LEFT_X(6),

        /**
         * 左下角y
         */
        BOTTOM_LEFT_Y(7);

        /**
         * Position of this coordinate in the flattened 8-int array used by toIntArray and
         * setArrayToCoordinates.
         */
        private final int mCornerIndex;

        /**
         * 构造函数
         *
         * @param cornerIndex cornerIndex
         */
        PointsOfCodeScan(int cornerIndex) {
            mCornerIndex = cornerIndex;
        }

        public int getCornerIndex() {
            return mCornerIndex;
        }
    }

    /**
     * 将码保存到bundle中
     *
     * @return bundle
     */
    public Bundle toBundle() {
        // These key strings must match the ones read in fromBundle.
        Bundle bundle = new Bundle();
        bundle.putString("preloadCodeInfoDecodeStr", decodeStr);
        bundle.putInt("preloadCodeInfoCodeType", codeType);
        bundle.putFloat("preloadCodeInfoCodeZoomValue", zoomValue);
        // Example: corners (10,20), (110,20), (110,120), (10,120) become
        // [10,20,110,20,110,120,10,120].
        bundle.putIntArray("preloadCodeInfoCodePosition", toIntArray());
        return bundle;
    }

    /**
     * 从bundle中解析码信息
     *
     * @param bundle bundle
     * @return 二维码信息
     */
    public static final PreLoadCodeInfo fromBundle(Bundle bundle) {
        // A null bundle yields an object with the initial defaults rather than null.
        PreLoadCodeInfo preloadCodeInfo = new PreLoadCodeInfo();
        if (bundle != null) {
            // Absent keys read as null, 0 and 0.0, so a partial bundle gives null text,
            // TYPE_QR_CODE and zoom 0, not the field defaults.
            preloadCodeInfo.setDecodeStr(bundle.getString("preloadCodeInfoDecodeStr"));
            preloadCodeInfo.setCodeType(bundle.getInt("preloadCodeInfoCodeType"));
            preloadCodeInfo.setZoomValue(bundle.getFloat("preloadCodeInfoCodeZoomValue"));
            // If the array is absent or shorter than 8, the corners stay at (0,0) and an error is
            // logged.
            preloadCodeInfo.setArrayToCoordinates(bundle.getIntArray("preloadCodeInfoCodePosition"));
        }
        return preloadCodeInfo;
    }

    /**
     * 各个角的坐标
     *
     * @param points points
     */
    public void setArrayToCoordinates(int[] points) {
        // Needs at least 8 entries; any entries past index 7 are ignored.
        if (points != null && points.length >= EIGHT) {
            setMTopLeft(points[PointsOfCodeScan.TOP_LEFT_X.getCornerIndex()],
                points[PointsOfCodeScan.TOP_LEFT_Y.getCornerIndex()]);

            setMTopRight(points[PointsOfCodeScan.TOP_RIGHT_X.getCornerIndex()],
                points[PointsOfCodeScan.TOP_RIGHT_Y.getCornerIndex()]);

            setMBottomRight(points[PointsOfCodeScan.BOTTOM_RIGHT_X.getCornerIndex()],
                points[PointsOfCodeScan.BOTTOM_RIGHT_Y.getCornerIndex()]);

            setMBottomLeft(points[PointsOfCodeScan.BOTTOM_LEFT_X.getCornerIndex()],
                points[PointsOfCodeScan.BOTTOM_LEFT_Y.getCornerIndex()]);
        } else {
            VisionLog.error(TAG, "points is null or points length < 8");
        }
    }

    /**
     * int 类 型数组
     *
     * @return 各个角的坐标
     */
    public int[] toIntArray() {
        // Builds a new array on each call, in the PointsOfCodeScan order, so it round-trips
        // through setArrayToCoordinates.
        return new int[]{
            mTopLeft.x, mTopLeft.y,
            mTopRight.x, mTopRight.y,
            mBottomRight.x, mBottomRight.y,
            mBottomLeft.x, mBottomLeft.y
        };
    }

}
