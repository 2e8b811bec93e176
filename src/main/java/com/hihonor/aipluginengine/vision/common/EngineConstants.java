/*
 * Shared string keys for the vision plugin engine: names of engines, plugins, chip algorithms and
 * solution services, gathered as compile-time constants so every caller spells a key the same way.
 * Nothing here validates them. A misspelt value only shows up when a lookup by that key fails, as
 * in EngineInfo.checkEngineAvailable, which then returns false against the plugin names or the
 * configBinders list.
 */
package com.hihonor.aipluginengine.vision.common;

/**
 * Holds only public static final String fields, so each use is inlined at compile time; changing a
 * value means rebuilding every module that reads it.
 */
public class EngineConstants {
    public static final String BASE_ENGINE_AESTHETICS = "AestheticsScoreEngine";
    public static final String BASE_ENGINE_CAMERA_WRAP = "CameraAlgoWrapEngine";
    public static final String BASE_ENGINE_COMPOSITION = "ImageCompositionEngine";
    public static final String BASE_ENGINE_FACE_ATTRIBUTE = "FaceAttributeEngine";
    public static final String BASE_ENGINE_FACE_DETECT = "FaceDetectEngine";
    public static final String BASE_ENGINE_FACE_POSTURE = "FacePostureEngine";
    public static final String BASE_ENGINE_HUMAN_DETECTION = "HumanDetectionEngine";
    public static final String BASE_ENGINE_IMAGE_CURATION = "ImageCurationEngine";
    public static final String BASE_ENGINE_IMAGE_LABEL = "ImageLabelEngine";
    public static final String BASE_ENGINE_IMAGE_SEGMENT = "ImageSegmentEngine";
    public static final String BASE_ENGINE_PRELOAD_SCAN_CODE = "PreloadCodeEngine";
    public static final String BASE_ENGINE_QUALITY_INSPECT = "QualityInspectEngine";
    public static final String BASE_ENGINE_SMART_TITLE = "SmartTitleEngine";
    public static final String BASE_ENGINE_TEXT_MATCH = "TextMatchEngine";
    /**
     * Listed among the engine names, but its value has the cv_ form of the plugin constants below;
     * lookups go by the value, not by where the field sits.
     */
    public static final String BASE_PLUGIN_CLIP = "cv_featureextract";
    public static final String BASE_SERVICE_CODE_SCAN_ROUTE = "CodeScanRouteService";

    public static final String BASE_PLUGIN_AESTHETICS = "cv_aesthetics";
    public static final String BASE_PLUGIN_CAMERA_WRAP = "cv_cameraalgowrap";
    public static final String BASE_PLUGIN_FACE_ATTRIBUTE = "cv_faceattribute";
    public static final String BASE_PLUGIN_FACE_DETECT = "cv_facedetect";
    public static final String BASE_PLUGIN_HUMAN_DETECTION = "cv_humandetection";
    public static final String BASE_PLUGIN_IMAGE_CURATION = "cv_imagecuration";
    public static final String BASE_PLUGIN_IMAGE_LABEL = "cv_imagelabel";
    public static final String BASE_PLUGIN_IMAGE_SEGMENT = "cv_imagesegment";
    public static final String BASE_PLUGIN_QUALITY_INSPECT = "cv_qualityinspect";
    public static final String BASE_PLUGIN_INFO_EXTRACTION_SERVICE = "cv_infoextractionservice";
    public static final String CHIP_ALGO_CAMERA_ACTION = "SsmMomentDetection";
    public static final String CHIP_ALGO_CAMERA_MIRROR = "ShotChangeDetection";
    public static final String CHIP_ALGO_FACE_DETECTION = "FaceDetection";
    public static final String CHIP_ALGO_HUMAN_DETECTION = "HumanDetection";
    public static final String CHIP_ALGO_IMG_QUA = "ImgQua";
    public static final String SOLUTION_ENGINE_IMAGE_SEGMENT = "ImageSegmentSolutionEngine";
    /**
     * The value ends in Service although the field is named as an engine; code matches on the
     * value exactly as written.
     */
    public static final String SOLUTION_ENGINE_COMPOSITION = "ImageCompositionService";
    public static final String SOLUTION_ENGINE_IMAGE_SMART_PICKER = "ImageSmartPickerEngine";
    public static final String SOLUTION_PLUGIN_GENERATION_SERVICE = "cv_generationservice";
    public static final String SOLUTION_PLUGIN_PROCESSING_SERVICES = "cv_processingservice";
    public static final String SOLUTION_PLUGIN_ANALYTIC_SERVICES = "cv_analyticsservice";
}
