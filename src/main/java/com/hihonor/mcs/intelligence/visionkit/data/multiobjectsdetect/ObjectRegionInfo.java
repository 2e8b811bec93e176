/*
 * Stores one detected region as four corner Points and converts it to and from a Bundle. The
 * corners are flattened into an eight-int array in the order set by PointsOfRegion (x then y for
 * top-left, top-right, bottom-right and bottom-left) and stored under
 * multi_objects_info_object_position. setArrayToCoordinates reads the same layout back. The
 * SerializedName annotations fix the field names Gson uses for JSON.
 */
package com.hihonor.mcs.intelligence.visionkit.data.multiobjectsdetect;

import android.graphics.Point;
import android.os.Bundle;

import com.google.gson.annotations.SerializedName;
import com.hihonor.mcs.intelligence.visionkit.data.IDataProcessor;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

/**
 * 多物体检测信息
 */
public class ObjectRegionInfo implements IDataProcessor<ObjectRegionInfo> {
    private static final String TAG = "ObjectRegionInfo";

    @SerializedName("mTopLeft")
    private Point mTopLeft;

    @SerializedName("mTopRight")
    private Point mTopRight;

    @SerializedName("mBottomRight")
    private Point mBottomRight;

    @SerializedName("mBottomLeft")
    private Point mBottomLeft;

    /**
     * Equals the number of PointsOfRegion constants; toIntArray sizes its array with it, so the
     * two must change together.
     */
    private static final int POSITION_ARRAY_LENGTH = 8;

    /**
     * Each corner starts as a Point at (0,0) and is never replaced. The setters change x and y in
     * place, so a Point taken from a getter sees later updates.
     */
    public ObjectRegionInfo() {
        this.mTopLeft = new Point();
        this.mTopRight = new Point();
        this.mBottomRight = new Point();
        this.mBottomLeft = new Point();
    }

    public Point getMTopLeft() {
        return mTopLeft;
    }

    @Override
    public String toString() {
        return "ObjectRegionInfo{" +
                "mTopLeft=" + mTopLeft +
                ", mTopRight=" + mTopRight +
                ", mBottomRight=" + mBottomRight +
                ", mBottomLeft=" + mBottomLeft +
                '}';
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
     * set mTopLeft
     *
     * @param x x
     * @param y y
     */
    public void setMTopLeft(int x, int y) {
        this.mTopLeft.x = x;
        this.mTopLeft.y = y;
    }

    /**
     * set mTopRight
     *
     * @param x x
     * @param y y
     */
    public void setMTopRight(int x, int y) {
        this.mTopRight.x = x;
        this.mTopRight.y = y;
    }

    /**
     * set mBottomRight
     *
     * @param x x
     * @param y y
     */
    public void setMBottomRight(int x, int y) {
        this.mBottomRight.x = x;
        this.mBottomRight.y = y;
    }

    /**
     * set mBottomLeft
     *
     * @param x x
     * @param y y
     */
    public void setMBottomLeft(int x, int y) {
        this.mBottomLeft.x = x;
        this.mBottomLeft.y = y;
    }


    /**
     * set the four corner points from a coordinate array
     *
     * @param points int array of corner coordinates, indexed by PointsOfRegion
     */
    public void setArrayToCoordinates(int[] points) {
        // Precondition: the array must have at least eight elements, or indexing throws
        // ArrayIndexOutOfBoundsException; elements beyond index 7 are ignored. A null array leaves
        // the corners unchanged.
        if (points == null) {
            VisionLog.error(TAG, "points is null");
            return;
        }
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
     * convert the corner points to int[]
     *
     * @return int[]
     */
    public int[] toIntArray() {
        // Example: corners (1,2), (10,2), (10,8) and (1,8) give [1, 2, 10, 2, 10, 8, 1, 8]. A new
        // array is built on each call.
        int[] mLocation = new int[POSITION_ARRAY_LENGTH];
        mLocation[PointsOfRegion.TOP_LEFT_X.getCornerIndex()] = this.mTopLeft.x;
        mLocation[PointsOfRegion.TOP_LEFT_Y.getCornerIndex()] = this.mTopLeft.y;
        mLocation[PointsOfRegion.TOP_RIGHT_X.getCornerIndex()] = this.mTopRight.x;
        mLocation[PointsOfRegion.TOP_RIGHT_Y.getCornerIndex()] = this.mTopRight.y;
        mLocation[PointsOfRegion.BOTTOM_RIGHT_X.getCornerIndex()] = this.mBottomRight.x;
        mLocation[PointsOfRegion.BOTTOM_RIGHT_Y.getCornerIndex()] = this.mBottomRight.y;
        mLocation[PointsOfRegion.BOTTOM_LEFT_X.getCornerIndex()] = this.mBottomLeft.x;
        mLocation[PointsOfRegion.BOTTOM_LEFT_Y.getCornerIndex()] = this.mBottomLeft.y;
        return mLocation;
    }

    @Override
    public Bundle convertToBundle() {
        Bundle result = new Bundle();
        // No resultCode is written, so decoding this bundle on its own reads resultCode 0.
        result.putIntArray("multi_objects_info_object_position", this.toIntArray());
        return result;
    }

    @Override
    public VisionResult<ObjectRegionInfo> convertToVisionResult(Bundle bundle) {
        // 101 is kept only when the bundle is null; otherwise it is replaced by the bundle's
        // resultCode, which is 0 when absent.
        int resultCode = 101;
        if (bundle == null) {
            VisionLog.error(TAG, "bundle is null");
        } else {
            bundle.setClassLoader(ObjectRegionInfo.class.getClassLoader());
            resultCode = bundle.getInt("resultCode");
            int[] points = bundle.getIntArray(
                    "multi_objects_info_object_position");
            // A missing position array leaves the corners as they were, which is (0,0) for a fresh
            // instance, and the bundle's result code is still returned.
            if (points == null) {
                VisionLog.error(TAG, "points is null");
            } else {
                // Overwrites this instance's corners in place, and this same instance is returned,
                // so reusing one ObjectRegionInfo across decodes shares its state.
                this.setArrayToCoordinates(points);
            }
        }
        return new VisionResult<>(resultCode, this);
    }

    /**
     * Maps each coordinate to its slot in the flattened array. The indexes 0 through 7 cover every
     * slot exactly once, which toIntArray and setArrayToCoordinates both rely on.
     */
    public enum PointsOfRegion {
        /**
         * X-coordinate of the top-left corner point.
         */
        TOP_LEFT_X(0),
        /**
         * Y-coordinate of the top-left corner point.
         */
        TOP_LEFT_Y(1),
        /**
         * X-coordinate of the top-right corner point.
         */
        TOP_RIGHT_X(2),
        /**
         * Y-coordinate of the top-right corner point.
         */
        TOP_RIGHT_Y(3),
        /**
         * X-coordinate of the bottom-right corner point.
         */
        BOTTOM_RIGHT_X(4),
        /**
         * Y-coordinate of the bottom-right corner point.
         */
        BOTTOM_RIGHT_Y(5),
        /**
         * X-coordinate of the bottom-left corner point.
         */
        BOTTOM_LEFT_X(6),
        /**
         * Y-coordinate of the bottom-left corner point.
         */
        BOTTOM_LEFT_Y(7);

        private final int mCornerIndex;

        PointsOfRegion(int dir) {
            this.mCornerIndex = dir;
        }

        public int getCornerIndex() {
            return mCornerIndex;
        }
    }
}
