/*
 * Splits a run that starts with digits into notes: the bare number, a number joined to letters, a
 * number with a measure word from the measure dictionary, or a chain of date parts. split scans
 * the run with getHmgIndex, then chooses the letter path, the measure path or the digits-only path
 * by the first character after the digits. Every note gets absolute offsets by adding the buffer's
 * cache start offset to buffer indexes. Date measures go to splitCjkDate. It recurses over
 * consecutive number-plus-date-unit parts and reads back notes already taken to join adjacent
 * pairs listed in DATE_ARRAY. Nothing is split until setCjkMeasureDictionary has been called.
 */
package com.hihonor.searchservice.basic.server.engine.nlp.analyzer.mmsanalyzer.separator;

import com.hihonor.searchservice.basic.server.engine.nlp.analyzer.mmsanalyzer.dic.CharMeasureDic;
import com.hihonor.searchservice.basic.server.engine.nlp.analyzer.mmsanalyzer.dictionary.CjkMeasureDictionary;
import com.hihonor.searchservice.basic.server.engine.nlp.analyzer.mmsanalyzer.notes.Inotes;
import com.hihonor.searchservice.basic.server.engine.nlp.analyzer.mmsanalyzer.token.Segmentation;
import com.hihonor.searchservice.basic.server.engine.nlp.analyzer.mmsanalyzer.util.CharUtil;
import com.hihonor.searchservice.basic.server.engine.nlp.analyzer.mmsanalyzer.words.Buff;

import java.util.Arrays;
import java.util.LinkedList;

public class DigitSeparator implements ISeparator {

    /**
     * Steps back from the last note to the note two before it. That is the number-plus-unit note
     * of the previous date part, because each part adds a number note and then a number-plus-unit
     * note.
     */
    private static final int INDEX_PRE = 2;

    /**
     * Both the least index the last note must reach and the span from the chain start that must be
     * exceeded before a date pair is looked for.
     */
    private static final int INDEX_INTERVAL = 3;

    /**
     * Allowed pairs of last characters, previous part first, that let two adjacent date notes be
     * joined.
     */
    private static final String[] DATE_ARRAY = {"年月", "月日", "月号"};


    /**
     * Stays null until setCjkMeasureDictionary runs; until then split returns its start unchanged,
     * so SeparatorBin moves on to the next separator.
     */
    private CjkMeasureDictionary cjkMeasureDictionary;

    public DigitSeparator() {
    }

    /**
     * SeparatorBinFactory passes the same measure dictionary it gives CjkSeparator.
     */
    public void setCjkMeasureDictionary(CharMeasureDic charMeasureDic) {
        this.cjkMeasureDictionary = new CjkMeasureDictionary(charMeasureDic);
    }

    @Override
    public int split(Inotes inotes, Buff charBuff, int currentStart) {
        if (cjkMeasureDictionary == null) {
            return currentStart;
        }
        int cacheStartOffset = charBuff.getCacheStartOffset();
        // hmgIndex[0] is the end of the run of digits, letters and CJK characters. hmgIndex[1] is
        // the first letter or CJK character, or the run end if there is none.
        int[] hmgIndex = getHmgIndex(charBuff, currentStart);
        int splitIndex = hmgIndex[0];
        // A run from a non-zero start that reaches the buffer end is not split; the negative start
        // stops SeparatorBin's loop and is handed back to its caller.
        if (currentStart > 0 && splitIndex == charBuff.getLength()) {
            return -currentStart;
        }
        int arbNumEnd = hmgIndex[1];
        // Something other than digits follows, and the character right after the digits picks the
        // path: "3g网" takes the letter path, while "3个" takes the measure path.
        if (splitIndex > arbNumEnd) {
            char charAt = charBuff.charAt(arbNumEnd);
            if (CharUtil.isLetter(charAt)) {
                return splitMixedArbAndLetter(charBuff, inotes, currentStart, arbNumEnd, splitIndex);
            } else {
                return splitCjkMeasure(charBuff, inotes, currentStart, arbNumEnd);
            }
        } else {
            // Digits only: "2020" at 0 gives one note from 0 to 4, and the next pass starts at 4.
            String arbNum = charBuff.getSubString(currentStart, arbNumEnd - currentStart);
            inotes.takeNotes(arbNum, currentStart + cacheStartOffset,
                    cacheStartOffset + arbNumEnd);
            return arbNumEnd;
        }
    }

