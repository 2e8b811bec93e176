package com.hihonor.mcs.intelligence.vision.image.utils;

/**
 * MatchDetectType.
 */
public class MatchDetectType {
    /**
     * find pic by text.
     */
    public static final int IMAGE_TEXT_MATCH_TYPE = 131079;

    /**
     * find pic by text func.
     */
    public static final int IMAGE_TEXT_MATCH_TYPE_SUB_FUN_TEXT = 0;

    /**
     * find pic by image func.
     */
    public static final int IMAGE_TEXT_MATCH_TYPE_SUB_FUN_IMAGE = 1;

    /**
     * update clip beat.
     */
    public static final int IMAGE_CLIP_UPDATE_BEAT = 2;

    /**
     * verify clip semantics.
     */
    public static final int IMAGE_CLIP_VERIFY_SEMANTICS = 3;

    /**
     * prevent instance.
     */
    private MatchDetectType() {
    }
}
