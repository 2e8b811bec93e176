package com.hihonor.mcs.intelligence.visionkit.data.imagecuration;

import java.util.List;

/**
 * A curation request: its type (one of CurationSupportType.SUPPORT_TYPES) and the images.
 */
public class CurationRequest {
    private String type;
    private List<ImageData> items;

    /**
     * Neither argument is checked; the type is not matched against SUPPORT_TYPES here, and the
     * list is kept by reference.
     */
    public CurationRequest(String type, List<ImageData> items) {
        this.type = type;
        this.items = items;
    }

    public String getType() {
        return type;
    }

    public List<ImageData> getItems() {
        return items;
    }
}
