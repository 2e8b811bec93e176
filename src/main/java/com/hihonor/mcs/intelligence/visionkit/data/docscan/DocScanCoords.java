/*
 * Holds the four corner points of a detected document and converts them to and from a flat
 * eight-value float layout used by arrays, lists and bundles. The flat layout runs top-left,
 * top-right, bottom-right, bottom-left, each as x then y, and toCoordinates, toFloatArray and
 * toArrayList all follow that order. Instances are mutable: the scale methods multiply the stored
 * points in place. setDocScanCoords and the getters hand out the same PointF objects rather than
 * copies, so a change made through one holder shows up in any other holder that shares those
 * points.
 */
package com.hihonor.mcs.intelligence.visionkit.data.docscan;

import android.graphics.PointF;

import com.google.gson.annotations.SerializedName;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

import java.util.ArrayList;

/**
 * Describes the four coordinates for the corners of the document.
 */
public class DocScanCoords {
    private static final String TAG = "DocScanCoords";

    @SerializedName("top_left")
    private PointF mTopLeft;

    @SerializedName("top_right")
    private PointF mTopRight;

    @SerializedName("bottom_left")
    private PointF mBottomLeft;

    @SerializedName("bottom_right")
    private PointF mBottomRight;

    /**
     * Stores the given points as they are, nulls included; the argument order is top-left,
     * top-right, bottom-left, bottom-right, which differs from the flat array order.
     */
    public DocScanCoords(PointF topLeft, PointF topRight, PointF bottomLeft, PointF bottomRight) {
        mTopLeft = topLeft;
        mTopRight = topRight;
        mBottomLeft = bottomLeft;
        mBottomRight = bottomRight;
    }

    /**
     * Gives each corner its own PointF at the origin, so scaling one default instance never
     * touches another.
     */
    public DocScanCoords() {
        mTopLeft = new PointF(0F, 0F);
        mTopRight = new PointF(0F, 0F);
        mBottomLeft = new PointF(0F, 0F);
        mBottomRight = new PointF(0F, 0F);
    }

    /**
     * Each corner gets a new PointF, so scaling the copy leaves the source unchanged. With a null
     * source the constructor only logs, and all four corners stay null.
     */
    public DocScanCoords(DocScanCoords docScanCoords) {
        if (docScanCoords == null) {
            VisionLog.error(TAG, "input docScanCoords is null");
        } else {
            mTopLeft = copyPoint(docScanCoords.mTopLeft);
            mTopRight = copyPoint(docScanCoords.mTopRight);
            mBottomLeft = copyPoint(docScanCoords.mBottomLeft);
            mBottomRight = copyPoint(docScanCoords.mBottomRight);
        }
    }

    /**
     * A null corner passes through as null, so a source with a missing corner can still be copied.
     */
    private static PointF copyPoint(PointF point) {
        return point == null ? null : new PointF(point.x, point.y);
    }

    /**
     * Describes each point of the DocScan coordinates
     */
    private enum PointsOfDocScan {
        /**
         * These are indices into the flat array. Bottom-right comes before bottom-left, so the
         * eight values walk around the outline instead of going row by row.
         */
        TOP_LEFT_X(0),
        TOP_LEFT_Y(1),
        TOP_RIGHT_X(2),
        TOP_RIGHT_Y(3),
        BOTTOM_RIGHT_X(4),
        BOTTOM_RIGHT_Y(5),
        BOTTOM_LEFT_X(6),
        BOTTOM_LEFT_Y(7);

        private final int mCornerIndex;

        PointsOfDocScan(int cornerIndex) {
            mCornerIndex = cornerIndex;
        }

        public int getCornerIndex() {
            return mCornerIndex;
        }
    }

    /**
     * Returns the DocScan coordinates.
     *
     * @param points the DocScan coordinates stored a float array
     * @return returns a DocScanCoords instance
     */
    public static DocScanCoords toCoordinates(float[] points) {
        // The array needs at least eight entries, and anything past index 7 is ignored. For
        // example, {1,2,3,4,5,6,7,8} gives top-left (1,2), top-right (3,4), bottom-right (5,6) and
        // bottom-left (7,8).
        PointF topLeft = new PointF(points[PointsOfDocScan.TOP_LEFT_X.getCornerIndex()],
                points[PointsOfDocScan.TOP_LEFT_Y.getCornerIndex()]);
        PointF topRight = new PointF(points[PointsOfDocScan.TOP_RIGHT_X.getCornerIndex()],
                points[PointsOfDocScan.TOP_RIGHT_Y.getCornerIndex()]);
        PointF bottomLeft = new PointF(points[PointsOfDocScan.BOTTOM_LEFT_X.getCornerIndex()],
                points[PointsOfDocScan.BOTTOM_LEFT_Y.getCornerIndex()]);
        PointF bottomRight = new PointF(points[PointsOfDocScan.BOTTOM_RIGHT_X.getCornerIndex()],
                points[PointsOfDocScan.BOTTOM_RIGHT_Y.getCornerIndex()]);

        return new DocScanCoords(topLeft, topRight, bottomLeft, bottomRight);
    }

