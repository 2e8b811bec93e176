/*
 * Describes a multimodal search request that is built through its nested Builder, either in code
 * via of() or from JSON via Builder.Deserializer. Callers fill the Builder, and build() passes it
 * to the protected constructor, which copies each field as is; the query then reports itself as
 * the Multimodal kind. Flags are kept as nullable Boolean so that an unset flag can be told apart
 * from an explicit false. The primitive accessors read null as false, except video search, which
 * reads null as true. Only queryString and semanticInfo can change after construction, through
 * their setters.
 */
package com.hihonor.smartsearch.dev.querydsl;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.hihonor.smartsearch.dev.querydsl.info.MultiSemanticInfo;
import com.hihonor.smartsearch.dev.util.ObjectBuilder;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

public class MultimodalQuery extends QueryBase implements QueryVariant {
    private String queryString;

    /**
     * Null means the flag was never set; the parse* accessors below read that null as false.
     */
    private final Boolean parseVector;

    private final Boolean parseWhen;

    private final Boolean parseWhere;

    private final Boolean parseWhat;

    private final Boolean parseWho;

    private List<MultiSemanticInfo> semanticInfo;

    private final String type;

    /**
     * The risk settings are stored independently of each other: enableRisk() reads null as false,
     * while riskIndex and riskField have no default and stay null when not given.
     */
    private final Boolean enableRisk;
    private final String riskIndex;
    private final String riskField;

    private final Boolean isSearchVideo;

    public String getRiskIndex() {
        return riskIndex;
    }

    public String getRiskField() {
        return riskField;
    }

    /**
     * Returns the raw flag, which is null when it was never set, whereas isSearchVideo() reads
     * that null as true.
     */
    public Boolean getIsSearchVideo() {
        return isSearchVideo;
    }

    public List<MultiSemanticInfo> getSemanticInfo() {
        return semanticInfo;
    }

    /**
     * Replaces the list reference with the one given, unlike the Builder's semanticInfo methods,
     * which merge through listAddAll and listAdd.
     */
    public void setSemanticInfo(List<MultiSemanticInfo> semanticInfo) {
        this.semanticInfo = semanticInfo;
    }

    public final String type() {
        return type;
    }

    /**
     * Copies each Builder field one to one with no validation or defaulting, so nulls stay null
     * here and are resolved only by the accessors.
     */
    protected MultimodalQuery(Builder builder) {
        super(builder);
        this.queryString = builder.queryString;
        this.parseVector = builder.parseVector;
        this.parseWhen = builder.parseWhen;
        this.parseWhere = builder.parseWhere;
        this.parseWhat = builder.parseWhat;
        this.parseWho = builder.parseWho;
        this.semanticInfo = builder.semanticInfo;
        this.type = builder.type;
        this.enableRisk = builder.enableRisk;
        this.riskIndex = builder.riskIndex;
        this.riskField = builder.riskField;
        this.isSearchVideo = builder.isSearchVideo;
    }

    /**
     * Hands a fresh Builder to fn and builds whatever it returns; for example, of(b ->
     * b.queryString("cat").parseVector(true)) yields a query whose parseVector() is true and whose
     * parseWhen() is false.
     */
    public static MultimodalQuery of(Function<Builder, ObjectBuilder<MultimodalQuery>> fn) {
        return fn.apply(new Builder()).build();
    }

    @Override
    public Query.Kind queryKind() {
        return Query.Kind.Multimodal;
    }

    public final String getQueryString() {
        return this.queryString;
    }

    public final void setQueryString(String queryString) {
        this.queryString = queryString;
    }

    public final boolean parseVector() {
        // An unset flag reads as false, so a query built without parseVector(...) behaves the same
        // as one built with parseVector(false).
        return parseVector != null ? parseVector : false;
    }

    public final boolean parseWhen() {
        return parseWhen != null ? parseWhen : false;
    }

    public final boolean parseWhere() {
        return parseWhere != null ? parseWhere : false;
    }

    public final boolean parseWhat() {
        return parseWhat != null ? parseWhat : false;
    }

    public final boolean parseWho() {
        return this.parseWho != null ? this.parseWho.booleanValue() : false;
    }

    public final boolean enableRisk() {
        return this.enableRisk != null ? this.enableRisk.booleanValue() : false;
    }

    /**
     * Video search is on unless explicitly disabled.
     */
    public final boolean isSearchVideo() {
        return this.isSearchVideo == null || this.isSearchVideo.booleanValue();
    }

    @Override
    public int hashCode() {
        // Each null field is replaced by 0 before hashing, and the superclass hash is folded in
        // last. Because queryString and semanticInfo have setters, changing either after the query
        // is stored in a hash-based collection changes its hash.
        return Objects.hash(this.queryString == null ? 0 : this.queryString,
            this.parseVector == null ? 0 : this.parseVector,
            this.parseWhen == null ? 0 : this.parseWhen,
            this.parseWhere == null ? 0 : this.parseWhere,
            this.parseWhat == null ? 0 : this.parseWhat,
            this.parseWho == null ? 0 : this.parseWho,
            this.semanticInfo == null ? 0 : this.semanticInfo,
            this.type == null ? 0 : this.type,
            this.enableRisk == null ? 0 : this.enableRisk,
            this.riskIndex == null ? 0 : this.riskIndex,
            this.riskField == null ? 0 : this.riskField,
            this.isSearchVideo == null ? 0 : this.isSearchVideo,
            super.hashCode());
    }

