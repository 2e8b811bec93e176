/*
 * Single-method hook that takes an operation, two index names and data, and returns the data to
 * use.
 */
package com.hihonor.smartsearch.mapping;

import com.hihonor.smartsearch.dev.index.IndexData;

@FunctionalInterface
public interface RebuildPolicy {
    Iterable<IndexData> apply(String operation, String indexName, String iName, Iterable<IndexData> iData);
}
