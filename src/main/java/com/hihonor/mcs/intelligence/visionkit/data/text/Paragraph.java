/*
 * Holds one OCR paragraph: its text lines, numeric id, corner and polygon points and text, and
 * moves it between processes as a Parcel or a Bundle. The Parcel constructor and writeToParcel
 * must read and write the same six fields in the same order, while toBundle and fromBundle use
 * string keys and leave out the values list. TextBlock.addTextLine2Paragraph feeds lines in
 * through addTextLine, which grows the corner points one line at a time; polygon points are set
 * separately through setPolyPoints.
 */
package com.hihonor.mcs.intelligence.visionkit.data.text;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.hihonor.mcs.intelligence.visionkit.utils.OCRUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Paragraph implements Parcelable {
    /**
     * When Gson handles this class, JSON keys are matched against these SerializedName values, so
     * a key can differ from its field name.
     */
    @SerializedName("textLines")
    private List<TextLine> textLines;

    @SerializedName("paragraphId")
    private int paragraphId;

    @SerializedName("cornerPoints")
    private Point[] cornerPoints;

    @SerializedName("polyPoints")
    private Point[] polyPoints;

    @SerializedName("value")
    private String value;

    /**
     * The default constructor leaves this null, and only the Parcel path carries it; toBundle and
     * fromBundle ignore it.
     */
    @SerializedName("values")
    private List<String> values;

    public static final Parcelable.Creator<Paragraph> CREATOR =
        new Parcelable.Creator<Paragraph>() {
            @Override
            public Paragraph createFromParcel(Parcel in) {
                return new Paragraph(in);
            }

            @Override
            public Paragraph[] newArray(int size) {
                return new Paragraph[size];
            }
        };

    private static final String TAG = "Text";

    /**
     * Fields start empty rather than null, so the first addTextLine call takes the branch that
     * copies the line's points as the corners.
     */
    public Paragraph() {
        this.textLines = new ArrayList<>(0);
        this.paragraphId = 0;
        this.cornerPoints = new Point[0];
        this.polyPoints = new Point[0];
        this.value = "";
    }

    /**
     * Reads textLines, id, corner points, polygon points, value, then values; this order must
     * match writeToParcel exactly or every later field is misread.
     */
    protected Paragraph(Parcel in) {
        textLines = in.createTypedArrayList(TextLine.CREATOR);
        paragraphId = in.readInt();
        cornerPoints = in.createTypedArray(Point.CREATOR);
        polyPoints = in.createTypedArray(Point.CREATOR);
        value = in.readString();
        values = in.createStringArrayList();
    }

    public List<TextLine> getTextLines() {
        return textLines;
    }

    public void setTextLines(List<TextLine> textLines) {
        this.textLines = textLines;
    }

    public int getParagraphId() {
        return paragraphId;
    }

    public void setParagraphId(int paragraphId) {
        this.paragraphId = paragraphId;
    }

    /**
     * Returns the stored array itself, not a copy, unlike the corner getters of Text and
     * TextBlock, which clone.
     */
    public Point[] getCornerPoints() {
        return cornerPoints;
    }

    /**
     * Set the four corner point coordinates.
     *
     * @param points four corner point coordinates
     */
    public void setCornerPoints(Point[] points) {
        // A null argument leaves the current corners unchanged.
        if (points == null) {
            return;
        }
        // Each Point is rebuilt, so later edits to the caller's array or its points do not reach
        // this paragraph.
        this.cornerPoints = new Point[points.length];
        for (int i = 0; i < points.length; i++) {
            this.cornerPoints[i] = new Point(points[i].x, points[i].y);
        }
    }

    public Point[] getPolyPoints() {
        return polyPoints;
    }

    /**
     * Set the polygon point coordinates.
     *
     * @param points polygon point coordinates
     */
    public void setPolyPoints(Point[] points) {
        // Stores the given array as is, with no copy, unlike setCornerPoints.
        polyPoints = points;
    }

    public String getValue() {
        return value;
    }

    /**
     * Set the OCR text.
     *
     * @param value OCR text
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Record the four corner points of a text line and extend the four corner points to the size of
     * paragraphs.
     *
     * @param textLine text line
     * @param points four corner points of a text line
     */
    public void addTextLine(TextLine textLine, Point[] points) {
        // Covers a list set to null through setTextLines.
        if (this.textLines == null) {
            this.textLines = new ArrayList<>();
        }
        this.textLines.add(textLine);
        if (this.cornerPoints == null) {
            this.cornerPoints = new Point[0];
        }
        // For the first line the corners are a copy of its points; if those points are null the
        // corners stay empty, so the next line takes this branch again.
        if (this.cornerPoints.length == 0) {
            setCornerPoints(points);
        } else {
            // For every later line the array returned by OCRUtil.extendPoints replaces the stored
            // corners.
            this.cornerPoints = OCRUtil.extendPoints(this.cornerPoints, points);
        }
    }

    /**
     * Convert the description information of a paragraph into a bundle object and return the bundle
     * object.
     *
     * @return Bundle object
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        // With a null list the "lines" key is left out, and fromBundle then keeps the new
        // paragraph's empty list.
        if (this.textLines != null) {
            ArrayList<Bundle> textLinesBundle = new ArrayList<>(this.textLines.size());
            for (TextLine item : this.textLines) {
                textLinesBundle.add(item.toBundle());
            }
            bundle.putParcelableArrayList("lines", textLinesBundle);
        }
        bundle.putInt("paragraphId", paragraphId);
        bundle.putParcelableArray("cornerPoints", cornerPoints);
        bundle.putParcelableArray("polyPoints", polyPoints);
        bundle.putString("value", value);
        return bundle;
    }

    /**
     * Convert a bundle object into a paragraph and return a paragraph object.
     *
     * @param bundle bundle object
     * @return paragraph object
     */
    public static Paragraph fromBundle(Bundle bundle) {
        Paragraph paragraph = new Paragraph();
        if (null != bundle) {
            // A missing "value" key gives null and a missing "paragraphId" gives 0.
            paragraph.setValue(bundle.getString("value"));
            paragraph.setParagraphId(bundle.getInt("paragraphId"));

            Parcelable[] points = bundle.getParcelableArray("cornerPoints");
            if (points != null) {
                // Arrays.copyOf with Point[].class turns the Parcelable[] into a Point[]; an
                // element that is not a Point throws ArrayStoreException.
                paragraph.setCornerPoints(Arrays.copyOf(points, points.length, Point[].class));
            }

            Parcelable[] pPoints = bundle.getParcelableArray("polyPoints");
            if (pPoints != null) {
                paragraph.setPolyPoints(Arrays.copyOf(pPoints, pPoints.length, Point[].class));
            }

            ArrayList<Parcelable> lineBundles = bundle.getParcelableArrayList("lines");
            if (null != lineBundles) {
                ArrayList<TextLine> textLines = new ArrayList<>(lineBundles.size());
                for (Parcelable element : lineBundles) {
                    // Entries that are not Bundles are skipped, so the list may be shorter than
                    // the stored one.
                    if (element instanceof Bundle) {
                        textLines.add(TextLine.fromBundle((Bundle) element));
                    }
                }
                paragraph.setTextLines(textLines);
            }
        }
        return paragraph;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must stay in step with the Parcel constructor.
        dest.writeTypedList(textLines);
        dest.writeInt(paragraphId);
        dest.writeTypedArray(cornerPoints, flags);
        dest.writeTypedArray(polyPoints, flags);
        dest.writeString(value);
        dest.writeStringList(values);
    }
}
