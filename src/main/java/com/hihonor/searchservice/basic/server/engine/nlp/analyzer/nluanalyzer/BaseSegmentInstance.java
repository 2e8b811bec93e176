package com.hihonor.searchservice.basic.server.engine.nlp.analyzer.nluanalyzer;

import com.hihonor.searchservice.basic.server.controller.cloudsync.config.SynonymConfig;
import com.hihonor.searchservice.basic.server.engine.nlp.analyzer.mmsanalyzer.notes.Inotes;
import com.hihonor.searchservice.basic.server.engine.nlp.analyzer.mmsanalyzer.notes.LongerWordsNotes;
import com.hihonor.searchservice.basic.server.engine.nlp.analyzer.mmsanalyzer.notes.MoreWordsNotes;
import com.hihonor.searchservice.basic.server.engine.nlp.analyzer.mmsanalyzer.separator.SeparatorBin;
import com.hihonor.searchservice.basic.server.engine.nlp.analyzer.mmsanalyzer.separator.SeparatorBinFactory;
import com.hihonor.searchservice.basic.server.engine.nlp.analyzer.mmsanalyzer.token.Segmentation;
import com.hihonor.searchservice.basic.server.engine.nlp.analyzer.mmsanalyzer.words.Buff;
import com.hihonor.searchservice.basic.server.engine.nlp.analyzer.nluanalyzer.segment.SegToken;
import com.hihonor.searchservice.basic.server.engine.nlp.synonym.DoubleArrayTrie;
import com.hihonor.searchservice.basic.server.engine.nlp.synonym.ProcessDict;
import com.hihonor.searchservice.basic.server.utils.SensitiveWordsUtil;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.utils.LruCache;
import com.hihonor.smartsearch.utils.SearchUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import org.apache.lucene.analysis.CharArraySet;
import org.apache.lucene.analysis.WordlistLoader;
import org.apache.lucene.util.IOUtils;

/**
 * Lazily created singleton holding the app dictionary trie, stop words and mms separator, plus two
 * three-entry LRU caches of segment results.
 */
public class BaseSegmentInstance {
    private static final String TAG = BaseSegmentInstance.class.getSimpleName();

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile BaseSegmentInstance instance;

    private final LruCache<StringForSegment, SegmentResultWrapper> baseResultCache = new LruCache<>(3);

    private final LruCache<String, SegmentResultWrapper> dmResultCache = new LruCache<>(3);

    private final DoubleArrayTrie appDictionaryTrie;

    private final CharArraySet stopWords;

    private final SeparatorBin separatorBin;

    public DoubleArrayTrie getAppDictionaryTrie() {
        return appDictionaryTrie;
    }

    public CharArraySet getStopWords() {
        return stopWords;
    }

    private BaseSegmentInstance() {
        // An empty or unreadable dictionary leaves the trie null, and dmSegment then returns no
        // tokens.
        List<String> appWordList = loadAppWord();
        if (appWordList != null && !appWordList.isEmpty()) {
            appDictionaryTrie = new DoubleArrayTrie();
            appDictionaryTrie.buildTree(appWordList);
        } else {
            appDictionaryTrie = null;
        }

        stopWords = loadDefaultStopWordSet();
        separatorBin = SeparatorBinFactory.acquireSeparatorBin();
    }

    /**
     * get and create BaseSegmentInstance instance.
     *
     * @return BaseSegmentInstance instance
     */
    public static BaseSegmentInstance getInstance() {
        if (instance == null) {
            synchronized (BaseSegmentInstance.class) {
                if (instance == null) {
                    instance = new BaseSegmentInstance();
                }
            }
        }
        return instance;
    }

