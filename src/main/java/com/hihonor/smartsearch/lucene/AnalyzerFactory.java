package com.hihonor.smartsearch.lucene;

import com.hihonor.smartsearch.dev.index.IndexForm;
import com.hihonor.smartsearch.lucene.analyzer.NumberAnalyzer;
import com.hihonor.smartsearch.lucene.analyzer.StandardAnalyzerEx;
import com.hihonor.smartsearch.lucene.analyzer.StandardLetterAnalyzer;
import com.hihonor.smartsearch.lucene.analyzer.StandardPinyinAnalyzer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.lucene.analysis.Analyzer;

/**
 * analyzer factory
 *
 */
public abstract class AnalyzerFactory {

    private final Map<String, Analyzer> analyzerMap = new ConcurrentHashMap<>();

    /**
     * get Analyzer
     *
     * @param name name
     * @param mode mode
     * @param indexSupport indexSupport
     * @return {@link Analyzer}
     */
    public Analyzer getAnalyzer(
            final String name, final AnalyzerMode mode, final IndexForm.IndexSupport indexSupport) {
        // Cache key joins name, mode and mask, so each combination builds its analyzer once and
        // reuses it afterwards.
        return analyzerMap.computeIfAbsent(name + mode + indexSupport.getIndexFieldTypeMask(), it -> {
            // mask bit 0x2000 selects the letter/pinyin analyzers
            if ((indexSupport.getIndexFieldTypeMask() & 0x2000) == 0x2000
                    && mode == AnalyzerMode.SEARCH) {
                // In search mode with bit 0x2000 set, the letter analyzer wins for every name,
                // before the name switch is consulted.
                return new StandardLetterAnalyzer();
            }
            if ((indexSupport.getIndexFieldTypeMask() & 0x2000) == 0x2000
                    && mode == AnalyzerMode.INDEX && name.equals("normalAnalyzer")) {
                // Only "normalAnalyzer" in index mode takes this path; other names with bit 0x2000
                // fall through to the switch.
                return new StandardPinyinAnalyzer(true, false);
            }
            switch (name) {
                case "numberAnalyzer":
                    return new NumberAnalyzer();
                case "standardAnalyzer":
                    return getStandardAnalyzer(mode, indexSupport);
                default:
                    // Names not handled here are delegated to the subclass, and its result is
                    // cached too.
                    return internalGetAnalyzer(name, mode, indexSupport);
            }
        });
    }

    /**
     * get standard analyzer
     *
     * @param mode mode
     * @param indexSupport indexSupport
     * @return {@link Analyzer}
     */
    protected Analyzer getStandardAnalyzer(
            final AnalyzerMode mode, final IndexForm.IndexSupport indexSupport) {
        // mask bit 4 selects the pinyin analyzer
        if ((indexSupport.getIndexFieldTypeMask() & 4) == 4) {
            // Bit 4 is checked first, so it takes precedence over bit 0x2000 when both are set.
            return new StandardPinyinAnalyzer();
        }
        if ((indexSupport.getIndexFieldTypeMask() & 0x2000) == 0x2000) {
            if (mode == AnalyzerMode.INDEX) {
                return new StandardPinyinAnalyzer(true);
            } else {
                return new StandardLetterAnalyzer();
            }
        }
        return new StandardAnalyzerEx();
    }

    /**
     * internal get analyzer
     *
     * @param name name
     * @param mode mode
     * @param indexSupport indexSupport
     * @return {@link Analyzer}
     */
    protected abstract Analyzer internalGetAnalyzer(
            final String name, final AnalyzerMode mode, final IndexForm.IndexSupport indexSupport);
}
