package com.hihonor.searchservice.common.transport;

import com.hihonor.smartsearch.dev.index.IndexForm;
import com.hihonor.smartsearch.dev.index.StoreFieldForm;

import java.util.ArrayList;
import java.util.List;

/**
 * Index fields of a music item, with the keys GlobalItem writes for them.
 */
public final class MusicItem {
    private MusicItem() {
    }

    /**
     * Artist and album are searched, lyrics as long text; duration is stored only. The common
     * schema is appended last.
     */
    public static List<IndexForm> getMusicSchema() {
        // A new list on each call, so a caller may add to it without affecting other callers.
        List<IndexForm> schema = new ArrayList<>();
        // true here, while PhotoItem and PlaceItem pass false for their text fields.
        schema.add(CommonItem.setShortTextIndexForm("artist", "normalAnalyzer", true, 1.0f));
        schema.add(CommonItem.setShortTextIndexForm("album", "normalAnalyzer", true, 1.0f));
        schema.add(CommonItem.setLongTextIndexForm("lyrics", "normalAnalyzer", 1.0f));
        schema.add(new StoreFieldForm("duration"));
        schema.addAll(CommonItem.getCommonSchema());
        return schema;
    }
}
