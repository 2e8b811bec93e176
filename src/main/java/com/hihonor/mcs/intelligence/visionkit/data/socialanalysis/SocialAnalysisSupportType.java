package com.hihonor.mcs.intelligence.visionkit.data.socialanalysis;

import java.util.Collections;
import java.util.List;

/**
 * The request types social analysis accepts.
 */
public class SocialAnalysisSupportType {

    /**
     * A singletonList cannot be changed, so adding a type means editing this declaration.
     */
    public static final List<String> SUPPORT_TYPES = Collections.singletonList("social_group");
}
