package com.hihonor.mcs.intelligence.vision.report;

/**
 * Event ID of the uploaded event of the cloud party.
 *
 */
public class ReportIdConstant {
    /**
     * Report Id of VisionAnalysisReport.
     */
    public static final int VISION_ANALYSIS_ID = 991717000;

    /**
     * Report Id of VisionProcessReport.
     */
    public static final int VISION_PROCESS_ID = 991717001;

    /**
     * Report Id of VisionGenerateReport.
     */
    public static final int VISION_GENERATE_ID = 991717002;

    /**
     * Report Id of VisionSmartReport.
     */
    public static final int VISION_SMART_ID = 991717003;

    /**
     * Report Id of ImageTextReport.
     */
    public static final int IMAGE_TEXT_ID = 991717004;

    /**
     * Report Id of ImageSegmentReport.
     */
    public static final int IMAGE_SEGMENT_ID = 991717006;

    /**
     * Report Id of ImageEraserReport.
     */
    public static final int IMAGE_ERASER_ID = 991717007;

    /**
     * Report Id of ImageComposerReport.
     */
    public static final int IMAGE_COMPOSER_ID = 991717008;

    /**
     * Report Id of SmartTitleReport.
     */
    public static final int IMAGE_SMART_TITLT_ID = 991717009;

    /**
     * Report Id of FeatureExtract.
     */
    public static final int FEATURE_EXTRACT_ID = 991717010;
}
