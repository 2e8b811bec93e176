/*
 * Token filter that splits each multi-char term into pinyin syllables with PinyinCutUtil.cut and
 * returns them one per call. Syllables are queued in breakWords and walked by breakPos. Offsets
 * run end to end from the term start, and later syllables get a position increment of 1.
 * Single-char terms, and terms that cut returns whole, keep their own text.
 */
package com.hihonor.smartsearch.lucene.analyzer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.OffsetAttribute;
import org.apache.lucene.analysis.tokenattributes.PositionIncrementAttribute;

/**
 * pinyin break filter
 *
 */
public final class PinyinBreakFilter extends TokenFilter {

    private final CharTermAttribute termAtt = addAttribute(CharTermAttribute.class);
    private final OffsetAttribute offsetAtt = addAttribute(OffsetAttribute.class);
    private final PositionIncrementAttribute posIncrAtt = addAttribute(PositionIncrementAttribute.class);
    private List<String> breakWords;
    private int breakPos;

    PinyinBreakFilter(TokenStream in) {
        super(in);
        breakReset();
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
        // For 'zhongguo', cut gives zhong and guo, so a term starting at s becomes zhong at
        // [s,s+5) and guo at [s+5,s+8).
        breakWords.addAll(Arrays.asList(PinyinCutUtil.cut(termAtt.toString())));
    }

    private void incrementBreakWord() {
        termAtt.setEmpty();
        String breakWord = breakWords.get(breakPos);
        termAtt.append(breakWord);
        int offset = (breakPos == 0) ? offsetAtt.startOffset() : offsetAtt.endOffset();
        offsetAtt.setOffset(offset, offset + termAtt.length());
        if (breakPos > 0) {
            posIncrAtt.setPositionIncrement(1);
        }
        breakPos++;
        // Clearing after the last syllable makes the next call read input again.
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
