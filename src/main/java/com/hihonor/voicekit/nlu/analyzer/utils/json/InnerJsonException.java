/*
 * Checked exception that the Inner JSON wrappers throw when parsing fails or the text has the
 * wrong top-level kind; it carries no message and no cause.
 */
package com.hihonor.voicekit.nlu.analyzer.utils.json;

/**
 * JsonException.
 *
 */
public class InnerJsonException extends Exception {
    /**
     * serialVersionUID.
     */
    private static final long serialVersionUID = -6664351275226402713L;

    /**
     * InnerJsonException.
     */
    public InnerJsonException() {
        super();
    }
}
