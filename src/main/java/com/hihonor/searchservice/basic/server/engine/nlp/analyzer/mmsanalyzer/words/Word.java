/*
 * Wraps a possibly null string as a CharSequence for dictionary words; length, charAt, equality
 * and hashing all delegate to that string.
 */
package com.hihonor.searchservice.basic.server.engine.nlp.analyzer.mmsanalyzer.words;

/**
 * 定义词信息。
 */
public class Word implements CharSequence {

    private String doc;

    public Word() {

    }

    public Word(String doc) {
        this.doc = doc;
    }

    @Override
    public int length() {
        // A Word made with the no-arg constructor holds null text and reports length 0.
        return this.doc == null ? 0 : this.doc.length();
    }

    @Override
    public String toString() {
        return doc;
    }

    @Override
    public char charAt(int offset) {
        return this.doc.charAt(offset);
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        // Slicing is not supported and always throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public int hashCode() {
        return this.doc.hashCode();
    }

    public boolean startsWith(Word word) {
        return this.doc.startsWith(word.doc);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Word)) {
            return false;
        }
        return this.doc.equals(((Word) obj).doc);
    }
}
