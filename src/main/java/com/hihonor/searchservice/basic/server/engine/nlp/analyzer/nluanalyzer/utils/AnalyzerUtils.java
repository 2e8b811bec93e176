/*
 * Holds resource paths and mode and flag constants, plus static helpers that turn text into
 * offset-tagged SegToken lists. processLineSpace splits text on spaces and rejoins pieces that
 * meet between two characters in the Chinese range (19968–40869), starting a new line at any other
 * boundary. doSegment then splits each line into runs of Chinese and non-Chinese characters.
 * Chinese runs become per-character tokens (common flag) or unigrams, bigrams and the whole run
 * (any other flag), and mergeDmTokens combines two token lists.
 */
package com.hihonor.searchservice.basic.server.engine.nlp.analyzer.nluanalyzer.utils;

import com.hihonor.searchservice.basic.server.engine.nlp.analyzer.nluanalyzer.segment.SegToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public interface AnalyzerUtils {
    String SYNONYM_DICTIONARY = "/synonym/synonym_all.json";
    String DEFAULT_STOPWORD_FILE = "/analyzer/stopword.txt";
    String DICTIONARY_PATH = "/analyzer/app_dictionary.txt";
    String STOPWORD_FILE_COMMENT = "//";

    int APP_FLAG = 0;
    int GALLERY_FLAG = 1;
    int SETTING_FLAG = 2;

    int CONTACT_INDEX = 1;
    /**
     * doSegment compares its flag only against COMMON_INDEX, so any other value, not just
     * CONTACT_INDEX, selects the contact treatment.
     */
    int COMMON_INDEX = 0;

    int CHINESE = 0;
    int OTHER = 1;

    int SEARCH_MODE = 0;
    int INDEX_MODE = 1;
    int TWO_GRAM_MODE = 2;
    int WHITE_SPACE_MODE = 3;
    int EMPTY_MODE = 4;

    /**
     * Joins both lists, sorts them by SegToken's own ordering, then keeps a token only if it
     * reaches past the end of the last kept token; a token identical to one already kept is
     * dropped.
     */
    static List<SegToken> mergeDmTokens(List<SegToken> mmTokens, List<SegToken> dmTokens) {
        List<SegToken> sortedTokens = new ArrayList<>(mmTokens);
        sortedTokens.addAll(dmTokens);
        Collections.sort(sortedTokens);
        int preEndOffset = 0;
        List<SegToken> result = new ArrayList<>();
        for (SegToken segToken : sortedTokens) {
            int start = segToken.getStartOffset();
            int end = segToken.getEndOffset();
            // Example: kept [0,2) gives preEndOffset 2, so [1,2) is dropped and [1,3) is kept. A
            // zero-length token at offset 0 is dropped because preEndOffset starts at 0.
            if (start > preEndOffset || end > preEndOffset) {
                result.add(segToken);
                preEndOffset = end;
            }
        }
        return result;
    }

    static List<SegToken> uniGramSegment(String txet, int offset) {
        int index = 0;
        List<SegToken> result = new ArrayList<>();
        while (index < txet.length()) {
            // The start argument is read before index is bumped, so "ab" at offset 5 yields
            // "a"[5,6) and "b"[6,7); empty text yields no tokens.
            String token = txet.substring(index, (index = index + 1));
            result.add(new SegToken(token, "unigram", index - 1 + offset, index + offset));
        }
        return result;
    }

    static List<SegToken> biGramSegment(String text, int offset) {
        int index = 0;
        List<SegToken> biGramToken = new ArrayList<>();
        int length = text.length();
        // Text shorter than two characters gives an empty list; "abc" at offset 0 gives "ab"[0,2)
        // and "bc"[1,3).
        if (length >= 2) {
            while (index < text.length()) {
                if (index == length - 1) {
                    break;
                }
                String token = text.substring(index, index + 2);
                biGramToken.add(new SegToken(token, "bigram", index + offset, index + 2 + offset));
                index = index + 1;
            }
        }
        return biGramToken;
    }

    /**
     * Example: "你好 世界 ab" gives ["你好世界", "ab"]. One string is always added at the end, so input
     * with no non-empty piece returns a single empty string.
     */
    static List<String> processLineSpace(String totalValue) {
        String[] lines = totalValue.split(" ");
        List<String> result = new ArrayList<>();
        StringBuilder builder = new StringBuilder();
        int preIndex = -1;
        int index = 0;
        int nextIndex = 1;
        while (index < lines.length) {
            String current = lines[index];
            if (current.length() == 0) {
                preIndex = index;
                index = index + 1;
                nextIndex = index + 1;
                continue;
            }
            // After an empty current piece preIndex lags index, so the new piece is appended.
            // After skipping an empty next piece preIndex equals index, so the current piece is
            // not appended twice.
            if (preIndex != index) {
                builder.append(current);
            }
            if (nextIndex == lines.length) {
                break;
            }
            String next = lines[nextIndex];
            // Runs of spaces create empty pieces. The look-ahead skips them, so the join decision
            // compares the current piece with the next non-empty one.
            if (next.length() == 0) {
                preIndex = index;
                nextIndex = nextIndex + 1;
                continue;
            }
            char currentEndChar = current.charAt(current.length() - 1);
            char nextStartChar = next.charAt(0);
            // Adjacent Chinese parts stay joined; anything else starts a new line
            if (currentEndChar >= 19968 && currentEndChar <= 40869 && nextStartChar >= 19968 && nextStartChar <= 40869) {
            } else {
                result.add(builder.toString());
                builder = new StringBuilder();
            }
            preIndex = index;
            index = nextIndex;
            nextIndex = nextIndex + 1;
        }
        result.add(builder.toString());
        return result;
    }

    /**
     * startOffset counts characters across all lines: each line adds its length plus one for the
     * separator between lines, and an empty line adds only that one.
     */
    static List<SegToken> doSegment(List<String> lines, int flag, int startOffset) {
        List<SegToken> result = new ArrayList<>();
        for (String line : lines) {
            if ("".equals(line)) {
                startOffset++;
                continue;
            }
            StringBuilder builder = new StringBuilder();
            int state = -1;
            for (int i = 0; i < line.length(); i++) {
                char currentChar = line.charAt(i);
                if (state == -1) {
                    if (currentChar >= 19968 && currentChar <= 40869) {
                        state = 0;
                    } else {
                        state = 1;
                    }
                    builder.append(currentChar);
                } else if (currentChar >= 19968 && currentChar <= 40869) {
                    if (state == 1) {
                        // The assignment inside the call advances startOffset past the non-Chinese
                        // run just emitted as one "characters" token.
                        result.add(new SegToken(builder.toString(), "characters", startOffset, (startOffset = startOffset + builder.length())));
                        builder = new StringBuilder();
                    }
                    state = 0;
                    builder.append(currentChar);
                } else {
                    if (state == 0) {
                        if (flag == COMMON_INDEX) {
                            result.addAll(processCommonChinese(builder.toString(), startOffset));
                        } else {
                            result.addAll(processContactChinese(builder.toString(), startOffset));
                        }
                        // The Chinese helpers take the offset but do not return an advanced one,
                        // so it is moved here by the run length.
                        startOffset += builder.length();
                        builder = new StringBuilder();
                    }
                    state = 1;
                    builder.append(currentChar);
                }
            }
            // Example with the common flag at offset 0: "ab中文" yields "ab"[0,2), "中"[2,3),
            // "文"[3,4), and the next line starts at 5.
            if (state == 0) {
                if (flag == COMMON_INDEX) {
                    result.addAll(processCommonChinese(builder.toString(), startOffset));
                } else {
                    result.addAll(processContactChinese(builder.toString(), startOffset));
                }
            } else {
                result.add(new SegToken(builder.toString(), "characters", startOffset, startOffset + builder.length()));
            }
            startOffset = startOffset + builder.length() + 1;
        }
        return result;
    }

    /**
     * For "张三丰" at offset 0 this gives three unigrams, bigrams [0,2) and [1,3), and a "line" token
     * [0,3). A single character gives only its unigram.
     */
    static List<SegToken> processContactChinese(String text, int startOffset) {
        int length = text.length();
        List<SegToken> result = new ArrayList<>(uniGramSegment(text, startOffset));
        if (length > 1) {
            result.addAll(biGramSegment(text, startOffset));
        }
        if (text.length() > 2) {
            result.add(new SegToken(text, "line", startOffset, startOffset + text.length()));
        }
        return result;
    }

    /**
     * Same splitting as uniGramSegment, but tokens are typed "single".
     */
    static List<SegToken> processCommonChinese(String text, int startOffset) {
        int index = 0;
        List<SegToken> result = new ArrayList<>();
        while (index < text.length()) {
            String token = text.substring(index, (index = index + 1));
            result.add(new SegToken(token, "single", index - 1 + startOffset, index + startOffset));
        }
        return result;
    }
}
