/*
 * Matches a term when it occurs as a substring of the stored value; for example, stored "apple"
 * matches "pp" but not "apples". The byte form delegates to BytesRefUtil.contains.
 */
package com.hihonor.smartsearch.search.aggreate;

import com.hihonor.smartsearch.utils.BytesRefUtil;

import org.apache.lucene.util.BytesRef;

class SubOfFilter extends TermFilter {

    private final String value;

    private final BytesRef valueBytes;

    public SubOfFilter(String value) {
        this.value = value;
        this.valueBytes = new BytesRef(value);
    }

    @Override
    public boolean filter(String value) {
        return this.value.contains(value);
    }

    @Override
    public boolean filter(BytesRef value) {
        return BytesRefUtil.contains(valueBytes, value);
    }
}
