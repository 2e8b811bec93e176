/*
 * Token filter that splits each term on the ☻ placeholder and returns the pieces one per call.
 * Pieces are queued in breakWords and walked by breakPos. A term that yields no pieces is skipped
 * in favour of the next input token. Offsets are rebuilt as if one placeholder char sat between
 * pieces.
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
 * 自定义predicate的预分词
 */
public class PreprocessFilter extends TokenFilter {
    public static final String PLACE_HOLDER = "☻";

    private final CharTermAttribute termAtt = addAttribute(CharTermAttribute.class);
    private final OffsetAttribute offsetAtt = addAttribute(OffsetAttribute.class);
    private final PositionIncrementAttribute posIncrAtt = addAttribute(PositionIncrementAttribute.class);
    private List<String> breakWords;
    private int breakPos;

    protected PreprocessFilter(TokenStream input) {
        super(input);
        breakReset();
    }

    @Override
    public final boolean incrementToken() throws IOException {
        // 'ab☻cd' at position p gives ab at p and cd at p+2.
        if (breakWords.size() > 0) {
            // 同一词元拆出的后续子语素按 增量为2 处理
            incrementBreakWord(2);
            return true;
        }
        int addLength = 0;
        // String.split drops trailing empty strings, so a term made only of placeholders gives no
        // pieces, and the loop reads on until a term yields pieces or the input ends.
        while (breakWords.isEmpty()){
            if (input.incrementToken()) {
                // 拆分成多个子语素
                breakWords();
                addLength++;
            } else {
                return false;
            }
        }
        incrementBreakWord(addLength);

        return true;
    }

    private void breakReset() {
        breakWords = new ArrayList<>();
        breakPos = 0;
    }

    private void breakWords() {
        String word = termAtt.toString();
        breakWords.addAll(Arrays.asList(word.split(PLACE_HOLDER)));
    }

    private void incrementBreakWord(int addLength) {
        termAtt.setEmpty();
        String breakWord = breakWords.get(breakPos);
        termAtt.append(breakWord);
        // 当前 offsetAtt.endOffset() 为上一个的结尾, 添加 PLACE_HOLDER 的长度，变为下一个的起始
        int offset = (breakPos == 0) ? offsetAtt.startOffset() : offsetAtt.endOffset() + 1;
        offsetAtt.setOffset(offset, offset + termAtt.length());
        // The first piece keeps the increment of the input token it came from.
        if (breakPos > 0) {
            posIncrAtt.setPositionIncrement(addLength);
        }
        breakPos++;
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
