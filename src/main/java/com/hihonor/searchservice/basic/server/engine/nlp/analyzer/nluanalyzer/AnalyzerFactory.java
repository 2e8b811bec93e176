/*
 * Chooses a Lucene Analyzer for a field from an analyzer name and the field's type mask.
 * internalGetAnalyzer turns the mask into a fixed-width binary string, reads the pinyin, synonym
 * and fuzzy flags from set character positions, then dispatches by name to a helper. Each helper
 * gives pinyin precedence over synonym, and synonym precedence over the plain analyzer. The
 * helpers pass either a fixed block number (2, 3 or 4) or one derived from the mode. Names that
 * match no case fall back to a search analyzer.
 */
package com.hihonor.searchservice.basic.server.engine.nlp.analyzer.nluanalyzer;

import com.hihonor.searchservice.basic.server.engine.nlp.analyzer.nluanalyzer.analyzer.EmptyAnalyzer;
import com.hihonor.searchservice.basic.server.engine.nlp.analyzer.nluanalyzer.analyzer.IndexAnalyzer;
import com.hihonor.searchservice.basic.server.engine.nlp.analyzer.nluanalyzer.analyzer.PinyinAnalyzer;
import com.hihonor.searchservice.basic.server.engine.nlp.analyzer.nluanalyzer.analyzer.SearchAnalyzer;
import com.hihonor.searchservice.basic.server.engine.nlp.analyzer.nluanalyzer.analyzer.SynonymAnalyzer;
import com.hihonor.searchservice.basic.server.engine.nlp.analyzer.nluanalyzer.analyzer.TwoGramAnalyzer;
import com.hihonor.searchservice.basic.server.engine.nlp.analyzer.nluanalyzer.analyzer.WhiteSpaceAnalyzer;
import com.hihonor.smartsearch.dev.index.IndexForm;
import com.hihonor.smartsearch.lucene.AnalyzerMode;
import com.hihonor.smartsearch.lucene.pinyin.PinyinIndexType;

import org.apache.lucene.analysis.Analyzer;

public class AnalyzerFactory extends com.hihonor.smartsearch.lucene.AnalyzerFactory {
    private static final int BINARY_LENGTH = 14;

    /**
     * The block value comes from the caller: 1 in index mode and 0 otherwise, or always 1 for
     * indexModeNormalAnalyzer. searchMode picks between the index and search analyzers only when
     * neither pinyin nor synonym is set.
     */
    private Analyzer normalAnalyzer(boolean isPinyin, boolean isSynonym, int searchBlock, 
        AnalyzerMode searchMode, boolean fuzzyQuery, PinyinIndexType pinyinIndexType) {
        if (isPinyin) {
            return getPinyinAnalyzer(searchBlock, isSynonym, pinyinIndexType, fuzzyQuery);
        }

        if (isSynonym) {
            return new SynonymAnalyzer(searchBlock, false, false);
        }

        return searchMode == AnalyzerMode.INDEX ? new IndexAnalyzer(fuzzyQuery) : new SearchAnalyzer(fuzzyQuery);
    }

    /**
     * Uses the same precedence as the other helpers, with the block number fixed at 2; the
     * white-space helper uses 3 and the empty helper uses 4.
     */
    private Analyzer twoGramAnalyzer(boolean isPinyin, boolean isSynonym, boolean fuzzyQuery, 
        PinyinIndexType pinyinIndexType) {
        if (isPinyin) {
            return getPinyinAnalyzer(2, isSynonym, pinyinIndexType, fuzzyQuery);
        }

        return isSynonym ? new SynonymAnalyzer(2, false, false) : new TwoGramAnalyzer(fuzzyQuery);
    }

    private Analyzer emptyAnalyzer(boolean isPinyin, boolean isSynonym, boolean fuzzyQuery, PinyinIndexType pinyinIndexType) {
        if (isPinyin) {
            return getPinyinAnalyzer(4, isSynonym, pinyinIndexType, fuzzyQuery);
        }

        return isSynonym ? new SynonymAnalyzer(4, false, false) : new EmptyAnalyzer(fuzzyQuery);
    }

    private Analyzer whiteSpaceAnalyzer(boolean isPinyin, boolean isSynonym, boolean fuzzyQuery, 
        PinyinIndexType pinyinIndexType) {
        if (isPinyin) {
            return getPinyinAnalyzer(3, isSynonym, pinyinIndexType, fuzzyQuery);
        }

        return isSynonym ? new SynonymAnalyzer(3, false, false) : new WhiteSpaceAnalyzer(fuzzyQuery);
    }

