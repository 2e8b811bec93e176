package org.apache.lucene.search;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.PriorityQueue;

import org.apache.lucene.index.FieldInfo;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.LeafReaderContext;
import org.apache.lucene.index.QueryTimeout;
import org.apache.lucene.search.knn.KnnCollectorManager;
import org.apache.lucene.search.knn.TopKnnCollectorManager;
import org.apache.lucene.util.BitSet;
import org.apache.lucene.util.BitSetIterator;
import org.apache.lucene.util.Bits;
import org.apache.lucene.util.FixedBitSet;

/**
 * The project's own base of k-nearest-neighbour vector queries, in place of Lucene's package-private
 * one, to Lucene 9.11.1's contract for its subclasses (KnnFloatVectorQuery, KnnByteVectorQuery).
 * It is public here, and its rewritten form {@link DocAndScoreQuery} is public and keeps the field
 * and the names of the query it came from.
 *
 * <p>Rewrite searches every leaf for the k best vectors among the documents the filter accepts
 * (all live documents without a filter), merges the leaves' results and fixes them as a
 * {@link DocAndScoreQuery}. A leaf whose filter accepts at most k documents, or whose graph
 * search would visit more documents than the filter accepts, is scored exactly.
 */
public abstract class AbstractKnnVectorQuery extends Query {
    /**
     * Shared by every empty leaf; searchLeaf's loop over its empty scoreDocs never changes it.
     */
    private static final TopDocs NO_RESULTS = new TopDocs(
            new TotalHits(0, TotalHits.Relation.EQUAL_TO), new ScoreDoc[0]);

    protected final String field;

    protected final int k;

    private final Query filter;

    public AbstractKnnVectorQuery(String field, int k, Query filter) {
        this.field = Objects.requireNonNull(field, "field");
        this.k = k;
        // k below 1 is rejected.
        if (k < 1) {
            throw new IllegalArgumentException("k must be at least 1, got: " + k);
        }
        this.filter = filter;
    }

    @Override
    public Query rewrite(IndexSearcher searcher) throws IOException {
        IndexReader reader = searcher.getIndexReader();
        Weight filterWeight = null;
        if (filter != null) {
            // FieldExistsQuery limits the accepted set to documents with a vector. Example: the
            // filter accepts 100 documents and 30 of them have vectors, so cost is 30.
            Query filterQuery = new BooleanQuery.Builder()
                    .add(filter, BooleanClause.Occur.FILTER)
                    .add(new FieldExistsQuery(field), BooleanClause.Occur.FILTER)
                    .build();
            // The filter only yields document sets, so no scores are computed.
            filterWeight = searcher.createWeight(searcher.rewrite(filterQuery), ScoreMode.COMPLETE_NO_SCORES, 1f);
        }
        KnnCollectorManager collectorManager = getKnnCollectorManager(k, searcher);
        List<LeafReaderContext> leaves = reader.leaves();
        TopDocs[] perLeaf = new TopDocs[leaves.size()];
        for (int i = 0; i < perLeaf.length; i++) {
            // Leaves are searched one after another on the calling thread.
            perLeaf[i] = searchLeaf(leaves.get(i), filterWeight, collectorManager, searcher.getTimeout());
        }
        TopDocs topK = perLeaf.length == 0 ? NO_RESULTS : mergeLeafResults(perLeaf);
        if (topK.scoreDocs.length == 0) {
            // An empty top k becomes MatchNoDocsQuery, not an empty DocAndScoreQuery.
            return new MatchNoDocsQuery();
        }
        return createRewrittenQuery(reader, topK);
    }

    private TopDocs searchLeaf(LeafReaderContext ctx, Weight filterWeight, KnnCollectorManager collectorManager,
                               QueryTimeout timeout) throws IOException {
        TopDocs results = leafResults(ctx, filterWeight, collectorManager, timeout);
        for (ScoreDoc scoreDoc : results.scoreDocs) {
            // Leaf-relative ids become global ids, so merging and findSegmentStarts compare across
            // leaves. The results are changed in place.
            scoreDoc.doc += ctx.docBase;
        }
        return results;
    }

