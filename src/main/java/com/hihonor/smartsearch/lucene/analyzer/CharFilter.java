/*
 * Token filter that breaks each term longer than one char into single-char tokens, returned one
 * per call. The rest of the current term is held in charWords, with charPos pointing at the next
 * char; while it is non-empty, calls are served from it without reading input. Terms of length one
 * or zero pass through untouched.
 */
package com.hihonor.smartsearch.lucene.analyzer;

import java.io.IOException;

import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.OffsetAttribute;
import org.apache.lucene.analysis.tokenattributes.PositionIncrementAttribute;

/**
 * char filter
 *
 */
public final class CharFilter extends TokenFilter {
    private final CharTermAttribute termAtt = addAttribute(CharTermAttribute.class);
    private final OffsetAttribute offsetAtt = addAttribute(OffsetAttribute.class);
    private final PositionIncrementAttribute posIncrAtt = addAttribute(PositionIncrementAttribute.class);
    private String charWords;
    private int charPos;


    /**
     * define construction
     *
     * @param input input
     */
    public CharFilter(final TokenStream input) {
        super(input);
        charReset();
    }

    @Override
    public boolean incrementToken() throws IOException {
        if (charWords.length() > 0) {
            incrementChar();
            return true;
        }

        if (input.incrementToken()) {
            if (termAtt.length() > 1) {
                splitChar();
                incrementChar();
            }
            return true;
        }

        return false;
    }

    private void charReset() {
        charWords = "";
        charPos = 0;
    }

    private void splitChar() {
        charWords = termAtt.toString();
    }

    private void incrementChar() {
        termAtt.setEmpty();
        termAtt.append(charWords.charAt(charPos));
        // The first char keeps the source start offset and each later one starts where the
        // previous piece ended, so 'abc' starting at 10 gives [10,11), [11,12), [12,13).
        int offset = (charPos == 0) ? offsetAtt.startOffset() : offsetAtt.endOffset();
        offsetAtt.setOffset(offset, offset + termAtt.length());
        // Later chars each advance the position by one; the first keeps the input token's
        // increment.
        if (charPos > 0) {
            posIncrAtt.setPositionIncrement(1);
        }
        charPos++;
        if (charPos == charWords.length()) {
            charReset();
        }
    }

    @Override
    public void reset() throws IOException {
        super.reset();
        charReset();
    }
}
