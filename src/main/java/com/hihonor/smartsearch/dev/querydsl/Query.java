/*
 * Models a search query as a tagged union: a Kind tag paired with one variant object, such as a
 * term, range or bool query. It converts that pair to and from Gson JSON shaped as {"<kind json
 * value>": {...variant fields...}}. Instances come from three places: the Builder, whose per-kind
 * setters record the tag and variant; the QueryVariant constructor; or Deserializer, which walks
 * the JSON object's keys through a map of per-kind consumers that fill a Builder. Serializer
 * reverses this by writing a single-key object named after kind.jsonValue(). Typed accessors pair
 * an isX tag check with a cast of the stored variant.
 */
package com.hihonor.smartsearch.dev.querydsl;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.hihonor.smartsearch.dev.util.ObjectBuilder;
import com.hihonor.smartsearch.dev.util.TaggedUnion;
import com.hihonor.smartsearch.dev.util.TaggedUnionUtils;
import com.hihonor.smartsearch.dev.util.WithJsonObjectBuilderBase;
import com.hihonor.smartsearch.dev.util.json.JsonSerializable;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * Both fields are final and set only by the constructors, but setQueryName forwards to the stored
 * variant, so the variant object itself can still change after construction.
 */
public class Query implements TaggedUnion<Query.Kind, Object>, JsonSerializable {
    /**
     * Tag saying which variant value holds; null when built from a Builder on which no setter ran,
     * for example after deserializing an empty JSON object or one with only unrecognised keys.
     */
    private final Query.Kind kind;
    /**
     * Declared as Object so one field can hold any variant; callers recover the concrete type
     * through get() with a cast or through the typed accessors below.
     */
    private final Object value;

    /**
     * Copies whatever the builder holds at build time without any checks, so kind and value may
     * both be null.
     */
    private Query(Query.Builder builder) {
        this.kind = builder.kind;
        this.value = builder.value;
    }

    /**
     * Takes the tag from the variant itself, so kind and value always agree; e.g. a variant whose
     * queryKind() returns Kind.Term gives isTerm() == true and term() returning that same object.
     */
    public Query(QueryVariant variant) {
        this.kind = variant.queryKind();
        this.value = variant;
    }

    @Override
    public final Query.Kind kind() {
        return this.kind;
    }

    @Override
    public final Object get() {
        return this.value;
    }

    /**
     * Hands a fresh Builder to fn, which picks a variant and returns the builder, then builds it;
     * e.g. Query.of(b -> b.term(t)) gives a Query of kind Term holding t.
     */
    public static Query of(Function<Builder, ObjectBuilder<Query>> fn) {
        return fn.apply(new Builder()).build();
    }

    /**
     * Forwards the name only when the variant is a QueryBase; for any other variant, or a null
     * value, the call does nothing and raises no error.
     */
    public void setQueryName(String queryName) {
        if (this.value instanceof QueryBase) {
            ((QueryBase) this.value).setQueryName(queryName);
        }
    }

    /**
     * The isX methods compare the tag only and never inspect value; each pairs with the accessor
     * that follows it.
     */
    public boolean isBool() {
        return this.kind == Kind.Bool;
    }

    /**
     * Delegates to TaggedUnionUtils.get with the expected kind, then casts the result to the
     * variant class; check isBool() first when the kind is not known in advance.
     */
    public BoolQuery bool() {
        return (BoolQuery) TaggedUnionUtils.get(this, Kind.Bool);
    }

    public boolean isConstantScore() {
        return this.kind == Kind.ConstantScore;
    }

    public ConstantScoreQuery constantScore() {
        return (ConstantScoreQuery) TaggedUnionUtils.get(this, Kind.ConstantScore);
    }

    public boolean isExists() {
        return this.kind == Kind.Exists;
    }

    public ExistsQuery exists() {
        return (ExistsQuery) TaggedUnionUtils.get(this, Kind.Exists);
    }

    public boolean isFuzzy() {
        return this.kind == Kind.Fuzzy;
    }

    public FuzzyQuery fuzzy() {
        return (FuzzyQuery) TaggedUnionUtils.get(this, Kind.Fuzzy);
    }

    public boolean isKnn() {
        return this.kind == Kind.Knn;
    }

