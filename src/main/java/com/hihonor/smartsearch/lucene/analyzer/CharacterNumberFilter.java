/*
 * Token filter that splits each multi-char term into pieces and emits them one per call. A split
 * falls where a digit run meets a letter run, and any other character becomes a piece of its own.
 * Pieces are queued in breakWords and walked by breakPos. Offsets are laid end to end from the
 * term start, and every piece after the first gets a position increment of 1. Single-char terms
 * pass through unchanged.
 */
package com.hihonor.smartsearch.lucene.analyzer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.OffsetAttribute;
import org.apache.lucene.analysis.tokenattributes.PositionIncrementAttribute;

/**
 * number filter
 *
 */
public final class CharacterNumberFilter extends TokenFilter {
    private final CharTermAttribute termAtt = addAttribute(CharTermAttribute.class);
    private final OffsetAttribute offsetAtt = addAttribute(OffsetAttribute.class);
    private final PositionIncrementAttribute posIncrAtt = addAttribute(PositionIncrementAttribute.class);
    private List<String> breakWords;
    private int breakPos;


    /**
     * define construction
     *
     * @param input input
     */
    protected CharacterNumberFilter(TokenStream input) {
        // breakWords is only created by reset(), so the Lucene rule of calling reset() before
        // incrementToken must be kept for this filter.
        super(input);
    }

    @Override
    public boolean incrementToken() throws IOException {
        if (breakWords.size() > 0) {
            incrementBreakWord();
            return true;
        }

        if (input.incrementToken()) {
            if (termAtt.length() > 1) {
                breakWords();
                incrementBreakWord();
            }
            return true;
        }

        return false;
    }

    private void breakReset() {
        breakWords = new ArrayList<>();
        breakPos = 0;
    }

    private void breakWords() {
        String word = termAtt.toString();
        StringBuilder stringBuilder = new StringBuilder();
        // flag records the kind of the previous char: -1 for none or a separator, 0 for a digit, 1
        // for a letter. A change between 0 and 1 flushes the builder, so 'ab12-c' gives the pieces
        // ab, 12, -, c.
        int flag = -1;
        for (int i = 0; i < word.length(); i++) {
            char c = word.charAt(i);
            if (Character.isDigit(c)) {
                if (flag != 1) {
                    stringBuilder.append(c);
                } else {
                    breakWords.add(stringBuilder.toString());
                    stringBuilder = new StringBuilder();
                    stringBuilder.append(c);
                }
                flag = 0;
            } else if (Character.isLetter(c)) {
                if (flag != 0) {
                    stringBuilder.append(c);
                } else {
                    breakWords.add(stringBuilder.toString());
                    stringBuilder = new StringBuilder();
                    stringBuilder.append(c);
                }
                flag = 1;
            } else {
                // Any other char flushes the builder and becomes a piece of its own, and the next
                // run starts fresh with flag -1.
                breakWords.add(stringBuilder.toString());
                breakWords.add(String.valueOf(c));
                stringBuilder = new StringBuilder();
                flag = -1;
            }
        }
        String remain = stringBuilder.toString();
        if (remain.length() > 0) {
            breakWords.add(stringBuilder.toString());
        }
    }

    private void incrementBreakWord() {
        termAtt.setEmpty();
        String breakWord = breakWords.get(breakPos);
        termAtt.append(breakWord);
        // Each piece starts at the previous piece's end, so 'ab12' at offset 5 gives [5,7) and
        // [7,9).
        int offset = (breakPos == 0) ? offsetAtt.startOffset() : offsetAtt.endOffset();
        offsetAtt.setOffset(offset, offset + termAtt.length());
        if (breakPos > 0) {
            posIncrAtt.setPositionIncrement(1);
        }
        breakPos++;
        // Emptying the queue after the last piece makes the next call read a new input token.
        if (breakPos == breakWords.size()) {
            breakReset();
        }
    }

    @Override
    public void reset() throws IOException {
        super.reset();
        breakReset();
    }
}
