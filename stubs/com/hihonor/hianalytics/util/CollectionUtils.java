// Stand-in for the HiAnalytics SDK: collection helpers.
package com.hihonor.hianalytics.util;

import java.util.Collection;

public final class CollectionUtils {
    private CollectionUtils() {
    }

    public static String describe(Collection<?> collection) {
        return collection == null ? "null" : collection.size() + ":" + collection;
    }
}