    private TopDocs leafResults(LeafReaderContext ctx, Weight filterWeight, KnnCollectorManager collectorManager,
                                QueryTimeout timeout) throws IOException {
        Bits liveDocs = ctx.reader().getLiveDocs();
        if (filterWeight == null) {
            // Without a filter the graph search runs over live documents (all documents when
            // liveDocs is null), with no visit limit.
            return approximateSearch(ctx, liveDocs, Integer.MAX_VALUE, collectorManager);
        }
        Scorer filterScorer = filterWeight.scorer(ctx);
        // A null scorer means the filter matches nothing in this leaf.
        if (filterScorer == null) {
            return NO_RESULTS;
        }
        BitSet accepted = acceptedDocs(filterScorer.iterator(), liveDocs, ctx.reader().maxDoc());
        int cost = accepted.cardinality();
        // When at most k documents are accepted, scoring all of them returns each one. Example: k
        // 10 with 7 accepted scores all 7.
        if (cost <= k) {
            return exactSearch(ctx, new BitSetIterator(accepted, cost), timeout);
        }
        // With a limit of cost + 1, a graph search that would visit more documents than are
        // accepted stops early. It then reports GREATER_THAN_OR_EQUAL_TO and falls to exact
        // search. Example: cost 500 stops after 501 visits.
        TopDocs results = approximateSearch(ctx, accepted, cost + 1, collectorManager);
        if (results.totalHits.relation == TotalHits.Relation.EQUAL_TO) {
            return results;
        }
        return exactSearch(ctx, new BitSetIterator(accepted, cost), timeout);
    }

    private static BitSet acceptedDocs(DocIdSetIterator iterator, Bits liveDocs, int maxDoc) throws IOException {
        FixedBitSet bits = new FixedBitSet(maxDoc);
        for (int doc = iterator.nextDoc(); doc != DocIdSetIterator.NO_MORE_DOCS; doc = iterator.nextDoc()) {
            // liveDocs is null when the leaf has no deletions.
            if (liveDocs == null || liveDocs.get(doc)) {
                bits.set(doc);
            }
        }
        return bits;
    }

    /**
     * The collector manager of the graph search.
     *
     * @param k number of results
     * @param searcher searcher
     * @return manager
     */
    protected KnnCollectorManager getKnnCollectorManager(int k, IndexSearcher searcher) {
        return new TopKnnCollectorManager(k, searcher);
    }

    /**
     * Searches the leaf's vector graph; doc ids of the result are relative to the leaf.
     *
     * @param context leaf
     * @param acceptDocs documents that may be returned, null for all
     * @param visitedLimit stop after visiting this many documents
     * @param knnCollectorManager collector manager
     * @return results, with relation GREATER_THAN_OR_EQUAL_TO when stopped early
     * @throws IOException io exception
     */
    protected abstract TopDocs approximateSearch(LeafReaderContext context, Bits acceptDocs, int visitedLimit,
                                                 KnnCollectorManager knnCollectorManager) throws IOException;

    /**
     * A scorer of the leaf's vectors against the query target, null when the leaf has none.
     *
     * @param context leaf
     * @param fi the vector field
     * @return scorer
     * @throws IOException io exception
     */
    abstract VectorScorer createVectorScorer(LeafReaderContext context, FieldInfo fi) throws IOException;

    /**
     * Scores every accepted document of the leaf and keeps the k best; doc ids of the result are
     * relative to the leaf.
     *
     * @param context leaf
     * @param acceptIterator accepted documents
     * @param queryTimeout timeout, may be null
     * @return results
     * @throws IOException io exception
     */
    protected TopDocs exactSearch(LeafReaderContext context, DocIdSetIterator acceptIterator,
                                  QueryTimeout queryTimeout) throws IOException {
        FieldInfo fieldInfo = context.reader().getFieldInfos().fieldInfo(field);
        if (fieldInfo == null || fieldInfo.getVectorDimension() == 0) {
            return NO_RESULTS;
        }
        VectorScorer vectorScorer = createVectorScorer(context, fieldInfo);
        if (vectorScorer == null) {
            return NO_RESULTS;
        }
        // The heap's head is the worst hit: the lowest score, and among equal scores the higher
        // doc id. Evicting it keeps the smaller doc id on ties.
        Comparator<ScoreDoc> worstFirst = Comparator.<ScoreDoc>comparingDouble(sd -> sd.score)
                .thenComparing(Comparator.<ScoreDoc>comparingInt(sd -> sd.doc).reversed());
        PriorityQueue<ScoreDoc> best = new PriorityQueue<>(worstFirst);
        DocIdSetIterator vectors = vectorScorer.iterator();
        long visited = 0;
        for (int doc = acceptIterator.nextDoc(); doc != DocIdSetIterator.NO_MORE_DOCS;
             doc = acceptIterator.nextDoc()) {
            // On timeout the hits found so far are returned, still marked EQUAL_TO.
            if (queryTimeout != null && queryTimeout.shouldExit()) {
                break;
            }
            // The vector iterator only moves forward; this works because accepted docs come in
            // ascending order.
            if (vectors.docID() < doc) {
                vectors.advance(doc);
            }
            // An accepted document without a vector is skipped and not counted as visited.
            if (vectors.docID() != doc) {
                continue;
            }
            visited++;
            best.offer(new ScoreDoc(doc, vectorScorer.score()));
            if (best.size() > k) {
                best.poll();
            }
        }
        ScoreDoc[] scoreDocs = new ScoreDoc[best.size()];
        // poll yields the worst first, so filling from the end puts the best first. Example: k 3
        // with scores 0.2, 0.9, 0.5 gives [0.9, 0.5, 0.2].
        for (int i = scoreDocs.length - 1; i >= 0; i--) {
            scoreDocs[i] = best.poll();
        }
        return new TopDocs(new TotalHits(visited, TotalHits.Relation.EQUAL_TO), scoreDocs);
    }

