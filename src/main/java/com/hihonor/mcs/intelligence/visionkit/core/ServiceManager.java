/*
 * Chooses the class name of the vision service to use from an optional sub-service entry in a
 * caller-supplied map. A null map, a missing or null entry, or a constant without a case all fall
 * back to the main plugin service class; every other VisionSubService constant maps to its own
 * class name.
 */
package com.hihonor.mcs.intelligence.visionkit.core;

import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

import java.util.Map;

/**
 * 服務管理
 */
public class ServiceManager {
    private static final String TAG = "ServiceManager";

    /**
     * 服務名
     */
    public static final String SERVICE_NAME_KEY = "serviceNameKey";

    /**
     * Default service class, returned whenever no sub-service is selected.
     */
    private static final String VISION_ENGINE_SERVICE_NAME = "com.hihonor.vision.service.VisionPluginService";

    private static final String VISION_ENGINE_QUALITY_SERVICE_NAME = "com.hihonor.vision.service.VisionQualityService";

    private static final String VISION_ENGINE_SEGMENT_SERVICE_NAME = "com.hihonor.vision.service.VisionSegmentService";

    private static final String VISION_ENGINE_FEATURE_EXTRACT_NAME = "com.hihonor.vision.service.VisionFeatureExtractService";

    private static final String VISION_ENGINE_FACE_ENHANCE_NAME = "com.hihonor.vision.service.VisionFaceEnhanceService";

    private static final String VISION_ENGINE_FACE_FRAUD_NAME = "com.hihonor.vision.service.VisionFaceFraudService";

    private static final String VISION_ENGINE_FOCUS_OCR_NAME = "com.hihonor.vision.service.VisionFocusOcrService";

    private static final String VISION_ENGINE_IMAGE_LABEL_NAME = "com.hihonor.vision.service.VisionImageLabelService";

    private static final String VISION_ENGINE_MULTI_OBJECTS_DETECT_NAME =
            "com.hihonor.vision.service.VisionMultiObjectsDetectService";

    /**
     * 子服務
     *
     */
    public enum VisionSubService {
        /**
         * 质量检测
         */
        VISION_QUALITY_SERVICE,

        /**
         * 图像分割
         */
        VISION_SEGMENT_SERVICE,

        /**
         * 特征提取
         */
        VISION_FEATURE_EXTRACT_SERVICE,

        /**
         * 人臉欺詐
         */
        VISION_FACE_FRAUD_SERVICE,

        /**
         * 人臉增強
         */
        VISION_FACE_ENHANCE_SERVICE,

        /**
         * 图像标签
         */
        VISION_IMAGE_LABEL_SERVICE,

        /**
         * 焦点OCR
         */
        VISION_FOCUS_OCR_SERVICE,

        /**
         * 多目标检测
         */
        VISION_MULTI_OBJECTS_DETECT_SERVICE
    }

    /**
     * 根據用戶定義獲取服務類名
     *
     * @param serviceNameMap 服務名map
     * @return 服務類名
     */
    public static String getServiceCls(Map<Object, Object> serviceNameMap) {
        if (serviceNameMap != null) {
            // The value under SERVICE_NAME_KEY must be a VisionSubService or null; any other type
            // throws ClassCastException at this cast. Passing null as the default makes
            // getOrDefault behave like get.
            VisionSubService subService = (VisionSubService) serviceNameMap.getOrDefault(SERVICE_NAME_KEY, null);
            // An absent key and a key mapped to null are treated alike and pick the main service.
            if (subService == null) {
                VisionLog.debug(TAG, "service name get null, maybe use main process");
                return VISION_ENGINE_SERVICE_NAME;
            }
            // Each of the eight enum constants has its own case here, so a constant added to the
            // enum needs a matching case and class name, or it gets the main service.
            switch (subService) {
                case VISION_QUALITY_SERVICE:
                    VisionLog.debug(TAG, "image quality service");
                    return VISION_ENGINE_QUALITY_SERVICE_NAME;
                case VISION_SEGMENT_SERVICE:
                    VisionLog.debug(TAG, "image segment service");
                    return VISION_ENGINE_SEGMENT_SERVICE_NAME;
                case VISION_FEATURE_EXTRACT_SERVICE:
                    VisionLog.debug(TAG, "feature extract service");
                    return VISION_ENGINE_FEATURE_EXTRACT_NAME;
                case VISION_FACE_ENHANCE_SERVICE:
                    VisionLog.debug(TAG, "face enhance service");
                    return VISION_ENGINE_FACE_ENHANCE_NAME;
                case VISION_FACE_FRAUD_SERVICE:
                    VisionLog.debug(TAG, "face fraud service");
                    return VISION_ENGINE_FACE_FRAUD_NAME;
                case VISION_IMAGE_LABEL_SERVICE:
                    VisionLog.debug(TAG, "image label service");
                    return VISION_ENGINE_IMAGE_LABEL_NAME;
                case VISION_FOCUS_OCR_SERVICE:
                    VisionLog.debug(TAG, "focus ocr service");
                    return VISION_ENGINE_FOCUS_OCR_NAME;
                case VISION_MULTI_OBJECTS_DETECT_SERVICE:
                    VisionLog.debug(TAG, "multi objects detect service");
                    return VISION_ENGINE_MULTI_OBJECTS_DETECT_NAME;
                // Reached only by a constant without a case; with the current eight constants this
                // branch is not taken.
                default:
                    VisionLog.debug(TAG, "default vision service");
                    return VISION_ENGINE_SERVICE_NAME;
            }
        }else {
            // A null map means the caller selected no sub-service, so the main service class is
            // used.
            return VISION_ENGINE_SERVICE_NAME;
        }
    }
}
