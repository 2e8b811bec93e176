package com.hihonor.smartsearch.lucene.pinyin;

import com.hihonor.searchservice.logger.DSLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.OffsetAttribute;
import org.apache.lucene.analysis.tokenattributes.PositionIncrementAttribute;

/**
 * pinyin token filter, returns the full pinyin and the pinyin initials of each token as tokens
 *
 */
public class MultiPinyinTokenFilter extends TokenFilter {
    private static final String TAG = "MultiPinyinTokenFilter";

    private final CharTermAttribute charTermAttribute =
        this.addAttribute(CharTermAttribute.class);

    private final OffsetAttribute offsetAtt =
        this.addAttribute(OffsetAttribute.class);

    /**
     * position increment of the emitted pinyin token
     */
    private final PositionIncrementAttribute positionAttribute =
        this.addAttribute(PositionIncrementAttribute.class);
    /**
     * Settings of the pinyin types to index
     */
    private final PinyinIndexType pinyinIndexType;

    /**
     * true if the next input token has to be read, false while pinyin tokens are pending
     */
    private boolean isReadChineseToken = true;

    /**
     * Current pinyinTokenList where to start the reading
     */
    private int pinyinTokenOffset = 0;

    /**
     * Position of the last emitted pinyin token
     */
    private int lastIncrementPosition = 0;

    /**
     * Collection of pinyin words, including the full words and the initials
     */
    private final List<PinyinToken> pinyinTokenList;

    private final HashSet<String> pinyinTokenFilter;

    private static final int CHINESE = 0;
    private static final int OTHER = 1;

    /**
     * Construction method of MultiPinyinTokenFilter
     *
     * @param input TokenStream of Lucene
     * @param pinyinIndexType Settings of the pinyin types to index
     */
    public MultiPinyinTokenFilter(TokenStream input, PinyinIndexType pinyinIndexType) {
        super(input);
        this.pinyinIndexType = pinyinIndexType;
        pinyinTokenList = new ArrayList<>();
        pinyinTokenFilter = new HashSet<>();
    }

    /**
     * Override of incrementToken. It is designed to return true for all the words before we get
     * into next one
     *
     * @return If it can read next Token
     * @throws IOException Lucene Exception
     */
    @Override
    public final boolean incrementToken() throws IOException {
        // read the pinyin of character before read the next character  .
        if (!isReadChineseToken) {
            // Pending pinyin tokens are emitted one per call before the next input token is read.
            if (pinyinTokenOffset < pinyinTokenList.size()) {
                // if don't have pinyinTokenList then return false and try next Token
                if (getPinyinIndex()) {
                    return true;
                }
            }
            // Queue drained, so fall through and pull the next token from the input.
            isReadChineseToken = true;
        }
        // read the next token
        initParameter();
        if (input.incrementToken()) {
            isReadChineseToken = false;
            // readPinyinToken always returns true here, so the original term is replaced by its
            // first pinyin token, or passed through unchanged when nothing was queued.
            if (readPinyinToken()) {
                getPinyinIndex();
                return true;
            }
        }
        return false;
    }

    /**
     * read the chinese character and generate pinyin
     */
    private boolean readPinyinToken() {
        if (charTermAttribute == null) {
            DSLog.et(TAG, "ChineseToken is null");
            return false;
        }
        PinyinUtil pinyinUtil = PinyinUtil.getInstance();
        StringBuilder stringBuilderPinyin = new StringBuilder();
        StringBuilder stringBuilderPinyinIdx = new StringBuilder();
        // read the Chinese Token
        String word = charTermAttribute.toString().trim();
        // For example "ab中文" becomes ["ab", "中文"], so Chinese runs and other runs are converted
        // separately.
        List<String> vectorWord = processToken(word);
        for (String oneWord : vectorWord) {
            List<String> pinyinList = pinyinUtil.getPinyinList(oneWord);
            if (pinyinList.size() == 0) {
                continue;
            }
            // Only the first char is checked, which is enough because processToken yields runs
            // that are all Chinese or all non-Chinese.
            int charWord = oneWord.charAt(0);
            if (charWord >= 0x4E00 && charWord <= 0x9FA5) {
                for (String m : pinyinList) {
                    if (pinyinIndexType.getIsFirstLetter()) {
                        // Initials come from the first letter of each syllable, e.g.
                        // ["zhong","wen"] gives "zw".
                        stringBuilderPinyinIdx.append(m.charAt(0));
                    }
                    if (pinyinIndexType.getIsFullPinyin()) {
                        stringBuilderPinyin.append(m);
                    }
                }
            } else {
                if (pinyinIndexType.getIsFirstLetter()) {
                    // For a non-Chinese run the whole first converted piece is used, so "ab"
                    // contributes "ab" rather than "a".
                    stringBuilderPinyinIdx.append(pinyinList.get(0));
                }
                if (pinyinIndexType.getIsFullPinyin()) {
                    // The raw run is appended, not the converted list, so its original case
                    // reaches obtainPinyin, which lowercases it.
                    stringBuilderPinyin.append(oneWord);
                }
            }
        }
        // Both builders are turned into queued tokens; empty builders add nothing.
        obtainPinyin(stringBuilderPinyin, stringBuilderPinyinIdx, word);
        return true;
    }

