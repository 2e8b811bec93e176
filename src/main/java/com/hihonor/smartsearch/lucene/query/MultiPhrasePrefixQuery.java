/*
 * Builds a phrase query whose positions each accept several terms, some of them expanded from
 * prefixes against the index at rewrite time. Builder.add collects term arrays, positions and
 * prefix flags into parallel lists, and build freezes them into parallel arrays with matching
 * indexes. rewrite walks those arrays in order, expands prefix positions through expand, and hands
 * each term set with its position to a Lucene MultiPhraseQuery.Builder with the same slop.
 */
package com.hihonor.smartsearch.lucene.query;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.LeafReaderContext;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.Terms;
import org.apache.lucene.index.TermsEnum;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MatchNoDocsQuery;
import org.apache.lucene.search.MultiPhraseQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.QueryVisitor;
import org.apache.lucene.util.BytesRef;
import org.apache.lucene.util.StringHelper;

/**
 * A phrase of positions, each matching any of its terms; a position marked as prefix matches any
 * indexed term that starts with one of its terms (at most maxExpansions terms, 50 by default).
 * Rewrites to a MultiPhraseQuery that keeps this query's names, or to no match when a position has
 * no term at all.
 */
public class MultiPhrasePrefixQuery extends Query {
    private final String field;

    /**
     * Parallel with positions and prefixes, so index i of each describes the same phrase position.
     */
    private final List<Term[]> termArrays;

    private final int[] positions;

    private final boolean[] prefixes;

    private final int slop;

    /**
     * Cap on the terms found for one prefix position, counted over all its prefix terms and all
     * leaves together.
     */
    private final int maxExpansions;

    private MultiPhrasePrefixQuery(String field, List<Term[]> termArrays, int[] positions, boolean[] prefixes,
                                   int slop, int maxExpansions) {
        this.field = field;
        this.termArrays = termArrays;
        this.positions = positions;
        this.prefixes = prefixes;
        this.slop = slop;
        this.maxExpansions = maxExpansions;
    }

    @Override
    public Query rewrite(IndexSearcher searcher) throws IOException {
        // No position was added, for example when build() is called right after new Builder().
        if (termArrays.isEmpty()) {
            return new MatchNoDocsQuery("empty phrase").queryName(queryName());
        }
        MultiPhraseQuery.Builder builder = new MultiPhraseQuery.Builder();
        builder.setSlop(slop);
        for (int i = 0; i < termArrays.size(); i++) {
            // Expansion reads the whole index through searcher.getIndexReader(), so the rewritten
            // query depends on the terms indexed at rewrite time, not on this query alone.
            Term[] terms = prefixes[i] ? expand(searcher.getIndexReader(), termArrays.get(i)) : termArrays.get(i);
            // One empty position makes the whole phrase unmatchable, whether it is a prefix with
            // no indexed term or a position added with an empty array.
            if (terms.length == 0) {
                return new MatchNoDocsQuery("no term for prefix " + Arrays.toString(termArrays.get(i)))
                        .queryName(queryName());
            }
            // Positions are passed on exactly as the caller gave them to Builder.add.
            builder.add(terms, positions[i]);
        }
        return builder.build().queryName(queryName());
    }

    private Term[] expand(IndexReader reader, Term[] prefixTerms) throws IOException {
        // LinkedHashSet drops a term found again in another leaf or through an overlapping prefix,
        // and it keeps first-found order.
        Set<Term> expanded = new LinkedHashSet<>();
        for (Term prefix : prefixTerms) {
            for (LeafReaderContext leaf : reader.leaves()) {
                Terms terms = leaf.reader().terms(prefix.field());
                if (terms == null) {
                    continue;
                }
                TermsEnum termsEnum = terms.iterator();
                // END means every term in this leaf sorts before the prefix, so the leaf has none
                // to offer; otherwise termsEnum sits on the first term not less than the prefix.
                if (termsEnum.seekCeil(prefix.bytes()) == TermsEnum.SeekStatus.END) {
                    continue;
                }
                // Terms are sorted, so those starting with the prefix form one contiguous run. The
                // loop stops at the first term outside it or when next() returns null at the end.
                for (BytesRef term = termsEnum.term(); term != null && StringHelper.startsWith(term, prefix.bytes());
                     term = termsEnum.next()) {
                    // deepCopyOf is needed because the enum reuses its BytesRef on the next call.
                    expanded.add(new Term(prefix.field(), BytesRef.deepCopyOf(term)));
                    // With the default of 50, the fiftieth distinct term returns at once, and the
                    // remaining leaves and prefix terms are skipped.
                    if (expanded.size() >= maxExpansions) {
                        return expanded.toArray(new Term[0]);
                    }
                }
            }
        }
        return expanded.toArray(new Term[0]);
    }

