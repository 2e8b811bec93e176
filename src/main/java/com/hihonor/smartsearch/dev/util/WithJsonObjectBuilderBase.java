package com.hihonor.smartsearch.dev.util;

/**
 * Base of the builders whose objects are also read from JSON: Gson fills such a builder field by
 * field and build() turns it into the object.
 *
 * @param <B> the type of builder
 */
public abstract class WithJsonObjectBuilderBase<B> extends ObjectBuilderBase<B> {
}
