// Stand-in for the device framework's SearchableInfoEx: Android's searchable metadata carries no search service
// entries, so the list is empty.
package com.hihonor.android.app;

import android.app.SearchableInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchableInfoEx {
    public static List<HashMap<String, String>> getSearchServiceInfo(SearchableInfo searchableInfo) {
        return new ArrayList<>();
    }
}
