/*
 * Lists the request type strings curation accepts, currently only "photo".
 */
package com.hihonor.mcs.intelligence.visionkit.data.imagecuration;

import java.util.Collections;
import java.util.List;

/**
 * The request types curation accepts.
 */
public class CurationSupportType {

    /**
     * A singleton list is immutable: adding or removing throws UnsupportedOperationException.
     */
    public static final List<String> SUPPORT_TYPES = Collections.singletonList("photo");
}
