package com.hihonor.mcs.intelligence.visionkit.api.cloud.response;

import com.hihonor.mcs.intelligence.visionkit.data.face.Face;

/**
 * A face of the cloud answer, or one found on the device: its id, rectangle, area and whether it
 * is covered.
 */
public class FaceData {
    private int faceId;

    private Rect rect;

    private int area;

    private boolean cover;

    /**
     * Builds the entry of a face found on the device; a face wearing a mask counts as covered.
     *
     * @param face the detected face
     */
    public FaceData(Face face) {
        android.graphics.Rect faceRect = face.getRectFaceRect();
        // A null face rectangle leaves a zero-size rect, so area is 0.
        rect = new Rect();
        if (faceRect != null) {
            rect.setX(faceRect.left);
            rect.setY(faceRect.top);
            rect.setWidth(faceRect.width());
            rect.setHeight(faceRect.height());
        }
        faceId = face.getFaceId();
        // area is computed once. For example, 40 by 50 gives 2000, and later setWidth or setHeight
        // calls do not update it.
        area = rect.getWidth() * rect.getHeight();
        // Any nonzero mask value counts as covered.
        cover = face.getMask() != 0;
    }

    public int getFaceId() {
        return faceId;
    }

    public Rect getRect() {
        return rect;
    }

    public int getArea() {
        return area;
    }

    public boolean isCover() {
        return cover;
    }

    public void setCover(boolean cover) {
        this.cover = cover;
    }
}
