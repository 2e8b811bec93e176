package org.apache.lucene.search;

import com.hihonor.smartsearch.dev.response.TermInfo;
import com.hihonor.smartsearch.search.SearcherConfig;
import com.hihonor.smartsearch.search.query.ExplainQuery;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.LeafReaderContext;
import org.apache.lucene.index.PostingsEnum;
import org.apache.lucene.index.SubIndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.util.Bits;

/**
 * The searcher of one search: BM25 (or the configured similarity), and, while a weight score
 * listener is set, a per-document walk that hands the positioned scorer of every match to the
 * listener before collecting it. {@link #explainQuery} reads from such a scorer which queries
 * matched the document; {@link #getHitExplanationByQuery} turns one of them into the response's
 * explanation (field, term, names, position, score).
 */
public class ContextIndexSearcher extends IndexSearcher {
    /**
     * Volatile so a listener set or cleared on another thread is seen by the next leaf that search
     * starts.
     */
    private volatile Consumer<Scorer> weightScoreListener;

    public ContextIndexSearcher(IndexReader reader) {
        this(reader, null, new SearcherConfig());
    }

    /**
     * A null config, or one without a similarity, falls back to BM25SimilarityWrapper.
     */
    public ContextIndexSearcher(IndexReader reader, Executor executor, SearcherConfig config) {
        super(reader, executor);
        if (config != null && config.similarity() != null) {
            setSimilarity(config.similarity());
        } else {
            setSimilarity(new BM25SimilarityWrapper());
        }
    }

    /**
     * Sets the listener that sees the scorer of each matching document, or null to stop.
     *
     * @param listener listener
     */
    public void setWeightScoreListener(Consumer<Scorer> listener) {
        this.weightScoreListener = listener;
    }

    /**
     * Searches one leaf at a time so Scorer's thread-local leaf is set while that leaf's scorers
     * are built. The finally clears it, so scorers made later on this thread do not pick up a
     * stale leaf.
     */
    @Override
    protected void search(List<LeafReaderContext> leaves, Weight weight, Collector collector) throws IOException {
        for (LeafReaderContext ctx : leaves) {
            Scorer.enterLeaf(ctx);
            try {
                // Read once per leaf, so a listener change takes effect from the next leaf, never
                // halfway through one.
                Consumer<Scorer> listener = weightScoreListener;
                if (listener == null) {
                    // Without a listener the parent's normal bulk scoring path is kept.
                    super.search(Collections.singletonList(ctx), weight, collector);
                } else {
                    searchLeafWithListener(ctx, weight, collector, listener);
                }
            } finally {
                Scorer.enterLeaf(null);
            }
        }
    }

    /**
     * Walks every candidate of the leaf by hand instead of using a bulk scorer. This lets the
     * listener see the scorer positioned on each match before the collector does. Deleted
     * documents and candidates rejected by the two-phase check are skipped.
     */
    private void searchLeafWithListener(LeafReaderContext ctx, Weight weight, Collector collector,
                                        Consumer<Scorer> listener) throws IOException {
        LeafCollector leafCollector;
        try {
            leafCollector = collector.getLeafCollector(ctx);
        } catch (CollectionTerminatedException e) {
            // A collector that wants nothing from this leaf skips it entirely, finish included.
            return;
        }
        Scorer scorer = weight.scorer(ctx);
        if (scorer != null) {
            // The scorer must be set before the first collect call.
            leafCollector.setScorer(scorer);
            Bits liveDocs = ctx.reader().getLiveDocs();
            TwoPhaseIterator twoPhase = scorer.twoPhaseIterator();
            // With a two-phase scorer the approximation is iterated and matches() confirms each
            // candidate. The scorer stays on that doc, so its docID() and score() are valid inside
            // the listener.
            DocIdSetIterator iterator = twoPhase == null ? scorer.iterator() : twoPhase.approximation();
            try {
                for (int doc = iterator.nextDoc(); doc != DocIdSetIterator.NO_MORE_DOCS; doc = iterator.nextDoc()) {
                    // Null liveDocs means the leaf has no deleted documents.
                    if ((liveDocs == null || liveDocs.get(doc)) && (twoPhase == null || twoPhase.matches())) {
                        listener.accept(scorer);
                        leafCollector.collect(doc);
                    }
                }
            } catch (CollectionTerminatedException e) {
                // the collector needs no more documents of this leaf
            }
        }
        // Runs after early termination too, but not when getLeafCollector itself terminated.
        leafCollector.finish();
    }

