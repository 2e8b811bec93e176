// Stand-in for the HiAnalytics SDK: tag type helpers.
package com.hihonor.hianalytics.config;

import java.util.Comparator;
import java.util.List;

public final class TagTypeUtils {
    private TagTypeUtils() {
    }

    public static void sort(List<TagType> tagTypes) {
        tagTypes.sort(Comparator.comparing(TagType::getName));
    }
}
