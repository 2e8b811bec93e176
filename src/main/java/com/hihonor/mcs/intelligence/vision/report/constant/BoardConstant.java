/*
 * Collects the names and ids used to report vision-service usage. These are SharedPreferences file
 * names per ability and call type, solution ids and names, ability names, event ids for getClient,
 * close and process, and the keys of report fields. The class holds only static string and int
 * constants.
 */
package com.hihonor.mcs.intelligence.vision.report.constant;

public class BoardConstant {
    /*sharePreference name*/
    public static final String VIDEO_PICKER_CLOSE_SP_NAME = "videoClose";
    public static final String VIDEO_PICKER_GETCLIENT_SP_NAME = "videoGetClient";
    public static final String VIDEO_PICKER_PROCESS_SP_NAME = "videoProcess";
    /**
     * Story recommendation has only this GetClient name, while each other ability above also has
     * Close and Process names.
     */
    public static final String STORY_RECOMMENDATION_SP_NAME = "storyRecommendationGetClient";
    public static final String IMAGER_SMART_PICKER_CLOSE_SP_NAME = "imageSmartPickerClose";
    public static final String IMAGER_SMART_PICKER_GETCLIENT_SP_NAME = "imageSmartPickerGetClient";
    public static final String IMAGER_SMART_PICKER_PROCESS_SP_NAME = "imageSmartPickerProcess";
    public static final String SEGMENT_CLOSE_SP_NAME = "segmentClose";
    public static final String SEGMENT_GETCLIENT_SP_NAME = "segmentGetClient";
    public static final String SEGMENT_PROCESS_SP_NAME = "segmentProcess";
    public static final String IMAGEERASER_CLOSE_SP_NAME = "imageEraserClose";
    public static final String IMAGEERASER_GETCLIENT_SP_NAME = "imageEraserGetClient";
    public static final String IMAGEERASER_PROCESS_SP_NAME = "imageEraserProcess";
    public static final String COMPOSITION_CLOSE_SP_NAME = "compositionClose";
    public static final String COMPOSITION_GETCLIENT_SP_NAME = "compositionGetClient";
    public static final String COMPOSITION_PROCESS_SP_NAME = "compositionProcess";
    public static final String TEXT_MATCH_CLOSE_SP_NAME = "textMatchClose";
    public static final String TEXT_MATCH_GETCLIENT_SP_NAME = "textMatchGetClient";
    public static final String TEXT_MATCH_PROCESS_SP_NAME ="textMatchProcess";

    /**
     * The getClient name for code scan leaves GETCLIENT out of the constant name, but its value
     * still ends in GetClient like the others.
     */
    public static final String CODE_SCAN_ROUTE_CLOSE_SP_NAME = "codeScanRouteClose";
    public static final String CODE_SCAN_ROUTE_PROCESS_SP_NAME = "codeScanRouteProcess";
    public static final String CODE_SCAN_ROUTE_SP_NAME = "codeScanRouteGetClient";


    /**
     * Solution ids pair by prefix with the solution names below. The generation, processing and
     * analytic ids hold the same values the report classes pass to setSolutionId.
     */
    public static final String GENERATION_SERVICE_SOLUTION_ID = "F00014281";
    public static final String PROCESS_SERVICE_SOLUTION_ID = "F00014280";
    public static final String ANALYTIC_SERVICE_SOLUTION_ID = "F00014279";
    public static final String CODE_SCAN_SOLUTION_ID = "F00014282";

    public static final String GENERATION_SERVICE_SOLUTION_NAME = "generationservice";
    public static final String PROCESS_SERVICE_SOLUTION_NAME = "processingservice";
    public static final String ANALYTIC_SERVICE_SOLUTION_NAME = "analyticservice";
    public static final String CODE_SCAN_SOLUTION_NAME = "infoextractionservice";

    /**
     * Most ability names equal the prefixes of the SharedPreferences names above. Video picker
     * (prefix video) and code scan (prefix codeScanRoute) are the exceptions.
     */
    public static final String VIDEO_PICKER_ABILITY_NAME = "videoPicker";
    public static final String STORY_RECOMMENDATION_ABILITY_NAME = "storyRecommendation";
    public static final String IMAGEERASER_ABILITY_NAME = "imageEraser";
    public static final String SEGMENT_ABILITY_NAME = "segment";
    public static final String IMAGE_SMART_PICKER_ABILITY_NAME = "imageSmartPicker";
    public static final String COMPOSITION_ABILITY_NAME = "composition";
    public static final String TEXT_MATCH_ABILITY_NAME = "textMatch";
    public static final String CODE_SCAN_ABILITY_NAME = "CodeScanRouteService";

    /**
     * Event ids for the three call types: getClient, close and process each have their own
     * distinct value.
     */
    public static final int CLOSE_REPORT_ID = 991691096;
    public static final int GETCLIENT_REPORT_ID = 991691095;
    public static final int PROCESS_REPORT_ID = 991691097;

    /*report parameter*/
    public static final String STATISTICAL_DATE = "statisticalDate";
    /**
     * Keys for report fields, together with statisticalDate above. userType, cityCode and
     * appPackageName are the same keys ReportUtils writes into its maps.
     */
    public static final String USER_TYPE = "userType";
    public static final String COUNT = "count";
    public static final String BUSINESS_NUM = "businessNum";
    public static final String CP_NUM = "cpNum";
    public static final String SOLUTION_NAME = "solutionName";
    public static final String ABILITY_NAME = "abilityName";
    public static final String SOLUTION_ID = "solutionId";
    public static final String APP_PACKAGE_NAME = "appPackageName";
    public static final String CITY_CODE = "cityCode";
}
