package com.hihonor.searchservice.basic.server.engine.nlp.analyzer.mmsanalyzer.separator;

import com.hihonor.searchservice.basic.server.engine.nlp.analyzer.mmsanalyzer.notes.Inotes;
import com.hihonor.searchservice.basic.server.engine.nlp.analyzer.mmsanalyzer.words.Buff;

/**
 * A separator claims runs that begin at a position and notes the words found in them.
 */
public interface ISeparator {
    /**
     * Returns the next start; returning start unchanged means nothing was taken, and a negative
     * value stops the caller's loop.
     */
    int split(Inotes inotes, Buff charBuff, int start);

    boolean isMatched(Buff charBuff, int start);

    /**
     * get end and nextStartIndex indexArray.
     * @param charBuff charBuff
     * @param currentStart start
     * @return indexArray
     */
    int[] getHmgIndex(Buff charBuff, int currentStart);
}
