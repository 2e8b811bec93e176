/*
 * Immutable pair of an analyzed term's text and its position, where toString gives text@position,
 * for example abc@3 for "abc" at position 3.
 */
package com.hihonor.smartsearch.lucene.analyzer;

/**
 * One analyzed term and its position.
 */
public class WordToken {
    private final String text;

    private final int position;

    public WordToken(String text, int position) {
        this.text = text;
        this.position = position;
    }

    public String getText() {
        return text;
    }

    public int getPosition() {
        return position;
    }

    @Override
    public String toString() {
        return text + "@" + position;
    }
}
