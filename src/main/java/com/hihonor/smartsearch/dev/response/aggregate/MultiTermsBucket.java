/*
 * Bucket of a multi_terms aggregation response. A Builder collects the composite key (one string
 * per term), its optional string form and an optional error bound, then build() hands itself to
 * the private constructor, which also passes it up to MultiBucketBase for the shared bucket
 * fields.
 */
package com.hihonor.smartsearch.dev.response.aggregate;

import com.hihonor.smartsearch.dev.util.ApiTypeHelper;
import com.hihonor.smartsearch.dev.util.ObjectBuilder;

import java.util.List;
import java.util.function.Function;

/**
 * {@code multi_terms} aggregation bucket response.
 *
 */
public class MultiTermsBucket extends MultiBucketBase {
    private static final long serialVersionUID = 0L;

    private final List<String> key;

    private final String keyAsString;

    private final Long docCountErrorUpperBound;

    /**
     * Fields are read from the builder once. key goes through ApiTypeHelper.unmodifiableRequired
     * under the name "key", while keyAsString and docCountErrorUpperBound stay null when never
     * set.
     */
    private MultiTermsBucket(final Builder builder) {
        super(builder);
        this.key = ApiTypeHelper.unmodifiableRequired(builder.key, this, "key");
        this.keyAsString = builder.keyAsString;
        this.docCountErrorUpperBound = builder.docCountErrorUpperBound;
    }

    /**
     * Create another MultiTermsBucket by builder.
     *
     * @param fn the specific builder to fill info.
     * @return MultiTermsBucket object from builder.
     */
    public static MultiTermsBucket of(final Function<Builder, ObjectBuilder<MultiTermsBucket>> fn) {
        return fn.apply(new MultiTermsBucket.Builder()).build();
    }

    /**
     * Get key.
     *
     * @return key.
     */
    public final List<String> key() {
        return this.key;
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
     * Get docCountErrorUpperBound.
     *
     * @return docCountErrorUpperBound.
     */
    public final Long docCountErrorUpperBound() {
        return this.docCountErrorUpperBound;
    }

    /**
     * Builder to fill fields.
     */
    public static class Builder extends MultiBucketBase.AbstractBuilder<Builder>
            implements ObjectBuilder<MultiTermsBucket> {
        private List<String> key;

        private String keyAsString;

        private Long docCountErrorUpperBound;

        /**
         * Appends to the keys gathered so far. With none set it keeps the given list object
         * itself, and a null list throws NullPointerException. Otherwise the earlier and new parts
         * end up in one builder-owned list, so key(List.of("c")) followed by key("d") yields [c,
         * d].
         */
        public final Builder key(final List<String> list) {
            this.key = listAddAll(this.key, list);
            return this;
        }

        /**
         * Adds value first, then each of rest in order, so key("a", "b") on an empty builder gives
         * [a, b].
         */
        public final Builder key(final String value, final String... rest) {
            this.key = listAdd(this.key, value, rest);
            return this;
        }

        public final Builder keyAsString(final String val) {
            this.keyAsString = val;
            return this;
        }

        public final Builder docCountErrorUpperBound(final Long val) {
            this.docCountErrorUpperBound = val;
            return this;
        }

        @Override
        public MultiTermsBucket build() {
            // A second build() on the same builder throws IllegalStateException.
            this.checkSingleUse();
            return new MultiTermsBucket(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
