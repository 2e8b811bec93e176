package com.hihonor.magictext.data;

import org.json.JSONObject;

/**
 * What the Lens engine's detect gives for one picture: its recognised text data and a description
 * (which holds "ocr_value").
 */
public class MagicTextContent {
    private final String magicTextData;

    /**
     * Kept by reference, so edits through getMagicTextDesc change this content for every holder.
     */
    private final JSONObject magicTextDesc;

    public MagicTextContent(String magicTextData, JSONObject magicTextDesc) {
        this.magicTextData = magicTextData;
        this.magicTextDesc = magicTextDesc;
    }

    public String getMagicTextData() {
        return magicTextData;
    }

    public JSONObject getMagicTextDesc() {
        return magicTextDesc;
    }
}
