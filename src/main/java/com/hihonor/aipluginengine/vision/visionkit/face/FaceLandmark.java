package com.hihonor.aipluginengine.vision.visionkit.face;

import android.graphics.Point;
import android.graphics.PointF;

import com.google.gson.annotations.SerializedName;

/**
 * The type Face landmark.
 * The connection between coordinate points
 * and physical attributes of 0, 1, 2, 3, 4 is roughly as below.：
 *         0 、 1
 *             2
 *          3、4
 *
 * @see Face#getLandmarks
 */
public class FaceLandmark {
    /**
     * The type stays NOT_DEFINED (-1) until set, including when the JSON has no "type" key.
     */
    public static final int NOT_DEFINED = -1;

    /**
     * The Left eye.
     */
    public static final int LEFT_EYE = 0;

    /**
     * The Right eye.
     */
    public static final int RIGHT_EYE = 1;

    /**
     * The Nose base.
     */
    public static final int NOSE_BASE = 2;

    /**
     * The Left mouth corner.
     */
    public static final int LEFT_MOUTH_CORNER = 3;

    /**
     * The Right mouth corner.
     */
    public static final int RIGHT_MOUTH_CORNER = 4;

    /**
     * The type.
     *
     * @see FaceLandmark#getType
     */
    @SerializedName("type")
    private int mType = NOT_DEFINED;

    /**
     * The position int format。
     *
     * @see FaceLandmark#getPosition
     */
    @SerializedName("position")
    private Point mPosition;

    /**
     * And the position in float format(The int format will be lost after the coordinates of the original image
     * are converted).
     *
     * @see FaceLandmark#getPositionF
     */
    @SerializedName("positionF")
    private PointF mPositionF;

    /**
     * Gets type.
     *
     * @return Face key point type
     */
    public int getType() {
        return mType;
    }

    /**
     * Sets type.
     *
     * @param mType Face key point type
     */
    public void setType(int mType) {
        // Any int is stored. Only 0 to 4 match the constants above.
        this.mType = mType;
    }

    /**
     * Gets position.
     *
     * @return The position in int format
     */
    public Point getPosition() {
        return mPosition;
    }

    /**
     * Sets position.
     *
     * @param mPosition The position in int format
     */
    public void setPosition(Point mPosition) {
        this.mPosition = mPosition;
    }

    /**
     * Gets position f.
     *
     * @return And the position in float format(The int format will be lost after the coordinates of the original
     *     image are converted)
     */
    public PointF getPositionF() {
        // This may be null even when the int position is set, because the two are stored
        // independently.
        return mPositionF;
    }

    /**
     * Sets position f.
     *
     * @param mPositionF And the position in float format(The int format will be lost after the coordinates of the
     *     original
     */
    public void setPositionF(PointF mPositionF) {
        this.mPositionF = mPositionF;
    }

    /**
     * Do scale.
     * The face recognition is performed based on the resized image.
     * You need to rescale the face coordinates to the corresponding coordinates of the original image.
     *
     * @param scale the scale of Landmark
     */
    public void doScale(float scale) {
        // A null position is skipped.
        if (mPosition != null) {
            // The int cast truncates toward zero. With scale 1.5, x=101 becomes 151 (from 151.5),
            // and x=-3 becomes -4 (from -4.5). The Point is changed in place, so a caller sharing
            // it sees the new value.
            mPosition.x = (int) (mPosition.x * scale);
            mPosition.y = (int) (mPosition.y * scale);
        }
    }
}
