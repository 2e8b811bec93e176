package com.hihonor.smartsearch.dev.util;

import com.hihonor.smartsearch.dev.util.json.GsonEx;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Base of the builders whose objects are also read from JSON: Gson fills such a builder field by
 * field and build() turns it into the object.
 *
 * @param <B> the type of builder
 */
public abstract class WithJsonObjectBuilderBase<B> extends ObjectBuilderBase<B> {
    /**
     * Sets this builder's fields from JSON written by the built object's toJson; fields the JSON
     * does not name get the values a new builder has.
     *
     * @param json json
     * @return this builder
     */
    public B fromJson(String json) {
        // Gson builds a second builder of the same runtime class, and its fields are copied onto
        // this one, so chained calls keep this instance.
        Object parsed = GsonEx.getGson().fromJson(json, getClass());
        // When Gson yields null, the builder is left as it is.
        if (parsed != null) {
            // The walk stops before ObjectBuilderBase, so that class's own state is not
            // overwritten.
            for (Class<?> type = getClass(); type != null && type != ObjectBuilderBase.class;
                 type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    // Static and transient fields are neither read nor copied, and keep their
                    // current values.
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                        continue;
                    }
                    try {
                        field.setAccessible(true);
                        field.set(this, field.get(parsed));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException("cannot read " + field.getName() + " from json", e);
                    }
                }
            }
        }
        return self();
    }
}
