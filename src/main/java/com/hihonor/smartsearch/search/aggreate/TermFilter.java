/*
 * Predicate on an aggregation term, tested either as a string or as raw bytes.
 */
package com.hihonor.smartsearch.search.aggreate;

import org.apache.lucene.util.BytesRef;

abstract class TermFilter {

    public abstract boolean filter(String value);

    public abstract boolean filter(BytesRef value);

}
