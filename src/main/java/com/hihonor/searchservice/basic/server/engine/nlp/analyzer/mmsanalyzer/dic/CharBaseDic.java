/*
 * Loads a one-word-per-line dictionary resource into flat arrays: word characters are packed end
 * to end in baseDic, and for word i baseOffset[i] and baseLength[i] give its start and length,
 * with baseTotalLength words loaded. getDicArray copies one word back out by those two values.
 * CharIterable feeds readWords one character at a time from a buffered reader.
 */
package com.hihonor.searchservice.basic.server.engine.nlp.analyzer.mmsanalyzer.dic;

import com.hihonor.searchservice.basic.server.engine.nlp.analyzer.mmsanalyzer.util.CharUtil;
import com.hihonor.searchservice.basic.server.utils.SensitiveWordsUtil;
import com.hihonor.searchservice.logger.DSLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public final class CharBaseDic implements BaseDic {
    private static final String TAG = "CharBaseDic";
    private static final short UNIT_SEPARATOR_ASKII_VALUE = 31;
    private static final int DICTIONARY_SIZE = 1586000;
    private static final int DICTIONARY_LENGTH = 309000;
    private static final int BUFFER_SIZE = 1024;
    private char[] baseDic;
    private int[] baseOffset;
    private byte[] baseLength;
    private int baseTotalLength;

    /**
     * Starts with currentIndex equal to currentSum so the first next() fills the buffer; hasNext
     * is true while buffered characters remain or the reader is ready.
     */
    static class CharIterable {
        private int currentIndex = BUFFER_SIZE;
        private int currentSum = BUFFER_SIZE;
        private char[] buffer = new char[BUFFER_SIZE];
        private final BufferedReader bufferedReader;

        CharIterable(BufferedReader reader) {
            this.bufferedReader = reader;
        }

        boolean hasNext() {
            boolean isReady;
            try {
                isReady = currentIndex < currentSum || bufferedReader.ready();
            } catch (IOException e) {
                isReady = false;
            }
            return isReady;
        }

        char next() {
            if (currentIndex == currentSum) {
                try {
                    currentSum = bufferedReader.read(buffer, 0, BUFFER_SIZE);
                    currentIndex = 0;
                } catch (IOException e) {
                    DSLog.et(TAG, "Catch IO Exception");
                }
            }
            return buffer[currentIndex++];
        }
    }

    {
        baseDic = new char[DICTIONARY_SIZE];
        baseOffset = new int[DICTIONARY_LENGTH];
        baseLength = new byte[DICTIONARY_LENGTH];
        baseTotalLength = 0;
    }

    @Override
    public int getTotalLength() {
        return baseTotalLength;
    }

    @Override
    public int[] getOffset() {
        return baseOffset;
    }

    @Override
    public byte[] getLength() {
        return baseLength;
    }

    /**
     * Copies length characters starting at offset; callers pass a pair taken from getOffset and
     * getLength at the same index.
     */
    @Override
    public char[] getDicArray(int offset, int length) {
        char[] temp = new char[length];
        int index = 0;
        int start = offset;
        int len = length;
        while (len-- > 0) {
            temp[index++] = baseDic[start++];
        }
        return temp;
    }

    @Override
    public void readWords(String name, String charset, String suffix) throws IOException {
        // The name must end with suffix; the resource is looked up relative to this class.
        if (name == null || name.isEmpty() || !name.endsWith(suffix)) {
            throw new IOException("name is error.");
        }
        try (
                InputStreamReader isr = new InputStreamReader(
                        CharBaseDic.class.getResourceAsStream(name), charset);
                BufferedReader dictReader = new BufferedReader(isr)
        ) {
            CharIterable itr = new CharIterable(dictReader);
            int wordNum = 0;
            int unLength = 0;
            int offBegin = 0;
            int counter = 0;
            while (itr.hasNext()) {
                char ch = itr.next();
                // Spaces, control characters up to code 31 and the BOM are dropped, so "a b" is
                // stored as "ab"; any other character is appended.
                if (ch != ' ' && ch > UNIT_SEPARATOR_ASKII_VALUE && !CharUtil.isBom(ch)) {
                    baseDic[counter++] = ch;
                    // word length is kept within byte range
                    unLength = (byte) (unLength + 1);
                    continue;
                }
                // A line break closes the current word. With "\r\n" the '\r' closes it and the
                // '\n' finds length 0 and is ignored, as are blank lines; a last word with no line
                // break after it is not recorded. Example: "ab\ncde\n" gives offsets 0, 2 and
                // lengths 2, 3.
                if (ch == '\n' || ch == '\r') {
                    if (unLength > 0) {
                        // Reading stops once DICTIONARY_LENGTH words are stored; those already
                        // loaded stay.
                        if (wordNum >= DICTIONARY_LENGTH) {
                            break;
                        }
                        baseOffset[wordNum] = offBegin;
                        baseLength[wordNum] = (byte) unLength;
                        // A word starting with SENSITIVE_WORDS_ARR has that prefix replaced by
                        // DECODE_WORDS_ARR, the rest of the word is shifted to follow it, and the
                        // stored length becomes the rewritten size, masked to 0-255 before the
                        // byte cast.
                        if (SensitiveWordsUtil.startswitch(baseDic,
                                SensitiveWordsUtil.SENSITIVE_WORDS_ARR, offBegin)) {
                            System.arraycopy(SensitiveWordsUtil.DECODE_WORDS_ARR, 0, baseDic,
                                    offBegin, SensitiveWordsUtil.DECODE_WORDS_ARR.length);
                            // the sensitive prefix occupies 8 chars
                            unLength -= 8;
                            System.arraycopy(baseDic, offBegin + 8,
                                    baseDic,
                                    offBegin + SensitiveWordsUtil.DECODE_WORDS.length(),
                                    unLength);
                            baseLength[wordNum] =
                                    (byte) (unLength + SensitiveWordsUtil.DECODE_WORDS.length() & 0xFF);
                        }
                        wordNum++;
                        // The next word starts where the packed characters currently end.
                        offBegin = counter;
                        unLength = 0;
                    }
                }
            }
            baseTotalLength = wordNum;
        } catch (IOException ex) {
            throw new IOException(ex.getMessage());
        }
    }
}
