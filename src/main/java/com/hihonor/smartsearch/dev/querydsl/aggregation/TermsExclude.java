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
 * Bucket keys a terms aggregation drops: those matching the regexp, or those in the terms list.
 * filter is true for a key to drop.
 */
public class TermsExclude {
    private final String regexp;

    private final List<String> terms;

    /**
     * Compiled on the first filter call and then reused; transient, so reflection-based copying
     * and JSON skip it. Two threads calling filter first at once may each compile it, and both get
     * equal patterns.
     */
    private transient Pattern pattern;

    private TermsExclude(Builder builder) {
        this.regexp = builder.regexp;
        // A null builder list becomes an empty list, so terms is never null and filter needs no
        // null check.
        this.terms = ApiTypeHelper.unmodifiable(builder.terms);
    }

    public static TermsExclude of(Function<Builder, ObjectBuilder<TermsExclude>> fn) {
        return fn.apply(new Builder()).build();
    }

    public String regexp() {
        return regexp;
    }

    public List<String> terms() {
        return terms;
    }

    /**
     * Whether the key is excluded.
     *
     * @param key bucket key
     * @return true to drop the key
     */
    public boolean filter(String key) {
        // A null key is never excluded.
        if (key == null) {
            return false;
        }
        if (regexp != null) {
            if (pattern == null) {
                pattern = Pattern.compile(regexp);
            }
            // The regexp must match the whole key, not just part of it. A miss still falls through
            // to the terms list, so a key is dropped when either rule hits it.
            if (pattern.matcher(key).matches()) {
                return true;
            }
        }
        return terms.contains(key);
    }

    /**
     * Whether the key is excluded.
     *
     * @param key bucket key bytes, UTF-8
     * @return true to drop the key
     */
    public boolean filter(BytesRef key) {
        // Decodes the bytes as UTF-8 and applies the String rules, so a null key is kept.
        return key != null && filter(key.utf8ToString());
    }

    @Override
    public int hashCode() {
        // pattern is derived from regexp, so it is left out of the hash.
        return Objects.hash(regexp, terms);
    }

    /**
     * Builder for {@link TermsExclude}.
     */
    public static class Builder extends WithJsonObjectBuilderBase<Builder> implements ObjectBuilder<TermsExclude> {
        private String regexp;

        private List<String> terms;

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

        @Override
        public TermsExclude build() {
            this.checkSingleUse();
            return new TermsExclude(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
