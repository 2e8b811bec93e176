/*
 * Layout enhancement result made of a result code, a list of ImageInfo regions and a Text, which
 * travels either as a Parcelable or through a Bundle. The Bundle form stores the code and Text
 * under their own keys and the regions as a list of per-region Bundles. convertToVisionResult
 * reads those keys back into this same instance and returns it. The Parcel form writes code,
 * region list and Text in a fixed order, and the Parcel constructor reads them back in that order.
 */
package com.hihonor.mcs.intelligence.visionkit.data.text;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.hihonor.mcs.intelligence.visionkit.data.IDataProcessor;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 图像增强结果
 * <p>
 */
public class LayoutEnhance implements IDataProcessor<LayoutEnhance>, Parcelable {
    /**
     * 返回结果码
     */
    @SerializedName("resultCode")
    private int resultCode;

    /**
     * 图像框返回结果
     */
    @SerializedName("imageInfoList")
    private List<ImageInfo> imageInfoList;

    /**
     * Text清单返回结果
     */
    @SerializedName("text")
    private Text text;

    /**
     * OCR图像增强返回LayoutEnhance构造方法
     */
    public LayoutEnhance() {
        this.resultCode = 0;
        // Defaults give code 0, no regions and an empty Text.
        this.imageInfoList = new ArrayList<>(0);
        this.text = new Text();
    }

    protected LayoutEnhance(Parcel in) {
        this.resultCode = in.readInt();
        // createTypedArrayList pairs with writeTypedList in writeToParcel; reordering either side
        // misreads every field after it.
        this.imageInfoList = in.createTypedArrayList(ImageInfo.CREATOR);
        this.text = in.readParcelable(Text.class.getClassLoader());
    }

    public static final Creator<LayoutEnhance> CREATOR = new Creator<LayoutEnhance>() {
        @Override
        public LayoutEnhance createFromParcel(Parcel in) {
            return new LayoutEnhance(in);
        }

        @Override
        public LayoutEnhance[] newArray(int size) {
            return new LayoutEnhance[size];
        }
    };

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public List<ImageInfo> getImageInfoList() {
        return imageInfoList;
    }

    public void setImageInfoList(List<ImageInfo> imageInfoList) {
        this.imageInfoList = imageInfoList;
    }

    public Text getText() {
        return text;
    }

    public void setText(Text text) {
        this.text = text;
    }

    /**
     * addImageInfo 增加图片框结果
     *
     * @param imageRect 增强结果
     */
    public void addImageInfo(Rect imageRect) {
        // The list is created on demand because setImageInfoList may have stored null; each call
        // wraps the Rect in a new ImageInfo.
        if (imageInfoList == null) {
            imageInfoList = new ArrayList<>(0);
        }
        imageInfoList.add(new ImageInfo(imageRect));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resultCode);
        dest.writeTypedList(imageInfoList);
        dest.writeParcelable(text, flags);
    }

    /**
     * convertToBundle 将图像增强结果转换为bundle
     *
     * @return 返回值为当前的数据转换的bundle
     */
    @Override
    public Bundle convertToBundle() {
        Bundle parambundle = new Bundle();
        parambundle.putInt("layoutEnhanceResultCode", resultCode);
        parambundle.putParcelable("layoutEnhanceText", text);
        // With a null list the layoutResultImage key is left out, and on reading that leaves the
        // list unchanged.
        if (imageInfoList != null) {
            ArrayList<Bundle> imageList = new ArrayList<>(imageInfoList.size());
            for (ImageInfo iter : imageInfoList) {
                imageList.add(iter.toBundle());
            }
            parambundle.putParcelableArrayList("layoutResultImage", imageList);
        }
        return parambundle;
    }

    /**
     * convertToVisionResult 将bundle转换为图像增强结果
     *
     * @param result bundle类型数据
     * @return 转换之后的返回结果
     */
    @Override
    public VisionResult<LayoutEnhance> convertToVisionResult(Bundle result) {
        int errCode;
        if (result != null) {
            result.setClassLoader(LayoutEnhance.class.getClassLoader());
            // The returned error code comes from the resultCode key and defaults to 0; the
            // object's own code is read separately from layoutEnhanceResultCode below.
            errCode = result.getInt("resultCode");
            ArrayList<Parcelable> array = result.getParcelableArrayList("layoutResultImage");
            if (array != null) {
                ArrayList<ImageInfo> imageList = new ArrayList<>(array.size());
                for (Parcelable iter : array) {
                    // An entry that is not a Bundle still produces an ImageInfo, built from null
                    // and so holding an empty Rect, which keeps the list the same length as the
                    // stored array.
                    imageList.add(ImageInfo.fromBundle(iter instanceof Bundle ? (Bundle) iter : null));
                }
                this.setImageInfoList(imageList);
            }

            resultCode = result.getInt("layoutEnhanceResultCode", 0);
            Parcelable parcelable = result.getParcelable("layoutEnhanceText");
            // The Text is replaced only when the stored value is a Text; otherwise the previous
            // one stays.
            if (parcelable instanceof Text) {
                this.setText((Text) parcelable);
            }
        } else {
            // Error 101 reports a null bundle; this instance is returned unchanged.
            errCode = 101;
        }

        return new VisionResult<LayoutEnhance>(errCode, this);
    }
}
