/*
 * Holds per-feature count constants, all 10 except IMAGE_SEGMENT at 1, plus a separate
 * CLIP_REPORT_LIMIT of 50. The class only defines values and does no counting itself.
 */
package com.hihonor.mcs.intelligence.vision.report.constant;

public class ReportCounts {
    public static final int PROCESS = 10;
    public static final int ANALYSIS = 10;
    public static final int GENERATION = 10;
    public static final int SMART_PICKER = 10;
    public static final int IMAGE_TEXT = 10;
    public static final int IMAGE_ERASER = 10;
    public static final int IMAGE_COMPOSER = 10;
    public static final int IMAGE_SEGMENT = 1;
    public static final int SMART_TITLE = 10;

    public static final int CLIP_REPORT_LIMIT = 50;


}
