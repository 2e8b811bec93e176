/*
 * Runs the configured separators over a buffer from a start index until that index leaves the
 * buffer, each pass using the first separator that matches and moves the index.
 */
package com.hihonor.searchservice.basic.server.engine.nlp.analyzer.mmsanalyzer.separator;

import com.hihonor.searchservice.basic.server.engine.nlp.analyzer.mmsanalyzer.notes.Inotes;
import com.hihonor.searchservice.basic.server.engine.nlp.analyzer.mmsanalyzer.words.Buff;

import java.util.ArrayList;
import java.util.List;

public class SeparatorBin {
    private List<ISeparator> separators = new ArrayList<>();

    /**
     * Appends in list order, which is the order tried; a null or empty list leaves the separators
     * unchanged.
     */
    void setSeparators(List<ISeparator> iSeparator) {
        if (iSeparator != null && !iSeparator.isEmpty()) {
            separators.addAll(iSeparator);
        }
    }

    public int split(Inotes inotes, Buff charBuff, int currentStart) {
        // A negative index from a separator ends the loop and is returned as is; otherwise the
        // loop ends at or past the buffer length.
        while (currentStart >= 0 && currentStart < charBuff.getLength()) {
            currentStart = traverseSeparator(inotes, charBuff, currentStart);
        }
        return currentStart;
    }

    private int traverseSeparator(Inotes inotes, Buff charBuff, int currentStart) {
        for (ISeparator separator : separators) {
            if (separator.isMatched(charBuff, currentStart)) {
                int next = separator.split(inotes, charBuff, currentStart);
                // A separator that matches but returns the same index is passed over for the next
                // one.
                if (next != currentStart) {
                    return next;
                }
            }
        }
        // No separator moved the index, so one character is skipped without a note.
        return currentStart + 1;
    }
}
