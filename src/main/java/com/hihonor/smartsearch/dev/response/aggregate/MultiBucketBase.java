/*
 * MultiBucketBase is the common state of a single bucket: a required document count and a map from
 * name to sub-aggregation. Each value is a full Aggregate, so buckets can hold aggregations that
 * hold more buckets in turn. Concrete buckets extend the self-typed AbstractBuilder and call this
 * constructor from their own.
 */
package com.hihonor.smartsearch.dev.response.aggregate;

import com.hihonor.smartsearch.dev.util.ApiTypeHelper;
import com.hihonor.smartsearch.dev.util.ObjectBuilder;
import com.hihonor.smartsearch.dev.util.WithJsonObjectBuilderBase;
import com.hihonor.smartsearch.dev.util.json.JsonSerializable;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public abstract class MultiBucketBase implements JsonSerializable {

    private static final long serialVersionUID = 0L;

    private final Map<String, Aggregate> aggregations;
    /**
     * Not final: docCount(long) below can change it after construction.
     */
    private long docCount;

    protected MultiBucketBase(AbstractBuilder<?> builder) {
        // The builder's map starts empty, so a bucket with no sub-aggregations gets an empty map
        // here, not a null one.
        this.aggregations = ApiTypeHelper.unmodifiable(builder.aggregations);
        // The boxed doc count from the builder must have been set. It is then unboxed into the
        // primitive field.
        this.docCount = ApiTypeHelper.requireNonNull(builder.docCount, this, "docCount");
    }

    public final Map<String, Aggregate> aggregations() {
        return aggregations;
    }

    public final long docCount() {
        return docCount;
    }

    /**
     * Overwrites the count on an already built bucket.
     */
    public void docCount(long docCount) {
        this.docCount = docCount;
    }

    public abstract static class AbstractBuilder<BuilderT extends AbstractBuilder<BuilderT>>
            extends WithJsonObjectBuilderBase<BuilderT> {

        protected Map<String, Aggregate> aggregations = new HashMap<>();
        /**
         * Boxed so that null can mean unset. A count of 0 is valid.
         */
        private Long docCount;

        protected AbstractBuilder() {
        }

        public final BuilderT aggregations(Map<String, Aggregate> map) {
            // Merges the given entries into the current map through mapPutAll instead of replacing
            // it.
            this.aggregations = mapPutAll(this.aggregations, map);
            return self();
        }

        public final BuilderT aggregations(String key, Aggregate value) {
            this.aggregations = mapPut(this.aggregations, key, value);
            return self();
        }

        /**
         * Builds one Aggregate from the caller's function and stores it under the key through the
         * overload above.
         */
        public final BuilderT aggregations(String key, Function<Aggregate.Builder, ObjectBuilder<Aggregate>> fn) {
            return this.aggregations(key, fn.apply(new Aggregate.Builder()).build());
        }

        public final BuilderT docCount(long value) {
            this.docCount = value;
            return self();
        }

        @Override
        protected abstract BuilderT self();

    }

}
