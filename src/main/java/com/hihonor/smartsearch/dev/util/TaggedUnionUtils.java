package com.hihonor.smartsearch.dev.util;

/**
 * Typed access to the value of a {@link TaggedUnion}.
 */
public final class TaggedUnionUtils {
    private TaggedUnionUtils() {
    }

    /**
     * Returns the held value when the union is of the given kind.
     *
     * @param union the union
     * @param kind the expected kind
     * @param <T> the value type of that kind
     * @return the value
     * @throws IllegalStateException when the union holds another kind
     */
    @SuppressWarnings("unchecked")
    public static <T, Tag extends Enum<?>> T get(TaggedUnion<Tag, ?> union, Tag kind) {
        // Enum constants are compared by identity. The cast is unchecked, so a wrong T fails only
        // later, where the caller uses the value.
        if (union.kind() == kind) {
            return (T) union.get();
        }
        throw new IllegalStateException("Cannot get '" + kind + "' variant: current variant is '"
                + union.kind() + "'.");
    }
}
