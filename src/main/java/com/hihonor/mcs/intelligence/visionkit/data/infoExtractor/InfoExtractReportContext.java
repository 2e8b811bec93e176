package com.hihonor.mcs.intelligence.visionkit.data.infoExtractor;

import android.content.Context;

import java.util.HashMap;

/**
 * Holds the per-session report state: which context and session to report under, plus the time and
 * result recorded for each interface.
 */
public class InfoExtractReportContext {
    // cloud report id
    public static final int REPORT_ID = 991619020;
    //Extract information interface
    public static final String INFO_EXTRACT_OPEN_TIME = "infoExtractOpenTime";
    public static final String INFO_EXTRACT_PROCESS_TIME = "infoExtractProcessTime";
    public static final String INFO_EXTRACT_OPEN_RESULT = "infoExtractOpenResult";
    public static final String INFO_EXTRACT_PROCESS_RESULT = "infoExtractProcessResult";

    //Extract information preload interface
    public static final String EXTRACT_PRELOAD_CODE_OPEN_TIME = "extractPreloadCodeOpenTime";
    public static final String EXTRACT_PRELOAD_CODE_PROCESS_TIME = "extractPreloadCodeProcessTime";
    public static final String EXTRACT_PRELOAD_CODE_OPEN_RESULT = "extractPreloadCodeOpenResult";
    public static final String EXTRACT_PRELOAD_CODE_PROCESS_RESULT = "extractPreloadCodeProcessResult";

    //Label Recognition preload interface
    public static final String LABEL_PRELOAD_CODE_OPEN_TIME = "labelPreloadCodeOpenTime";
    public static final String LABEL_PRELOAD_CODE_PROCESS_TIME = "labelPreloadCodeProcessTime";
    public static final String LABEL_PRELOAD_CODE_OPEN_RESULT = "labelPreloadCodeOpenResult";
    public static final String LABEL_PRELOAD_CODE_PROCESS_RESULT = "labelPreloadCodeProcessResult";

    //OCR detection interface
    public static final String TEXT_DETACT_OPEN_TIME = "textDetectOpenTime";
    public static final String TEXT_DETACT_PROCESS_TIME = "textDetectProcessTime";
    public static final String TEXT_DETACT_OPEN_RESULT = "textDetectOpenResult";
    public static final String TEXT_DETACT_PROCESS_RESULT = "textDetectProcessResult";

    //label Recognition interface
    public static final String LABEL_DETECT_OPEN_TIME = "labelDetectOpenTime";
    public static final String LABEL_DETECT_PROCESS_TIME = "labelDetectProcessTime";
    public static final String LABEL_DETECT_OPEN_RESULT = "labelDetectOpenResult";
    public static final String LABEL_DETECT_PROCESS_RESULT = "labelDetectProcessResult";

    //image label interface
    public static final String IMAGE_LABEL_DETECT_OPEN_TIME = "imageLabelDetectOpenTime";
    public static final String IMAGE_LABEL_DETECT_PROCESS_TIME = "imageLabelDetectProcessTime";
    public static final String IMAGE_LABEL_DETECT_OPEN_RESULT = "imageLabelDetectOpenResult";
    public static final String IMAGE_LABEL_DETECT_PROCESS_RESULT = "imageLabelDetectProcessResult";

    //close interface
    public static final String CLOSE_TIME = "closeTime";
    public static final String CLOSE_RESULT = "closeResult";

    /**
     * These are API names for a report, kept apart from the map keys above.
     */
    public static final String API_INFO_EXTRACT_PROCESS = "infoExtractProcess";
    public static final String API_LABEL_PROCESS = "labelProcess";
    public static final String API_OPEN = "open";
    public static final String API_CLOSE = "close";

    private Context mContext;
    private String sessionId;
    private String businessName;
    /**
     * Both maps begin empty and are replaced, not copied, by their setters and by clearMap.
     */
    private HashMap<String, String> costTimeMap = new HashMap<>();
    private HashMap<String, String> resultMap = new HashMap<>();
    private String infoExtractOpenTime;
    private String imageLabelDetectorOpenTime;
    private String labelDetectOpenTime;
    /**
     * This field starts with a capital letter, unlike the others, so its setter assigns it without
     * this.
     */
    private String ExtractPreloadCodeDetectorOpenTime;
    private String labelPreloadCodeDetectorOpenTime;
    private String textDetectorOpenTime;

    /**
     * Clear station records
     */
    public void clearMap(){
        resultMap = new HashMap<>();
        costTimeMap = new HashMap<>();
    }

