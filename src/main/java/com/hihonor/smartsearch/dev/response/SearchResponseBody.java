/*
 * Holds a page of search results: the total match count, the list of HitDoc hits, the highest
 * score, named aggregations, the from and size values and a task string, on top of the Response
 * status fields. A subclass builder fills the nested AbstractBuilder, and the constructor copies
 * its values once. Afterwards total, hits and task stay writable while the other fields are final.
 */
package com.hihonor.smartsearch.dev.response;

import com.hihonor.smartsearch.dev.response.aggregate.Aggregate;
import com.hihonor.smartsearch.dev.util.ApiTypeHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SearchResponseBody
        extends Response {

    private static final long serialVersionUID = 0L;

    private long total;
    private List<HitDoc> hits;
    private final long hitCount;
    private final Float maxScore;
    private final Map<String, Aggregate> aggregations;
    private final int from;
    private final int size;
    private String task;

    /**
     * Stores the list as given, without the wrapper applied in the constructor, and leaves
     * hitCount at its value from construction.
     */
    public void setHits(List<HitDoc> hits) {
        this.hits = hits;
    }

    public SearchResponseBody(AbstractBuilder<?> builder) {
        super(builder);
        this.total = builder.total;
        this.hits = ApiTypeHelper.unmodifiable(builder.hits);
        // hitCount is the size of the list at construction; for example, 10 hits on the page give
        // 10 here even when total reports 1000 matches.
        this.hitCount = this.hits.size();
        this.maxScore = builder.maxScore;
        this.aggregations = ApiTypeHelper.unmodifiable(builder.aggregations);
        this.from = builder.from;
        this.size = builder.size;
        this.task = builder.task;
    }

    public long total() {
        return this.total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public long hitCount() {
        return hitCount;
    }

    public List<HitDoc> hits() {
        return this.hits;
    }

    public Float maxScore() {
        return this.maxScore;
    }

    public Map<String, Aggregate> aggregations() {
        return this.aggregations;
    }

    public int from() {
        return this.from;
    }

    public int size() {
        return this.size;
    }

    public String task() {
        return task;
    }

    public void setTask(String task) {
        this.task = task;
    }

    public abstract static class AbstractBuilder<BuilderT extends AbstractBuilder<BuilderT>>
            extends Response.AbstractBuilder<BuilderT> {
        private List<HitDoc> hits;
        private long total;
        private long hitCount;
        private Float maxScore;
        private Map<String, Aggregate> aggregations;
        private int from;
        private int size;
        private String task;

        /**
         * True only when an aggregation map exists and has at least one entry, so an empty map
         * counts the same as no map.
         */
        public boolean hasAggs() {
            return this.aggregations != null && this.aggregations.size() > 0;
        }

        public BuilderT from(int from) {
            this.from = from;
            return self();
        }

        public BuilderT size(int size) {
            this.size = size;
            return self();
        }

        public List<HitDoc> hits() {
            return hits;
        }

        public BuilderT hits(List<HitDoc> list) {
            // Passes null instead of the list held so far, so nothing gathered by an earlier call
            // is handed to listAddAll, unlike the list setters of the form responses.
            this.hits = listAddAll(null, list);
            return self();
        }

        public BuilderT total(long total) {
            this.total = total;
            return self();
        }

        public long total() {
            return this.total;
        }

        public BuilderT hitCount(long hitCount) {
            this.hitCount = hitCount;
            return self();
        }

        public BuilderT maxScore(Float maxScore) {
            this.maxScore = maxScore;
            return self();
        }

        public Float maxScore() {
            return this.maxScore;
        }

        /**
         * Keeps the caller's map object itself, so a later aggregations(name, aggregate) call puts
         * into that same map.
         */
        public BuilderT aggregations(Map<String, Aggregate> aggregations) {
            this.aggregations = aggregations;
            return self();
        }

        /**
         * Creates a HashMap on the first named aggregation; a name that is already present has its
         * aggregate replaced.
         */
        public BuilderT aggregations(String name, Aggregate aggregate) {
            if (this.aggregations == null) {
                this.aggregations = new HashMap<>();
            }
            this.aggregations.put(name, aggregate);
            return self();
        }

        public BuilderT task(String task) {
            this.task = task;
            return self();
        }

        public Map<String, Aggregate> aggregations() {
            return this.aggregations;
        }
    }
}