    /**
     * Get the corners of the document from DocScanCoords.
     *
     * @param docScanCoords DocScan coordinates corresponding to the original drawing.
     * @return returns a list of float
     */
    public static ArrayList<Float> toArrayList(DocScanCoords docScanCoords) {
        // A null holder yields an empty list. A holder with a null corner throws
        // NullPointerException when .x is read.
        if (docScanCoords == null) {
            VisionLog.error(TAG, "toArrayList docScanCoords is null");
            return new ArrayList<>(0);
        }
        // The values go in the same order as toFloatArray, so the list and the array hold equal
        // values at each index.
        ArrayList<Float> list = new ArrayList<>(0);
        list.add(docScanCoords.getTopLeftCoordinate().x);
        list.add(docScanCoords.getTopLeftCoordinate().y);

        list.add(docScanCoords.getTopRightCoordinate().x);
        list.add(docScanCoords.getTopRightCoordinate().y);

        list.add(docScanCoords.getBottomRightCoordinate().x);
        list.add(docScanCoords.getBottomRightCoordinate().y);

        list.add(docScanCoords.getBottomLeftCoordinate().x);
        list.add(docScanCoords.getBottomLeftCoordinate().y);

        return list;
    }

    /**
     * Converts DocScanCoords to a float array
     *
     * @param docScanCoords the DocScan coordinates
     * @return returns a float array
     */
    public static float[] toFloatArray(DocScanCoords docScanCoords) {
        if (docScanCoords == null) {
            VisionLog.error(TAG, "docScanCoords is null");
            return new float[0];
        }
        // This is the inverse of toCoordinates: top-left (1,2), top-right (3,4), bottom-right
        // (5,6), bottom-left (7,8) becomes {1,2,3,4,5,6,7,8}.
        return new float[] {docScanCoords.getTopLeftCoordinate().x, docScanCoords.getTopLeftCoordinate().y,
            docScanCoords.getTopRightCoordinate().x, docScanCoords.getTopRightCoordinate().y,
            docScanCoords.getBottomRightCoordinate().x, docScanCoords.getBottomRightCoordinate().y,
            docScanCoords.getBottomLeftCoordinate().x, docScanCoords.getBottomLeftCoordinate().y};
    }

    public PointF getTopLeftCoordinate() {
        return mTopLeft;
    }

    public PointF getTopRightCoordinate() {
        return mTopRight;
    }

    public PointF getBottomLeftCoordinate() {
        return mBottomLeft;
    }

    public PointF getBottomRightCoordinate() {
        return mBottomRight;
    }

    /**
     * Scales PointF compared to the original proportion.
     *
     * @param ratio scaling ratio
     */
    public void scaleDocCoordinates(float ratio) {
        // The points are multiplied in place, so repeated calls compound: a ratio of 2 applied
        // twice turns (10,5) into (40,20). All four corners must be non-null.
        mTopLeft.x *= ratio;
        mTopLeft.y *= ratio;
        mTopRight.x *= ratio;
        mTopRight.y *= ratio;
        mBottomLeft.x *= ratio;
        mBottomLeft.y *= ratio;
        mBottomRight.x *= ratio;
        mBottomRight.y *= ratio;
    }

    /**
     * Scales PointF compared to the original image.
     *
     * @param ratioX X-axis scaling ratio
     * @param ratioY Y-axis scaling ratio
     */
    public void scaleDocCoordinates(float ratioX, float ratioY) {
        // x is multiplied by ratioX and y by ratioY, so (100,50) with ratios 0.5 and 2 becomes
        // (50,100).
        mTopLeft.x *= ratioX;
        mTopLeft.y *= ratioY;
        mTopRight.x *= ratioX;
        mTopRight.y *= ratioY;
        mBottomLeft.x *= ratioX;
        mBottomLeft.y *= ratioY;
        mBottomRight.x *= ratioX;
        mBottomRight.y *= ratioY;
    }

    /**
     * Set DocScan coordinate info.
     *
     * @param docScanCoords DocScan results data bean.
     */
    public void setDocScanCoords(DocScanCoords docScanCoords) {
        if (docScanCoords == null) {
            VisionLog.error(TAG, "docScanCoords is null");
            return;
        }
        // This takes the other holder's PointF objects directly, so a later scale on either
        // instance moves the corners of both. Null corners are taken over as null.
        mTopLeft = docScanCoords.getTopLeftCoordinate();
        mTopRight = docScanCoords.getTopRightCoordinate();
        mBottomLeft = docScanCoords.getBottomLeftCoordinate();
        mBottomRight = docScanCoords.getBottomRightCoordinate();
    }
}
