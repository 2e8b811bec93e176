package com.hihonor.mcs.intelligence.visionkit.data.infoExtractor;

import com.hihonor.mcs.intelligence.visionkit.data.text.Text;

import java.util.ArrayList;
import java.util.List;

/**
 * Both fields start as empty values, so a new instance never returns null until a setter is given
 * null.
 */
public class ExtractInfo {
    private List<ImageInfoForExtract> imageList = new ArrayList<>();
    private Text text = new Text();

    /**
     * Set image list
     *
     * @param imageList image list
     */
    public void setImageList(List<ImageInfoForExtract> imageList) {
        this.imageList = imageList;
    }

    /**
     * Set text information
     *
     * @param text text information
     */
    public void setText(Text text) {
        this.text = text;
    }

    /**
     * Get Images
     * @return Return an image result list
     */
    public List<ImageInfoForExtract> getImageList() {
        return imageList;
    }

    /**
     * Gets text information
     * @return Recognized text results
     */
    public Text getText() {
        return text;
    }
}
