package org.apache.lucene.search;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

import org.apache.lucene.index.IndexReader;

/**
 * The project's own Query base, in place of Lucene's: same contract as Lucene 9.11.1's Query, plus
 * query names. Names mark which part of a search a query came from, so explanations can report
 * the named queries a hit matched. Names take no part in equals/hashCode; they are kept in a
 * copy-on-write set, as cached queries are shared between threads.
 */
public abstract class Query {
    /**
     * Cached per class: whether it overrides the deprecated rewrite(IndexReader). Both rewrite
     * forms route through this flag, so a class runs only the form it overrides and the two never
     * call each other in a loop.
     */
    private static final ClassValue<Boolean> OVERRIDES_READER_REWRITE = new ClassValue<Boolean>() {
        @Override
        protected Boolean computeValue(Class<?> type) {
            try {
                return type.getMethod("rewrite", IndexReader.class).getDeclaringClass() != Query.class;
            } catch (NoSuchMethodException e) {
                return false;
            }
        }
    };

    /**
     * Computed once per instance so classHash() is cheap; it depends only on the class name.
     */
    private final int classNameHash = getClass().getName().hashCode();

    /**
     * Replaced, never changed in place. Readers get a stable snapshot without locking, and
     * volatile publishes each new set.
     */
    private volatile Set<String> queryNames = Collections.emptySet();

    /**
     * Prints the query; terms of the given default field are printed without the field name.
     *
     * @param field default field
     * @return text
     */
    public abstract String toString(String field);

    @Override
    public final String toString() {
        return toString("");
    }

    /**
     * Creates the weight of this query, which must have been rewritten first.
     *
     * @param searcher searcher
     * @param scoreMode how scores are used
     * @param boost boost
     * @return weight
     * @throws IOException io exception
     */
    public Weight createWeight(IndexSearcher searcher, ScoreMode scoreMode, float boost) throws IOException {
        throw new UnsupportedOperationException("Query " + this + " does not implement createWeight");
    }

    /**
     * Old form of rewrite, kept for queries that still override it.
     *
     * @param reader reader
     * @return rewritten query
     * @throws IOException io exception
     * @deprecated use {@link #rewrite(IndexSearcher)}
     */
    @Deprecated
    public Query rewrite(IndexReader reader) throws IOException {
        return OVERRIDES_READER_REWRITE.get(getClass()) ? this : rewrite(new IndexSearcher(reader));
    }

    /**
     * Rewrites to primitive queries; the searcher calls it until the result stays the same.
     *
     * @param searcher searcher
     * @return rewritten query, this when nothing changes
     * @throws IOException io exception
     */
    public Query rewrite(IndexSearcher searcher) throws IOException {
        return OVERRIDES_READER_REWRITE.get(getClass()) ? rewrite(searcher.getIndexReader()) : this;
    }

    /**
     * Walks the query tree with the visitor.
     *
     * @param visitor visitor
     */
    public abstract void visit(QueryVisitor visitor);

    @Override
    public abstract boolean equals(Object obj);

    @Override
    public abstract int hashCode();

    protected final boolean sameClassAs(Object other) {
        return other != null && getClass() == other.getClass();
    }

    protected final int classHash() {
        return classNameHash;
    }

    /**
     * Adds a name; empty names are ignored.
     *
     * @param name name
     * @return this query
     */
    public Query queryName(String name) {
        // Null names are ignored as well.
        if (name != null && !name.isEmpty()) {
            addNames(Collections.singleton(name));
        }
        return this;
    }

    /**
     * Adds names; null adds nothing.
     *
     * @param names names
     * @return this query
     */
    public Query queryName(Set<String> names) {
        if (names != null && !names.isEmpty()) {
            addNames(names);
        }
        return this;
    }

    /**
     * Synchronized so concurrent additions do not lose each other's names. Insertion order is kept
     * and duplicates drop out.
     */
    private synchronized void addNames(Set<String> names) {
        Set<String> copy = new LinkedHashSet<>(queryNames);
        for (String name : names) {
            if (name != null && !name.isEmpty()) {
                copy.add(name);
            }
        }
        queryNames = Collections.unmodifiableSet(copy);
    }

    /**
     * The names of this query, empty when none was set.
     *
     * @return names
     */
    public Set<String> queryName() {
        return queryNames;
    }

    /**
     * A hash of the query together with its names, for caches that must tell named copies
     * apart.
     *
     * @return hash
     */
    public int hashCodeWithName() {
        // Set hashes ignore order, so the same names added in a different order hash equally.
        return Objects.hash(hashCode(), queryNames);
    }
}
