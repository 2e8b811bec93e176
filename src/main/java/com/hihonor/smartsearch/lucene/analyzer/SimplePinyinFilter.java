/*
 * Token filter that replaces Chinese terms with their pinyin, full or initials only depending on
 * isInitial. Consecutive all-Chinese tokens are buffered and converted together with one
 * getPinyinList call over their concatenation, then split back per token. A non-Chinese token or
 * the end of input triggers that conversion. Results are queued as Token objects and replayed one
 * per call with the source token's offsets and position increment. The buffers are cleared only
 * when the queue has been fully emitted or on reset().
 */
package com.hihonor.smartsearch.lucene.analyzer;

import com.github.promeg.pinyinhelper.Pinyin;
import com.hihonor.smartsearch.lucene.pinyin.PinyinUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.OffsetAttribute;
import org.apache.lucene.analysis.tokenattributes.PositionIncrementAttribute;

/**
 * 将汉字词元转换为全拼或简拼词元
 * 自己wrapper实现TokenStream，修改termAtt
 */
public final class SimplePinyinFilter extends TokenFilter {

    /**
     * Snapshot of one token's text, offsets and increment, kept because the shared attributes are
     * overwritten by each read.
     */
    static class Token {
        final int startOffset;
        final int endOffset;
        final int positionIncrement;
        final String text;

        Token(int startOffset, int endOffset, int positionIncrement, String text) {
            this.startOffset = startOffset;
            this.endOffset = endOffset;
            this.positionIncrement = positionIncrement;
            this.text = text;
        }

        int len() {
            return text.length();
        }
    }

    private final CharTermAttribute termAtt = addAttribute(CharTermAttribute.class);
    private final OffsetAttribute offsetAtt = addAttribute(OffsetAttribute.class);
    private final PositionIncrementAttribute posIncrAtt = addAttribute(PositionIncrementAttribute.class);

    private final StringBuilder chineseStr = new StringBuilder();
    private final List<Token> chineseToken = new ArrayList<>();
    private final List<Token> pinyinWords = new ArrayList<>();

    private int pinyinPos = 0;
    private final boolean isInitial;

    protected SimplePinyinFilter(TokenStream input, boolean isInitial) {
        super(input);
        this.isInitial = isInitial;
        pinyinReset();
    }

    /**
     * True when every char of the current term is Chinese, which includes an empty term.
     */
    private boolean isChinese() {
        for (int i = 0; i < termAtt.length(); i++) {
            if (!Pinyin.isChinese(termAtt.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean incrementToken() throws IOException {
        if (pinyinWords.size() > 0) {
            incrementPinyin();
            return true;
        }
        while (input.incrementToken()) {
            // A non-Chinese token closes the buffered run: the run's pinyin is queued first, then
            // this token's own converted form, so output order matches input order.
            if (!isChinese()) {
                getChinesePinyin();
                getPinyin();
                incrementPinyin();
                return true;
            }
            chineseStr.append(termAtt);

            chineseToken.add(new Token(
                    offsetAtt.startOffset(),
                    offsetAtt.endOffset(),
                    posIncrAtt.getPositionIncrement(),
                    termAtt.toString()));
        }

        // End of input: flush the buffered Chinese run.
        if (chineseStr.length() > 0) {
            getChinesePinyin();
            incrementPinyin();
            return true;
        }

        return false;
    }

    private void getChinesePinyin() {
        if (chineseStr.length() > 0) {
            // pinyinList is indexed by char of chineseStr, and charIndex walks it token by token.
            // If it returns zhong, guo, ren for 中国人 buffered as 中国 and 人, full mode yields
            // zhongguo and ren, and initial mode yields zg and r.
            List<String> pinyinList = PinyinUtil.getInstance().getPinyinList(chineseStr.toString());
            int charIndex = 0;
            for (Token token : chineseToken) {
                StringBuilder tokenText = new StringBuilder();
                for (int n = charIndex + token.len(); charIndex < n; charIndex++) {
                    tokenText.append(isInitial ? pinyinList.get(charIndex).charAt(0) : pinyinList.get(charIndex));
                }
                pinyinWords.add(new Token(
                        token.startOffset,
                        token.endOffset,
                        token.positionIncrement,
                        tokenText.toString()));
            }
        }
    }

    private void getPinyin() {
        // In initial mode a non-Chinese term is reduced to its first char, so 'abc' becomes a.
        if (isInitial) {
            // 简拼
            pinyinWords.add(
                    new Token(offsetAtt.startOffset(),
                            offsetAtt.endOffset(),
                            posIncrAtt.getPositionIncrement(),
                            String.valueOf(termAtt.charAt(0)))
            );
        } else {
            // 全拼
            String fullPinyin =
                    PinyinUtil.getInstance().getPinyin(termAtt.toString());
            pinyinWords.add(
                    new Token(offsetAtt.startOffset(),
                            offsetAtt.endOffset(),
                            posIncrAtt.getPositionIncrement(),
                            fullPinyin)
            );
        }
    }

    private void incrementPinyin() {
        termAtt.setEmpty();
        Token pinyinToken = pinyinWords.get(pinyinPos);
        termAtt.append(pinyinToken.text);
        // Only term, offsets and increment are restored; other attributes keep the values of the
        // input token read last.
        offsetAtt.setOffset(pinyinToken.startOffset, pinyinToken.endOffset);
        posIncrAtt.setPositionIncrement(pinyinToken.positionIncrement);
        pinyinPos++;
        if (pinyinPos == pinyinWords.size()) {
            pinyinReset();
        }
    }

    /**
     * Runs after the last queued token is emitted and on reset(), so each new run starts with
     * empty buffers.
     */
    private void pinyinReset() {
        chineseToken.clear();
        chineseStr.delete(0, chineseStr.length());
        pinyinWords.clear();
        pinyinPos = 0;
    }

    @Override
    public void reset() throws IOException {
        super.reset();
        pinyinReset();
    }
}
