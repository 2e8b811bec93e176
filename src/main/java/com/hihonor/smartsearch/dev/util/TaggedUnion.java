package com.hihonor.smartsearch.dev.util;

/**
 * A value of one of several kinds; kind() says which one get() holds.
 *
 * @param <Tag> the kind type
 * @param <Base> the common type of the values
 */
public interface TaggedUnion<Tag extends Enum<?>, Base> {
    /**
     * The kind of the held value.
     *
     * @return kind
     */
    Tag kind();

    /**
     * The held value.
     *
     * @return value
     */
    Base get();
}
