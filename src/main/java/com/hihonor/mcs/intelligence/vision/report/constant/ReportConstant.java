/*
 * Shared constants for report content: numeric API results, three separator levels, module names
 * and API names.
 */
package com.hihonor.mcs.intelligence.vision.report.constant;

public class ReportConstant {
    public static final int API_RESULT_SUCCESS = 0;
    public static final int API_RESULT_FAILED = -1;
    public static final String NULL_CONTENT = "";

    /**
     * Separators from outer to inner by name. The attribute lists in the report classes use the
     * second, and ReportUtils.valueListToString joins with the value of the third.
     */
    public static final String FIRST_SPLIT = ",";
    public static final String SECOND_SPLIT = ";";
    public static final String THIRD_SPLIT = "|";
    public static final String RESULT_SUCCESS = "success";

    public static final String IMAGE_TEXT_MATCH = "ImageTextMatch";

    public static final String MODULE_IMAGECOMPOSITION = "ImageComposition";
    public static final String MODULE_IMAGEERASER = "ImageEraser";
    /**
     * Same value as the moduleName that ReportUtils hard-codes in both of its report methods.
     */
    public static final String MODULE_IMAGESEGMENT = "ImageSegment";
    public static final String MODULE_VIDEOSMARTPICKER = "VideoSmartPicker";
    public static final String MODULE_IMAGESMARTPIKER = "ImageSmartPicker";
    public static final String MODULE_STORYRECOMMENDATION = "StoryRecommendation";

    public static final String API_FEATURE_EXTRACT_IMAGE_ENCODE = "imageEncode";
    public static final String API_FEATURE_EXTRACT_TEXT_ENCODE = "textEncode";
    public static final String API_FEATURE_EXTRACT_VERIFY_SEMANTICS = "verifySemantics";
    public static final String API_FEATURE_EXTRACT_PREPARE = "prepare";
    public static final String API_FEATURE_EXTRACT_UPDATE_FT = "updateImageClipFineTuning";
    /**
     * These three API names match by name the getClient, close and process event ids in
     * BoardConstant.
     */
    public static final String API_GETCLIENT = "getClient";
    public static final String API_CLOSE = "close";
    public static final String API_PROCESS = "process";
}
