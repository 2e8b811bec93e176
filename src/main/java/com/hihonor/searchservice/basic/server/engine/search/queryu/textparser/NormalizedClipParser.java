package com.hihonor.searchservice.basic.server.engine.search.queryu.textparser;

/**
 * Finds the text left around the placeholder "keyTerm" that stands for a removed time, place or
 * person word, e.g. "keyTerm的猫" gives {"wildcard:15": ["猫"], ...}. The grammar is the resource
 * /textparser/normalizedClip.json.
 */
public final class NormalizedClipParser extends QueryTextParser {
    private static NormalizedClipParser instance;

    private NormalizedClipParser() {
        // load logs a warning and gives null when the resource is missing or unreadable.
        super("normalizedClip", load("/textparser/normalizedClip.json"));
    }

    /**
     * Synchronized so concurrent first callers build the tree only once.
     */
    public static synchronized NormalizedClipParser getInstance() {
        if (instance == null) {
            instance = new NormalizedClipParser();
        }
        return instance;
    }
}