    /**
     * The queries that matched the document the scorer is on: every query in the scorer tree that
     * is positioned on the document and is named or is a leaf query.
     *
     * @param context leaf of the scorer
     * @param scorer scorer, positioned on a match
     * @return matched queries with global doc id, first position and score
     */
    public List<ExplainQuery> explainQuery(LeafReaderContext context, Scorer scorer) {
        List<ExplainQuery> result = new ArrayList<>();
        int doc = scorer.docID();
        // Leaf doc ids are made index-wide with docBase, and shifted again by docBaseInParent
        // under a SubIndexReader. Example: doc 3 in a leaf with docBase 100, under a sub reader at
        // 1000, gives 1103.
        int globalDoc = context.docBase + doc;
        if (getIndexReader() instanceof SubIndexReader) {
            globalDoc += ((SubIndexReader) getIndexReader()).docBaseInParent;
        }
        collectMatched(context, scorer, doc, globalDoc, result);
        return result;
    }

    /**
     * Depth-first over the scorer tree, with a parent added before its children. A child is
     * visited only when it is on the same doc, so clauses that did not match this document add
     * nothing.
     */
    private void collectMatched(LeafReaderContext context, Scorable scorable, int doc, int globalDoc,
                                List<ExplainQuery> result) {
        if (scorable instanceof Scorer && ((Scorer) scorable).getWeight() != null) {
            Query query = ((Scorer) scorable).getWeight().getQuery();
            // queryName() is an empty set when no name was given, never null.
            if (!query.queryName().isEmpty() || isLeaf(query)) {
                result.add(new ExplainQuery(query, globalDoc, firstPosition(context, query, doc), score(scorable)));
            }
        }
        try {
            for (Scorable.ChildScorable child : scorable.getChildren()) {
                if (child.child.docID() == doc) {
                    collectMatched(context, child.child, doc, globalDoc, result);
                }
            }
        } catch (IOException e) {
            // children that cannot be read add nothing
        }
    }

    /**
     * Leaf queries on fields of the documents; those on the engine's own fields (names starting
     * with "_", such as _index_name) are left out.
     */
    private static boolean isLeaf(Query query) {
        if (query instanceof TermQuery) {
            return !((TermQuery) query).getTerm().field().startsWith("_");
        }
        if (query instanceof PosTermQuery) {
            return !((PosTermQuery) query).getTerm().field().startsWith("_");
        }
        return query instanceof PhraseQuery || query instanceof AbstractKnnVectorQuery.DocAndScoreQuery
                || query instanceof MultiTermQueryConstantScoreNoTermWrapper;
    }

    /**
     * A scorer that fails to score reports 0 rather than breaking the whole explanation.
     */
    private static float score(Scorable scorable) {
        try {
            return scorable.score();
        } catch (IOException | RuntimeException e) {
            return 0f;
        }
    }

