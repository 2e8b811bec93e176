/*
 * Holds one line of text: its string, the block, paragraph and line ids that place it, a direction
 * and language code, its elements and the corners of its bounding box. It moves between processes
 * in two ways. A Parcel round trip goes through writeToParcel and the Parcel constructor, which
 * must read fields in exactly the order they are written. A Bundle round trip goes through
 * toBundle and fromBundle, which use matching string keys and turn each element into, and back
 * from, its own Bundle. Gson annotations give the JSON field names.
 */
package com.hihonor.mcs.intelligence.visionkit.data.text;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Text line entity class.
 *
 */
public class TextLine implements Parcelable {
    /**
     * Required by the Parcelable contract: readers such as Parcel.createTypedArrayList call it to
     * rebuild each line through the Parcel constructor.
     */
    public static final Creator<TextLine> CREATOR = new Creator<TextLine>() {
        @Override
        public TextLine createFromParcel(Parcel in) {
            return new TextLine(in);
        }

        @Override
        public TextLine[] newArray(int size) {
            return new TextLine[size];
        }
    };
    private static final String TAG = "TextLine";
    /**
     * Id of the block containing this line.
     */
    @SerializedName("blockId")
    private int blockId;

    /**
     * Id of the paragraph containing this line.
     */
    @SerializedName(value = " paragraphId", alternate = {"paragraphId"})
    private int paragraphId;

    /**
     * Id of this line.
     */
    @SerializedName("lineId")
    private int lineId;

    /**
     * Text compute direction.
     */
    @SerializedName("direction")
    private int direction;

    /**
     * Text value.
     */
    @SerializedName("value")
    private String value;

    /**
     * The elements that make up the text like word.
     */
    @SerializedName("elements")
    private List<TextElement> elements;

    /**
     * Points corresponding to the coordinates of 4 corners of the text bounding box.
     */
    @SerializedName("cornerPoints")
    private Point[] cornerPoints;

    /**
     * Identified text language types.
     */
    @SerializedName("languageType")
    private int languageType;

    /**
     * Constructor.
     */
    public TextLine() {
        // Defaults are empty values rather than null, so a fresh line returns an empty string,
        // list and corner array from its getters.
        value = "";
        cornerPoints = new Point[0];
        elements = new ArrayList<>(0);
        languageType = 0;
        direction = 0;
        lineId = 0;
        blockId = 0;
        paragraphId = 0;
    }

    /**
     * Reads in the same order writeToParcel writes: three ids, direction, value, elements,
     * corners, then language type. Any mismatch shifts every later field.
     */
    protected TextLine(Parcel in) {
        blockId = in.readInt();
        paragraphId = in.readInt();
        lineId = in.readInt();
        direction = in.readInt();
        value = in.readString();
        elements = in.createTypedArrayList(TextElement.CREATOR);
        cornerPoints = in.createTypedArray(Point.CREATOR);
        languageType = in.readInt();
    }

    /**
     * Creating TextLine with Bundle.
     *
     * @param bundle Bundle need to convert.
     * @return TextLine
     */
    public static TextLine fromBundle(Bundle bundle) {
        // Starting from a default line means a null bundle yields an empty line rather than null.
        // Missing int keys read as 0, and a missing value key reads as null, which replaces the
        // empty default.
        TextLine line = new TextLine();
        if (bundle != null) {
            line.setLineId(bundle.getInt("lineId"));
            line.setParagraphId(bundle.getInt("paragraphId"));
            line.setBlockId(bundle.getInt("blockId"));
            line.setDirection(bundle.getInt("direction"));
            line.setValue(bundle.getString("value"));
            line.setLanguageType(bundle.getInt("languageType"));
            // Every array entry must be a Point, or Arrays.copyOf with Point[].class throws
            // ArrayStoreException. setCornerPoints then copies each Point once more.
            Parcelable[] parcelables = bundle.getParcelableArray("cornerPoints");
            if (parcelables != null) {
                line.setCornerPoints(Arrays.copyOf(parcelables, parcelables.length, Point[].class));
            }
            // Elements arrive as Bundles produced by TextElement.toBundle. An entry that is not a
            // Bundle is passed on as null, and one element is added per input item, so positions
            // line up with the source list.
            ArrayList<Parcelable> parcelableList = bundle.getParcelableArrayList("elements");
            if (parcelableList != null) {
                ArrayList<TextElement> elementList = new ArrayList<>(parcelableList.size());
                for (Parcelable parcelable : parcelableList) {
                    elementList.add(TextElement.fromBundle(parcelable instanceof Bundle ? (Bundle) parcelable : null));
                }
                line.setElements(elementList);
            }
        }
        return line;
    }

    public List<TextElement> getElements() {
        return elements;
    }

    public void setElements(List<TextElement> elements) {
        this.elements = elements;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Point[] getCornerPoints() {
        // Only the array is copied, not the Point objects in it, so changing a returned Point also
        // changes this line's corner.
        return cornerPoints == null ? null : this.cornerPoints.clone();
    }

    /**
     * Assign value to cornerPoints.
     *
     * @param cornerPoint the cornerPoints need to give value.
     */
    public void setCornerPoints(Point[] cornerPoint) {
        // A null argument leaves the current corners unchanged instead of clearing them.
        if (cornerPoint == null) {
            return;
        }
        // Builds new Point objects, so later edits to the caller's points do not reach this line.
        // Every entry must be non-null.
        this.cornerPoints = new Point[cornerPoint.length];
        for (int i = 0; i < cornerPoint.length; i++) {
            this.cornerPoints[i] = new Point(cornerPoint[i].x, cornerPoint[i].y);
        }
    }

    public int getLanguageType() {
        return languageType;
    }

    public void setLanguageType(int languageType) {
        this.languageType = languageType;
    }

    public int getBlockId() {
        return blockId;
    }

    public void setBlockId(int blockId) {
        this.blockId = blockId;
    }

    public int getParagraphId() {
        return paragraphId;
    }

    public void setParagraphId(int paragraphId) {
        this.paragraphId = paragraphId;
    }

    public int getLineId() {
        return lineId;
    }

    public void setLineId(int lineId) {
        this.lineId = lineId;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    /**
     * Converting the TextLine to Bundle.
     *
     * @return Bundle
     */
    public Bundle toBundle() {
        // Writes the same keys fromBundle reads, so toBundle followed by fromBundle restores each
        // field, provided TextElement round-trips too.
        Bundle bundle = new Bundle();
        bundle.putString("value", value);
        bundle.putInt("blockId", blockId);
        bundle.putInt("paragraphId", paragraphId);
        bundle.putInt("lineId", lineId);
        bundle.putInt("direction", direction);
        // When elements is null the key is left out, and fromBundle then keeps its empty default
        // list.
        if (elements != null) {
            ArrayList<Bundle> elementBundleList = new ArrayList<>(elements.size());
            for (TextElement element : elements) {
                elementBundleList.add(element.toBundle());
            }
            bundle.putParcelableArrayList("elements", elementBundleList);
        }
        bundle.putInt("languageType", languageType);
        // Points go in directly as Parcelables; fromBundle copies them back into a Point array.
        bundle.putParcelableArray("cornerPoints", cornerPoints);
        return bundle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here is the wire format. A new field must go at the same position in the
        // Parcel constructor.
        dest.writeInt(blockId);
        dest.writeInt(paragraphId);
        dest.writeInt(lineId);
        dest.writeInt(direction);
        dest.writeString(value);
        dest.writeTypedList(elements);
        dest.writeTypedArray(cornerPoints, flags);
        dest.writeInt(languageType);
    }
}
