/*
 * Wraps a Lucene vector nearest-neighbour query so that, when the searcher has an executor, its
 * costly rewrite (which runs the vector search) starts on a shared background pool during the
 * rewrite phase and is only awaited when a weight is created. Each such clause submits its task at
 * rewrite time and blocks only later, so several of them in one query run their searches in
 * parallel. Without a searcher executor the wrapped query is rewritten inline. Text, visiting,
 * equality and hashing all defer to the wrapped query.
 */
package com.hihonor.smartsearch.lucene.query;

import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.logger.TracedScheduledThreadPoolExecutor;
import com.hihonor.smartsearch.utils.NamedThreadFactory;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;

import org.apache.lucene.search.AbstractKnnVectorQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.QueryVisitor;
import org.apache.lucene.search.ScoreMode;
import org.apache.lucene.search.Weight;
import org.apache.lucene.util.IOUtils;

public class AsyncKnnQuery extends Query {
    /**
     * A single pool shared by every instance and every search.
     */
    private static final Executor KNN_EXECUTOR = new TracedScheduledThreadPoolExecutor(10,
            new NamedThreadFactory("knn search"));
    private final AbstractKnnVectorQuery knnQuery;

    public AsyncKnnQuery(AbstractKnnVectorQuery knnQuery) {
        this.knnQuery = knnQuery;
        this.queryName(knnQuery.queryName());
    }

    @Override
    public Query rewrite(IndexSearcher searcher) throws IOException {
        // The background path is taken only when the searcher itself was built with an executor;
        // otherwise the search runs synchronously here.
        if (searcher.getExecutor() != null) {
            return new AsyncKnnRewriteQuery(searcher, knnQuery);
        }
        return knnQuery.rewrite(searcher);
    }

    @Override
    public String toString(String field) {
        return knnQuery.toString(field);
    }

    @Override
    public void visit(QueryVisitor visitor) {
        knnQuery.visit(visitor);
    }

    @Override
    public boolean equals(Object obj) {
        // Wrappers are equal when their wrapped queries are; the hash is the wrapped query's.
        return sameClassAs(obj) && knnQuery.equals(((AsyncKnnQuery) obj).knnQuery);
    }

    @Override
    public int hashCode() {
        return knnQuery.hashCode();
    }

    /**
     * rewrite is not overridden, so Lucene's default keeps this object as is and the rewrite loop
     * ends; the pending result is consumed in createWeight.
     */
    static class AsyncKnnRewriteQuery extends Query {
        private final FutureTask<Query> rewriteTask;
        AbstractKnnVectorQuery knnQuery;

        AsyncKnnRewriteQuery(IndexSearcher searcher, AbstractKnnVectorQuery knnQuery) {
            this.knnQuery = knnQuery;
            // The task is submitted in the constructor, so the search starts as soon as rewrite
            // returns this wrapper; its elapsed milliseconds are logged.
            this.rewriteTask = new FutureTask<>(() -> {
                long startTime = System.currentTimeMillis();
                Query query = knnQuery.rewrite(searcher);
                DSLog.it("SearchEngine", "knn search cost:" + (System.currentTimeMillis() - startTime));
                return query;
            });
            KNN_EXECUTOR.execute(rewriteTask);
        }

        @Override
        public Weight createWeight(IndexSearcher searcher, ScoreMode scoreMode, float boost) throws IOException {
            try {
                // Blocks until the background rewrite finishes, then builds the weight from the
                // rewritten query with the caller's searcher.
                return rewriteTask.get().createWeight(searcher, scoreMode, boost);
            } catch (InterruptedException | ExecutionException ex) {
                // rethrowAlways always throws: an IOException passes through, while
                // InterruptedException and ExecutionException come out wrapped in
                // RuntimeException, so the null return is never reached.
                IOUtils.rethrowAlways(ex);
                return null;
            }
        }

        @Override
        public String toString(String field) {
            return knnQuery.toString(field);
        }

        @Override
        public void visit(QueryVisitor visitor) {
            knnQuery.visit(visitor);
        }

        @Override
        public boolean equals(Object obj) {
            return knnQuery.equals(obj);
        }

        @Override
        public int hashCode() {
            return knnQuery.hashCode();
        }
    }
}
