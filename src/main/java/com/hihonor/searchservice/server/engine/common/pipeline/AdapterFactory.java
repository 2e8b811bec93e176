/*
 * Turns a rescore type name into a new multimodal query adapter, overriding the base factory's
 * getAdapter. Each of the three known names builds a fresh adapter instance on every call; any
 * other name gives null.
 */
package com.hihonor.searchservice.server.engine.common.pipeline;

import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.engine.gallery.AndroidMultimodalGlobalQueryAdapter;
import com.hihonor.searchservice.server.engine.gallery.AndroidMultimodalQueryAdapter;
import com.hihonor.searchservice.server.engine.videogenerate.AndroidVideoGenerateQueryAdapter;
import com.hihonor.smartsearch.search.query.MultimodalQueryAdapter;

/**
 * adapter factory, obtain a adapter with input string
 */
public class AdapterFactory extends com.hihonor.smartsearch.search.query.AdapterFactory {
    private static final String TAG = "AdapterFactory";

    @Override
    public MultimodalQueryAdapter getAdapter(String adapterType) {
        // A switch on a String throws NullPointerException when adapterType is null. Names must
        // match exactly, letter case included.
        switch (adapterType) {
            case "photoRescore":
                return new AndroidMultimodalQueryAdapter();
            case "globalRescore":
                return new AndroidMultimodalGlobalQueryAdapter();
            case "videoGenerateRescore":
                return new AndroidVideoGenerateQueryAdapter();
            // An unknown name is logged as a warning and null is returned, so callers must check
            // the result before using it.
            default:
                DSLog.wt(TAG, "This adapter type does not exist in the factory!");
                return null;
        }
    }
}
