package com.hihonor.smartsearch.dev.querydsl.aggregation;

import com.hihonor.smartsearch.dev.util.ApiTypeHelper;
import com.hihonor.smartsearch.dev.util.ObjectBuilder;
import com.hihonor.smartsearch.dev.util.WithJsonObjectBuilderBase;

import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.regex.Pattern;

import org.apache.lucene.util.BytesRef;

/**
 * Bucket keys a terms aggregation keeps: those matching the regexp, those in the terms list, or
 * those of one hash partition. filter is true for a key to keep.
 */
public class TermsInclude {
    private final String regexp;

    private final List<String> terms;

    private final TermsPartition partition;

    /**
     * Compiled on the first filter call and then reused; transient, so JSON and field copying skip
     * it.
     */
    private transient Pattern pattern;

    private TermsInclude(Builder builder) {
        this.regexp = builder.regexp;
        // A null builder list becomes an empty list, so terms is never null.
        this.terms = ApiTypeHelper.unmodifiable(builder.terms);
        this.partition = builder.partition;
    }

    public static TermsInclude of(Function<Builder, ObjectBuilder<TermsInclude>> fn) {
        return fn.apply(new Builder()).build();
    }

    public String regexp() {
        return regexp;
    }

    public List<String> terms() {
        return terms;
    }

    public TermsPartition partition() {
        return partition;
    }

    /**
     * Whether the key is included.
     *
     * @param key bucket key
     * @return true to keep the key
     */
    public boolean filter(String key) {
        // A null key is never kept.
        if (key == null) {
            return false;
        }
        // The rules do not combine. A regexp decides alone; without one, a partition decides; the
        // terms list is read only when neither is set.
        if (regexp != null) {
            if (pattern == null) {
                pattern = Pattern.compile(regexp);
            }
            // Whole-key match. Unlike TermsExclude, a miss here is final and the terms list is not
            // checked.
            return pattern.matcher(key).matches();
        }
        if (partition != null) {
            // floorMod keeps the result in [0, numPartitions) even for negative hash codes:
            // floorMod(-7, 3) is 2, where -7 % 3 is -1. A numPartitions of zero throws
            // ArithmeticException.
            return Math.floorMod(key.hashCode(), partition.numPartitions()) == partition.partition();
        }
        return terms.contains(key);
    }

    /**
     * Whether the key is included.
     *
     * @param key bucket key bytes, UTF-8
     * @return true to keep the key
     */
    public boolean filter(BytesRef key) {
        // Decodes the bytes as UTF-8 and applies the String rules; a null key is not kept.
        return key != null && filter(key.utf8ToString());
    }

    @Override
    public int hashCode() {
        return Objects.hash(regexp, terms, partition);
    }

    /**
     * Builder for {@link TermsInclude}.
     */
    public static class Builder extends WithJsonObjectBuilderBase<Builder> implements ObjectBuilder<TermsInclude> {
        private String regexp;

        private List<String> terms;

        private TermsPartition partition;

        public final Builder regexp(String value) {
            this.regexp = value;
            return this;
        }

        public final Builder terms(List<String> list) {
            this.terms = listAddAll(this.terms, list);
            return this;
        }

        public final Builder terms(String value, String... values) {
            this.terms = listAdd(this.terms, value, values);
            return this;
        }

        public final Builder partition(TermsPartition value) {
            this.partition = value;
            return this;
        }

        public final Builder partition(Function<TermsPartition.Builder, ObjectBuilder<TermsPartition>> fn) {
            // Builds the partition at once from a fresh TermsPartition builder.
            return this.partition(fn.apply(new TermsPartition.Builder()).build());
        }

        @Override
        public TermsInclude build() {
            this.checkSingleUse();
            return new TermsInclude(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