    @Override
    public String toString(String defaultField) {
        StringBuilder builder = new StringBuilder();
        // The field is left out when it equals defaultField, as in Lucene query strings.
        if (field != null && !field.equals(defaultField)) {
            builder.append(field).append(':');
        }
        builder.append('"');
        for (int i = 0; i < termArrays.size(); i++) {
            if (i > 0) {
                builder.append(' ');
            }
            Term[] terms = termArrays.get(i);
            // Positions (quick fast) and a prefix position brown with slop 2 print as "(quick
            // fast) brown*"~2, and a single-term position gets no parentheses.
            builder.append(terms.length > 1 ? "(" : "");
            for (int j = 0; j < terms.length; j++) {
                builder.append(j > 0 ? " " : "").append(terms[j].text());
            }
            builder.append(terms.length > 1 ? ")" : "").append(prefixes[i] ? "*" : "");
        }
        builder.append('"');
        if (slop != 0) {
            builder.append('~').append(slop);
        }
        return builder.toString();
    }

    @Override
    public void visit(QueryVisitor visitor) {
        // A query with no term added has a null field, so it reports no leaf.
        if (field != null && visitor.acceptField(field)) {
            visitor.visitLeaf(this);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!sameClassAs(obj)) {
            return false;
        }
        MultiPhrasePrefixQuery other = (MultiPhrasePrefixQuery) obj;
        // Term arrays are compared element by element because List.equals on arrays would compare
        // by identity.
        if (termArrays.size() != other.termArrays.size()) {
            return false;
        }
        for (int i = 0; i < termArrays.size(); i++) {
            if (!Arrays.equals(termArrays.get(i), other.termArrays.get(i))) {
                return false;
            }
        }
        return slop == other.slop && maxExpansions == other.maxExpansions
                && Arrays.equals(positions, other.positions) && Arrays.equals(prefixes, other.prefixes);
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode over each term array matches the element-wise comparison in equals.
        int hash = Objects.hash(classHash(), slop, maxExpansions, Arrays.hashCode(positions),
                Arrays.hashCode(prefixes));
        for (Term[] terms : termArrays) {
            hash = 31 * hash + Arrays.hashCode(terms);
        }
        return hash;
    }

    /**
     * Builder for {@link MultiPhrasePrefixQuery}; all terms must be of one field.
     */
    public static class Builder {
        private String field;

        private final List<Term[]> termArrays = new ArrayList<>();

        private final List<Integer> positions = new ArrayList<>();

        private final List<Boolean> prefixes = new ArrayList<>();

        private int slop = 0;

        /**
         * Default cap used when setMaxExpansions is never called.
         */
        private int maxExpansions = 50;

        public Builder setSlop(int slop) {
            if (slop < 0) {
                throw new IllegalArgumentException("slop value cannot be negative");
            }
            this.slop = slop;
            return this;
        }

        public Builder setMaxExpansions(int maxExpansions) {
            // Clamped to at least 1, so 0 or -5 becomes 1 and a prefix position can still yield a
            // term when one exists.
            this.maxExpansions = Math.max(1, maxExpansions);
            return this;
        }

        /**
         * Adds a position.
         *
         * @param terms terms of the position
         * @param position position
         * @param prefix whether the terms are prefixes
         * @return this builder
         */
        public Builder add(Term[] terms, int position, boolean prefix) {
            // The first term ever added fixes the field. A position with an empty array checks
            // nothing and leaves the field as it was.
            for (Term term : terms) {
                if (field == null) {
                    field = term.field();
                } else if (!field.equals(term.field())) {
                    throw new IllegalArgumentException("All phrase terms must be in the same field (" + field
                            + "): " + term);
                }
            }
            // The array is cloned so later changes to the caller's array don't alter this
            // position.
            termArrays.add(terms.clone());
            positions.add(position);
            prefixes.add(prefix);
            return this;
        }

        public MultiPhrasePrefixQuery build() {
            // Positions and prefixes always grow together in add, so both have the same length and
            // one loop fills both arrays.
            int[] positionArray = new int[positions.size()];
            boolean[] prefixArray = new boolean[prefixes.size()];
            for (int i = 0; i < positionArray.length; i++) {
                positionArray[i] = positions.get(i);
                prefixArray[i] = prefixes.get(i);
            }
            // termArrays is copied, so later add calls on this builder don't change the built
            // query, though the Term arrays inside are shared.
            return new MultiPhrasePrefixQuery(field, new ArrayList<>(termArrays), positionArray, prefixArray, slop,
                    maxExpansions);
        }
    }
}
