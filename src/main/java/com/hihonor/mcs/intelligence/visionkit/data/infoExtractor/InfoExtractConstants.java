package com.hihonor.mcs.intelligence.visionkit.data.infoExtractor;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Label ids of the newer label engine that information extraction keeps, and the older ids they
 * map back to. Only the code label 10006 is listed; it keeps its id.
 */
public final class InfoExtractConstants {
    /**
     * Both collections cannot be changed; listing more ids means editing these declarations.
     */
    public static final List<Integer> NEW_LABEL_ID_LIST = Collections.singletonList(10006);

    public static final Map<Integer, Integer> NEW_TO_OLD_LABEL_MAP = Collections.emptyMap();

    private InfoExtractConstants() {
    }
}
