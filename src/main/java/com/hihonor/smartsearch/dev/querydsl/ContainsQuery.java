/*
 * Stores a string value, an optional case-insensitivity flag and a Support category from the
 * nested enum, and reports Query.Kind.Contains. It extends QueryBaseOriginal rather than
 * QueryBase. Its Builder collects the three properties, and build passes them to the private
 * constructor, which copies them without any null check.
 */
package com.hihonor.smartsearch.dev.querydsl;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;

import java.util.Objects;
import java.util.function.Function;

/**
 * contains query
 */
public class ContainsQuery extends QueryBaseOriginal implements QueryVariant {
    /**
     * None of these three is checked for presence; each stays null if its setter is never called.
     */
    private final String value;
    private final Boolean isCaseInsensitive;
    private final Support support;

    public Boolean getIsCaseInsensitive() {
        return this.isCaseInsensitive;
    }

    public String getValue() {
        return this.value;
    }

    public Support getSupport() {
        return this.support;
    }


    private ContainsQuery(Builder builder) {
        super(builder);
        this.value = builder.value;
        this.isCaseInsensitive = builder.isCaseInsensitive;
        this.support = builder.support;
    }

    public static ContainsQuery of(Function<Builder, ObjectBuilder<ContainsQuery>> fn) {
        return fn.apply(new Builder()).build();
    }


    public Query.Kind queryKind() {
        return Query.Kind.Contains;
    }

    /**
     * Returns the same field as getIsCaseInsensitive; both accessors exist side by side.
     */
    public final Boolean isCaseInsensitive() {
        return this.isCaseInsensitive;
    }

    @Override
    public int hashCode() {
        // A null flag, value or support becomes Integer 0 before hashing, with the parent's hash
        // as the last element.
        return Objects.hash(this.isCaseInsensitive == null ? 0 : this.isCaseInsensitive, this.value == null ? 0 : this.value, this.support == null ? 0 : this.support, super.hashCode());
    }


    /**
     * The categories chosen through Builder.support; this class only stores the chosen constant.
     */
    public enum Support {
        NORMAL,
        NUMBER_ONLY,
        LETTER_ONLY,
        CHINESE_ONLY,
        NOT_CHINESE;

        Support() {
        }
    }

    public static class Builder extends QueryBaseOriginal.AbstractBuilder<Builder> implements ObjectBuilder<ContainsQuery> {
        private Boolean isCaseInsensitive;
        private String value;
        private Support support;

        public final Builder isCaseInsensitive(Boolean value) {
            this.isCaseInsensitive = value;
            return this;
        }

        public final Builder value(String value) {
            this.value = value;
            return this;
        }

        public final Builder support(Support value) {
            this.support = value;
            return this;
        }

        public ContainsQuery build() {
            this.checkSingleUse();
            return new ContainsQuery(this);
        }

        protected Builder self() {
            return this;
        }
    }

}
