/*
 * Holds a detected object's region as four corner points and converts them to and from a flat
 * array of eight ints, which is also the form carried inside a Bundle. toIntArray writes x then y
 * for top-left, top-right, bottom-right and bottom-left. setArrayToCoordinates reads the same
 * positions through the PointsOfRegion indices, so the two stay inverse only while those indices
 * match the array order. toBundle stores that array under one key and fromBundle reads it back.
 */
package com.hihonor.aipluginengine.vision.visionkit.multiobjectsdetect.bean;

import android.graphics.Point;
import android.os.Bundle;

import com.google.gson.annotations.SerializedName;
import com.hihonor.aipluginengine.pdk.utils.log.RunLog;
import com.hihonor.aipluginengine.vision.visionkit.multiobjectsdetect.Constants;

/**
 * 存储多物体检测到的物体位置信息的实体类
 * <p>
 * 四个顶点按照左上、右上、右下、左下的顺序保存，
 * 可通过 toBundle 和 fromBundle 与 Bundle 互相转换。
 */
public class ObjectRegionInfo {
    private static final String TAG = "ObjectRegionInfo";

    /**
     * Each Point starts at (0,0), so a region built from a null bundle or a missing key reports
     * every corner at the origin.
     */
    @SerializedName("mTopLeft")
    private Point mTopLeft = new Point();

    @SerializedName("mTopRight")
    private Point mTopRight = new Point();

    @SerializedName("mBottomRight")
    private Point mBottomRight = new Point();

    @SerializedName("mBottomLeft")
    private Point mBottomLeft = new Point();

    /**
     * Returns the live Point, so changing it changes this region and any array produced
     * afterwards.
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

    /**
     * 设置目标物品左上顶点坐标
     *
     * @param x 左上顶点x坐标
     * @param y 左上顶点y坐标
     */
    public void setMTopLeft(int x, int y) {
        // Changes the existing Point instead of replacing it, so Point references taken earlier
        // from the getters see the new values.
        mTopLeft.x = x;
        mTopLeft.y = y;
    }

    /**
     * 设置目标物品右上顶点坐标
     *
     * @param x 右上顶点x坐标
     * @param y 右上顶点y坐标
     */
    public void setMTopRight(int x, int y) {
        mTopRight.x = x;
        mTopRight.y = y;
    }

    /**
     * 设置目标物品右下顶点坐标
     *
     * @param x 右下顶点x坐标
     * @param y 右下顶点y坐标
     */
    public void setMBottomRight(int x, int y) {
        mBottomRight.x = x;
        mBottomRight.y = y;
    }

    /**
     * 设置目标物品左下顶点坐标
     *
     * @param x 左下顶点x坐标
     * @param y 左下顶点y坐标
     */
    public void setMBottomLeft(int x, int y) {
        mBottomLeft.x = x;
        mBottomLeft.y = y;
    }

    /**
     * 包装成Bundle类型
     *
     * @return 转换后的Bundle对象
     */
    public Bundle toBundle() {
        // Only the coordinate array is stored; toIntArray builds a new array on each call, so the
        // bundle shares no state with this object.
        Bundle bundle = new Bundle();
        bundle.putIntArray(Constants.MULTI_OBJECTS_INFO_OBJECT_POSITION, toIntArray());
        return bundle;
    }

    /**
     * 根据Bundle构造一个ObjectRegionInfo实例
     *
     * @param bundle 输入的Bundle
     * @return 构造的实例
     */
    public static final ObjectRegionInfo fromBundle(Bundle bundle) {
        // An object is returned even for a null bundle, with all corners left at (0,0).
        ObjectRegionInfo oriObj = new ObjectRegionInfo();
        if (bundle != null) {
            // When the key is absent the array is null, so setArrayToCoordinates logs and returns
            // and the corners stay at (0,0).
            oriObj.setArrayToCoordinates(bundle.getIntArray(Constants.MULTI_OBJECTS_INFO_OBJECT_POSITION));
        }
        return oriObj;
    }

    /**
     * 设置目标在画面中的位置坐标
     *
     * @param points 坐标数组
     */
    public void setArrayToCoordinates(int[] points) {
        // A null array leaves the current coordinates unchanged instead of throwing.
        if (points == null) {
            RunLog.e(TAG, "points is null");
            return;
        }
        // Reads the entries at indices 0 to 7. A shorter array throws
        // ArrayIndexOutOfBoundsException, and entries past index 7 are ignored. For example
        // {1,2,3,4,5,6,7,8} gives top-left (1,2), top-right (3,4), bottom-right (5,6) and
        // bottom-left (7,8).
        this.setMTopLeft(points[PointsOfRegion.TOP_LEFT_X.getCornerIndex()],
                points[PointsOfRegion.TOP_LEFT_Y.getCornerIndex()]);
        this.setMTopRight(points[PointsOfRegion.TOP_RIGHT_X.getCornerIndex()],
                points[PointsOfRegion.TOP_RIGHT_Y.getCornerIndex()]);
        this.setMBottomRight(points[PointsOfRegion.BOTTOM_RIGHT_X.getCornerIndex()],
                points[PointsOfRegion.BOTTOM_RIGHT_Y.getCornerIndex()]);
        this.setMBottomLeft(points[PointsOfRegion.BOTTOM_LEFT_X.getCornerIndex()],
                points[PointsOfRegion.BOTTOM_LEFT_Y.getCornerIndex()]);
    }

    /**
     * 将内部存储的目标位置信息序列化
     *
     * @return 按左上、右上、右下、左下顺序排列的坐标数组
     */
    public int[] toIntArray() {
        // This order must match the PointsOfRegion indices so that setArrayToCoordinates restores
        // the same corners.
        return new int[] {
            mTopLeft.x, mTopLeft.y, mTopRight.x, mTopRight.y, mBottomRight.x, mBottomRight.y, mBottomLeft.x,
            mBottomLeft.y
        };
    }

    /**
     * 目标在画面中的物理坐标
     */
    public enum PointsOfRegion {
        /**
         * 四边形左上边X坐标
         */
        TOP_LEFT_X(0),
        /**
         * 四边形左上边Y坐标
         **/
        TOP_LEFT_Y(1),
        /**
         * 四边形右上边X坐标
         **/
        TOP_RIGHT_X(2),
        /**
         * 四边形右上边Y坐标
         **/
        TOP_RIGHT_Y(3),
        /**
         * 四边形右下边X坐标
         **/
        BOTTOM_RIGHT_X(4),
        /**
         * 四边形右下边Y坐标
         **/
        BOTTOM_RIGHT_Y(5),
        /**
         * 四边形左下边X坐标
         **/
        BOTTOM_LEFT_X(6),
        /**
         * 四边形左下边Y坐标
         **/
        BOTTOM_LEFT_Y(7);

        /**
         * Position of this value in the eight-int array: each corner's x sits at an even index and
         * its y at the next odd index.
         */
        private final int mCornerIndex;

        PointsOfRegion(int cornerIndex) {
            this.mCornerIndex = cornerIndex;
        }

        public int getCornerIndex() {
            return mCornerIndex;
        }
    }
}
