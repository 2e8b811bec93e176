/*
 * Notes a run of Latin letters, digits and underscores that starts with a Latin letter as one
 * token, made absolute with the buffer's cache start offset.
 */
package com.hihonor.searchservice.basic.server.engine.nlp.analyzer.mmsanalyzer.separator;

import com.hihonor.searchservice.basic.server.engine.nlp.analyzer.mmsanalyzer.notes.Inotes;
import com.hihonor.searchservice.basic.server.engine.nlp.analyzer.mmsanalyzer.util.CharUtil;
import com.hihonor.searchservice.basic.server.engine.nlp.analyzer.mmsanalyzer.words.Buff;

public class LetterSeparator implements ISeparator {
    /**
     * letter run identification.
     */
    @Override
    public int split(Inotes inotes, Buff charBuff, int currentStart) {
        int cacheStartOffset = charBuff.getCacheStartOffset();
        int[] hmgIndex = getHmgIndex(charBuff, currentStart);
        int splitIndex = hmgIndex[0];
        // A run from a non-zero start that reaches the buffer end yields the negative start, which
        // stops SeparatorBin's loop.
        if (currentStart > 0 && splitIndex == charBuff.getLength()) {
            return -currentStart;
        }
        String word = charBuff.getSubString(currentStart, splitIndex - currentStart);
        // An empty run returns the start unchanged so SeparatorBin tries the next separator; after
        // isMatched passes, the run holds at least the Latin first character.
        if (!word.isEmpty()) {
            inotes.takeNotes(word, currentStart + cacheStartOffset,
                    cacheStartOffset + splitIndex);
            return splitIndex;
        } else {
            return currentStart;
        }
    }

    @Override
    public boolean isMatched(Buff charBuff, int currentStart) {
        return CharUtil.isLatin(charBuff.getCharAt(currentStart));
    }


    /**
     * @param currentStart currentStart
     * @return [0]:end,[1]:-1
     */
    @Override

    public int[] getHmgIndex(Buff charBuff, int currentStart) {
        // Digits and '_' extend a run but do not start one in split; "ab_1 c" from 0 stops at the
        // space and gives {4, -1}.
        int characterIndex = currentStart;
        for (; characterIndex >= 0 && characterIndex < charBuff.getLength(); ) {
            char charAt = charBuff.getCharAt(characterIndex);
            if (CharUtil.isLatin(charAt) || CharUtil.isArbNum(charAt) ||
                    charAt == '_') {
                characterIndex++;
            } else {
                break;
            }
        }
        return new int[] {characterIndex, -1};
    }
}