    /**
     * Merges the leaves' results (global doc ids) into the k best.
     *
     * @param perLeafResults results per leaf
     * @return merged results
     */
    protected TopDocs mergeLeafResults(TopDocs[] perLeafResults) {
        // TopDocs.merge expects each leaf's hits by descending score, as both searches return
        // them.
        return TopDocs.merge(k, perLeafResults);
    }

    private Query createRewrittenQuery(IndexReader reader, TopDocs topK) {
        // Cloned so topK keeps its order. The docs are sorted by id because find and advance
        // binary-search them.
        ScoreDoc[] sorted = topK.scoreDocs.clone();
        Arrays.sort(sorted, Comparator.comparingInt(sd -> sd.doc));
        int[] docs = new int[sorted.length];
        float[] scores = new float[sorted.length];
        for (int i = 0; i < sorted.length; i++) {
            docs[i] = sorted[i].doc;
            scores[i] = sorted[i].score;
        }
        int[] segmentStarts = findSegmentStarts(reader, docs);
        DocAndScoreQuery query = new DocAndScoreQuery(docs.length, docs, scores, segmentStarts,
                reader.getContext().id(), field);
        query.queryName(queryName());
        return query;
    }

    /**
     * For each leaf, the index of its first doc in the sorted docs; the last entry is docs.length.
     *
     * @param reader reader
     * @param docs sorted global doc ids
     * @return starts, one more than the leaves
     */
    static int[] findSegmentStarts(IndexReader reader, int[] docs) {
        List<LeafReaderContext> leaves = reader.leaves();
        int[] starts = new int[leaves.size() + 1];
        // Example: leaf docBases 0, 100 and 250 with docs [5, 40, 120, 300] give starts [0, 2, 3,
        // 4]. Entry 0 is always 0. With no leaves the array is [docs.length].
        starts[starts.length - 1] = docs.length;
        int index = 0;
        for (int i = 1; i < leaves.size(); i++) {
            int base = leaves.get(i).docBase;
            // One pass over the docs, which works only because both the docs and the leaf bases
            // ascend.
            while (index < docs.length && docs[index] < base) {
                index++;
            }
            starts[i] = index;
        }
        return starts;
    }

    @Override
    public void visit(QueryVisitor visitor) {
        if (visitor.acceptField(field)) {
            visitor.visitLeaf(this);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!sameClassAs(o)) {
            return false;
        }
        AbstractKnnVectorQuery that = (AbstractKnnVectorQuery) o;
        // queryName takes no part in equality.
        return k == that.k && field.equals(that.field) && Objects.equals(filter, that.filter);
    }

    @Override
    public int hashCode() {
        return Objects.hash(classHash(), field, k, filter);
    }

    public String getField() {
        return field;
    }

    public int getK() {
        return k;
    }

    public Query getFilter() {
        return filter;
    }

    /**
     * Fixed documents with fixed scores: the result of a rewritten vector query, or any ranked
     * list of documents of one reader.
     */
    public static class DocAndScoreQuery extends Query {
        private final int k;

        private final int[] docs;

        private final float[] scores;

        private final int[] segmentStarts;

        private final Object contextIdentity;

        private final String field;