    /**
     * Grows the token from the first letter over letters and digits up to the run end, stopping at
     * the first CJK character; "3g网" notes "3g" and returns 2.
     */
    private int splitMixedArbAndLetter(Buff charBuff, Inotes inotes, int arbIndex,
            int letterStartIndex, int runEnd) {
        int splitIndex = letterStartIndex;
        while (splitIndex < runEnd) {
            char charAt = charBuff.charAt(splitIndex);
            if (CharUtil.isArbNum(charAt) || CharUtil.isLetter(charAt)) {
                splitIndex++;
            } else {
                break;
            }
        }
        int cacheStartOffset = charBuff.getCacheStartOffset();
        String mixedWord = charBuff.getSubString(arbIndex, splitIndex - arbIndex);
        inotes.takeNotes(mixedWord, arbIndex + cacheStartOffset,
                cacheStartOffset + splitIndex);
        return splitIndex;
    }

    /**
     * Looks up a measure word that starts right after the digits; a match returns an offset past
     * the word, and no match returns one not past the digits.
     */
    private int splitCjkMeasure(Buff charBuff, Inotes inotes, int currentStart, int arbNumEndOffset) {
        int cjkOffset = cjkMeasureDictionary.getCjkMeaureOffset(charBuff, arbNumEndOffset,
                charBuff.getLength());
        if (cjkOffset > arbNumEndOffset) {
            int length = cjkOffset - arbNumEndOffset;
            String unitArbNum = charBuff.getSubString(arbNumEndOffset, length);
            // A date unit starts the date chain at the number's start with no parts counted, and
            // the chain's return value is used instead of the digits' end.
            if (CharUtil.isCjkDateMeasure(unitArbNum)) {
                return splitCjkDate(charBuff, inotes, currentStart, currentStart, 0);
            }
            // A plain measure gives three notes: the number, the unit, and both together, such as
            // "3", "个" and "3个".
            int cacheStartOffset = charBuff.getCacheStartOffset();
            String arbNum = charBuff.getSubString(currentStart, arbNumEndOffset - currentStart);
            inotes.takeNotes(arbNum, currentStart + cacheStartOffset,
                    cacheStartOffset + arbNumEndOffset);
            inotes.takeNotes(unitArbNum, arbNumEndOffset + cacheStartOffset,
                    cacheStartOffset + cjkOffset);
            inotes.takeNotes(charBuff.getSubString(currentStart, cjkOffset - currentStart),
                    currentStart + cacheStartOffset, cacheStartOffset + cjkOffset);

        } else {
            int cacheStartOffset = charBuff.getCacheStartOffset();
            String arbNum = charBuff.getSubString(currentStart, arbNumEndOffset - currentStart);
            inotes.takeNotes(arbNum, currentStart + cacheStartOffset,
                    cacheStartOffset + arbNumEndOffset);
        }
        // Returns the digits' end rather than the unit's end, so SeparatorBin's next pass starts
        // at the measure characters.
        return arbNumEndOffset;
    }