    @Override
    public Analyzer internalGetAnalyzer(String name, AnalyzerMode analyzerMode, 
        IndexForm.IndexSupport indexSupport) {
        // The mask becomes a binary string left-padded to 14 chars, so index i holds bit 13 - i.
        // For example, mask 16 gives 00000000010000, whose index 9 is '1', which turns synonyms
        // on.
        String maskBits = explainMask(indexSupport.getIndexFieldTypeMask());
        int searchBlock = analyzerMode == AnalyzerMode.INDEX ? 1 : 0;
        char pinyinInitialChar = maskBits.charAt(0);
        char synonymChar = maskBits.charAt(9);
        char pinyinChar = maskBits.charAt(10);
        char pinyinLetterChar = maskBits.charAt(11);
        char fuzzyChar = maskBits.charAt(7);
        PinyinIndexType pinyinIndexType = getPinyinType(pinyinInitialChar, pinyinChar, pinyinLetterChar);
        boolean fuzzyQuery = fuzzyChar == '1';
        boolean isSynonym = synonymChar == '1';
        // Pinyin is on if any of the three pinyin positions is '1'. The same chars also decide
        // which pinyin forms the type keeps.
        boolean isPinyin = pinyinInitialChar == '1' || pinyinChar == '1' || pinyinLetterChar == '1';
        Analyzer analyzer;
        switch (name) {
            case "emptyAnalyzer":
                analyzer = emptyAnalyzer(isPinyin, isSynonym, fuzzyQuery, pinyinIndexType);
                break;
            case "twoGramAnalyzer":
                analyzer = twoGramAnalyzer(isPinyin, isSynonym, fuzzyQuery, pinyinIndexType);
                break;
            case "whiteSpaceAnalyzer":
                analyzer = whiteSpaceAnalyzer(isPinyin, isSynonym, fuzzyQuery, pinyinIndexType);
                break;
            case "normalAnalyzer":
                analyzer = normalAnalyzer(isPinyin, isSynonym, searchBlock, analyzerMode, fuzzyQuery, pinyinIndexType);
                break;
            case "indexModeNormalAnalyzer":
                // Forces index mode and block 1, whatever analyzerMode the caller passed.
                analyzer = normalAnalyzer(isPinyin, isSynonym, 1, AnalyzerMode.INDEX, fuzzyQuery, pinyinIndexType);
                break;
            default:
                // Any other name yields a search analyzer that honours only the fuzzy flag and
                // ignores the pinyin and synonym bits.
                analyzer = new SearchAnalyzer(fuzzyQuery);
                break;
        }

        return analyzer;
    }

    /**
     * With synonyms on, the pinyin analyzer gets an extra false argument; otherwise the
     * three-argument constructor is used.
     */
    private Analyzer getPinyinAnalyzer(int searchBlock, boolean isSynonym, 
        PinyinIndexType pinyinIndexType, boolean fuzzyQuery) {
        return isSynonym ? new PinyinAnalyzer(searchBlock, false, pinyinIndexType, fuzzyQuery)
            : new PinyinAnalyzer(searchBlock, pinyinIndexType, fuzzyQuery);
    }

    /**
     * Starts from the type's defaults and only clears flags. Initial and first-letter are cleared
     * when position 0 is '0'. Full pinyin and full-pinyin-letter are cleared only when positions
     * 10 and 11 are both '0'.
     */
    private PinyinIndexType getPinyinType(char pinyinInitialChar, 
        char pinyinFullChar, char pinyinFullLetter) {
        PinyinIndexType pinyinIndexType = new PinyinIndexType();
        if (pinyinInitialChar == '0') {
            pinyinIndexType.setIsPinyinInitial(false);
            pinyinIndexType.setIsFirstLetter(false);
        }

        if (pinyinFullChar == '0' && pinyinFullLetter == '0') {
            pinyinIndexType.setIsFullPinyin(false);
            pinyinIndexType.setIsFullPinyinLetter(false);
        }

        return pinyinIndexType;
    }

    // left-pads the binary form of the mask with zeros to a fixed width
    private String explainMask(int mask) {
        StringBuilder binaryString = new StringBuilder(Integer.toBinaryString(mask));
        int length = binaryString.length();
        // A binary form already 14 chars or longer is returned as is; a negative int, for example,
        // gives 32 chars, which shifts every fixed position read by internalGetAnalyzer.
        if (length < BINARY_LENGTH) {
            for (int i = 0; i < BINARY_LENGTH - length; i++) {
                binaryString.insert(0, "0");
            }
        }
        return binaryString.toString();
    }
}
