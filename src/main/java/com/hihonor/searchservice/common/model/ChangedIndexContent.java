package com.hihonor.searchservice.common.model;

import com.hihonor.smartsearch.dev.index.IndexData;

import java.util.ArrayList;
import java.util.List;

/**
 * Changed index
 */
public class ChangedIndexContent {
    private List<IndexData> mInsertedItems;
    private List<IndexData> mUpdatedItems;
    private List<IndexData> mDeletedItems;

    /**
     * Initialization parameters
     *
     * @param insertedItems insertedItems
     * @param updatedItems updatedItems
     * @param deletedItems deletedItems
     */
    public ChangedIndexContent(List<IndexData> insertedItems,
        List<IndexData> updatedItems,
        List<IndexData> deletedItems) {
        // A null argument becomes an empty list, so callers can iterate all three getters without
        // null checks. Lists that are passed in are stored as given, and changes made through them
        // show up here.
        this.mInsertedItems = insertedItems != null ? insertedItems : new ArrayList<>(0);
        this.mUpdatedItems = updatedItems != null ? updatedItems : new ArrayList<>(0);
        this.mDeletedItems = deletedItems != null ? deletedItems : new ArrayList<>(0);
    }

    /**
     * Get inserted items
     *
     * @return inserted items
     */
    public List<IndexData> getInsertedItems() {
        // This returns the stored list itself, so callers that modify it change this object's
        // contents.
        return this.mInsertedItems;
    }

    /**
     * Get updated items
     *
     * @return updated items
     */
    public List<IndexData> getUpdatedItems() {
        return this.mUpdatedItems;
    }

    /**
     * Get deleted items
     *
     * @return deleted items
     */
    public List<IndexData> getDeletedItems() {
        return this.mDeletedItems;
    }
}
