/*
 * Records where one entity was recognised in the query text: the original phrase, its resolved
 * values, its entity type and its start and end offsets. Instances come only from Builder, usually
 * through of(fn), and the constructor copies the builder's state once into final fields.
 */
package com.hihonor.searchservice.common.queryu;

import com.google.gson.annotations.SerializedName;
import com.hihonor.smartsearch.dev.util.ApiTypeHelper;
import com.hihonor.smartsearch.dev.util.ObjectBuilder;
import com.hihonor.smartsearch.dev.util.WithJsonObjectBuilderBase;
import com.hihonor.smartsearch.dev.util.json.JsonSerializable;

import java.util.List;
import java.util.function.Function;

/**
 * entity mapping relationship
 */
public class EntityMapping implements JsonSerializable {
    private static final long serialVersionUID = 0L;

    /**
     * Matching phrases
     */
    private final String original;

    /**
     * Matching results
     */
    private final List<String> resolves;

    /**
     * Entity type
     */
    private final Type type;

    /**
     * Start position
     */
    private final int startOffset;

    /**
     * end position
     */
    private final int endOffset;

    public String getOriginal() {
        return original;
    }

    public List<String> getResolves() {
        return resolves;
    }

    public Type getType() {
        return type;
    }

    public int getStartOffset() {
        return startOffset;
    }

    public int getEndOffset() {
        return endOffset;
    }

    /**
     * original and type go through requireNonNull with their names, while resolves and the two
     * offsets are not checked. An offset that was never set keeps the int default of 0.
     */
    private EntityMapping(Builder builder) {
        this.original = ApiTypeHelper.requireNonNull(builder.original, builder, "original");
        this.resolves = ApiTypeHelper.unmodifiable(builder.resolves);
        this.type = ApiTypeHelper.requireNonNull(builder.type, builder, "type");
        this.startOffset = builder.startOffset;
        this.endOffset = builder.endOffset;
    }

    public static EntityMapping of(Function<Builder, ObjectBuilder<EntityMapping>> fn) {
        return fn.apply(new Builder()).build();
    }

    public static class Builder extends WithJsonObjectBuilderBase<Builder> implements ObjectBuilder<EntityMapping> {
        private String original;

        private List<String> resolves;

        private Type type;

        private int startOffset;

        private int endOffset;

        public Builder original(String original) {
            this.original = original;
            return this;
        }

        /**
         * Both resolves overloads append to the list already collected. For example, resolves("x")
         * followed by resolves(List.of("y")) ends with two entries.
         */
        public Builder resolves(String s, String... more) {
            this.resolves = this.listAdd(this.resolves, s, more);
            return this;
        }

        public Builder resolves(List<String> list) {
            this.resolves = this.listAddAll(this.resolves, list);
            return this;
        }

        public Builder type(Type type) {
            this.type = type;
            return this;
        }

        /**
         * Neither offset setter checks its value against a range or against the other offset.
         */
        public Builder startOffset(int startOffset) {
            this.startOffset = startOffset;
            return this;
        }

        public Builder endOffset(int endOffset) {
            this.endOffset = endOffset;
            return this;
        }

        /**
         * The constructor is private, so this method is where a new EntityMapping is created from
         * the builder's state.
         */
        public EntityMapping build() {
            return new EntityMapping(this);
        }

        protected Builder self() {
            return this;
        }
    }

    /**
     * Gson writes each constant as its lowercase name and reads either the lowercase or the
     * uppercase spelling. So "address" and "ADDRESS" both read as ADDRESS, and ADDRESS is written
     * as "address".
     */
    public enum Type {
        /**
         * Person's name
         */
        @SerializedName(value = "people", alternate = "PEOPLE")
        PEOPLE,

        /**
         * address
         */
        @SerializedName(value = "address", alternate = "ADDRESS")
        ADDRESS,

        /**
         * time
         */
        @SerializedName(value = "time", alternate = "TIME")
        TIME;
    }
}