    public KnnQuery knn() {
        return (KnnQuery) TaggedUnionUtils.get(this, Kind.Knn);
    }

    public boolean isMatch() {
        return this.kind == Kind.Match;
    }

    public MatchQuery match() {
        return (MatchQuery) TaggedUnionUtils.get(this, Kind.Match);
    }

    public boolean isMatchAll() {
        return this.kind == Kind.MatchAll;
    }

    public MatchAllQuery matchAll() {
        return (MatchAllQuery) TaggedUnionUtils.get(this, Kind.MatchAll);
    }

    public boolean isMatchBoolPrefix() {
        return this.kind == Kind.MatchBoolPrefix;
    }

    public MatchBoolPrefixQuery matchBoolPrefix() {
        return (MatchBoolPrefixQuery) TaggedUnionUtils.get(this, Kind.MatchBoolPrefix);
    }

    public boolean isMatchPhrase() {
        return this.kind == Kind.MatchPhrase;
    }

    public MatchPhraseQuery matchPhrase() {
        return (MatchPhraseQuery) TaggedUnionUtils.get(this, Kind.MatchPhrase);
    }

    public boolean isMatchPhrasePrefix() {
        return this.kind == Kind.MatchPhrasePrefix;
    }

    public MatchPhrasePrefixQuery matchPhrasePrefix() {
        return (MatchPhrasePrefixQuery) TaggedUnionUtils.get(this, Kind.MatchPhrasePrefix);
    }

    public boolean isPrefix() {
        return this.kind == Kind.Prefix;
    }

    public PrefixQuery prefix() {
        return (PrefixQuery) TaggedUnionUtils.get(this, Kind.Prefix);
    }

    public boolean isRange() {
        return this.kind == Kind.Range;
    }

    public RangeQuery range() {
        return (RangeQuery) TaggedUnionUtils.get(this, Kind.Range);
    }

    public boolean isTerm() {
        return this.kind == Kind.Term;
    }

    public TermQuery term() {
        return (TermQuery) TaggedUnionUtils.get(this, Kind.Term);
    }

    public boolean isTerms() {
        return this.kind == Kind.Terms;
    }

    public TermsQuery terms() {
        return (TermsQuery) TaggedUnionUtils.get(this, Kind.Terms);
    }

    public boolean isWildcard() {
        return this.kind == Kind.Wildcard;
    }

    public WildcardQuery wildcard() {
        return (WildcardQuery) TaggedUnionUtils.get(this, Kind.Wildcard);
    }

    public boolean isContains() {
        return this.kind == Kind.Contains;
    }

    public ContainsQuery contains() {
        return (ContainsQuery) TaggedUnionUtils.get(this, Kind.Contains);
    }

    public boolean isDate() {
        return this.kind == Kind.Date;
    }

    public DateQuery date() {
        return (DateQuery) TaggedUnionUtils.get(this, Kind.Date);
    }

    public boolean isDefaults() {
        return this.kind == Kind.Defaults;
    }

    public DefaultsQuery defaults() {
        return (DefaultsQuery) TaggedUnionUtils.get(this, Kind.Defaults);
    }

    public boolean isMultimodal() {
        return this.kind == Kind.Multimodal;
    }

    public MultimodalQuery multimodal() {
        return (MultimodalQuery) TaggedUnionUtils.get(this, Kind.Multimodal);
    }

    public boolean isNested() {
        return this.kind == Kind.Nested;
    }

    public NestedQuery nested() {
        return (NestedQuery) TaggedUnionUtils.get(this, Kind.Nested);
    }

    /**
     * Null fields hash as the Integer 0, so a Query with no tag or variant still hashes without
     * error. Objects.hash combines kind and then value, so two Queries with the same tag and
     * equal-hashing variants get the same hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(new Object[]{this.kind == null ? 0 : this.kind, this.value == null ? 0 : this.value});
    }

    /**
     * Each constant carries the JSON key for its variant. Serializer writes that key and Builder's
     * deserializer map looks it up, so changing a string changes the wire format in both
     * directions.
     */
    public static enum Kind {
        Bool("bool"),
        ConstantScore("constant_score"),
        Exists("exists"),
        Fuzzy("fuzzy"),
        Knn("knn"),
        Match("match"),
        MatchAll("match_all"),
        NoMatch("no_match"),
        MatchBoolPrefix("match_bool_prefix"),
        MatchPhrase("match_phrase"),
        MatchPhrasePrefix("match_phrase_prefix"),
        Prefix("prefix"),
        Range("range"),
        Term("term"),
        Terms("terms"),
        Wildcard("wildcard"),
        Contains("contains"),
        Date("date"),
        Defaults("defaults"),
        Multimodal("multimodal"),
        Nested("nested");

