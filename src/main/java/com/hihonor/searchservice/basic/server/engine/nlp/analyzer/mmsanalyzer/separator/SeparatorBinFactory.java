/*
 * Builds one SeparatorBin holding a CJK, a digit and a letter separator, in that order, and keeps
 * it in a static field for reuse.
 */
package com.hihonor.searchservice.basic.server.engine.nlp.analyzer.mmsanalyzer.separator;

import com.hihonor.searchservice.basic.server.engine.nlp.analyzer.mmsanalyzer.dic.CharBaseDic;
import com.hihonor.searchservice.basic.server.engine.nlp.analyzer.mmsanalyzer.dic.CharMeasureDic;

import java.util.ArrayList;
import java.util.List;

public class SeparatorBinFactory {
    private static final String TAG = "SeparatorBinFactory";

    private static SeparatorBin separatorBin;

    private SeparatorBinFactory() {
    }

    /**
     * Builds the bin on the first call or after release, and returns the same instance until then.
     */
    public static SeparatorBin acquireSeparatorBin() {
        if (separatorBin == null) {
            separatorBin = loadSeparators();
        }
        return separatorBin;
    }

    /**
     * Drops the cached bin, so the next acquire builds new dictionaries and separators.
     */
    public static void release() {
        separatorBin = null;
    }

    private static SeparatorBin loadSeparators() {
        CharBaseDic cjkDict = new CharBaseDic();
        // One measure dictionary is shared by the CJK and digit separators.
        CharMeasureDic measureDic = new CharMeasureDic();
        List<ISeparator> iSeparator = new ArrayList<>();
        CjkSeparator cjkSeparator = new CjkSeparator();
        cjkSeparator.setDictionary(cjkDict, measureDic);
        iSeparator.add(cjkSeparator);
        DigitSeparator digitSeparator = new DigitSeparator();
        digitSeparator.setCjkMeasureDictionary(measureDic);
        iSeparator.add(digitSeparator);
        LetterSeparator letterSeparator = new LetterSeparator();
        iSeparator.add(letterSeparator);
        SeparatorBin separatorBin = new SeparatorBin();
        // List order is the order SeparatorBin tries them, so CJK is checked before digits and
        // letters at each position.
        separatorBin.setSeparators(iSeparator);
        return separatorBin;
    }
}
