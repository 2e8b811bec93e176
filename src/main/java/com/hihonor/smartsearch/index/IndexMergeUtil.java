/*
 * Exposes one static, process-wide map from string keys to pairs of IndexData lists. Callers read
 * and write it through getCache, which returns the live map itself rather than a copy.
 */
package com.hihonor.smartsearch.index;

import com.hihonor.smartsearch.dev.index.IndexData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * index merge util
 *
 */
public class IndexMergeUtil {

    private static Map<String, IndexMergeCacheData> mergeCache = new HashMap<>();

    private IndexMergeUtil() {
    }

    public static Map<String, IndexMergeCacheData> getCache() {
        return mergeCache;
    }

    /**
     * Index merge cache data
     *
     */
    public static class IndexMergeCacheData {
        private List<IndexData> first;

        private List<IndexData> second;

        /**
         * Keeps the given list references as they are, so later changes to those lists show
         * through the getters.
         */
        public IndexMergeCacheData(final List<IndexData> first, final List<IndexData> second) {
            this.first = first;
            this.second = second;
        }

        public List<IndexData> getFirst() {
            return first;
        }

        public List<IndexData> getSecond() {
            return second;
        }
    }
}
