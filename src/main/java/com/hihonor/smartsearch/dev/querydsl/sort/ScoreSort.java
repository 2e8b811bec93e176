/*
 * Immutable clause that sorts by relevance score and carries only a SortOrder. of passes a new
 * Builder to the caller's function and builds the result, and the builder's order is copied into
 * the private constructor.
 */
package com.hihonor.smartsearch.dev.querydsl.sort;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;
import com.hihonor.smartsearch.dev.util.WithJsonObjectBuilderBase;
import com.hihonor.smartsearch.dev.util.json.JsonSerializable;

import java.util.Objects;
import java.util.function.Function;

public class ScoreSort implements JsonSerializable {

    public static ScoreSort of(Function<Builder, ObjectBuilder<ScoreSort>> fn) {
        return fn.apply(new Builder()).build();
    }

    private final SortOrder order;

    private ScoreSort(Builder builder) {
        order = builder.order;
    }

    public final SortOrder order() {
        return this.order;
    }

    @Override
    public int hashCode() {
        // Only order takes part in the hash, so two ScoreSorts with the same order hash alike.
        return Objects.hash(order == null ? 0 : order);
    }

    public static class Builder extends WithJsonObjectBuilderBase<Builder> implements ObjectBuilder<ScoreSort> {

        private SortOrder order;

        public final Builder order(SortOrder value) {
            order = value;
            return this;
        }

        @Override
        public ScoreSort build() {
            // checkSingleUse from the base builder runs before each build.
            checkSingleUse();
            return new ScoreSort(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
