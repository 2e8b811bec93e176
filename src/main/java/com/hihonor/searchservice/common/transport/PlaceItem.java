package com.hihonor.searchservice.common.transport;

import com.hihonor.smartsearch.dev.index.IndexForm;
import com.hihonor.smartsearch.dev.index.StoreFieldForm;

import java.util.ArrayList;
import java.util.List;

/**
 * Index fields of a place item, with the keys GlobalItem writes for them.
 */
public final class PlaceItem {
    private PlaceItem() {
    }

    /**
     * The address parts are searched; coordinates and postal code are stored only. The common
     * schema is appended last.
     */
    public static List<IndexForm> getPlaceSchema() {
        // A new list on each call, so a caller may add to it without affecting other callers.
        List<IndexForm> schema = new ArrayList<>();
        // Each address part is its own searched field, so a query can match the city alone.
        for (String field : new String[] {"country", "province", "city", "district", "road"}) {
            schema.add(CommonItem.setShortTextIndexForm(field, "normalAnalyzer", false, 1.0f));
        }
        for (String field : new String[] {"latitude", "longitude", "postalCode"}) {
            schema.add(new StoreFieldForm(field));
        }
        schema.addAll(CommonItem.getCommonSchema());
        return schema;
    }
}
