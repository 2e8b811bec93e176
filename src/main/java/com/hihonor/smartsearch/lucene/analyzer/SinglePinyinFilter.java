/*
 * Expands each incoming token into one or more pinyin tokens. A term made only of Chinese
 * characters is looked up through PinyinUtil, and each reading it returns is buffered as a Token.
 * Any other term is buffered as it stands. incrementToken emits the buffered Tokens one per call
 * before it pulls the next input token. Later readings of the same source token are stacked at its
 * position. The buffer and its cursor are cleared after the last Token is emitted and on reset.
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
 * 单字拼音分词过滤类
 *
 */
public final class SinglePinyinFilter extends TokenFilter {

    private final CharTermAttribute termAtt = addAttribute(CharTermAttribute.class);

    private final OffsetAttribute offsetAtt = addAttribute(OffsetAttribute.class);

    private final PositionIncrementAttribute posIncrAtt = addAttribute(PositionIncrementAttribute.class);

    /**
     * Pending output tokens for the current input token; pinyinPos is the index of the next one to
     * emit.
     */
    private final List<Token> pinyinWords = new ArrayList<>();

    private int pinyinPos = 0;

    /**
     * When true, every emitted text is cut down to its first character.
     */
    private final boolean isInitial;

    /**
     * 构造函数
     *
     * @param input   输入流
     * @param initial 初字母
     */
    public SinglePinyinFilter(TokenStream input, boolean initial) {
        super(input);
        isInitial = initial;
        pinyinReset();
    }

    /**
     * Returns true only if every character passes Pinyin.isChinese; an empty term also yields true
     * because the loop never runs.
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
        // 如果有未输出的拼音词语，全部输出
        if (pinyinWords.size() > 0) {
            incrementPinyin();
            return true;
        } else if (input.incrementToken()) {
            getPinyin();
            incrementPinyin();
            return true;
        } else {
            return false;
        }
    }

    private void getPinyin() {
        // 判断是否是中文字符
        if (isChinese()) {
            List<String> pinyin = PinyinUtil.getInstance().getSingleWordPinyin(termAtt.toString());
            for (String py : pinyin) {
                if (isInitial) {
                    // For example a reading "zhong" becomes "z"; a null or empty reading becomes
                    // the empty string.
                    py = String.valueOf((py != null && !py.isEmpty()) ? py.charAt(0) : "");
                }
                // Every reading copies the source token's offsets, so all readings cover the same
                // span of the original text.
                pinyinWords.add(new Token(offsetAtt.startOffset(), offsetAtt.endOffset(),
                    posIncrAtt.getPositionIncrement(), py));
            }
        } else {
            // Non-Chinese terms pass through whole, or with initials only their first character,
            // so "abc" becomes "a".
            String py = isInitial ? String.valueOf(termAtt.charAt(0)) : termAtt.toString();
            pinyinWords.add(new Token(offsetAtt.startOffset(), offsetAtt.endOffset(),
                posIncrAtt.getPositionIncrement(), py));
        }
    }

    private void incrementPinyin() {
        termAtt.setEmpty();
        // 获取当前拼音字母
        Token pyToken = pinyinWords.get(pinyinPos);
        termAtt.append(pyToken.text);
        offsetAtt.setOffset(pyToken.startOffset, pyToken.endOffset);
        // 同一个词输出的后续拼音词语，位置增量设置为0
        posIncrAtt.setPositionIncrement(pinyinPos != 0 ? 0 : posIncrAtt.getPositionIncrement());
        pinyinPos++;
        // 当前拼音字母元素输出完之后就将缓冲清理
        if (pinyinPos == pinyinWords.size()) {
            pinyinReset();
        }
    }

    private void pinyinReset() {
        pinyinWords.clear();
        pinyinPos = 0;
    }

    /**
     * Dropping the buffer here keeps tokens left from an abandoned stream out of the next one.
     */
    @Override
    public void reset() throws IOException {
        super.reset();
        pinyinReset();
    }

    /**
     * Snapshot of one buffered output token, taken while the source token's attributes are still
     * current.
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
}