    /**
     * Collects the settings for one MultimodalQuery; each setter returns the same Builder so calls
     * chain, and build() calls checkSingleUse before handing this Builder to the constructor.
     */
    public static class Builder extends QueryBase.AbstractBuilder<Builder> implements ObjectBuilder<MultimodalQuery> {
        private String queryString;

        private Boolean parseVector;

        private Boolean parseWhen;

        private Boolean parseWhere;

        private Boolean parseWhat;

        private Boolean parseWho;

        private List<MultiSemanticInfo> semanticInfo;

        private String type;

        private Boolean enableRisk;

        private String riskIndex;
        private String riskField;

        private Boolean isSearchVideo;

        public final Builder queryString(String queryString) {
            this.queryString = queryString;
            return this;
        }

        /**
         * Takes a primitive, so once it is called the flag is an explicit true or false and never
         * null; the other parse* setters and isSearchVideo work the same way, whereas enableRisk
         * accepts a Boolean and can be set back to null.
         */
        public final Builder parseVector(boolean parseVector) {
            this.parseVector = parseVector;
            return this;
        }

        public final Builder parseWhen(boolean parseWhen) {
            this.parseWhen = parseWhen;
            return this;
        }

        public final Builder parseWhere(boolean parseWhere) {
            this.parseWhere = parseWhere;
            return this;
        }

        public final Builder parseWhat(boolean parseWhat) {
            this.parseWhat = parseWhat;
            return this;
        }

        public final Builder parseWho(boolean parseWho) {
            this.parseWho = parseWho;
            return this;
        }

        public final Builder semanticInfo(List<MultiSemanticInfo> list) {
            // Passes the current list to listAddAll instead of assigning directly, so this
            // overload and the varargs overload below both feed the same field.
            this.semanticInfo = listAddAll(this.semanticInfo, list);
            return this;
        }

        public final Builder semanticInfo(MultiSemanticInfo value, MultiSemanticInfo... values) {
            // The separate first parameter means at least one value must be supplied; the
            // Deserializer uses this overload with exactly one element when semanticInfo is a
            // single JSON object.
            this.semanticInfo = listAdd(this.semanticInfo, value, values);
            return this;
        }

        public final Builder type(String type) {
            this.type = type;
            return this;
        }

        public final Builder enableRisk(Boolean enableRisk) {
            this.enableRisk = enableRisk;
            return this;
        }

        public final Builder riskIndex(String riskIndex) {
            this.riskIndex = riskIndex;
            return this;
        }

        public final Builder riskField(String riskField) {
            this.riskField = riskField;
            return this;
        }

        public final Builder isSearchVideo(boolean isSearchVideo) {
            this.isSearchVideo = isSearchVideo;
            return this;
        }

        @Override
        public MultimodalQuery build() {
            this.checkSingleUse();
            return new MultimodalQuery(this);
        }

        @Override
        protected Builder self() {
            return this;
        }

        /**
         * Gson deserializer that fills a new Builder from a JSON object and returns it unbuilt, so
         * the caller decides when to call build().
         */
        public static class Deserializer implements JsonDeserializer<Builder> {
            @Override
            public Builder deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext ctx)
                throws JsonParseException {
                // getAsJsonObject rejects any non-object JSON, such as an array or a primitive,
                // with an IllegalStateException.
                return doEveryElement(json.getAsJsonObject(), new Builder(), ctx);
            }

            private Builder doEveryElement(JsonObject object, Builder builder,
                JsonDeserializationContext ctx) {
                // A missing key yields null and leaves that Builder field unset, and keys not read
                // below are ignored. An explicit JSON null arrives as JsonNull rather than null,
                // so the getAs call on it throws.
                JsonElement element = object.get("parseWhat");
                if (element != null) {
                    builder.parseWhat(element.getAsBoolean());
                }
                element = object.get("parseVector");
                if (element != null) {
                    builder.parseVector(element.getAsBoolean());
                }
                element = object.get("parseWhen");
                if (element != null) {
                    builder.parseWhen(element.getAsBoolean());
                }
                element = object.get("parseWhere");
                if (element != null) {
                    builder.parseWhere(element.getAsBoolean());
                }
                element = object.get("parseWho");
                if (element != null) {
                    builder.parseWho(element.getAsBoolean());
                }
                element = object.get("enableRisk");
                if (element != null) {
                    builder.enableRisk(element.getAsBoolean());
                }
                element = object.get("queryString");
                if (element != null) {
                    builder.queryString(element.getAsString());
                }
                element = object.get("type");
                if (element != null) {
                    builder.type(element.getAsString());
                }
                element = object.get("riskIndex");
                if (element != null) {
                    builder.riskIndex(element.getAsString());
                }
                element = object.get("riskField");
                if (element != null) {
                    builder.riskField(element.getAsString());
                }
                element = object.get("isSearchVideo");
                if (element != null) {
                    builder.isSearchVideo(element.getAsBoolean());
                }

                // semanticInfo may be given as an array or as a single object
                element = object.get("semanticInfo");
                if (element != null) {
                    // An array goes through the list overload, so [{...},{...}] adds two entries;
                    // anything else is deserialized as one MultiSemanticInfo and added alone.
                    if (element instanceof JsonArray) {
                        builder.semanticInfo((List<MultiSemanticInfo>) ctx.deserialize(element,
                            new TypeToken<List<MultiSemanticInfo>>() {}.getType()));
                    } else {
                        builder.semanticInfo((MultiSemanticInfo)
                            ctx.deserialize(element, new TypeToken<MultiSemanticInfo>() {}.getType()));
                    }
                }
                return builder;
            }
        }
    }
}
