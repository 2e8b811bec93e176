/*
 * Describes a terms bucket aggregation as a value object assembled through the nested fluent
 * Builder. Callers go through of(fn) or new Builder(), set options, and call build(), which hands
 * the builder to the private constructor that copies each option across. The same object serves as
 * both an AggregationVariant and a PivotGroupByVariant, each reporting the Terms kind. Only field
 * is checked at construction. size, innerSort and innerRescore stay writable afterwards through
 * setters, while the remaining options are final.
 */
package com.hihonor.smartsearch.dev.querydsl.aggregation;

import com.google.gson.annotations.SerializedName;
import com.hihonor.smartsearch.dev.querydsl.FieldValue;
import com.hihonor.smartsearch.dev.querydsl.rescore.RescoreOptions;
import com.hihonor.smartsearch.dev.querydsl.sort.SortOptions;
import com.hihonor.smartsearch.dev.querydsl.sort.SortOrder;
import com.hihonor.smartsearch.dev.util.ApiTypeHelper;
import com.hihonor.smartsearch.dev.util.ObjectBuilder;
import com.hihonor.smartsearch.dev.util.ValidHelper;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

public class TermsAggregation extends BucketAggregationBase implements AggregationVariant, PivotGroupByVariant {
    private final TermsAggregationCollectMode collectMode;

    private final TermsExclude exclude;

    private final TermsAggregationExecutionHint executionHint;

    private final String field;

    private final TermsInclude include;

    private final Integer minDocCount;

    private final FieldValue missing;

    private final String valueType;

    private final SortOrder order;

    private final ScoreSortMode scoreSortMode;
    /**
     * Not final, unlike most options, so setSize can change the value after build; hashCode reads
     * whatever value is current.
     */
    private Integer size;

    private final String format;
    private final Boolean topHit;

    /**
     * Per-key lists of SortOptions; replaceable after build through setInnerSort, and part of
     * hashCode.
     */
    private Map<String, List<SortOptions>> innerSort;

    private final String separator;

    /**
     * Per-key lists of RescoreOptions, replaceable after build through setInnerRescore.
     */
    private Map<String, List<RescoreOptions>> innerRescore;

    public void setSize(Integer size) {
        this.size = size;
    }


    /**
     * Replaces the whole map reference; it does not merge with entries that were set on the
     * builder.
     */
    public void setInnerSort(Map<String, List<SortOptions>> innerSort) {
        this.innerSort = innerSort;
    }

    public Map<String, List<SortOptions>> getInnerSort() {
        return innerSort;
    }


    public void setInnerRescore(Map<String, List<RescoreOptions>> innerRescore) {
        this.innerRescore = innerRescore;
    }

    public Map<String, List<RescoreOptions>> getInnerRescore() {
        return innerRescore;
    }

    /**
     * Builder values are assigned by reference, so the innerSort and innerRescore maps held here
     * are the same map objects the builder ended with.
     */
    private TermsAggregation(Builder builder) {
        super(builder);

        this.collectMode = builder.collectMode;
        this.exclude = builder.exclude;
        this.executionHint = builder.executionHint;
        // field is the one option checked here: the raw builder value goes through
        // ValidHelper.validField, and that result goes through ApiTypeHelper.requireNonNull
        // labelled "agg field".
        this.field = ApiTypeHelper.requireNonNull(ValidHelper.validField(builder.field), this, "agg field");
        this.include = builder.include;
        this.minDocCount = builder.minDocCount;
        this.missing = builder.missing;
        this.valueType = builder.valueType;
        this.order = builder.order;
        this.scoreSortMode = builder.scoreSortMode;
        this.size = builder.size;
        this.format = builder.format;
        this.topHit = builder.topHit;
        this.innerSort = builder.innerSort;
        this.separator = builder.separator;
        this.innerRescore = builder.innerRescore;
    }

    /**
     * Applies the caller's function to a fresh Builder and builds whatever ObjectBuilder it
     * returns, e.g. of(b -> b.field("brand").size(10)).
     */
    public static TermsAggregation of(Function<Builder, ObjectBuilder<TermsAggregation>> fn) {
        return fn.apply(new Builder()).build();
    }

    /**
     * Reported when the object is used as an aggregation; pivotGroupByKind below gives the
     * matching Terms kind when the same object is used as a pivot group-by.
     */
    @Override
    public AggregationKind aggregationKind() {
        return AggregationKind.Terms;
    }

    @Override
    public PivotGroupBy.Kind pivotGroupByKind() {
        return PivotGroupBy.Kind.Terms;
    }


    public TermsAggregationCollectMode collectMode() {
        return this.collectMode;
    }

    public TermsExclude exclude() {
        return this.exclude;
    }

    public TermsAggregationExecutionHint executionHint() {
        return this.executionHint;
    }

    public String field() {
        return this.field;
    }

    public TermsInclude include() {
        return this.include;
    }

    public Integer minDocCount() {
        return this.minDocCount;
    }

    public FieldValue missing() {
        return this.missing;
    }

    public String valueType() {
        return this.valueType;
    }

    public SortOrder order() {
        return this.order;
    }

    public Integer size() {
        return this.size;
    }

    public String format() {
        return this.format;
    }

    public ScoreSortMode scoreSortMode() {
        return this.scoreSortMode;
    }

    public Boolean topHit() {
        return this.topHit;
    }

    public String separator() {
        return this.separator;
    }


