/*
 * Base for vision jobs run as Callables: each subclass sets its task type and the media entity it
 * works on, and callers read both back through the getters.
 */
package com.hihonor.searchservice.server.internal.contentservice.photo;

import com.hihonor.searchservice.basic.server.engine.document.aiservice.parser.InStatusMultiMediaEntity;

import java.util.concurrent.Callable;

public abstract class CvTask implements Callable {
    protected String taskType;

    protected InStatusMultiMediaEntity dataInfo;

    protected static final String EXEC_RESULT_SUCCESS = "1";

    /**
     * LabelTask uses this as the fail reason when no label processor is available, so that result
     * never carries the success prefix.
     */
    protected static final String EXEC_RESULT_FAILURE = "0";

    protected static final String TYPE_LABEL = "LABEL";

    // ocr类型
    protected static final String TYPE_OCR = "OCR";

    public InStatusMultiMediaEntity getDataInfo() {
        return dataInfo;
    }

    public String getTaskType() {
        return taskType;
    }
}
