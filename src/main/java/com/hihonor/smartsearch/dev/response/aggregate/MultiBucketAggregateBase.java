/*
 * MultiBucketAggregateBase is the common base of the bucketed aggregation variants. It holds one
 * required Buckets container, typed by the bucket class. Subclasses pass their builder, which
 * extends the generic AbstractBuilder, to this constructor.
 */
package com.hihonor.smartsearch.dev.response.aggregate;

import com.hihonor.smartsearch.dev.util.ApiTypeHelper;
import com.hihonor.smartsearch.dev.util.ObjectBuilder;
import com.hihonor.smartsearch.dev.util.WithJsonObjectBuilderBase;
import com.hihonor.smartsearch.dev.util.json.JsonSerializable;

import java.util.function.Function;

public abstract class MultiBucketAggregateBase<TBucket> implements JsonSerializable {

    private static final long serialVersionUID = 0L;

    private final Buckets<TBucket> buckets;

    public MultiBucketAggregateBase(AbstractBuilder<TBucket, ?> builder) {
        // The buckets are required. A builder on which neither buckets overload was called fails
        // here.
        this.buckets = ApiTypeHelper.requireNonNull(builder.buckets, this, "buckets");
    }

    public final Buckets<TBucket> buckets() {
        return this.buckets;
    }

    public abstract static class AbstractBuilder<TBucket, BuilderT extends AbstractBuilder<TBucket, BuilderT>>
            extends WithJsonObjectBuilderBase<BuilderT> {

        private Buckets<TBucket> buckets;

        protected AbstractBuilder() {
        }

        /**
         * Replaces any container set earlier. A later call wins.
         */
        public final BuilderT buckets(Buckets<TBucket> value) {
            this.buckets = value;
            return self();
        }

        public final BuilderT buckets(
                Function<Buckets.Builder<TBucket>, ObjectBuilder<Buckets<TBucket>>> fn) {
            // Builds a new, typed Buckets.Builder through the caller's function and stores the
            // result through the overload above.
            return this.buckets(fn.apply(new Buckets.Builder<TBucket>()).build());
        }

    }

}