    @Override
    public int hashCode() {
        // Each null member contributes 0 instead of null to Objects.hash, and the base class hash
        // is mixed in last so inherited bucket settings also affect the result. Because size and
        // innerSort can be reset, the hash can change after construction.
        return Objects.hash(
                this.collectMode == null ? 0 : this.collectMode,
                this.exclude == null ? 0 : this.exclude,
                this.executionHint == null ? 0 : this.executionHint,
                this.field == null ? 0 : this.field,
                this.include == null ? 0 : this.include,
                this.minDocCount == null ? 0 : this.minDocCount,
                this.missing == null ? 0 : this.missing,
                this.valueType == null ? 0 : this.valueType,
                this.scoreSortMode == null ? 0 : this.scoreSortMode,
                this.order == null ? 0 : this.order,
                this.size == null ? 0 : this.size,
                this.topHit == null ? 0 : this.topHit,
                this.format == null ? 0 : this.format,
                this.innerSort == null ? 0 : this.innerSort,
                super.hashCode());

    }

    public enum ScoreSortMode {
        @SerializedName("max") MAX,
        @SerializedName("avg") AVG,
        @SerializedName("sum") SUM
    }


    /**
     * Collects options in mutable fields with chained setters; the generic self type lets setters
     * inherited from AbstractBuilder also return this Builder.
     */
    public static class Builder extends BucketAggregationBase.AbstractBuilder<Builder>
            implements ObjectBuilder<TermsAggregation> {

        private TermsAggregationCollectMode collectMode;

        private TermsExclude exclude;

        private TermsAggregationExecutionHint executionHint;

        private String field;

        private TermsInclude include;

        private Integer minDocCount;

        private FieldValue missing;

        private String valueType;

        private ScoreSortMode scoreSortMode;

        private SortOrder order;

        private Integer size;

        private Boolean topHit;

        private String format;

        private Map<String, List<SortOptions>> innerSort;

        private String separator;

        private Map<String, List<RescoreOptions>> innerRescore;

        public final Builder topHit(Boolean value) {
            this.topHit = value;
            return this;
        }

        public final Builder collectMode(TermsAggregationCollectMode value) {
            this.collectMode = value;
            return this;
        }

        public final Builder exclude(TermsExclude value) {
            this.exclude = value;
            return this;
        }

        /**
         * Convenience overload: the function configures a new TermsExclude.Builder, and its built
         * result is stored through the value overload above.
         */
        public final Builder exclude(Function<TermsExclude.Builder, ObjectBuilder<TermsExclude>> fn) {
            return this.exclude(fn.apply(new TermsExclude.Builder()).build());
        }

        public final Builder executionHint(TermsAggregationExecutionHint value) {
            this.executionHint = value;
            return this;
        }

        public final Builder field(String value) {
            this.field = value;
            return this;
        }

        public final Builder include(TermsInclude value) {
            this.include = value;
            return this;
        }

        /**
         * Same pattern as exclude(fn), building a TermsInclude from a fresh TermsInclude.Builder.
         */
        public final Builder include(Function<TermsInclude.Builder, ObjectBuilder<TermsInclude>> fn) {
            return this.include(fn.apply(new TermsInclude.Builder()).build());
        }

        public final Builder minDocCount(Integer value) {
            this.minDocCount = value;
            return this;
        }

        public final Builder missing(FieldValue value) {
            this.missing = value;
            return this;
        }

        public final Builder missing(Function<FieldValue.Builder, ObjectBuilder<FieldValue>> fn) {
            return this.missing(fn.apply(new FieldValue.Builder()).build());
        }

        /**
         * The String, long, double and boolean overloads wrap the value with FieldValue.of, so all
         * of them write the same missing field and the last call wins.
         */
        public final Builder missing(String value) {
            this.missing = FieldValue.of(value);
            return this;
        }

        public final Builder missing(long value) {
            this.missing = FieldValue.of(value);
            return this;
        }

        public final Builder missing(double value) {
            this.missing = FieldValue.of(value);
            return this;
        }

        public final Builder missing(boolean value) {
            this.missing = FieldValue.of(value);
            return this;
        }

        public final Builder valueType(String value) {
            this.valueType = value;
            return this;
        }

        public final Builder scoreSortMode(ScoreSortMode value) {
            this.scoreSortMode = value;
            return this;
        }

        public final Builder order(SortOrder value) {
            this.order = value;
            return this;
        }

        public final Builder size(Integer value) {
            this.size = value;
            return this;
        }

        public final Builder format(String value) {
            this.format = value;
            return this;
        }

        /**
         * Passes the current map and the new entries to the inherited mapPutAll and keeps the map
         * it returns, unlike setInnerSort on the built object, which replaces the reference
         * outright.
         */
        public final Builder innerSort(Map<String, List<SortOptions>> map) {
            this.innerSort = mapPutAll(this.innerSort, map);
            return this;
        }


        /**
         * Single-entry form of the above, using the inherited mapPut with the current map.
         */
        public final Builder innerSort(String key, List<SortOptions> value) {
            this.innerSort = mapPut(this.innerSort, key, value);
            return this;
        }

        /**
         * Same pattern as innerSort, for rescore lists keyed by string.
         */
        public final Builder innerRescore(Map<String, List<RescoreOptions>> map) {
            this.innerRescore = mapPutAll(this.innerRescore, map);
            return this;
        }

        public final Builder innerRescore(String key, List<RescoreOptions> value) {
            this.innerRescore = mapPut(this.innerRescore, key, value);
            return this;
        }

        public final Builder separator(String value) {
            this.separator = value;
            return this;
        }

        /**
         * Builds a {@link TermsAggregation}.
         */
        public TermsAggregation build() {
            // The base class check comes first, so the constructor is reached only after it
            // passes.
            checkSingleUse();

            return new TermsAggregation(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
