package com.hihonor.smartsearch.lucene.pinyin;

/**
 * A pinyin term to emit, with its position; the offsets are not kept.
 */
public class PinyinToken {
    private final String token;

    private final int position;

    public PinyinToken(String token, int startOffset, int endOffset, int position) {
        this.token = token;
        this.position = position;
    }

    public String getToken() {
        return token;
    }

    public int getPosition() {
        return position;
    }
}
