/*
 * Represents a single scalar query value as a tagged union of a Kind and a boxed payload (Double,
 * Long, Boolean, String, or none for Null). Instances are immutable and come from the of
 * factories, from the Builder, or from JSON through DSerializer; of(boolean) reuses the shared
 * TRUE and FALSE instances. On output only the raw payload is written, and on input
 * Builder.fromJsonElement picks the kind from the Java type the Gson context produces, so a round
 * trip depends on that type and not on any stored tag.
 */
package com.hihonor.smartsearch.dev.querydsl;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.hihonor.smartsearch.dev.util.ApiTypeHelper;
import com.hihonor.smartsearch.dev.util.ObjectBuilder;
import com.hihonor.smartsearch.dev.util.TaggedUnion;
import com.hihonor.smartsearch.dev.util.TaggedUnionUtils;
import com.hihonor.smartsearch.dev.util.WithJsonObjectBuilderBase;
import com.hihonor.smartsearch.dev.util.json.JsonSerializable;

import java.lang.reflect.Type;
import java.util.Objects;
import java.util.function.Function;

public class FieldValue implements TaggedUnion<FieldValue.Kind,Object>, JsonSerializable {

    /**
     * Shared Null-kind instance whose payload is null.
     */
    public static final FieldValue NULL = new FieldValue(Kind.Null, null);

    public static final FieldValue TRUE = new FieldValue(Kind.Boolean, true);

    public static final FieldValue FALSE = new FieldValue(Kind.Boolean, false);
    /**
     * Tag that decides which typed accessor matches the payload; Null is the only kind whose
     * payload may be null.
     */
    public enum Kind {

            Double,

            Long,

            Boolean,

            String,

            Null
    }

    private static final long serialVersionUID = 0L;

    private final Kind kind;

    private final Object value;

    /**
     * Used by Builder.build and DSerializer.deserialize; passes the builder's last-set kind and
     * value to the checking constructor.
     */
    private FieldValue(Builder builder) {
        this(builder.kind, builder.value);
    }

    /**
     * Every instance is created here: kind goes through ApiTypeHelper.requireNonNull, and for Null
     * the value is forced to null without a check, so a Null instance never carries a payload even
     * if one was supplied, while every other kind also runs its value through requireNonNull.
     */
    private FieldValue(Kind kind, Object value) {
        this.kind = ApiTypeHelper.requireNonNull(kind, this, "kind");
        this.value = (kind == Kind.Null ? null : ApiTypeHelper.requireNonNull(value, this, "value"));
    }

    // builds a value through a builder function
    public static FieldValue of(Function<Builder, Builder> fn) {
        return fn.apply(new Builder()).build();
    }

    // creates a Long value
    public static FieldValue of(long longValue) {
        return new FieldValue(Kind.Long, longValue);
    }

    // creates a Double value
    public static FieldValue of(double doubleValue) {
        return new FieldValue(Kind.Double, doubleValue);
    }

    /**
     * creates a Boolean value.
     * @param booleanValue boolean
     * @return FieldValue
     */
    public static FieldValue of(boolean booleanValue) {
        // Returns a shared constant instead of allocating, so booleans made by this factory share
        // identity.
        return (booleanValue ? TRUE : FALSE);
    }

    /**
     * creates a String value.
     * @param stringValue stringvalue
     * @return FieldValue
     */
    public static FieldValue of(String stringValue) {
        return new FieldValue(Kind.String, stringValue);
    }

    /**
     * kind of the value.
     * @return Kind
     */
    @Override
    public final Kind kind() {
        return this.kind;
    }

    /**
     * the raw value.
     * @return value
     */
    @Override
    public final Object get() {
        return this.value;
    }

    /**
     * double type
     * @return boolean
     */
    public boolean isDouble() {
        return this.kind == Kind.Double;
    }

    /**
     * get double value
     * @return double
     */
    public double doubleValue() {
        // Leaves the kind check to TaggedUnionUtils.get with the expected kind, then casts the
        // result to Double and unboxes it to a primitive double.
        return (Double) TaggedUnionUtils.get(this, Kind.Double);
    }

    /**
     * long type
     * @return boolean
     */
    public boolean isLong() {
        return this.kind == Kind.Long;
    }

    /**
     * get long value
     * @return long
     */
    public long longValue() {
        return (Long) TaggedUnionUtils.get(this, Kind.Long);
    }

