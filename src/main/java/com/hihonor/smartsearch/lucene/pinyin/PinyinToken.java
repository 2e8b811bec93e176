package com.hihonor.smartsearch.lucene.pinyin;

/**
 * A pinyin term to emit, with its offsets and position.
 */
public class PinyinToken {
    private final String token;

    private final int startOffset;

    private final int endOffset;

    private final int position;

    public PinyinToken(String token, int startOffset, int endOffset, int position) {
        this.token = token;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.position = position;
    }

    public String getToken() {
        return token;
    }

    public int getStartOffset() {
        return startOffset;
    }

    public int getEndOffset() {
        return endOffset;
    }

    public int getPosition() {
        return position;
    }
}
