/*
 * Holds one shared processor per analysis type, OCR or LABEL, in a static map that create,
 * obtainProcessor and releaseProcessors all use. Processors are prepared when added and stopped
 * when released.
 */
package com.hihonor.searchservice.server.internal.contentservice.photo;

import com.hihonor.searchservice.logger.DSLog;

import java.util.HashMap;
import java.util.Map;

/**
 * processor for analysis
 */
public class ProcessorFactory {
    private static final String TAG = "ProcessorFactory";
    public static final String OCR_TYPE = "OCR";
    public static final String LABEL_TYPE = "LABEL";
    // store the processors in use, type key, processor object value
    private static Map<String, BaseProcessor> processorMap;

    /** create processors by default */
    public static void create() {
        // Only a null map triggers creation. After releaseProcessors the map is empty but not
        // null, so this returns early and obtainProcessor rebuilds processors one at a time on
        // demand.
        if (processorMap != null) {
            DSLog.dt(TAG, "processors is available, no need to recreate");
            return;
        }
        processorMap = new HashMap<>();
        OcrProcessor ocrProcessor = new OcrProcessor();
        ocrProcessor.prepare();
        LabelProcessor labelProcessor = new LabelProcessor();
        labelProcessor.prepare();
        processorMap.put(OCR_TYPE, ocrProcessor);
        processorMap.put(LABEL_TYPE, labelProcessor);
    }

    /**
     * obtain processor by given type
     *
     * @param type processor type
     * @return processor object corresponding to the task type
     */
    public static synchronized BaseProcessor obtainProcessor(String type) {
        if (processorMap == null) {
            processorMap = new HashMap<>();
        }
        BaseProcessor baseProcessor = processorMap.get(type);
        // A missing processor is built, prepared and cached on first request. A type other than
        // OCR or LABEL matches no case and returns null without adding an entry.
        if (baseProcessor == null) {
            switch (type) {
                case OCR_TYPE:
                    baseProcessor = new OcrProcessor();
                    baseProcessor.prepare();
                    processorMap.put(OCR_TYPE, baseProcessor);
                    break;
                case LABEL_TYPE:
                    baseProcessor = new LabelProcessor();
                    baseProcessor.prepare();
                    processorMap.put(LABEL_TYPE, baseProcessor);
                    break;
            }
        }
        return baseProcessor;
    }

    /** release processors and clear the map */
    public static synchronized void releaseProcessors() {
        if (processorMap == null) {
            DSLog.et(TAG, "processorMap is null");
            return;
        }
        // Each processor is stopped before the map is emptied; the map object itself is kept.
        processorMap.values().forEach(BaseProcessor::stop);
        processorMap.clear();
    }
}