        /**
         * Single property name of a serialized Query, e.g. "match_phrase_prefix" for
         * MatchPhrasePrefix.
         */
        private final String jsonValue;

        private Kind(String jsonValue) {
            this.jsonValue = jsonValue;
        }

        public String jsonValue() {
            return this.jsonValue;
        }
    }

    /**
     * Gson serializer for Query; it writes only the wrapping key and leaves every variant field to
     * the variant's own serialization.
     */
    public static class Serializer implements JsonSerializer<Query> {
        public Serializer() {
        }

        @Override
        public JsonElement serialize(Query value, Type typeOfSrc, JsonSerializationContext context) {
            // Stays null unless both the tag and the variant are present.
            JsonObject result = null;
            // A Query missing its tag or its variant, such as one built from an untouched Builder,
            // produces no JSON object; the method returns null in that case.
            if (value.kind != null && value.value != null) {
                Query.Kind kind = value.kind();
                Object object = value.get();
                result = new JsonObject();
                // context.serialize(object) uses the variant's runtime class, so that class's
                // registered serializer or reflective field mapping applies; e.g. a Term query
                // becomes {"term": {...}}.
                result.add(kind.jsonValue(), context.serialize(object));
                return result;
            } else {
                return result;
            }
        }
    }

    /**
     * Parses a Query by filling a fresh Builder from the JSON object and building it straight
     * away.
     */
    public static class Deserializer implements JsonDeserializer<Query> {
        public Deserializer() {
        }