    /**
     * Handles one date part at startIndex. currentStart stays the chain start, and slideCount
     * counts the parts already taken.
     */
    private int splitCjkDate(Buff charBuff, Inotes inotes, int currentStart, int startIndex,
            int slideCount) {
        int endOffset = getArbNumEndOffset(charBuff, startIndex);
        int cacheStartOffset = charBuff.getCacheStartOffset();
        // No digits here, so the chain ends; when two or more parts were taken, the whole span
        // from the chain start is noted as one token.
        if (endOffset <= startIndex) {
            if (slideCount > 1) {
                inotes.takeNotes(
                        charBuff.getSubString(currentStart, startIndex - currentStart),
                        cacheStartOffset + currentStart,
                        cacheStartOffset + startIndex);
            }
            return startIndex;
        }
        // The part counts only if the characters after the number form a date measure; otherwise
        // it falls through and the chain ends.
        int cjkOffset = cjkMeasureDictionary.getCjkMeaureOffset(charBuff, endOffset,
                charBuff.getLength());
        if (cjkOffset > endOffset) {
            String cjkDate = charBuff.getSubString(endOffset, cjkOffset - endOffset);
            if (CharUtil.isCjkDateMeasure(cjkDate)) {
                String arbNum = charBuff.getSubString(startIndex, endOffset - startIndex);
                inotes.takeNotes(arbNum, cacheStartOffset + startIndex, cacheStartOffset
                        + endOffset);
                inotes.takeNotes(charBuff.getSubString(startIndex, cjkOffset - startIndex),
                        cacheStartOffset + startIndex, cacheStartOffset + cjkOffset);
                // Looks back over all notes taken so far, including those from earlier text, so
                // the list must hold at least four notes.
                int lastNoteIndex = inotes.getSegmentationLinkedList().size() - 1;
                // For "3月5日" from 0, with the dictionary matching 月 and 日 as date measures, the
                // first part notes "3" and "3月". The second part notes "5" and "5日", and cjkOffset
                // 4 exceeds 3. The note two before "5日" is "3月"; "月日" is in DATE_ARRAY and the
                // notes touch, so "3月5日" is noted from 0 to 4.
                if (lastNoteIndex >= INDEX_INTERVAL && (cjkOffset - currentStart > INDEX_INTERVAL)) {
                    Segmentation segmentation = inotes.getSegmentationLinkedList()
                            .get(lastNoteIndex);
                    LinkedList<Segmentation> segmentationLinkedList =
                            inotes.getSegmentationLinkedList();
                    Segmentation segmentationPre = segmentationLinkedList.get(lastNoteIndex - INDEX_PRE);
                    if (isCjkDateMeasureMatched(segmentation, segmentationPre)) {
                        // Starts the joined note at startIndex minus the previous note's length,
                        // which is where that note begins when the two touch.
                        String date = charBuff
                                .getSubString(startIndex - segmentationPre.getWord().length(),
                                        cjkOffset - startIndex + segmentationPre.getWord().length());
                        inotes.takeNotes(date,
                                cacheStartOffset + startIndex - segmentationPre.getWord().length(),
                                cacheStartOffset + cjkOffset);
                    }
                }
                // Continues after the unit with one more part counted; the deepest call's return
                // is the end of the chain.
                return splitCjkDate(charBuff, inotes, currentStart, cjkOffset, slideCount + 1);
            }
        }
        if (slideCount > 1) {
            inotes.takeNotes(charBuff.getSubString(currentStart, startIndex - currentStart),
                    cacheStartOffset + currentStart,
                    cacheStartOffset + startIndex);
        }
        return startIndex;
    }

    /**
     * Returns the first non-digit index at or after startIndex, or startIndex itself when that is
     * not a digit; when digits run to the buffer end it returns the length plus one.
     */
    private int getArbNumEndOffset(Buff charBuff, int startIndex) {
        int arbNumEndIndex = startIndex;
        for (; arbNumEndIndex < charBuff.getLength(); arbNumEndIndex++) {
            if (!CharUtil.isArbNum(charBuff.getCharAt(arbNumEndIndex))) {
                return arbNumEndIndex;
            }
        }
        return arbNumEndIndex + 1;
    }

    @Override
    public boolean isMatched(Buff charBuff, int currentStart) {
        return CharUtil.isArbNum(charBuff.getCharAt(currentStart));
    }

    /**
     * @param currentStart currentStart
     * @return [0]:end,[1]:nextStartIndex
     */
    @Override
    public int[] getHmgIndex(Buff charBuff, int currentStart) {
        // Digits advance the scan, and so do letters and CJK characters, the first of which sets
        // indexArray[1]; any other character ends the run, so "12ab," from 0 gives {4, 2}.
        int arbNumEndIndex = currentStart;
        int[] indexArray = {-1, -1};
        while (arbNumEndIndex >= 0 && arbNumEndIndex < charBuff.getLength()) {
            char chareType = charBuff.getCharAt(arbNumEndIndex);
            if (CharUtil.isArbNum(chareType)) {
                arbNumEndIndex++;
            } else if (CharUtil.isLetter(chareType) || CharUtil.isCjkUnicode(chareType)) {
                if (indexArray[1] < 0) {
                    indexArray[1] = arbNumEndIndex;
                }
                arbNumEndIndex++;
            } else {
                break;
            }
        }
        indexArray[0] = arbNumEndIndex;
        if (indexArray[1] == -1) {
            indexArray[1] = arbNumEndIndex;
        }
        return indexArray;
    }

    /**
     * True when the previous note ends exactly where this one starts and their last characters,
     * previous first, form an entry of DATE_ARRAY; both words must be non-empty.
     */
    public boolean isCjkDateMeasureMatched(Segmentation cjkSegment, Segmentation cjkDateSegment) {
        String item = cjkSegment.getWord().substring(cjkSegment.getWord().length() - 1);
        String cjkItem = cjkDateSegment.getWord().substring(cjkDateSegment.getWord().length() - 1);
        String string = cjkItem + item;
        return cjkDateSegment.endOffset() == cjkSegment.startOffset() &&
                Arrays.asList(DATE_ARRAY).contains(string);
    }
}