    /**
     * Collect a word and its pinyin
     */
    private void obtainPinyin(StringBuilder stringBuilderPinyin, StringBuilder stringBuilderPinyinIdx, String word) {
        // Full pinyin is gated by both getIsFullPinyin here and during building; initials need
        // getIsFirstLetter to build and getIsPinyinInitial to emit.
        if (pinyinIndexType.getIsFullPinyin()) {
            if (stringBuilderPinyin.length() > 0) {
                // All pinyin tokens use position 1, so after the reset to 0 the first gets
                // increment 1 and the rest 0, stacking on one position.
                PinyinToken pinyinToken = new PinyinToken(stringBuilderPinyin.toString().toLowerCase().trim(),
                    0, word.length(), 1);
                addPinyinToken(pinyinToken);
            }
        }
        if (pinyinIndexType.getIsPinyinInitial()) {
            if (stringBuilderPinyinIdx.length() > 0) {
                PinyinToken pinyinToken = new PinyinToken(stringBuilderPinyinIdx.toString().toLowerCase().trim(),
                    0, stringBuilderPinyinIdx.length(), 1);
                addPinyinToken(pinyinToken);
            }
        }
    }

    /**
     * Emit the next pending pinyin token
     *
     * @return true if a pinyin token was emitted
     */
    private boolean getPinyinIndex() {
        // Advances the cursor so each queued token is emitted exactly once.
        if (pinyinTokenOffset < pinyinTokenList.size()) {
            PinyinToken pinyinToken = pinyinTokenList.get(pinyinTokenOffset);
            pinyinTokenOffset++;
            setPinyinTokenIndex(pinyinToken.getToken(), pinyinToken.getPosition());
            return true;
        }
        return false;
    }

    /**
     * the pinyin will be unique put the pinyin
     *
     * @param pinyinToken pinyin token
     */
    private void addPinyinToken(PinyinToken pinyinToken) {
        String token = pinyinToken.getToken();
        if (token.length() == 0) {
            return;
        }
        // The dedupe key appends the position, e.g. "ab" at 1 becomes "ab1", so full pinyin and
        // initials that coincide are queued once.
        token += pinyinToken.getPosition();
        if (pinyinTokenFilter != null && !pinyinTokenFilter.contains(token)) {
            pinyinTokenFilter.add(token);
            pinyinTokenList.add(pinyinToken);
        }
    }

    /**
     * pinyin index setting positionIncrement
     *
     * @param token pinyin of word
     * @param position position of word
     */
    private void setPinyinTokenIndex(String token, int position) {
        if (token == null || token.length() == 0) {
            return;
        }
        charTermAttribute.setEmpty();
        charTermAttribute.append(token);
        // With position fixed at 1 and the last one starting at 0, this yields 1 then 0; negative
        // results are clamped because increments cannot be negative.
        int positionIncrement = position - lastIncrementPosition;
        if (positionIncrement < 0) {
            positionIncrement = 0;
        }
        positionAttribute.setPositionIncrement(positionIncrement);
        lastIncrementPosition = position;
    }

    /**
     * initial place , class member variable initialization
     */
    private void initParameter() {
        pinyinTokenList.clear();
        pinyinTokenFilter.clear();
        pinyinTokenOffset = 0;
        lastIncrementPosition = 0;
    }

    /**
     * Splits the input into runs of Chinese and non-Chinese characters
     *
     * @param inputToken Full sentence or Word
     * @return List of tokens
     */
    private List<String> processToken(String inputToken) {
        List<String> res = new ArrayList<>();
        // Splitting on a single space leaves empty pieces between double spaces; those are skipped
        // below.
        String[] arr = inputToken.split(" ");
        for (String str : arr) {
            if (!"".equals(str)) {
                StringBuilder run = new StringBuilder();
                int preCharType = -1;

                // character type flag
                // Chinese: CHINESE (0)
                // other character: OTHER (1)

                for (int i = 0; i < str.length(); ++i) {
                    char ch = str.charAt(i);

                    if (preCharType == -1) {
                        // The range 0x4E00 to 0x9FA5 is the only test for Chinese; everything
                        // else, digits and punctuation included, counts as other.
                        if (ch >= 0x4E00 && ch <= 0x9FA5) { // char is Chinese
                            preCharType = CHINESE;
                        } else { // char is English
                            preCharType = OTHER;
                        }
                        run.append(ch);
                    } else {
                        if (ch >= 0x4E00 && ch <= 0x9FA5) { // char is Chinese
                            if (preCharType == OTHER) { // previous char is English
                                // separate string and update flag
                                res.add(run.toString());
                                run = new StringBuilder();
                            }
                            run.append(ch);
                            preCharType = CHINESE;
                        } else { // char is English
                            if (preCharType == CHINESE) { // previous char is Chinese
                                res.add(run.toString());
                                run = new StringBuilder();
                            }
                            run.append(ch);
                            preCharType = OTHER;
                        }
                    }
                }
                // Flushes the last run, which the loop only writes out on a type change.
                res.add(run.toString());
            }
        }
        return res;
    }

    @Override
    public final void end() throws IOException {
        super.end();
    }

    @Override
    public void reset() throws IOException {
        // Clears pending state so a reused filter does not emit tokens left over from an earlier
        // stream.
        super.reset();
        // reset the read chinese flag
        isReadChineseToken = true;
        initParameter();
    }
}
