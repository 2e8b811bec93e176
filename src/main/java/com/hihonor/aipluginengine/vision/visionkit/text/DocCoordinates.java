package com.hihonor.aipluginengine.vision.visionkit.text;

import android.graphics.Point;

import java.util.List;

/**
 * The four corners of a document in an image.
 */
public class DocCoordinates {
    /**
     * Four corners with an x and a y each make 8 values.
     */
    private static final int CORNER_VALUES = 8;

    private Point topLeft = new Point();

    private Point topRight = new Point();

    private Point bottomRight = new Point();

    private Point bottomLeft = new Point();

    /**
     * Reads the corners from the engine's list x0, y0, x1, y1, ... in the order top left, top
     * right, bottom right, bottom left; missing values read as 0.
     *
     * @param values corner values
     * @return the coordinates
     */
    public static DocCoordinates toCoordinates(List<Integer> values) {
        int[] xy = new int[CORNER_VALUES];
        // The loop stops at the shorter of 8 and the list size, so values after the eighth are
        // ignored and a short list leaves the rest 0. A null list throws. Example: [10, 20, 30]
        // gives top left (10, 20), top right (30, 0) and (0, 0) for the other two.
        for (int i = 0; i < CORNER_VALUES && i < values.size(); i++) {
            Integer value = values.get(i);
            xy[i] = value == null ? 0 : value;
        }
        DocCoordinates coordinates = new DocCoordinates();
        coordinates.topLeft = new Point(xy[0], xy[1]);
        coordinates.topRight = new Point(xy[2], xy[3]);
        coordinates.bottomRight = new Point(xy[4], xy[5]);
        coordinates.bottomLeft = new Point(xy[6], xy[7]);
        return coordinates;
    }

    /**
     * Takes the corners of another instance.
     *
     * @param other the coordinates to copy
     */
    public void setDocCoordinates(DocCoordinates other) {
        if (other == null) {
            return;
        }
        // The points are copied, so scaling this instance later does not move the corners of
        // other.
        topLeft = new Point(other.topLeft);
        topRight = new Point(other.topRight);
        bottomRight = new Point(other.bottomRight);
        bottomLeft = new Point(other.bottomLeft);
    }

    /**
     * Scales every corner; fractions are truncated.
     *
     * @param scaleX factor for x
     * @param scaleY factor for y
     */
    public void scaleDocCoordinates(float scaleX, float scaleY) {
        for (Point point : new Point[] {topLeft, topRight, bottomRight, bottomLeft}) {
            // Example: x 101 with scaleX 0.5 gives 50, because the cast truncates toward zero.
            point.x = (int) (point.x * scaleX);
            point.y = (int) (point.y * scaleY);
        }
    }
}
