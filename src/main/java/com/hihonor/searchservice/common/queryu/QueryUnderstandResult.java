/*
 * Holds the outcome of analysing one search query: the raw and preprocessed text, the tokens,
 * keywords, synonyms, extracted entities and entity mappings. Instances are made only through
 * Builder, either directly or via of, which hands a fresh Builder to a function and builds
 * whatever that function returns. The constructor copies the builder's fields, checking the three
 * strings and wrapping the lists. After that, only requestId and entityMappings can still be
 * changed, through their setters.
 */
package com.hihonor.searchservice.common.queryu;

import com.hihonor.smartsearch.dev.util.ApiTypeHelper;
import com.hihonor.smartsearch.dev.util.ObjectBuilder;
import com.hihonor.smartsearch.dev.util.ShortUidUtil;
import com.hihonor.smartsearch.dev.util.WithJsonObjectBuilderBase;
import com.hihonor.smartsearch.dev.util.json.JsonSerializable;

import java.util.List;
import java.util.function.Function;

public class QueryUnderstandResult implements JsonSerializable {
    private static final long serialVersionUID = 0L;
    private String requestId;
    private final String originalQuery;
    private final String preprocessedQuery;
    private final List<Token> tokenization;
    private final List<Keyword> keyWords;
    private final List<Synonym> synonyms;
    private final Entities entities;
    /**
     * entityMappings is the one list that is neither final nor passed through
     * ApiTypeHelper.unmodifiable: the constructor uses ApiTypeHelper.modifiable for it, and
     * setEntityMappings can replace it after build.
     */
    private List<EntityMapping> entityMappings;

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getOriginalQuery() {
        return originalQuery;
    }

    public String getPreprocessedQuery() {
        return preprocessedQuery;
    }

    public List<Token> getTokenization() {
        return tokenization;
    }

    public List<Keyword> getKeyWords() {
        return keyWords;
    }

    public List<Synonym> getSynonyms() {
        return synonyms;
    }

    public Entities getEntities() {
        return entities;
    }

    public void setEntityMappings(List<EntityMapping> entityMappings) {
        this.entityMappings = entityMappings;
    }

    public List<EntityMapping> getEntityMappings() {
        return entityMappings;
    }

    private QueryUnderstandResult(Builder builder) {
        // requestId, originalQuery and preprocessedQuery each go through
        // ApiTypeHelper.requireNonNull with the builder and the field name. Because the Builder
        // defaults them to a generated id and empty strings, these checks only come into play when
        // a caller sets one of them to null explicitly.
        this.requestId = ApiTypeHelper.requireNonNull(builder.requestId, builder, "requestId");
        this.originalQuery = ApiTypeHelper.requireNonNull(builder.originalQuery, builder, "originalQuery");
        this.preprocessedQuery = ApiTypeHelper.requireNonNull(builder.preprocessedQuery, builder, "preprocessedQuery");
        this.tokenization = ApiTypeHelper.unmodifiable(builder.tokenization);
        this.keyWords = ApiTypeHelper.unmodifiable(builder.keyWords);
        this.synonyms = ApiTypeHelper.unmodifiable(builder.synonyms);
        // When no Entities was supplied, a default is built with an identity function: e -> e
        // returns the Entities.Builder itself as the ObjectBuilder, so the default is an Entities
        // with nothing set rather than null.
        this.entities = builder.entities == null ? Entities.of(e -> e) : builder.entities;
        this.entityMappings = ApiTypeHelper.modifiable(builder.entityMappings);
    }


    public static QueryUnderstandResult of(
        Function<Builder, ObjectBuilder<QueryUnderstandResult>> fn) {
        return fn.apply(new Builder()).build();
    }

    public static class Builder extends WithJsonObjectBuilderBase<Builder>
        implements ObjectBuilder<QueryUnderstandResult> {
        /**
         * Each Builder takes its id from ShortUidUtil.generateShortUuid when it is created, so a
         * result built without calling requestId still carries an id of its own.
         */
        private String requestId = ShortUidUtil.generateShortUuid();
        private String originalQuery = "";
        private String preprocessedQuery = "";
        private List<Token> tokenization;
        private List<Keyword> keyWords;
        private List<Synonym> synonyms;
        private Entities entities;
        private List<EntityMapping> entityMappings;

        public Builder requestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder originalQuery(String originalQuery) {
            this.originalQuery = originalQuery;
            return this;
        }

        public Builder preprocessedQuery(String preprocessedQuery) {
            this.preprocessedQuery = preprocessedQuery;
            return this;
        }

        /**
         * This varargs overload and the ones below pass the field's current list to listAdd
         * together with the new items, and the List overloads use listAddAll in the same way.
         * Repeated calls therefore build on what the field already holds instead of starting from
         * an empty list.
         */
        public Builder token(Token token, Token... tokens) {
            this.tokenization = listAdd(this.tokenization, token, tokens);
            return this;
        }

        public Builder token(List<Token> list) {
            this.tokenization = listAddAll(this.tokenization, list);
            return this;
        }

        public Builder keyWords(Keyword key, Keyword... keys) {
            this.keyWords = listAdd(this.keyWords, key, keys);
            return this;
        }

        public Builder keyWords(List<Keyword> list) {
            this.keyWords = listAddAll(this.keyWords, list);
            return this;
        }

        public Builder synonyms(Synonym key, Synonym... keys) {
            this.synonyms = listAdd(this.synonyms, key, keys);
            return this;
        }

        public Builder synonyms(List<Synonym> list) {
            this.synonyms = listAddAll(this.synonyms, list);
            return this;
        }

        public Builder entities(Entities entities) {
            this.entities = entities;
            return this;
        }

        public Builder entities(Function<Entities.Builder, ObjectBuilder<Entities>> fn) {
            // Builds an Entities from a fresh Entities.Builder configured by fn, then stores it
            // through the overload above.
            return entities(fn.apply(new Entities.Builder()).build());
        }

        public Builder entityMappings(EntityMapping m, EntityMapping... ms) {
            this.entityMappings = listAdd(this.entityMappings, m, ms);
            return this;
        }

        public Builder entityMappings(List<EntityMapping> list) {
            this.entityMappings = listAddAll(this.entityMappings, list);
            return this;
        }

        @Override
        public QueryUnderstandResult build() {
            return new QueryUnderstandResult(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