        /**
         * 构造
         *
         * @param k number of documents
         * @param docs global doc ids, ascending
         * @param scores score of each doc
         * @param segmentStarts for each leaf the index of its first doc in docs, then docs.length
         * @param contextIdentity id of the reader context the docs belong to
         * @param field the vector field the docs were found by, "" when none
         */
        public DocAndScoreQuery(int k, int[] docs, float[] scores, int[] segmentStarts, Object contextIdentity,
                                String field) {
            this.k = k;
            this.docs = docs;
            this.scores = scores;
            this.segmentStarts = segmentStarts;
            this.contextIdentity = contextIdentity;
            this.field = field;
        }

        public String getField() {
            return field;
        }

        @Override
        public Weight createWeight(IndexSearcher searcher, ScoreMode scoreMode, float boost) throws IOException {
            // Compared by identity; an equal but distinct context is still rejected.
            if (searcher.getIndexReader().getContext().id() != contextIdentity) {
                throw new IllegalStateException("This DocAndScoreQuery was created by a different reader");
            }
            return new Weight(this) {
                @Override
                public Explanation explain(LeafReaderContext context, int doc) {
                    int found = find(context, doc);
                    if (found < 0) {
                        return Explanation.noMatch("not in top " + k);
                    }
                    return Explanation.match(scores[found] * boost, "within top " + k);
                }

                @Override
                public Scorer scorer(LeafReaderContext context) {
                    // A leaf with an empty slice gets no scorer.
                    if (segmentStarts[context.ord] == segmentStarts[context.ord + 1]) {
                        return null;
                    }
                    return new DocsScorer(this, context, boost);
                }

                @Override
                public boolean isCacheable(LeafReaderContext ctx) {
                    return true;
                }
            };
        }

        private int find(LeafReaderContext context, int doc) {
            // Searches only this leaf's slice, with the global doc id; a miss gives -1.
            int index = Arrays.binarySearch(docs, segmentStarts[context.ord], segmentStarts[context.ord + 1],
                    doc + context.docBase);
            return index < 0 ? -1 : index;
        }

        /**
         * Walks this leaf's slice of docs and reports leaf-relative ids.
         */
        private class DocsScorer extends Scorer {
            private final int lower;

            private final int upper;

            private final int docBase;

            private final float boost;

            private int index;

            DocsScorer(Weight weight, LeafReaderContext context, float boost) {
                super(weight);
                this.lower = segmentStarts[context.ord];
                this.upper = segmentStarts[context.ord + 1];
                this.docBase = context.docBase;
                this.boost = boost;
                // One before lower means not yet positioned, which docID reports as -1.
                this.index = lower - 1;
            }

            @Override
            public DocIdSetIterator iterator() {
                return new DocIdSetIterator() {
                    @Override
                    public int docID() {
                        return DocsScorer.this.docID();
                    }

                    @Override
                    public int nextDoc() {
                        index++;
                        return docID();
                    }

                    @Override
                    public int advance(int target) {
                        // Searches from the current position, never backward. A miss lands on the
                        // next larger doc, or on upper, which is NO_MORE_DOCS. Example: slice
                        // [103, 107] with docBase 100 and advance(5) gives 7.
                        int found = Arrays.binarySearch(docs, Math.max(index, lower), upper, target + docBase);
                        index = found < 0 ? -1 - found : found;
                        return docID();
                    }

                    @Override
                    public long cost() {
                        return upper - lower;
                    }
                };
            }

            @Override
            public float getMaxScore(int upTo) {
                float max = 0;
                // Scans from the current doc up to upTo; max starts at 0.
                for (int i = Math.max(index, lower); i < upper && docs[i] - docBase <= upTo; i++) {
                    max = Math.max(max, scores[i]);
                }
                return max * boost;
            }

            @Override
            public float score() {
                return scores[index] * boost;
            }

            @Override
            public int docID() {
                if (index < lower) {
                    return -1;
                }
                return index >= upper ? DocIdSetIterator.NO_MORE_DOCS : docs[index] - docBase;
            }
        }

        @Override
        public String toString(String field) {
            return "DocAndScore[" + k + "]";
        }

        @Override
        public void visit(QueryVisitor visitor) {
            visitor.visitLeaf(this);
        }

        @Override
        public boolean equals(Object obj) {
            if (!sameClassAs(obj)) {
                return false;
            }
            DocAndScoreQuery other = (DocAndScoreQuery) obj;
            // Equality compares the context and the arrays only; k, segmentStarts and field are
            // not compared.
            return contextIdentity == other.contextIdentity
                    && Arrays.equals(docs, other.docs) && Arrays.equals(scores, other.scores);
        }

        @Override
        public int hashCode() {
            return Objects.hash(classHash(), contextIdentity, Arrays.hashCode(docs), Arrays.hashCode(scores));
        }
    }
}
