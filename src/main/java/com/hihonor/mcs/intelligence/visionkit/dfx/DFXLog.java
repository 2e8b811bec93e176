/*
 * Writes trace lines as debug logs in the form header_stage_status, with an optional _detail. The
 * header comes from a DFXContext. Two overloads take the calling thread's context from
 * DFXContextManager, and two take it explicitly. A null context, stage or status writes nothing.
 * Output also depends on VisionLog's debug switch, so these lines appear only on builds where
 * debug logging is on.
 */
package com.hihonor.mcs.intelligence.visionkit.dfx;

import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

public class DFXLog {
    private static final String TAG = "DFXLog";
    private static final String PREPARE = "prepare";
    private static final String PROCESS = "process";
    private static final String RELEASE = "release";
    private static final String SVCSTART = "svcstart";
    private static final String SVCEND = "svcend";
    private static final String E2ESTART = "e2estart";
    private static final String E2EEND = "e2eend";
    private static final String DATAPREP = "dataprep";
    private static final String DATAPARSE = "dataparse";
    private static final String MDLLOAD = "mdlload";
    /**
     * The status MDLINF is written as "molinf".
     */
    private static final String MDLINF = "molinf";
    private static final String EESTART = "eestart";
    private static final String SVCCONN = "svcconn";
    private static final String SVCBIND = "svcbind";
    private static final String ITERTAG = "itertag";
    /**
     * Longest detail kept after sanitizing; longer text is cut to this many characters.
     */
    private static final int CUSTOM_MAX_LEN = 10;
    public static final String API_PREPARE = "prepare";
    public static final String API_PROCESS = "process";
    public static final String API_RELEASE = "release";

    public static void p(DFXLog.Stage stage, DFXLog.Status status) {
        DFXContext dfxContext = DFXContextManager.getInstance().readThreadDFXContext();
        if (dfxContext == null || stage == null || status == null) {
            return;
        }
        VisionLog.debug(TAG, dfxContext.getDFXLogHeader() + "_" + parseStage(stage) + "_" + parseStatus(status));
    }

    public static void p(DFXLog.Stage stage, DFXLog.Status status, String detail) {
        DFXContext dfxContext = DFXContextManager.getInstance().readThreadDFXContext();
        if (dfxContext == null || stage == null || status == null) {
            return;
        }
        // Replaces "_" and "-" with "*" because those characters separate header fields. Example:
        // "model_load_time" becomes "model*load*time" and is cut to "model*load". A null detail is
        // concatenated as "null", and an empty one leaves a trailing "_".
        if (detail != null && !detail.isEmpty()) {
            detail = detail.replace("_", "*").replace("-", "*");
            if (detail.length() > CUSTOM_MAX_LEN) {
                detail = detail.substring(0, CUSTOM_MAX_LEN);
            }
        }
        VisionLog.debug(TAG, dfxContext.getDFXLogHeader() + "_" + parseStage(stage) + "_" + parseStatus(status) + "_" + detail);
    }

    /**
     * Use these overloads on threads that have no context installed in DFXContextManager.
     */
    public static void p(DFXContext dfxContext, DFXLog.Stage stage, DFXLog.Status status) {
        if (dfxContext == null || stage == null || status == null) {
            return;
        }
        VisionLog.debug(TAG, dfxContext.getDFXLogHeader() + "_" + parseStage(stage) + "_" + parseStatus(status));
    }

    public static void p(DFXContext dfxContext, DFXLog.Stage stage, DFXLog.Status status, String detail) {
        if (dfxContext == null || stage == null || status == null) {
            return;
        }
        if (detail != null && !detail.isEmpty()) {
            detail = detail.replace("_", "*").replace("-", "*");
            if (detail.length() > CUSTOM_MAX_LEN) {
                detail = detail.substring(0, CUSTOM_MAX_LEN);
            }
        }
        VisionLog.debug(TAG, dfxContext.getDFXLogHeader() + "_" + parseStage(stage) + "_" + parseStatus(status) + "_" + detail);
    }

    /**
     * Every current Stage constant has a case. A constant added without one logs an empty stage
     * field.
     */
    private static String parseStage(DFXLog.Stage stage) {
        switch (stage) {
            case PREPARE:
                return PREPARE;
            case PROCESS:
                return PROCESS;
            case RELEASE:
                return RELEASE;
            default:
                return "";
        }
    }

    /**
     * All twelve Status constants are mapped here. A new constant needs a case, or it logs an
     * empty field.
     */
    private static String parseStatus(DFXLog.Status status) {
        switch (status) {
            case SVCSTART:
                return SVCSTART;
            case SVCEND:
                return SVCEND;
            case EESTART:
                return EESTART;
            case SVCCONN:
                return SVCCONN;
            case SVCBIND:
                return SVCBIND;
            case MDLLOAD:
                return MDLLOAD;
            case MDLINF:
                return MDLINF;
            case DATAPREP:
                return DATAPREP;
            case DATAPARSE:
                return DATAPARSE;
            case ITERTAG:
                return ITERTAG;
            case E2ESTART:
                return E2ESTART;
            case E2EEND:
                return E2EEND;
            default:
                return "";
        }
    }


    public enum Status {
        E2ESTART,
        E2EEND,
        SVCSTART,
        SVCEND,
        MDLLOAD,
        MDLINF,
        EESTART,
        SVCCONN,
        SVCBIND,
        DATAPREP,
        DATAPARSE,
        ITERTAG,
    }

    public enum Stage {
        PREPARE,
        PROCESS,
        RELEASE,
    }

}
