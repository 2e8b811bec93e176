package com.hihonor.magictext.views;

/**
 * Constants
 *
 */
public class Constants {
    /**
     * Magic text engine classname.
     */
    public static volatile String CLASSNAME_MAGIC_TEXT_ENGINE = "com.hihonor.lens";

    /**
     * private Constructor
     */
    private Constants() {
    }

    /**
     * Mask operation flags
     */
    public static class MaskFlag {
        /**
         * Overlay Mask
         */
        private final static int OVERLAY = 1 << 0;
        /**
         * Contral Mask
         */
        private final static int CONTRAL = 1 << 8;
        /**
         * Condition Mask
         */
        private final static int CONDITION = 1 << 12;

        /**
         * Overlay for magic text engine
         */
        public final static int OVERLAY_MASK = 0xFF * OVERLAY;
        /**
         * Overlay For All
         */
        public final static int OVERLAY_ALL = (0xF * OVERLAY) | (0xF0 * OVERLAY);
        /**
         * Overlay Select Text
         */
        public final static int OVERLAY_SELECT_TEXT = 0x1 * OVERLAY;
        /**
         * Overlay Hand
         */
        public final static int OVERLAY_HAND = 0x2 * OVERLAY;
        /**
         * Overlay Action mode
         */
        public final static int OVERLAY_ACTION_MODE = 0x8 * OVERLAY;
        /**
         * Overlay yoyo animate
         */
        public final static int OVERLAY_YOYO = 0x10 * OVERLAY;
        /**
         * Overlay text icon
         */
        public final static int OVERLAY_TEXT_ICON = 0x20 * OVERLAY;
        /**
         * Overlay highlight
         */
        public final static int OVERLAY_HIGHLIGHT = 0x40 * OVERLAY;

        /**
         * Contral for magic text engine
         */
        public final static int CONTRAL_MASK = 0xF * CONTRAL;
        /**
         * Contral Hide
         */
        public final static int CONTRAL_HIDE = 0x1 * CONTRAL;
        /**
         * Contral Show
         */
        public final static int CONTRAL_SHOW = 0x2 * CONTRAL;

        /**
         * Condition for magic text engine
         */
        public final static int CONDITION_MASK = 0xF * CONDITION;
        /**
         * Condition hihlight
         */
        public final static int CONDITION_HIGHLIGHT = 0x1 * CONDITION;
        /**
         * Condition no hightlight
         */
        public final static int CONDITION_NO_HIGHLIGHT = 0x2 * CONDITION;

    }

    /**
     * Extra bundle param keys
     */
    public static class ExtraKeys {
        /**
         * Is show action mode key.
         */
        public static final String SHOW_ACTION_BAR_KEY = "isShowBar";
    }

    /**
     * Magic text td report keys.
     */
    public static class MagicTextReportKeys {
        /**
         * bitmapHash
         */
        public static final String BITMAP_HASH = "bitmapHash";
        /**
         * hasZoom
         */
        public static final String HAS_ZOOM = "hasZoom";
        /**
         * zoom event id
         */
        public static final int ZOOM_EVENT_ID = 991619004;
        /**
         * channel
         */
        public static final String CHANNEL = "channel";
        /**
         * gallery
         */
        public static final String CHANNEL_GALLERY = "gallery";
        /**
         * sessionId
         */
        public static final String SESSION_ID = "sessionId";
        /**
         * camera
         */
        public static final String CHANNEL_CAMERA = "camera";
        /**
         * docscan
         */
        public static final String CHANNEL_DOCSCAN = "docscan";
        /**
         * collect
         */
        public static final String CHANNEL_COLLECT = "collect";
        /**
         * notepad
         */
        public static final String CHANNEL_NOTEPAD = "notepad";
    }

}
