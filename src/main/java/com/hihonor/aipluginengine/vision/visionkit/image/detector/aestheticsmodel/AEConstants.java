package com.hihonor.aipluginengine.vision.visionkit.image.detector.aestheticsmodel;

/**
 * AE常量
 *
 */
public class AEConstants {
    /**
     * AEImageDetectMode
     *
     */
    public static class AEImageDetectMode {
        /**
         * OSP_MODE
         */
        public static final int OSP_MODE = 1;

        /**
         * HF_MODE
         */
        public static final int HF_MODE = 2;
    }

    /**
     * AEImageDetectOutputType
     *
     */
    public static class AEImageDetectOutputType {
        /**
         * OSP_DETAIL
         */
        public static final int OSP_DETAIL = 1;

        /**
         * HF_DETAIL
         */
        public static final int HF_DETAIL = 2;
    }

    /**
     * AEVideoSummerizationMode
     *
     */
    public static class AEVideoSummerizationMode {
        /**
         * SUMMERIZATION_MODE_DEFAULT
         */
        public static final int SUMMERIZATION_MODE_DEFAULT = 0;

        /**
         * SUMMERIZATION_MODE_FOREGROUND
         */
        public static final int SUMMERIZATION_MODE_FOREGROUND = 1;

        /**
         * SUMMERIZATION_MODE_BACKGROUND
         */
        public static final int SUMMERIZATION_MODE_BACKGROUND = 2;
    }
}
