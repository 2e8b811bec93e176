/*
 * Matches a term by exact membership in a fixed set. The set is kept both as strings and as
 * BytesRefs so either form can be tested without conversion, and duplicate input terms collapse
 * into one.
 */
package com.hihonor.smartsearch.search.aggreate;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.apache.lucene.util.BytesRef;

class TermsFilter extends TermFilter {

    private final Set<String> terms;

    private final Set<BytesRef> termsBytes;

    public TermsFilter(Collection<String> terms) {
        this.terms = new HashSet<>();
        this.termsBytes = new HashSet<>();
        for (String term : terms) {
            this.terms.add(term);
            this.termsBytes.add(new BytesRef(term));
        }
    }

    @Override
    public boolean filter(String value) {
        return this.terms.contains(value);
    }

    @Override
    public boolean filter(BytesRef value) {
        // BytesRef equality compares content bytes, so a term matches here regardless of which
        // array holds it.
        return this.termsBytes.contains(value);
    }
}