    /**
     * boolean type
     * @return boolean
     */
    public boolean isBoolean() {
        return this.kind == Kind.Boolean;
    }

    /**
     * get boolean value
     * @return boolean
     */
    public boolean booleanValue() {
        return (Boolean) TaggedUnionUtils.get(this, Kind.Boolean);
    }

    /**
     * string value
     * @return boolean
     */
    public boolean isString() {
        return this.kind == Kind.String;
    }

    /**
     * get string value
     * @return string
     */
    public String stringValue() {
        return (String) TaggedUnionUtils.get(this, Kind.String);
    }

    /**
     * value is null
     * @return boolean
     */
    public boolean isNull() {
        return this.kind == Kind.Null;
    }


    @Override
    public int hashCode() {
        // Null fields are mapped to 0 before hashing; for NULL the value slot adds 0.
        return Objects.hash(this.kind == null ? 0 : this.kind, this.value == null ? 0 : this.value);
    }


    /**
     * Gson adapter for FieldValue: serialize hands only the payload to the context, so a Long 5
     * becomes JSON 5 and NULL becomes JSON null, with no kind written.
     */
    public static class DSerializer implements JsonSerializer<FieldValue>, JsonDeserializer<FieldValue> {

        @Override
        public JsonElement serialize(FieldValue src, Type typeOfSrc, JsonSerializationContext context) {
            return context.serialize(src.value);
        }

        @Override
        public FieldValue deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
            Builder builder = new Builder();
            builder.fromJsonElement(json, type, context);
            // Builds through the private constructor directly, skipping build() and its
            // checkSingleUse call.
            return new FieldValue(builder);
        }
    }
    /**
     * Mutable staging for one FieldValue; each setter overwrites both kind and value, so the last
     * setter called wins, e.g. longValue(3) followed by stringValue("a") gives a String value.
     */
    public static class Builder extends WithJsonObjectBuilderBase<Builder> implements ObjectBuilder<FieldValue> {
        private Kind kind;
        private Object value;

        /**
         * sets a double value.
         * @param val   val
         * @return FavalueBuilder
         */
        public ObjectBuilder<FieldValue> doubleValue(double val) {
            kind = Kind.Double;
            value = val;
            return this;
        }

        /**
         * sets a long value.
         * @param val   val
         * @return FavalueBuilder
         */
        public ObjectBuilder<FieldValue> longValue(long val) {
            kind = Kind.Long;
            value = val;
            return this;
        }

        /**
         * sets a boolean value.
         * @param val   val
         * @return FavalueBuilder
         */
        public ObjectBuilder<FieldValue> booleanValue(boolean val) {
            kind = Kind.Boolean;
            value = val;
            return this;
        }

        /**
         * sets a String value.
         * @param str   str
         * @return FavalueBuilder
         */
        public ObjectBuilder<FieldValue> stringValue(String str) {
            kind = Kind.String;
            value = str;
            return this;
        }


        /**
         * sets the NULL value.
         * @return FavalueBuilder
         */
        public ObjectBuilder<FieldValue> nullValue() {
            kind = Kind.Null;
            value = null;
            return this;
        }

        @Override
        public FieldValue build() {
            // Stops reuse of the builder before its state reaches the constructor, which then
            // checks the kind a setter left behind.
            this.checkSingleUse();
            return new FieldValue(this);
        }

        private void fromJsonElement(JsonElement json, Type type, JsonDeserializationContext context) {
            // The Java type the context produces for Object decides the branch: JSON true gives
            // Boolean and "abc" gives String, while any other result, including JSON null, arrays
            // and objects, falls through to Null.
            Object val = context.deserialize(json, Object.class);
            if (val instanceof Long) {
                longValue((Long) val);
            } else if (val instanceof Double) {
                doubleValue((Double) val);
            } else if (val instanceof Boolean) {
                booleanValue((Boolean) val);
            } else if (val instanceof String) {
                stringValue((String) val);
            } else {
                nullValue();
            }
        }

        @Override protected Builder self() { return this; }

        /**
         * Returns the filled builder without building it, so the caller can still change it before
         * calling build().
         */
        public static class Deserializer implements JsonDeserializer<Builder> {
            @Override
            public Builder deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
                Builder builder = new Builder();
                builder.fromJsonElement(json, type, context);
                return builder;
            }
        }
    }
}
