/*
 * Bucket of a terms aggregation response that can carry, besides its key, the matching hit
 * documents and their top score. The private constructor copies the builder fields once. After
 * that, hits and maxScore can still be replaced through the setters, while key, keyAsString and
 * topHit stay fixed.
 */
package com.hihonor.smartsearch.dev.response.aggregate;

import com.hihonor.smartsearch.dev.querydsl.FieldValue;
import com.hihonor.smartsearch.dev.response.HitDoc;
import com.hihonor.smartsearch.dev.util.ApiTypeHelper;
import com.hihonor.smartsearch.dev.util.ObjectBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * {@code terms} aggregation bucket response.
 *
 */
public class TermsBucket extends TermsBucketBase {
    private static final long serialVersionUID = 0L;

    private final FieldValue key;

    /**
     * Not final, because setHits swaps in the caller's list as given, without copying it.
     */
    private List<HitDoc> hits;

    private final String keyAsString;
    private float maxScore;

    private final boolean topHit;

    public void setMaxScore(final float maxScore) {
        this.maxScore = maxScore;
    }

    public void setHits(final List<HitDoc> hits) {
        this.hits = hits;
    }

    private TermsBucket(final Builder builder) {
        super(builder);

        this.key = ApiTypeHelper.requireNonNull(builder.key, this, "key");
        // Copies the builder's hits into a fresh ArrayList so the bucket does not share the
        // builder's list. With no hits set the result is an empty list, so hitCount() starts at 0.
        this.hits = builder.hits == null ? new ArrayList<>() : new ArrayList<>(builder.hits);
        // maxScore is 0.0f and topHit is false when the builder never set them.
        this.maxScore = builder.maxScore;
        this.keyAsString = builder.keyAsString;
        this.topHit = builder.topHit;
    }

    /**
     * Create another TermsBucket by builder.
     *
     * @param fn the specific builder to fill info.
     * @return TermsBucket object from builder.
     */
    public static TermsBucket of(final Function<Builder, ObjectBuilder<TermsBucket>> fn) {
        return fn.apply(new TermsBucket.Builder()).build();
    }

    /**
     * Get key as String type.
     *
     * @return key.
     */
    public final String keyAsString() {
        return this.keyAsString;
    }

    /**
     * Get key.
     *
     * @return key.
     */
    public final FieldValue key() {
        return this.key;
    }

    public float maxScore() {
        return maxScore;
    }

    /**
     * Computed from the current hits list on each call, so it follows setHits; a list of three
     * hits gives 3.
     */
    public long hitCount() {
        return hits.size();
    }

    public List<HitDoc> hits() {
        return hits;
    }

    public boolean topHit() {
        return topHit;
    }

    /**
     * Builder for fill fields.
     */
    public static class Builder extends TermsBucketBase.AbstractBuilder<TermsBucket.Builder>
            implements ObjectBuilder<TermsBucket> {
        private FieldValue key;

        private String keyAsString;

        private float maxScore;

        private List<HitDoc> hits;

        private boolean topHit;

        public final Builder key(final FieldValue val) {
            this.key = val;
            return this;
        }

        public final Builder keyAsString(final String val) {
            this.keyAsString = val;
            return this;
        }

        /**
         * Accumulates across calls. The first call keeps the given list and throws
         * NullPointerException if it is null. A later call merges the earlier and new hits into
         * one builder-owned list.
         */
        public Builder hits(final List<HitDoc> hits) {
            this.hits = listAddAll(this.hits, hits);
            return this;
        }

        public Builder maxScore(final float maxScore) {
            this.maxScore = maxScore;
            return this;
        }

        public Builder topHit(final boolean topHit) {
            this.topHit = topHit;
            return this;
        }

        @Override
        public TermsBucket build() {
            // Building twice from one builder throws IllegalStateException.
            this.checkSingleUse();
            return new TermsBucket(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
