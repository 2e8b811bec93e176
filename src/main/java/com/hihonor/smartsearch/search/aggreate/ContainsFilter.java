/*
 * Accepts a term when it contains the configured text as a substring. A String is checked
 * directly, and raw term bytes are checked against the value's UTF-8 encoding held in valueBytes.
 */
package com.hihonor.smartsearch.search.aggreate;

import com.hihonor.smartsearch.utils.BytesRefUtil;

import org.apache.lucene.util.BytesRef;

/**
 * ContainsFilter
 */
class ContainsFilter extends TermFilter {
    private final String value;
    private final BytesRef valueBytes;

    public ContainsFilter(String value) {
        this.value = value;
        valueBytes = new BytesRef(value);
    }

    @Override
    public boolean filter(String term) {
        return term.contains(value);
    }

    @Override
    public boolean filter(BytesRef termBytes) {
        return BytesRefUtil.contains(termBytes, valueBytes);
    }
}