        @Override
        public Query deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
            // A new Builder per call, so no tag or variant carries over between parsed queries.
            Query.Builder builder = new Query.Builder();
            builder.fromJsonElement(element, context);
            return builder.build();
        }
    }

    /**
     * Holds the tag and variant until build(); each variant setter overwrites both, so when
     * several setters are called the last one wins.
     */
    public static class Builder extends WithJsonObjectBuilderBase<Query.Builder> implements ObjectBuilder<Query> {
        /**
         * Stays null until a variant setter runs; build() does not check it.
         */
        private Query.Kind kind;
        private Object value;

        public Builder() {
        }

        /**
         * Each setter of this form stores the given variant with its matching Kind and returns
         * this builder typed as ObjectBuilder<Query>, so a lambda passed to Query.of can end with
         * it.
         */
        public ObjectBuilder<Query> bool(BoolQuery v) {
            this.kind = Query.Kind.Bool;
            this.value = v;
            return this;
        }

        /**
         * Each overload of this form creates a fresh variant builder, lets fn configure it, builds
         * the variant and passes it to the direct setter above; fn must return an ObjectBuilder
         * whose build() yields the variant.
         */
        public ObjectBuilder<Query> bool(Function<BoolQuery.Builder, ObjectBuilder<BoolQuery>> fn) {
            return this.bool(fn.apply(new BoolQuery.Builder()).build());
        }

        public ObjectBuilder<Query> constantScore(ConstantScoreQuery v) {
            this.kind = Query.Kind.ConstantScore;
            this.value = v;
            return this;
        }

        public ObjectBuilder<Query> constantScore(Function<ConstantScoreQuery.Builder, ObjectBuilder<ConstantScoreQuery>> fn) {
            return this.constantScore(fn.apply(new ConstantScoreQuery.Builder()).build());
        }

        public ObjectBuilder<Query> exists(ExistsQuery v) {
            this.kind = Query.Kind.Exists;
            this.value = v;
            return this;
        }

        public ObjectBuilder<Query> exists(Function<ExistsQuery.Builder, ObjectBuilder<ExistsQuery>> fn) {
            return this.exists(fn.apply(new ExistsQuery.Builder()).build());
        }

        public ObjectBuilder<Query> fuzzy(FuzzyQuery v) {
            this.kind = Query.Kind.Fuzzy;
            this.value = v;
            return this;
        }

        public ObjectBuilder<Query> fuzzy(Function<FuzzyQuery.Builder, ObjectBuilder<FuzzyQuery>> fn) {
            return this.fuzzy(fn.apply(new FuzzyQuery.Builder()).build());
        }

        public ObjectBuilder<Query> knn(KnnQuery v) {
            this.kind = Query.Kind.Knn;
            this.value = v;
            return this;
        }

        public ObjectBuilder<Query> knn(Function<KnnQuery.Builder, ObjectBuilder<KnnQuery>> fn) {
            return this.knn(fn.apply(new KnnQuery.Builder()).build());
        }

        public ObjectBuilder<Query> match(MatchQuery v) {
            this.kind = Query.Kind.Match;
            this.value = v;
            return this;
        }

        public ObjectBuilder<Query> match(Function<MatchQuery.Builder, ObjectBuilder<MatchQuery>> fn) {
            return this.match(fn.apply(new MatchQuery.Builder()).build());
        }

        /**
         * Builds a MatchAllQuery from an untouched MatchAllQuery.Builder, because the identity
         * function returns the builder exactly as given.
         */
        public ObjectBuilder<Query> matchAll() {
            return this.matchAll((builder) -> {
                return builder;
            });
        }

        public ObjectBuilder<Query> matchAll(MatchAllQuery v) {
            this.kind = Query.Kind.MatchAll;
            this.value = v;
            return this;
        }

        public ObjectBuilder<Query> matchAll(Function<MatchAllQuery.Builder, ObjectBuilder<MatchAllQuery>> fn) {
            return this.matchAll(fn.apply(new MatchAllQuery.Builder()).build());
        }

        /**
         * Stores a NoMatchQuery under Kind.NoMatch; such a Query is read back through kind() and
         * get().
         */
        public ObjectBuilder<Query> noMatch(NoMatchQuery v) {
            this.kind = Query.Kind.NoMatch;
            this.value = v;
            return this;
        }

        public ObjectBuilder<Query> noMatch(Function<NoMatchQuery.Builder, ObjectBuilder<NoMatchQuery>> fn) {
            return this.noMatch(fn.apply(new NoMatchQuery.Builder()).build());
        }

        public ObjectBuilder<Query> matchBoolPrefix(MatchBoolPrefixQuery v) {
            this.kind = Query.Kind.MatchBoolPrefix;
            this.value = v;
            return this;
        }

        public ObjectBuilder<Query> matchBoolPrefix(Function<MatchBoolPrefixQuery.Builder, ObjectBuilder<MatchBoolPrefixQuery>> fn) {
            return this.matchBoolPrefix(fn.apply(new MatchBoolPrefixQuery.Builder()).build());
        }

        public ObjectBuilder<Query> matchPhrase(MatchPhraseQuery v) {
            this.kind = Query.Kind.MatchPhrase;
            this.value = v;
            return this;
        }

        public ObjectBuilder<Query> matchPhrase(Function<MatchPhraseQuery.Builder, ObjectBuilder<MatchPhraseQuery>> fn) {
            return this.matchPhrase(fn.apply(new MatchPhraseQuery.Builder()).build());
        }

        public ObjectBuilder<Query> matchPhrasePrefix(MatchPhrasePrefixQuery v) {
            this.kind = Query.Kind.MatchPhrasePrefix;
            this.value = v;
            return this;
        }

        public ObjectBuilder<Query> matchPhrasePrefix(Function<MatchPhrasePrefixQuery.Builder, ObjectBuilder<MatchPhrasePrefixQuery>> fn) {
            return this.matchPhrasePrefix(fn.apply(new MatchPhrasePrefixQuery.Builder()).build());
        }

        public ObjectBuilder<Query> prefix(PrefixQuery v) {
            this.kind = Query.Kind.Prefix;
            this.value = v;
            return this;
        }

        public ObjectBuilder<Query> prefix(Function<PrefixQuery.Builder, ObjectBuilder<PrefixQuery>> fn) {
            return this.prefix(fn.apply(new PrefixQuery.Builder()).build());
        }

        public ObjectBuilder<Query> range(RangeQuery v) {
            this.kind = Query.Kind.Range;
            this.value = v;
            return this;
        }

        public ObjectBuilder<Query> range(Function<RangeQuery.Builder, ObjectBuilder<RangeQuery>> fn) {
            return this.range(fn.apply(new RangeQuery.Builder()).build());
        }

        public ObjectBuilder<Query> term(TermQuery v) {
            this.kind = Query.Kind.Term;
            this.value = v;
            return this;
        }

        public ObjectBuilder<Query> term(Function<TermQuery.Builder, ObjectBuilder<TermQuery>> fn) {
            return this.term(fn.apply(new TermQuery.Builder()).build());
        }

        public ObjectBuilder<Query> terms(TermsQuery v) {
            this.kind = Query.Kind.Terms;
            this.value = v;
            return this;
        }

        public ObjectBuilder<Query> terms(Function<TermsQuery.Builder, ObjectBuilder<TermsQuery>> fn) {
            return this.terms(fn.apply(new TermsQuery.Builder()).build());
        }

        public ObjectBuilder<Query> wildcard(WildcardQuery v) {
            this.kind = Query.Kind.Wildcard;
            this.value = v;
            return this;
        }

        public ObjectBuilder<Query> wildcard(Function<WildcardQuery.Builder, ObjectBuilder<WildcardQuery>> fn) {
            return this.wildcard(fn.apply(new WildcardQuery.Builder()).build());
        }

        public ObjectBuilder<Query> contains(ContainsQuery v) {
            this.kind = Query.Kind.Contains;
            this.value = v;
            return this;
        }

        public ObjectBuilder<Query> contains(Function<ContainsQuery.Builder, ObjectBuilder<ContainsQuery>> fn) {
            return this.contains(fn.apply(new ContainsQuery.Builder()).build());
        }

        public ObjectBuilder<Query> date(DateQuery v) {
            this.kind = Query.Kind.Date;
            this.value = v;
            return this;
        }

        public ObjectBuilder<Query> date(Function<DateQuery.Builder, ObjectBuilder<DateQuery>> fn) {
            return this.date(fn.apply(new DateQuery.Builder()).build());
        }

        public ObjectBuilder<Query> defaults(DefaultsQuery v) {
            this.kind = Query.Kind.Defaults;
            this.value = v;
            return this;
        }

        public ObjectBuilder<Query> defaults(Function<DefaultsQuery.Builder, ObjectBuilder<DefaultsQuery>> fn) {
            return this.defaults(fn.apply(new DefaultsQuery.Builder()).build());
        }

        public ObjectBuilder<Query> multimodal(MultimodalQuery v) {
            this.kind = Query.Kind.Multimodal;
            this.value = v;
            return this;
        }

        public ObjectBuilder<Query> multimodal(Function<MultimodalQuery.Builder, ObjectBuilder<MultimodalQuery>> fn) {
            return this.multimodal(fn.apply(new MultimodalQuery.Builder()).build());
        }

        public ObjectBuilder<Query> nested(NestedQuery v) {
            this.kind = Query.Kind.Nested;
            this.value = v;
            return this;
        }

        public ObjectBuilder<Query> nested(Function<NestedQuery.Builder, ObjectBuilder<NestedQuery>> fn) {
            return this.nested(fn.apply(new NestedQuery.Builder()).build());
        }

        /**
         * Creates the Query from the current tag and variant. The builder is not reset, but later
         * setter calls do not affect Queries already built because the constructor copies the two
         * references.
         */
        @Override
        public Query build() {
            return new Query(this);
        }

        /**
         * Builds a fresh map on each call, keyed by every Kind's JSON key, with a consumer that
         * deserializes the variant and stores it in this Builder. The double-brace anonymous
         * HashMap subclass captures Builder.this, which is why the consumers call Builder.this.
         */
        private Map<String, BiConsumer<JsonDeserializationContext, JsonElement>> getDeserializeConsumer() {
            HashMap<String, BiConsumer<JsonDeserializationContext, JsonElement>> deserializers = new HashMap<String, BiConsumer<JsonDeserializationContext, JsonElement>>() {
                {
                    // Each consumer ignores the empty builder that the Function overload passes
                    // in. It instead asks Gson to deserialize je as the variant's Builder type,
                    // and the overload then calls build() on that deserialized builder; the
                    // context must be able to produce a BoolQuery.Builder from je.
                    this.put(Query.Kind.Bool.jsonValue, (context, je) -> {
                        Builder.this.bool(queryBuilder -> context.<ObjectBuilder<BoolQuery>>deserialize(je, (new TypeToken<BoolQuery.Builder>() {
                        }).getType()));
                    });
                    // Every entry follows the same pattern as the bool entry, differing only in
                    // key, variant builder type and the setter it calls.
                    this.put(Query.Kind.Term.jsonValue, (context, je) -> {
                        Builder.this.term(queryBuilder -> context.<ObjectBuilder<TermQuery>>deserialize(je, (new TypeToken<TermQuery.Builder>() {
                        }).getType()));
                    });
                    this.put(Query.Kind.ConstantScore.jsonValue, (context, je) -> {
                        Builder.this.constantScore(queryBuilder -> context.<ObjectBuilder<ConstantScoreQuery>>deserialize(je, (new TypeToken<ConstantScoreQuery.Builder>() {
                        }).getType()));
                    });
                    this.put(Query.Kind.Fuzzy.jsonValue, (context, je) -> {
                        Builder.this.fuzzy(queryBuilder -> context.<ObjectBuilder<FuzzyQuery>>deserialize(je, (new TypeToken<FuzzyQuery.Builder>() {
                        }).getType()));
                    });
                    this.put(Query.Kind.Knn.jsonValue, (context, je) -> {
                        Builder.this.knn(queryBuilder -> context.<ObjectBuilder<KnnQuery>>deserialize(je, (new TypeToken<KnnQuery.Builder>() {
                        }).getType()));
                    });
                    this.put(Query.Kind.Match.jsonValue, (context, je) -> {
                        Builder.this.match(queryBuilder -> context.<ObjectBuilder<MatchQuery>>deserialize(je, (new TypeToken<MatchQuery.Builder>() {
                        }).getType()));
                    });
                    this.put(Query.Kind.MatchAll.jsonValue, (context, je) -> {
                        Builder.this.matchAll(queryBuilder -> context.<ObjectBuilder<MatchAllQuery>>deserialize(je, (new TypeToken<MatchAllQuery.Builder>() {
                        }).getType()));
                    });
                    this.put(Query.Kind.NoMatch.jsonValue, (context, je) -> {
                        Builder.this.noMatch(queryBuilder -> context.<ObjectBuilder<NoMatchQuery>>deserialize(je, (new TypeToken<NoMatchQuery.Builder>() {
                        }).getType()));
                    });
                    // Reads the key through jsonValue() rather than the field, as the other
                    // entries do; both give the same string.
                    this.put(Query.Kind.MatchBoolPrefix.jsonValue(), (context, je) -> {
                        Builder.this.matchBoolPrefix(queryBuilder -> context.<ObjectBuilder<MatchBoolPrefixQuery>>deserialize(je, (new TypeToken<MatchBoolPrefixQuery.Builder>() {
                        }).getType()));
                    });
                    this.put(Query.Kind.MatchPhrase.jsonValue, (context, je) -> {
                        Builder.this.matchPhrase(queryBuilder -> context.<ObjectBuilder<MatchPhraseQuery>>deserialize(je, (new TypeToken<MatchPhraseQuery.Builder>() {
                        }).getType()));
                    });
                    this.put(Query.Kind.MatchPhrasePrefix.jsonValue, (context, je) -> {
                        Builder.this.matchPhrasePrefix(queryBuilder -> context.<ObjectBuilder<MatchPhrasePrefixQuery>>deserialize(je, (new TypeToken<MatchPhrasePrefixQuery.Builder>() {
                        }).getType()));
                    });
                    this.put(Query.Kind.Prefix.jsonValue, (context, je) -> {
                        Builder.this.prefix(queryBuilder -> context.<ObjectBuilder<PrefixQuery>>deserialize(je, (new TypeToken<PrefixQuery.Builder>() {
                        }).getType()));
                    });
                    this.put(Query.Kind.Range.jsonValue, (context, je) -> {
                        Builder.this.range(queryBuilder -> context.<ObjectBuilder<RangeQuery>>deserialize(je, (new TypeToken<RangeQuery.Builder>() {
                        }).getType()));
                    });
                    this.put(Query.Kind.Terms.jsonValue, (context, je) -> {
                        Builder.this.terms(queryBuilder -> context.<ObjectBuilder<TermsQuery>>deserialize(je, (new TypeToken<TermsQuery.Builder>() {
                        }).getType()));
                    });
                    this.put(Query.Kind.Wildcard.jsonValue, (context, je) -> {
                        Builder.this.wildcard(queryBuilder -> context.<ObjectBuilder<WildcardQuery>>deserialize(je, (new TypeToken<WildcardQuery.Builder>() {
                        }).getType()));
                    });
                    this.put(Query.Kind.Contains.jsonValue, (context, je) -> {
                        Builder.this.contains(queryBuilder -> context.<ObjectBuilder<ContainsQuery>>deserialize(je, (new TypeToken<ContainsQuery.Builder>() {
                        }).getType()));
                    });
                    this.put(Query.Kind.Date.jsonValue, (context, je) -> {
                        Builder.this.date(queryBuilder -> context.<ObjectBuilder<DateQuery>>deserialize(je, (new TypeToken<DateQuery.Builder>() {
                        }).getType()));
                    });
                    this.put(Query.Kind.Defaults.jsonValue, (context, je) -> {
                        Builder.this.defaults(queryBuilder -> context.<ObjectBuilder<DefaultsQuery>>deserialize(je, (new TypeToken<DefaultsQuery.Builder>() {
                        }).getType()));
                    });
                    this.put(Query.Kind.Exists.jsonValue, (context, je) -> {
                        Builder.this.exists(queryBuilder -> context.<ObjectBuilder<ExistsQuery>>deserialize(je, (new TypeToken<ExistsQuery.Builder>() {
                        }).getType()));
                    });
                    this.put(Query.Kind.Multimodal.jsonValue, (context, je) -> {
                        Builder.this.multimodal(queryBuilder -> context.<ObjectBuilder<MultimodalQuery>>deserialize(je, (new TypeToken<MultimodalQuery.Builder>() {
                        }).getType()));
                    });
                    this.put(Query.Kind.Nested.jsonValue, (context, je) -> {
                        Builder.this.nested(queryBuilder -> context.<ObjectBuilder<NestedQuery>>deserialize(je, (new TypeToken<NestedQuery.Builder>() {
                        }).getType()));
                    });
                }
            };
            return deserializers;
        }

        /**
         * Applies every recognised top-level key in document order. For example, {"term": {...}}
         * looks up "term", deserializes a TermQuery.Builder from the inner object, and leaves kind
         * = Term with the built TermQuery. An object holding two known keys ends with the later
         * one.
         */
        private void fromJsonElement(JsonElement element, JsonDeserializationContext context) {
            // getAsJsonObject throws IllegalStateException when the element is not a JSON object,
            // such as an array or a primitive, so that input fails here instead of giving an empty
            // Query.
            JsonObject jsonObj = element.getAsJsonObject();
            Map<String, BiConsumer<JsonDeserializationContext, JsonElement>> deserializer = this.getDeserializeConsumer();

            for (Map.Entry<String, JsonElement> en : jsonObj.entrySet()) {
                BiConsumer<JsonDeserializationContext, JsonElement> consumer = deserializer.get(en.getKey());
                // Keys without a consumer are skipped silently, so an empty object or one with
                // only unknown keys yields a Builder whose kind and value are both null.
                if (consumer != null) {
                    consumer.accept(context, en.getValue());
                }
            }
        }

        @Override
        protected Query.Builder self() {
            return this;
        }

        /**
         * Same parsing as Query.Deserializer but returns the unbuilt Builder, matching how the
         * consumers above obtain variant builders from Gson before building them.
         */
        public static class Deserializer implements JsonDeserializer<Builder> {
            public Deserializer() {
            }

            @Override
            public Builder deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
                Builder builder = new Builder();
                builder.fromJsonElement(element, context);
                return builder;
            }
        }
    }
}
