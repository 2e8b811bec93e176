/*
 * Loads a small one-word-per-line dictionary resource the same way CharBaseDic does, with the same
 * character filter and CharIterable reader, into mUnitDic with per-word offsets and lengths. It
 * does no prefix rewriting, and its arrays are sized for UNIT_DICT_SIZE words and UNIT_SIZE
 * characters.
 */
package com.hihonor.searchservice.basic.server.engine.nlp.analyzer.mmsanalyzer.dic;

import com.hihonor.searchservice.basic.server.engine.nlp.analyzer.mmsanalyzer.util.CharUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public final class CharMeasureDic implements BaseDic {
    private static final short UNIT_DICT_SIZE = 250;
    private static final short UNIT_SIZE = 600;
    private static final short UNIT_SEPARATOR_ASKII_VALUE = 31;
    private final char[] mUnitDic;
    private final int[] mUnitOffset;
    private final byte[] mUnitLength;
    private int unitTotalLength;

    {
        mUnitDic = new char[UNIT_SIZE];
        mUnitOffset = new int[UNIT_DICT_SIZE];
        mUnitLength = new byte[UNIT_DICT_SIZE];
        unitTotalLength = 0;
    }

    @Override
    public int[] getOffset() {
        return mUnitOffset;
    }

    @Override
    public byte[] getLength() {
        return mUnitLength;
    }

    @Override
    public int getTotalLength() {
        return unitTotalLength;
    }

    /**
     * Copies one word out; offset and length come from getOffset and getLength at the same index.
     */
    @Override
    public char[] getDicArray(int offset, int length) {
        char[] temp = new char[length];
        int i = 0;
        int start = offset;
        int len = length;
        while (len-- > 0) {
            temp[i++] = mUnitDic[start++];
        }
        return temp;
    }

    @Override
    public void readWords(String name, String charset, String suffix) throws IOException {
        if (name == null || name.isEmpty() || !name.endsWith(suffix)) {
            throw new IOException("name is error.");
        }
        try (
                InputStreamReader isr = new InputStreamReader(
                        CharMeasureDic.class.getResourceAsStream(name), charset);
                BufferedReader dictReader = new BufferedReader(isr)) {
            CharBaseDic.CharIterable itr = new CharBaseDic.CharIterable(dictReader);
            int wLen = 0;
            int unLength = 0;
            int offBegin = 0;
            int counter = 0;

            while (itr.hasNext()) {
                char ch = itr.next();
                // Spaces, control characters up to code 31 and the BOM are skipped; any other
                // character is packed into mUnitDic.
                if (ch != ' ' && ch > UNIT_SEPARATOR_ASKII_VALUE && !CharUtil.isBom(ch)) {
                    mUnitDic[counter++] = ch;
                    // word length is kept within byte range
                    unLength = (byte) (unLength + 1);
                    continue;
                }
                // A line break ends a non-empty word, so blank lines and the second half of "\r\n"
                // add nothing, and text after the last line break is not counted. Example:
                // "kg\nm\n" gives offsets 0, 2 and lengths 2, 1.
                if (ch == '\n' || ch == '\r') {
                    if (unLength > 0) {
                        // Reaching UNIT_DICT_SIZE words stops the read; the words loaded so far
                        // stay.
                        if (wLen >= UNIT_DICT_SIZE) {
                            break;
                        }
                        mUnitOffset[wLen] = offBegin;
                        mUnitLength[wLen] = (byte) unLength;
                        wLen++;
                        offBegin = counter;
                        unLength = 0;
                    }
                }
            }
            unitTotalLength = wLen;
        } catch (IOException ex) {
            throw new IOException(ex.getMessage());
        }
    }
}