    private List<String> loadAppWord() {
        List<String> appWordList = new ArrayList<>();
        try (InputStream is = BaseSegmentInstance.class.getResourceAsStream("/analyzer/app_dictionary.txt");
             BufferedReader reader =
                     new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8))) {
            String str;
            while ((str = reader.readLine()) != null) {
                // Each dictionary line is passed through sensitive word replacement before
                // entering the trie.
                appWordList.add(SensitiveWordsUtil.replaceContainsWords(str));
            }
            DSLog.it(TAG, "load app words success");
        } catch (IOException e) {
            DSLog.et(TAG, "load app words fail");
            appWordList = new ArrayList<>();
        }
        return appWordList;
    }

    private CharArraySet loadDefaultStopWordSet() {
        try {
            // Lines starting with "//" in the stop word file are treated as comments; a missing
            // file makes requireNonNull throw rather than fall back to the empty set.
            return CharArraySet.unmodifiableSet(WordlistLoader.getWordSet(IOUtils.getDecodingReader(
                    Objects.requireNonNull(
                            ProcessDict.class.getResourceAsStream("/analyzer/stopword.txt")),
                    StandardCharsets.UTF_8), "//"));
        } catch (IOException e) {
            DSLog.et(TAG, "load stopWords fail");
            return new CharArraySet(16, false);
        }
    }

    /**
     * get the normal word segmentation result by DS word segmentation mms algorithm.
     *
     * @param outsideString original string
     * @param outsideOffset current offset
     * @param analyzerMode analyzer mode
     * @return List of SegToken
     */
    public List<SegToken> baseSegment(String outsideString, int outsideOffset, int analyzerMode) {
        // search local cache
        SegmentResultWrapper wrapper = baseResultCache
                .get(new StringForSegment(analyzerMode, outsideString));
        if (wrapper != null) {
            return getCacheTokens(outsideOffset, wrapper);
        }
        // cache is not hit, get tokens and cache them
        return segmentFromMms(outsideString, outsideOffset, analyzerMode);
    }

    /**
     * Cached tokens are copied and shifted by the difference between the new and the stored outside
     * offset, e.g. stored 10, now 25, so a token at 12 to 14 moves to 27 to 29; each caller gets
     * its own list and the cached tokens keep the stored offsets.
     */
    private List<SegToken> getCacheTokens(int outsideOffset, SegmentResultWrapper wrapper) {
        List<SegToken> segTokenList = wrapper.getSegTokenList();
        int preOffset = wrapper.getOutsideOffset();
        List<SegToken> result = new ArrayList<>(segTokenList.size());
        for (SegToken segToken : segTokenList) {
            result.add(new SegToken(segToken.getWord(), "word",
                    segToken.getStartOffset() + outsideOffset - preOffset,
                    segToken.getEndOffset() + outsideOffset - preOffset));
        }
        return result;
    }

    private List<SegToken> segmentFromMms(String outsideString, int outsideOffset, int analyzerMode) {
        // mms need a inner string buffer, its length must be big enough to avoid overflow exception
        char[] cs = new char[Math.max(500, outsideString.length() + 1)];
        Buff inputBuff = new Buff(cs);
        for (int i = 0; i < outsideString.length(); i++) {
            cs[i] = outsideString.charAt(i);
        }

        Inotes notes = new LongerWordsNotes();
        // Mode 1 selects the more-words notes; any other mode picks the longer-words notes.
        if (analyzerMode == 1) {
            notes = new MoreWordsNotes();
        }

        inputBuff.setLength(outsideString.length() + 1);
        // invoke segment match algorithm
        separatorBin.split(notes, inputBuff, 0);

        List<SegToken> segTokens = new ArrayList<>();
        List<Segmentation> bestTokens = notes.getSegmentationLinkedList();
        String word;
        int startOffset;
        for (Segmentation seg : bestTokens) {
            word = seg.getWord();
            startOffset = seg.startOffset();
            // Single spaces from the mms result are dropped and produce no token.
            if (" ".equals(word)) {
                continue;
            }
            List<String> subWords = breakWords(word);
            for (String subWord : subWords) {
                segTokens.add(new SegToken(subWord, "word", startOffset + outsideOffset,
                        subWord.length() + startOffset + outsideOffset));
                // Sub words are laid end to end from the segment start, so offsets assume
                // breakWords keeps every character.
                startOffset += subWord.length();
            }
        }
        // Keyed by mode and text, so the same text in different modes is cached separately.
        baseResultCache.put(new StringForSegment(analyzerMode, outsideString), new SegmentResultWrapper(outsideOffset,
                segTokens));
        return segTokens;
    }

    /**
     * do app dictionary segment.
     *
     * @param outsideString original string
     * @param outsideOffset current offset
     * @return List of SegToken
     */
    public List<SegToken> dmSegment(String outsideString, int outsideOffset) {
        // search local cache
        SegmentResultWrapper wrapper = dmResultCache.get(outsideString);
        if (wrapper != null) {
            return getCacheTokens(outsideOffset, wrapper);
        }
        // cache is not hit, get tokens and cache them
        List<SegToken> segTokens = new ArrayList<>();

        if (appDictionaryTrie == null) {
            return segTokens;
        }

        // if words are same in app_dictionary trie, duplicate tokens will be generated,
        // so use hashSet to remove duplicates
        Set<Integer> hitWordIds = new HashSet<>(appDictionaryTrie.search(outsideString));
        for (Integer wordId : hitWordIds) {
            // one word may appear in original string for more than once
            String hitWord = appDictionaryTrie.getKey().get(wordId);
            int startOffset = 0;
            while (true) {
                startOffset = outsideString.indexOf(hitWord, startOffset);
                // search the original string to see if it contains such word or not
                if (startOffset != -1) {
                    // make sure that offset is correct
                    segTokens.add(new SegToken(hitWord, "word", startOffset + outsideOffset,
                            hitWord.length() + startOffset + outsideOffset));
                    // Moving on by one, not by the word length, keeps overlapping hits: "aa" in
                    // "aaa" yields starts 0 and 1.
                    startOffset += 1;
                } else {
                    break;
                }
            }
        }
        // sort the result
        segTokens.sort(Comparator.comparingInt(SegToken::getStartOffset));
        // Keyed by text only; the outside offset is stored so later hits can be shifted.
        dmResultCache.put(outsideString, new SegmentResultWrapper(outsideOffset, segTokens));
        return segTokens;
    }

    /**
     * Acquire the synonym tokens for the given tokens.
     *
     * @param segToken original tokens
     * @param outSideOffset offset of the original tokens
     * @return synonym tokens
     */
    public List<SegToken> synonymSegment(List<SegToken> segToken, int outSideOffset) {
        // Duplicate synonym tokens collapse only as far as SegToken equality allows; the returned
        // order is hash order, and the outSideOffset argument is not used.
        HashSet<SegToken> synonymTokens = new HashSet<>();

        for (SegToken token : segToken) {
            String word = token.getWord();
            int startOffset = token.getStartOffset();
            int endOffset = token.getEndOffset();
            String[] results = SynonymConfig.getInstance().getLastConfig().get(word);
            if (results != null) {
                for (String synonym : results) {
                    // Synonyms keep the span of the token they replace and are lowercased with the
                    // root locale.
                    synonymTokens.add(new SegToken(synonym.toLowerCase(Locale.ROOT), "synonym",
                            startOffset, endOffset));
                }
            }
        }
        return new ArrayList<>(synonymTokens);
    }

    /**
     * break a word to sub words in terms of number and characters.
     *
     * @param word original word
     * @return List of sub words
     */
    public List<String> breakWords(String word) {
        // Splits runs of digits from runs of letters and makes each other character its own sub
        // word, e.g. "ab12-c" gives "ab", "12", "-", "c"; a word containing Chinese is returned
        // whole, and null or empty gives an empty list.
        List<String> result = new ArrayList<>();
        // split words return a list
        String genWord = "";
        if (word != null && !word.isEmpty()) {
            if (SearchUtil.isContainsChinese(word)) {
                result.add(word);
                return result;
            }
            int currentCharType = -1;
            char ch;
            // 0 for numbers
            // 1 for character
            for (int i = 0; i < word.length(); i++) {
                ch = word.charAt(i);
                if (Character.isDigit(ch)) {
                    if (currentCharType != 1) {
                        genWord += ch;
                    } else {
                        result.add(genWord);
                        genWord = "" + ch;
                    }
                    currentCharType = 0;
                } else if (Character.isLetter(ch)) {
                    if (currentCharType != 0) {
                        genWord += ch;
                    } else {
                        result.add(genWord);
                        genWord = "" + ch;
                    }
                    currentCharType = 1;
                } else {
                    if (genWord.length() > 0) {
                        result.add(genWord);
                    }
                    // special for special character
                    result.add(String.valueOf(ch));
                    genWord = "";
                    currentCharType = -1;
                }
            }
            if (genWord.length() > 0) {
                result.add(genWord);
            }
        }
        return result;
    }

    /**
     * It will only split words by SPACE and return the result.
     *
     * @param outsideString original string
     * @param outsideOffset current offset
     * @return List of SegToken
     */
    public List<SegToken> whiteSpaceSegment(String outsideString, int outsideOffset) {
        // Splitting on a single space leaves empty strings for repeated spaces, which are skipped;
        // searching from the end of the previous piece keeps offsets right when a piece repeats.
        String[] strings = outsideString.split(" ");
        List<SegToken> segTokens = new ArrayList<>();
        int searchFrom = 0;
        for (String string : strings) {
            // will ignore the buffer of two SPACE
            if ("".equals(string)) {
                continue;
            }
            int start = outsideString.indexOf(string, searchFrom);
            searchFrom = start + string.length();
            segTokens.add(new SegToken(string, "word", start + outsideOffset,
                    start + string.length() + outsideOffset));
        }
        return segTokens;
    }

    /**
     * Inner class so each wrapper is tied to this instance; it holds the token list together with
     * the offset it was last shifted to.
     */
    class SegmentResultWrapper {
        int outsideOffset;

        List<SegToken> segTokenList;

        public SegmentResultWrapper(int outsideOffset, List<SegToken> segTokenList) {
            this.outsideOffset = outsideOffset;
            this.segTokenList = segTokenList;
        }

        public int getOutsideOffset() {
            return outsideOffset;
        }

        public void setOutsideOffset(int outsideOffset) {
            this.outsideOffset = outsideOffset;
        }

        public List<SegToken> getSegTokenList() {
            return segTokenList;
        }

        public void setSegTokenList(List<SegToken> segTokenList) {
            this.segTokenList = segTokenList;
        }
    }

    /**
     * Cache key for base segmentation; text must be non-null since equals and hashCode dereference
     * it.
     */
    static class StringForSegment {
        int analyzerMode;

        String text;

        public StringForSegment(int analyzerMode, String text) {
            this.analyzerMode = analyzerMode;
            this.text = text;
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof BaseSegmentInstance.StringForSegment
                    && ((StringForSegment) obj).analyzerMode == this.analyzerMode
                    && ((StringForSegment) obj).text.equals(this.text);
        }

        @Override
        public int hashCode() {
            int result = 17;
            result = 31 * result + analyzerMode;
            result = 31 * result + text.hashCode();
            return result;
        }
    }
}
