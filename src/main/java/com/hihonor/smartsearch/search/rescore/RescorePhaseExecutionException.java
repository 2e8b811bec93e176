/*
 * Wraps a failure from a rescorer, naming its rescorer type in the message; RescorePhase throws it
 * on IOException.
 */
package com.hihonor.smartsearch.search.rescore;

import com.hihonor.smartsearch.utils.SmartsearchException;

public class RescorePhaseExecutionException extends SmartsearchException {

    public RescorePhaseExecutionException(String rescorerType, Throwable cause) {
        super("rescore Failed [" + rescorerType + "]", cause);
    }
}
