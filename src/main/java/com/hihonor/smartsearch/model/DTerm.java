package com.hihonor.smartsearch.model;

/**
 * A field and an exact value, used to delete documents by term.
 */
public class DTerm {
    private final String field;

    private final String text;

    /**
     * Neither value is checked; a null prints as "null" in toString.
     */
    public DTerm(String field, String text) {
        this.field = field;
        this.text = text;
    }

    public String getField() {
        return field;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        // For example, field "id" with text "7" gives "id:7".
        return field + ":" + text;
    }
}