    /**
     * Set the image label detection open time
     *
     * @param imageLabelDetectorOpenTime Image label detection open time
     */
    public void setImageLabelDetectorOpenTime(String imageLabelDetectorOpenTime) {
        this.imageLabelDetectorOpenTime = imageLabelDetectorOpenTime;
    }

    /**
     * Set information extraction open time
     *
     * @param infoExtractOpenTime Information extraction open time
     */
    public void setInfoExtractOpenTime(String infoExtractOpenTime) {
        this.infoExtractOpenTime = infoExtractOpenTime;
    }

    /**
     * Set label recognition open time
     *
     * @param labelDetectOpenTime Label recognition open time
     */
    public void setLabelDetectOpenTime(String labelDetectOpenTime) {
        this.labelDetectOpenTime = labelDetectOpenTime;
    }

    /**
     * Extract preheated Code open time
     *
     * @param extractPreloadCodeDetectorOpenTime Extract preheated Code open time
     */
    public void setExtractPreloadCodeDetectorOpenTime(String extractPreloadCodeDetectorOpenTime) {
        ExtractPreloadCodeDetectorOpenTime = extractPreloadCodeDetectorOpenTime;
    }

    /**
     * Label preheating Code open time
     *
     * @param labelPreloadCodeDetectorOpenTime Label preheating Code open time
     */
    public void setLabelPreloadCodeDetectorOpenTime(String labelPreloadCodeDetectorOpenTime) {
        this.labelPreloadCodeDetectorOpenTime = labelPreloadCodeDetectorOpenTime;
    }

    /**
     * Set text detection open time
     *
     * @param textDetectorOpenTime Text detection open time
     */
    public void setTextDetectorOpenTime(String textDetectorOpenTime) {
        this.textDetectorOpenTime = textDetectorOpenTime;
    }

    /**
     * Set sessionId
     *
     * @param sessionId Session Id
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Interface calling context
     *
     * @param mContext Calling context
     */
    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Setting service scenarios
     *
     * @param businessName Service scenarios
     */
    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    /**
     * Interface time-consuming station
     *
     * @param costTimeMap Interface time-consuming station
     */
    public void setCostTimeMap(HashMap<String, String> costTimeMap) {
        // The given map is kept as is, so later changes by the caller show up here.
        this.costTimeMap = costTimeMap;
    }

    /**
     * Interface result station
     *
     * @param resultMap Interface result station
     */
    public void setResultMap(HashMap<String, String> resultMap) {
        this.resultMap = resultMap;
    }

    /**
     * Get information extraction Open time
     *
     * @return Information extraction Open time
     */
    public String getInfoExtractOpenTime() {
        return infoExtractOpenTime;
    }

    /**
     * Get image label detection open time
     *
     * @return Image label detection open time
     */
    public String getImageLabelDetectorOpenTime() {
        return imageLabelDetectorOpenTime;
    }

    /**
     * Get Token Open time
     *
     * @return Token Open time
     */
    public String getLabelDetectOpenTime() {
        return labelDetectOpenTime;
    }

    /**
     * Extract preheating Open time
     *
     * @return Extract preheating Open time
     */
    public String getExtractPreloadCodeDetectorOpenTime() {
        return ExtractPreloadCodeDetectorOpenTime;
    }

    /**
     * Label preheating Open time
     *
     * @return Label preheating Open time
     */
    public String getLabelPreloadCodeDetectorOpenTime() {
        return labelPreloadCodeDetectorOpenTime;
    }

    /**
     * Text detection open time
     *
     * @return Text detection open time
     */
    public String getTextDetectorOpenTime() {
        return textDetectorOpenTime;
    }

    /**
     * Get SessionId
     *
     * @return SessionId
     */
    public String getSessionId() {
        return sessionId;
    }

    /**
     * Get Context
     *
     * @return Context
     */
    public Context getmContext() {
        return mContext;
    }

    /**
     * Get Service scenarios
     *
     * @return Service scenarios
     */
    public String getBusinessName() {
        return businessName;
    }

    /**
     * Get time-consuming stations
     *
     * @return time-consuming stations
     */
    public HashMap<String, String> getCostTimeMap() {
        return costTimeMap;
    }

    /**
     * Get Report station
     *
     * @return Report station
     */
    public HashMap<String, String> getResultMap() {
        return resultMap;
    }

    /**
     * Get REPORT_ID
     *
     * @return REPORT_ID
     */
    public static int getReportId() {
        return REPORT_ID;
    }
}