    /**
     * Phrases use only their first term. Other query types, absent terms, and fields indexed
     * without positions give 0.
     */
    private static int firstPosition(LeafReaderContext context, Query query, int doc) {
        Term term = null;
        if (query instanceof TermQuery) {
            term = ((TermQuery) query).getTerm();
        } else if (query instanceof PosTermQuery) {
            term = ((PosTermQuery) query).getTerm();
        } else if (query instanceof PhraseQuery && ((PhraseQuery) query).getTerms().length > 0) {
            term = ((PhraseQuery) query).getTerms()[0];
        }
        if (term == null) {
            return 0;
        }
        try {
            PostingsEnum postings = context.reader().postings(term, PostingsEnum.POSITIONS);
            // A fresh enum advanced to doc lands beyond it when the term does not occur in that
            // document.
            if (postings != null && postings.advance(doc) == doc && postings.freq() > 0) {
                // A negative position is reported as 0.
                return Math.max(postings.nextPosition(), 0);
            }
        } catch (IOException | RuntimeException e) {
            // no positions indexed
        }
        return 0;
    }

    /**
     * The explanation of one matched query: a hit on a field and term for term, phrase, prefix and
     * wildcard queries, a vector hit for vector results, a score otherwise; each carries the
     * query's names.
     *
     * @param query matched query
     * @param explainQuery where and how it matched
     * @return explanations
     */
    public List<com.hihonor.smartsearch.dev.response.Explanation> getHitExplanationByQuery(Query query,
            ExplainQuery explainQuery) {
        List<com.hihonor.smartsearch.dev.response.Explanation> result = new ArrayList<>();
        int position = explainQuery.getPosition();
        float score = explainQuery.getScore();
        // The simple class name, e.g. TermQuery, becomes the explanation type.
        String type = query.getClass().getSimpleName();
        if (query instanceof TermQuery || query instanceof PosTermQuery) {
            Term term = query instanceof TermQuery ? ((TermQuery) query).getTerm() : ((PosTermQuery) query).getTerm();
            result.add(hit(position, term, type, score, query));
        } else if (query instanceof PhraseQuery) {
            List<com.hihonor.smartsearch.dev.response.Explanation> terms = new ArrayList<>();
            for (Term term : ((PhraseQuery) query).getTerms()) {
                // Phrase terms carry score 0; the phrase score is given once, on the enclosing
                // match.
                terms.add(hit(position, term, type, 0f, query));
            }
            result.add(com.hihonor.smartsearch.dev.response.Explanation
                    .match(position, score, query.toString(), terms).fromQuery(query.queryName()));
        } else if (query instanceof MultiTermQueryConstantScoreNoTermWrapper) {
            MultiTermQuery inner = ((MultiTermQueryConstantScoreNoTermWrapper<?>) query).getQuery();
            // Prefix and wildcard queries report their pattern as the term; any other multi-term
            // query reports its printed form for its own field.
            Term term = inner instanceof PrefixQuery ? ((PrefixQuery) inner).getPrefix()
                    : inner instanceof WildcardQuery ? ((WildcardQuery) inner).getTerm()
                    : new Term(inner.getField(), inner.toString(inner.getField()));
            // The type is the inner query's class, not the wrapper's.
            result.add(hit(position, term, inner.getClass().getSimpleName(), score, query));
        } else if (query instanceof AbstractKnnVectorQuery.DocAndScoreQuery) {
            result.add(new com.hihonor.smartsearch.dev.response.Explanation(true, position,
                    com.hihonor.smartsearch.dev.response.Explanation.ExplanationType.VECTOR_HIT,
                    ((AbstractKnnVectorQuery.DocAndScoreQuery) query).getField(), score, null, type,
                    Collections.emptyList()).fromQuery(query.queryName()));
        } else {
            result.add(com.hihonor.smartsearch.dev.response.Explanation
                    .scoreMatch(position, null, score, query.toString(), Collections.emptyList())
                    .fromQuery(query.queryName()));
        }
        return result;
    }

    private static com.hihonor.smartsearch.dev.response.Explanation hit(int position, Term term, String type,
            float score, Query query) {
        return com.hihonor.smartsearch.dev.response.Explanation.hitMatch(position, term.field(),
                new TermInfo(term.text(), type), type, score, Collections.emptyList()).fromQuery(query.queryName());
    }
}
